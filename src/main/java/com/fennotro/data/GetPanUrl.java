package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the server for the address of the PAN application page (GET_PAN_APPLICATION_URL). The reply
 * is {status:"1", url} on success, or {status, message} when the page cannot be had, whose message
 * is shown as a toast.
 */
public class GetPanUrl implements ServerResponseListener {

    private Context ctx;
    private Activity activity;
    private String url;
    private HashMap<String, String> data;
    private GetPanUrlListener listener;
    private Boolean showDialog;

    public GetPanUrl(Context ctx, Activity activity, String url, HashMap<String, String> data, GetPanUrlListener listener, Boolean showDialog) {
        this.ctx = ctx;
        this.activity = activity;
        this.url = url;
        this.data = data;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        new ServerRequest(ctx, activity, url, data, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals(ResponseCodes.SUCCESS.toString())) {
                    listener.onPanUrlResponse(object.getString("url"));
                } else {
                    Global.showToast(ctx, ToastType.ERROR, object.optString("message", ctx.getResources().getString(R.string.something_went_wrong)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Global.showToast(ctx, ToastType.WARNING, ctx.getResources().getString(R.string.no_response));
            }
        }
    }
}
