/*
 * Builds a UPI-string request from the amount, the type and the optional isDmt flag, and sends it
 * through ServerRequest with this object as the listener whose onResponse handles the reply.
 * onResponse turns every reply into exactly one onQRResponse call. The caller constructs the
 * object and then calls sendRequest. The fields set by the constructors are the only state, and
 * they are read again when the reply arrives.
 */
package com.fennotro.add_money.icici_bank.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the server for an ICICI UPI string for the given amount. type "1" is for paying through a
 * UPI app (intent), "2" for the retailer's QR code. When isDmt is true the money goes to the
 * utilities wallet (fund_request_type "2"). The reply is {"status":"1","qr_string":...} or
 * {"status":..., "message":...}.
 */
public class GetQRString implements ServerResponseListener {

    private Context context;
    private Activity activity;
    private String amount;
    private String type;
    private GetQRStringListener listener;
    private Boolean showDialog;
    /**
     * Boxed and null-checked in sendRequest; the six-argument constructor leaves it false, so only
     * the seven-argument one can add fund_request_type.
     */
    private Boolean isDmt = false;

    public GetQRString(Context context, Activity activity, String amount, String type, GetQRStringListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.amount = amount;
        this.type = type;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public GetQRString(Context context, Activity activity, String amount, String type, GetQRStringListener listener, Boolean showDialog, Boolean isDmt) {
        this(context, activity, amount, type, listener, showDialog);
        this.isDmt = isDmt;
    }

    public void sendRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", Global.encrypt(amount));
        params.put("type", Global.encrypt(type));
        if (isDmt != null && isDmt) {
            params.put("fund_request_type", Global.encrypt("2"));
        }

        new ServerRequest(context, activity, URLPaths.ICICI_QR_STRING, params, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The generic failure text is the default; it stays when the request errors, when the body
        // is not JSON, when "status" is absent, or when a non-"1" reply has no "message".
        String message = context.getResources().getString(R.string.failed_to_generate_qr_code);
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // If status is "1" but "qr_string" is missing, getString throws before the
                // listener runs, so control reaches the failure call at the end instead of
                // reporting twice.
                if (jsonObject.getString("status").equals("1")) {
                    listener.onQRResponse(true, jsonObject.getString("qr_string"));
                    return;
                }
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listener.onQRResponse(false, message);
    }
}
