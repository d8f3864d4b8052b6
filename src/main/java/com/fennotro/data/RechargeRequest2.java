/*
 * Posts a request through ServerRequest with a progress dialog and passes the reply body to
 * RechargeRequest2Listener unparsed, leaving all interpretation to the listener.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public class RechargeRequest2 implements ServerResponseListener {

    Context context;
    HashMap<String, String> parameters;
    RechargeRequest2Listener listener;
    Activity activity;
    String url;

    public RechargeRequest2(Context context, Activity activity, String url, HashMap<String, String> parameters, RechargeRequest2Listener listener) {
        this.context = context;
        this.parameters = parameters;
        this.listener = listener;
        this.activity = activity;
        this.url = url;
    }

    public void sendRequest() {
        new ServerRequest(context, activity, url, parameters, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // On error no callback is made, so the listener hears only about replies ServerRequest did
        // not flag.
        if (!error) {
            listener.onRechargeRequest2Response(response);
        }
    }
}
