/*
 * Posts caller-built parameters to an order-cancel URL through ServerRequest and turns the reply
 * into a toast and a true or false CancelOrderResponse callback. The parameters are passed on as
 * given.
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

public class CancelOrderRequest implements ServerResponseListener {

    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> params;
    private CancelOrderResponse listener;
    private Boolean showDialog;

    public CancelOrderRequest(Context context, Activity activity, String url, HashMap<String, String> params, CancelOrderResponse listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        new ServerRequest(context, activity, url, params, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // On a transport error, or a reply that matches none of the three codes, no toast is shown
        // and the listener is never called, so a caller waiting on it gets no answer.
        if (!error) {
            if (response.equals(ResponseCodes.SUCCESS.toString())) {
                Global.showToast(context, ToastType.SUCCESS, context.getResources().getString(R.string.order_cancelled_successfully));
                listener.onCancelOrderResponse(true);
            } else if (response.equals(ResponseCodes.FAILED.toString())) {
                Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.failed_to_cancel_order));
                listener.onCancelOrderResponse(false);
            } else if (response.equals("3")) {
                Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.your_wallet_balance_is_low));
                listener.onCancelOrderResponse(false);
            }
        }
    }
}
