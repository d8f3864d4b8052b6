/*
 * Asks the GET_ACTIVATION_REQUEST path which request types are activated and reports DMT, AEPS,
 * DMT_2 and AEPS_2 flags through DMTRequestStatusListener2.on2Response. sendRequest makes this
 * object the ServerRequest listener, and onResponse reads the JSON reply and calls back once.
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

public class DMTRequestStatus2 implements ServerResponseListener {
    Context ctx;
    Activity activity;
    DMTRequestStatusListener2 listener;
    HashMap<String, String> params;
    Boolean showDialog;

    public DMTRequestStatus2(Context ctx, Activity activity, HashMap<String, String> params, DMTRequestStatusListener2 listener, Boolean showDialog) {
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
        // No callback is made when the request ends with an error.
        if (!isError) {
            Boolean dmtActivated = false;
            Boolean aepsActivated = false;
            Boolean dmt2Activated = false;
            Boolean aeps2Activated = false;
            // The reply must have status "1" and a "message" array of objects with request_type.
            // For example, entries "3" and "2" give (false, true, true, false).
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                // Any other status leaves every flag false.
                if (status.equals("1")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("message");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String requestType = object.getString("request_type");
                        if (requestType.equals(MoneyTransferRequestType.DMT.toString())) {
                            dmtActivated = true;
                        } else if(requestType.equals(MoneyTransferRequestType.AEPS.toString())) {
                            aepsActivated = true;
                        } else if(requestType.equals(MoneyTransferRequestType.DMT_2.toString())) {
                            dmt2Activated = true;
                        } else if(requestType.equals(MoneyTransferRequestType.AEPS_2.toString())) {
                            aeps2Activated = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.on2Response(dmtActivated, aepsActivated, dmt2Activated, aeps2Activated);
        }
    }
}
