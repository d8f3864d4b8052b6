/*
 * Fetches the merchant's AEPS settings from the server and hands seven parsed string fields to a
 * GetEkoAepsDetailsListener. The caller builds the object with a URL, parameters and a listener,
 * then calls sendRequest. That runs a ServerRequest with this object as its response listener, and
 * onResponse later reads the nested "merchant", "secret_keys" and "config" objects and calls the
 * listener once.
 */
package com.fennotro.banking.aeps.eko.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

public class GetEkoAepsDetails implements ServerResponseListener {

    private Context context;
    private String url;
    private HashMap<String, String> params;
    private GetEkoAepsDetailsListener listener;
    private Boolean showDialog;
    private Activity activity;

    public GetEkoAepsDetails(Context context, Activity activity, String url, HashMap<String, String> params, GetEkoAepsDetailsListener listener, Boolean showDialog) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
        this.activity = activity;
    }

    public void sendRequest() {
        new ServerRequest(context, activity, url, params, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Nothing reaches the listener on an error response, or when any nested object or key is
        // missing, because getJSONObject and getString throw and the catch only prints. In those
        // cases the caller gets no callback at all.
        if (!isError) {
            try {
                JSONObject object = new JSONObject(response);

                JSONObject objMerchantDetails = object.getJSONObject("merchant");
                String userCode = objMerchantDetails.getString("usercode");

                JSONObject objSecretKeys = object.getJSONObject("secret_keys");
                String SecretKey = objSecretKeys.getString("secret_key");
                String SecretKeyTimeStamp = objSecretKeys.getString("timestamp");

                JSONObject objConfig = object.getJSONObject("config");
                String DeveloperKey = objConfig.getString("developer_key");
                String initiatorId = objConfig.getString("initiator_id");
                String Callback = objConfig.getString("callback");
                String Logo = objConfig.getString("Logo");

                // The argument order differs from the JSON order: userCode goes sixth and Logo
                // last, so a listener must read its parameters by position as declared in the
                // interface.
                listener.onEkoDetailsResponse(SecretKey, SecretKeyTimeStamp, DeveloperKey, initiatorId, Callback, userCode, Logo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
