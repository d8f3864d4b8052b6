/*
 * Sends caller-built parameters to a cart-removal URL through ServerRequest and maps the reply to
 * a toast and a true or false DeleteCartResponse callback.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;

import java.util.HashMap;

public class DeleteCartRequest implements ServerResponseListener {

    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> params;
    private DeleteCartResponse listener;
    private Boolean showDialog;

    public DeleteCartRequest(Context context, Activity activity, String url, HashMap<String, String> params, DeleteCartResponse listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        // params is passed through unchanged, so the caller builds whatever the endpoint expects.
        new ServerRequest(context, activity, url, params, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Only SUCCESS and FAILED replies reach the listener; a transport error or any other reply
        // leaves it uncalled and shows no toast.
        if (!error) {
            if (response.equals(ResponseCodes.SUCCESS.toString())) {
                Global.showToast(context, ToastType.SUCCESS, context.getResources().getString(R.string.removed_from_cart_successfully));
                listener.onDeleteCartResponse(true);
            } else if (response.equals(ResponseCodes.FAILED.toString())) {
                Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.failed_to_remove_from_cart));
                listener.onDeleteCartResponse(false);
            }
        }
    }
}
