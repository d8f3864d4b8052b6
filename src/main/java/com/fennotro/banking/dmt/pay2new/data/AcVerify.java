package com.fennotro.banking.dmt.pay2new.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a bank account validation request and passes the verified account holder name to the
 * listener. This class is its own server callback.
 */
public class AcVerify implements ServerResponseListener {

    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> parameters;
    private Boolean showDialog;
    private AcVerifyResponse listener;

    public AcVerify(Context context, Activity activity, String url, HashMap<String, String> parameters, AcVerifyResponse listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.parameters = parameters;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        new ServerRequest(context, activity, url, parameters, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Only status "1" reaches the listener, with data.name as the account holder name. Any
        // other status shows the server message and the listener is not called.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                if (status.equals("1")) {
                    String accountHolderName = jsonObject.getJSONObject("data").getString("name");
                    listener.onAcVerifyResponse(accountHolderName);
                } else {
                    Global.showToast(context, ToastType.ERROR, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Global.showToast(context, ToastType.ERROR, "Unable to verify account. Please try again.");
            }
        }
    }
}
