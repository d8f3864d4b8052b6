/*
 * Reads a member's commission settings from a caller-chosen endpoint. sendRequest posts the given
 * params to the given url with this object as the listener. onResponse extracts three string
 * fields from a JSON object and forwards them together.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public class GetMemberCommissionType implements ServerResponseListener {
    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> params;
    private GetMemberCommissionTypeListener listener;
    private Boolean showDialog;

    public GetMemberCommissionType(Context context, Activity activity, String url, HashMap<String, String> params, GetMemberCommissionTypeListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest(){
        // Endpoint and parameters come wholly from the caller, so this class works for any URL
        // that returns the same three keys.
        new ServerRequest(context, activity, url, params, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error responses produce no callback.
        if (!isError) {
            try {
                JSONObject object = new JSONObject(response);
                // All three keys are required. If any is missing, getString throws, the catch
                // swallows it, and the listener is never called. is_percent is passed on as raw
                // text, not converted to a boolean.
                String commission_type = object.getString("commission_type");
                String commission = object.getString("commission");
                String is_percent = object.getString("is_percent");
                listener.onCommissionTypeResponse(commission_type, commission, is_percent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
