/*
 * Sends a caller-built parameter map to a caller-chosen URL through ServerRequest, with this
 * object handling the reply in onResponse. When "status" is "1", it unpacks the order fields from
 * "data" into one listener call. The params map is posted as given, so any per-value encoding must
 * be done by the caller before sendRequest. Failures reach the user by toast rather than the
 * listener, which is called only on success.
 */
package com.fennotro.add_money.paytm.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts params to url through ServerRequest. If the reply's "status" is "1", its "data" object
 * (order_id, mid, txn_token, callback_url, environment) goes to the listener. Otherwise the
 * server's "message" is shown as an error toast.
 */
public class GeneratePaytmOrderID implements ServerResponseListener {

    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> params;
    private GeneratePaytmOrderIDListener listener;
    private Boolean showDialog;

    public GeneratePaytmOrderID(Context context, Activity activity, String url, HashMap<String, String> params, GeneratePaytmOrderIDListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        ServerRequest request = new ServerRequest(context, activity, url, params, this, showDialog);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // When ServerRequest reports an error nothing happens here: no toast and no listener call.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("1")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String order_id = data.getString("order_id");
                    String mid = data.getString("mid");
                    String token = data.getString("txn_token");
                    String callback = data.getString("callback_url");
                    // environment is the one optional field and falls back to "". A missing
                    // order_id, mid, txn_token or callback_url throws and lands in the catch, so
                    // the listener is skipped and the read-error toast shows.
                    String environment = data.optString("environment", "");
                    listener.onPaytmOrderIDResponse(order_id, mid, token, callback, environment);
                } else {
                    String message = jsonObject.getString("message");
                    Global.showToast(context, ToastType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Global.showToast(context, ToastType.ERROR, "Unable to read the server response. Please try again.");
            }
        }
    }
}
