/*
 * Requests a Razorpay order id from the server and passes it to a GetRazorpayOrderIDListener.
 * sendRequest sends the stored url and params through a ServerRequest, with this object as the
 * listener. onResponse then reads the JSON reply. A "status" of "1" carries the id in
 * "r_order_id", and any other status carries a "message" that is shown as an error toast.
 */
package com.fennotro.add_money.razorpay.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;

import java.util.HashMap;

import org.json.JSONObject;

public class GetRazorpayOrderID implements ServerResponseListener {

    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> params;
    private GetRazorpayOrderIDListener listener;
    private Boolean showDialog;

    public GetRazorpayOrderID(Context context, Activity activity, String url, HashMap<String, String> params, GetRazorpayOrderIDListener listener, Boolean showDialog) {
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
        // Error replies are reported by ServerRequest. An unparsable body is shown as an error
        // toast. In both cases the listener is not called.
        if(!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.getString("status").equals("1")){
                    String r_order_id = jsonObject.getString("r_order_id");
                    listener.onROrderIDResponse(r_order_id);
                } else {
                    // A failed reply that has no "message" throws here and falls through to the
                    // generic toast in the catch.
                    String message = jsonObject.getString("message");
                    Global.showToast(context, ToastType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // This fallback text is a literal here, not a string resource.
                Global.showToast(context, ToastType.ERROR, "Something went wrong. Please try again.");
            }
        }
    }

}
