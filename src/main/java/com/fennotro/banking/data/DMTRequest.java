/*
 * Sends the given parameters to the VALIDATE_ACTIVATION_REQUEST path and turns the reply into a
 * success flag plus message for a DMTRequestListener. sendRequest builds a ServerRequest with this
 * object as its response listener, so onResponse runs when the server answers. Fixed reply codes
 * are matched first, and any other reply is read as JSON.
 */
package com.fennotro.banking.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

import org.json.JSONObject;

public class DMTRequest implements ServerResponseListener {
    Context ctx;
    Activity activity;
    DMTRequestListener listener;
    HashMap<String, String> params;
    Boolean showDialog;

    public DMTRequest(Context ctx, Activity activity, HashMap<String, String> params, DMTRequestListener listener, Boolean showDialog) {
        this.ctx = ctx;
        this.listener = listener;
        this.showDialog = showDialog;
        this.activity = activity;
        this.params = params;
    }

    /**
     * Each call sends a new request with the same stored parameters and the same dialog setting.
     */
    public void sendRequest() {
        new ServerRequest(ctx, activity, URLPaths.VALIDATE_ACTIVATION_REQUEST, params, this, showDialog).execute();
    }

    @Override
    public void onResponse(String result, boolean isError) {
        // When isError is true nothing happens: the listener is never called, so a caller waiting
        // on it gets no callback.
        if (!isError) {
            // The reply is compared as an exact string against the string form of each
            // ResponseCodes constant. On SUCCESS the listener receives the raw reply unchanged.
            if (result.equals(ResponseCodes.SUCCESS.toString())) {
                listener.onResponse(true, result);
            } else if (result.equals(ResponseCodes.FAILED.toString())) {
                Global.showToast(ctx, ToastType.ERROR, ctx.getResources().getString(R.string.failed_to_submit_money_transfer_service_request));
                listener.onResponse(false, result);
            } else if (result.equals(ResponseCodes.DMT_REQUEST_ALREADY_SUBMITTED.toString())) {
                listener.onResponse(false, result);
            } else if (result.equals(ResponseCodes.CHARGES_NOT_FOUND.toString())) {
                Global.showToast(ctx, ToastType.ERROR, ctx.getResources().getString(R.string.charges_not_found));
                listener.onResponse(false, result);
            } else if (result.equals(ResponseCodes.LOW_WALLET_BALANCE.toString())) {
                Global.showToast(ctx, ToastType.ERROR, ctx.getResources().getString(R.string.low_wallet_balance));
                listener.onResponse(false, result);
            } else {
                // Any other reply is parsed as JSON with "status" and "message", and status "1"
                // means success. The listener then gets an empty string, not the raw reply. If
                // parsing fails, the listener is told the request failed.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        listener.onResponse(true,"");
                    } else {
                        Global.showToast(ctx, ToastType.ERROR, message);
                        listener.onResponse(false,"");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onResponse(false, result);
                }
            }
        }
    }
}
