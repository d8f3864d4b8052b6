/*
 * Asks the GET_ACTIVATION_REQUEST path which request types are activated and reports two flags,
 * DMT and AEPS, to a DMTRequestStatusListener. sendRequest registers this object as the response
 * listener, and onResponse parses the JSON reply and makes the callback.
 */
package com.fennotro.banking.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMTRequestStatus implements ServerResponseListener {
    Context ctx;
    Activity activity;
    DMTRequestStatusListener listener;
    HashMap<String, String> params;
    Boolean showDialog;

    public DMTRequestStatus(Context ctx, Activity activity, HashMap<String, String> params, DMTRequestStatusListener listener, Boolean showDialog) {
        this.ctx = ctx;
        this.listener = listener;
        this.showDialog = showDialog;
        this.activity = activity;
        this.params = params;
    }

    public void sendRequest() {
        new ServerRequest(ctx, activity, URLPaths.GET_ACTIVATION_REQUEST, params, this, showDialog).execute();
    }

    @Override
    public void onResponse(String result, boolean isError) {
        // On a transport error the listener is not called at all.
        if (!isError) {
            Boolean dmtActivated = false;
            Boolean aepsActivated = false;
            // For example, {"status":"1","message":[{"request_type":"2"}]} gives (false, true).
            // request_type values other than "1" and "2" are ignored, and repeated entries change
            // nothing.
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                // Any status other than "1" leaves both flags false.
                if (status.equals("1")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("message");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String requestType = object.getString("request_type");
                        if (requestType.equals(MoneyTransferRequestType.DMT.toString())) {
                            dmtActivated = true;
                        } else if(requestType.equals(MoneyTransferRequestType.AEPS.toString())) {
                            aepsActivated = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onResponse(dmtActivated, aepsActivated);
        }
    }
}
