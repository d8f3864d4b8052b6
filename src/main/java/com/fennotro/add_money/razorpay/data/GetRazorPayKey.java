/*
 * Fetches the Razorpay key from the server and hands it to a GetRazorpayKeyListener. The
 * constructor only stores its arguments. sendRequest builds a ServerRequest with this object as
 * its response listener and runs it. ServerRequest later calls onResponse, which parses the body
 * as JSON and passes the "razor_key" string on.
 */
package com.fennotro.add_money.razorpay.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;

import java.util.HashMap;

import org.json.JSONObject;

public class GetRazorPayKey implements ServerResponseListener {

    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> params;
    private GetRazorpayKeyListener listener;
    private Boolean showDialog;

    public GetRazorPayKey(Context context, Activity activity, String url, HashMap<String, String> params, GetRazorpayKeyListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        // A new ServerRequest is built on each call, so calling sendRequest twice sends two
        // requests and can reach the listener twice.
        ServerRequest request = new ServerRequest(context, activity, url, params, this, showDialog);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error reply, a body that isn't JSON, or a missing "razor_key", the listener is
        // never called. Error replies are reported by ServerRequest, the others by a toast.
        if(!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String key = jsonObject.getString("razor_key");
                listener.onKeyResponse(key);
            } catch (Exception e) {
                e.printStackTrace();
                // The toast uses the app's generic error string, not the exception message.
                Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.error_msg));
            }
        }
    }

}
