/*
 * Looks up remark and amount limits for an operator from a caller-chosen endpoint. sendRequest
 * posts the given params with this object as the listener. A successful reply is parsed into the
 * operator id plus three optional strings, which go to the listener together.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public class GetOperatorRemark implements ServerResponseListener{
    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> params;
    private GetOperatorRemarkListener listener;
    private Boolean showDialog;

    public GetOperatorRemark(Context context, Activity activity, String url, HashMap<String, String> params, GetOperatorRemarkListener listener, Boolean showDialog) {
        this.context =context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest(){
        new ServerRequest(context, activity, url, params,this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // Error responses produce no callback.
            parseOperatorDetailsJSON(response);
        }
    }

    private void parseOperatorDetailsJSON(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // operator_id is the only required key. Without it the parse aborts and the listener
            // is not called.
            String operator_id = object.getString("operator_id");

            // Optional fields default to the empty string, so the listener never receives null for
            // them.
            String operator_remark = "";
            String min_amount = "";
            String max_amount = "";

            if(object.has("operator_remark"))
                operator_remark = object.getString("operator_remark");

            if(object.has("min_amount"))
                min_amount = object.getString("min_amount");

            if(object.has("max_amount"))
                max_amount = object.getString("max_amount");

            // getString returns a JSON null as the text "null". This maps it to "" for the remark
            // only.
            if (operator_remark.equals("null"))
                operator_remark = "";

            listener.onOperatorRemarkResponse(operator_id, operator_remark, min_amount, max_amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
