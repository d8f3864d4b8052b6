/*
 * Asks the GET_ACTIVATION_REQUEST path which request types are activated and reports four flags,
 * DMT, AEPS, DMT_2 and AEPS_2, through DMTRequestStatusListener1.onResponse. sendRequest registers
 * this object as the response listener, and onResponse parses the JSON reply and then calls back.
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

public class DMTRequestStatus1 implements ServerResponseListener {
    Context ctx;
    Activity activity;
    DMTRequestStatusListener1 listener;
    HashMap<String, String> params;
    Boolean showDialog;

    public DMTRequestStatus1(Context ctx, Activity activity, HashMap<String, String> params, DMTRequestStatusListener1 listener, Boolean showDialog) {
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
        // When isError is true there is no callback.
        if (!isError) {
            Boolean dmtActivated = false;
            Boolean aepsActivated = false;
            Boolean dmt2Activated = false;
            Boolean aeps2Activated = false;
            // Each request_type in the message array is compared with the string forms "1" to "4".
            // For example, entries "1" and "4" give (true, false, false, true), and unknown values
            // are skipped.
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                // A status other than "1" leaves all four flags false.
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
            listener.onResponse(dmtActivated, aepsActivated, dmt2Activated, aeps2Activated);
        }
    }
}
