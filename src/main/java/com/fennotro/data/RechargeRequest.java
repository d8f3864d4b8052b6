/*
 * Sends a POST through the shared Volley queue without returning any result to the caller. Volley
 * calls getParams, which builds a JSON object from the caller's values after passing each through
 * Global.decrypt and then adds fixed credentials and tokens. That JSON is sent encrypted as
 * "data", with a "hash" of the same plain text. The reply is decrypted and compared with
 * ResponseCodes that trigger a toast, a PIN screen or logout; any other reply, including a normal
 * success, is ignored.
 */
package com.fennotro.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fennotro.BuildConfig;
import com.fennotro.EnterPIN;
import com.fennotro.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRequest {
    Context context;
    String url;
    HashMap<String, String> parameters;

    public RechargeRequest(Context context, String url, HashMap<String, String> parameters) {
        this.context = context;
        this.url = url;
        this.parameters = parameters;
    }

    /**
     * Reached from getParams while Volley builds the request body, so Global values and stored
     * passwords are read at send time, not when execute ran.
     */
    private HashMap<String, String> getParameters() {
        HashMap<String, String> params = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            // Caller values must already be in the form Global.decrypt accepts. The fixed keys
            // below are put afterwards, so a caller key such as "password" or "customer_id" is
            // overwritten.
            for (String key : parameters.keySet()) {
                jsonObject.put(key, Global.decrypt(parameters.get(key)));
            }
            jsonObject.put("securityToken", BuildConfig.API_KEY);
            SharedPreferences preferences = context.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            // Lookup order: "pass" from google_login_pref when present, otherwise "password" from
            // login_pref, otherwise an empty string.
            String password1 = "";
            if (preferences.contains("pass")) {
                password1 = Global.decrypt(preferences.getString("pass", ""));
            } else {
                SharedPreferences sharedPreferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                if (sharedPreferences.contains("password")) {
                    password1 = Global.decrypt(sharedPreferences.getString("password", ""));
                }
            }
            jsonObject.put("password", password1);
            jsonObject.put("comman_token", Global.TOKEN);
            jsonObject.put("customer_id", Global.CUSTOMER_ID);
            jsonObject.put("firebase_token", Global.FIREBASE_TOKEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String dataReq = Global.encrypt(jsonObject.toString());
        // Encryption and hash both use the same toString output; changing the object between these
        // lines would make them disagree.
        String hashVal = PKDF2Hashing.generateHash(jsonObject.toString());

        params.put("data", dataReq);
        params.put("hash", hashVal);

        return params;
    }

    public void execute() {
        // The application context keeps the singleton queue from holding on to an activity.
        RequestQueue requestQueue = VolleySingleton.getInstance(context.getApplicationContext()).getRequestQueue();
        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String value = Global.decrypt(response);
                        // A reply that fails to decrypt to a non-null value causes no action at
                        // all.
                        if (value != null) {
                            if (value.equals(ResponseCodes.INVALID_API_KEY.toString()) || value.equals(ResponseCodes.INVALID_HASH.toString())) {
                                Global.showToast(context, ToastType.WARNING, context.getResources().getString(R.string.invalid_request));
                            } else if (value.equals(ResponseCodes.SOMETHING_WENT_WRONG.toString())) {
                                Global.showToast(context, ToastType.WARNING, context.getResources().getString(R.string.something_went_wrong));
                            } else if (value.equals(ResponseCodes.SESSION_TIMED_OUT.toString())) {
                                // SESSION_TIMED_OUT opens EnterPIN without logging out, unlike the
                                // password and deactivation cases below.
                                Intent intent = new Intent(context, EnterPIN.class);
                                context.startActivity(intent);
                            } else if (value.equals(ResponseCodes.INVALID_PASSWORD.toString())) {
                                Global.showToast(context, ToastType.WARNING, context.getResources().getString(R.string.invalid_password));
                                Global.logout(context);
                            } else if (value.equals(ResponseCodes.CUSTOMER_DEACTIVE.toString())) {
                                Global.showToast(context, ToastType.WARNING, context.getResources().getString(R.string.your_account_has_been_deactivated));
                                Global.logout(context);
                            } else if (value.equals(ResponseCodes.LEDGER_BALANCE_LOW.toString()) || value.equals(ResponseCodes.INVALID_BALANCE_TYPE.toString()) || value.equals(ResponseCodes.LEDGER_NOT_FOUND.toString())) {
                                Global.showToast(context, ToastType.WARNING, context.getResources().getString(R.string.ledger_error_msg));
                            } else if (value.equals(ResponseCodes.LOGOUT.toString())) {
                                Global.logout(context);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Global.showToast(context, ToastType.WARNING, context.getResources().getString(R.string.something_went_wrong));
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                return getParameters();
            }
        };
        // A 60-second timeout with zero retries means one attempt only, so a slow recharge POST is
        // never resent automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
