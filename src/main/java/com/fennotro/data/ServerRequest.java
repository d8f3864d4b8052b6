/*
 * Sends one POST call to the backend and routes its reply. The constructor stores the request and
 * at once posts a blocking progress dialog to the UI thread. execute() packs the parameters into
 * an encrypted, hashed body, adds it to the shared Volley queue, and dismisses the dialog when a
 * reply or error arrives. Session-wide codes are handled here with toasts, a jump to EnterPIN, or
 * Global.logout. Only replies that are not one of those codes reach the listener with the error
 * flag false. Every path that reports a failure passes an empty string and true.
 */
package com.fennotro.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.BuildConfig;
import com.fennotro.EnterPIN;
import com.fennotro.R;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequest {
    Context context;
    String url;
    /**
     * getParameters runs each value through Global.decrypt, so the values must be in the form
     * Global.encrypt produces.
     */
    HashMap<String, String> parameters;
    ServerResponseListener serverResponseListener;
    /**
     * This is unboxed in plain if checks, so it must not be null.
     */
    Boolean showDialog;
    /**
     * The dialog is created on the first show and reused after that.
     */
    Dialog dialog;
    Activity activity;

    public ServerRequest(Context context,Activity activity, String url, HashMap<String, String> parameters, ServerResponseListener serverResponseListener, Boolean showDialog) {
        this.context = context;
        this.url = url;
        this.parameters = parameters;
        this.serverResponseListener = serverResponseListener;
        this.showDialog = showDialog;
        this.activity = activity;
        showProgressDialog();
    }

    /**
     * The dialog is posted through activity.runOnUiThread, so the constructor may run off the UI
     * thread, but activity must be non-null.
     */
    private void showProgressDialog(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showDialog){
                    if (dialog == null) {
                        dialog = new Dialog(context);
                        dialog.setContentView(R.layout.progress_dialog);
                        dialog.setCancelable(false);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    // show() can fail when the activity's window is no longer valid. The failure
                    // is only printed.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void dismissProgressDialog(){
        if (showDialog) {
            // The isShowing check leaves alone a dialog that was never shown or was already
            // closed.
            if (dialog != null && dialog.isShowing()){
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void execute () {
        // The application context is used so that the shared queue does not hold on to the
        // activity.
        RequestQueue requestQueue = VolleySingleton.getInstance(context.getApplicationContext()).getRequestQueue();
        // Packed now, with the session of the moment: a logout right after execute() must not empty it.
        final Map<String, String> body = getParameters();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                // A null result means the reply could not be decrypted, which is handled in the
                // final else branch.
                String result = Global.decrypt(response);
                if (result != null) {
                    // Codes are compared as whole strings, so only a reply of exactly "10" or
                    // "-14" takes this branch.
                    if (result.equals(ResponseCodes.INVALID_API_KEY.toString()) || result.equals(ResponseCodes.INVALID_HASH.toString())) {
                        Global.showToast(context, ToastType.WARNING, context.getResources().getString(R.string.invalid_request));
                        serverResponseListener.onResponse("", true);
                    } else {
                        if (result.equals(ResponseCodes.SOMETHING_WENT_WRONG.toString())) {
                            Global.showToast(context, ToastType.WARNING, context.getResources().getString(R.string.something_went_wrong));
                            serverResponseListener.onResponse("", true);
                        } else if (result.equals(ResponseCodes.SESSION_TIMED_OUT.toString())) {
                            // The listener is told first, and EnterPIN is started after it.
                            serverResponseListener.onResponse("", true);
                            Intent i = new Intent(context, EnterPIN.class);
                            context.startActivity(i);
                        } else if (result.equals(ResponseCodes.INVALID_PASSWORD.toString())) {
                            Global.showToast(context, ToastType.WARNING, context.getResources().getString(R.string.invalid_password));
                            Global.logout(context);
                        } else if (result.equals(ResponseCodes.CUSTOMER_DEACTIVE.toString())){
                            Global.showToast(context, ToastType.WARNING, context.getResources().getString(R.string.your_account_has_been_deactivated));
                            Global.logout(context);
                        } else if (result.equals(ResponseCodes.LEDGER_BALANCE_LOW.toString()) || result.equals(ResponseCodes.INVALID_BALANCE_TYPE.toString()) || result.equals(ResponseCodes.LEDGER_NOT_FOUND.toString())){
                            Global.showToast(context, ToastType.WARNING, context.getResources().getString(R.string.ledger_error_msg));
                        } else if (result.equals(ResponseCodes.LOGOUT.toString())){
                            Global.logout(context);
                        } else {
                            // Every other string reaches the caller unchanged, including
                            // per-feature codes such as "1".
                            serverResponseListener.onResponse(result, false);
                        }
                    }
                } else {
                    // The URL and the raw reply are logged as breadcrumbs before the decryption
                    // exception is recorded.
                    FirebaseCrashlytics.getInstance().log(url);
                    FirebaseCrashlytics.getInstance().log(response);
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));

                    // Both buttons only close the sheet. The builder needs the activity, not the
                    // plain context.
                    BottomSheetMaterialDialog mBottomSheetDialog = new BottomSheetMaterialDialog.Builder(activity)
                            .setTitle(context.getResources().getString(R.string.error))
                            .setMessage(context.getResources().getString(R.string.error_msg))
                            .setCancelable(false)
                            .setPositiveButton(context.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton(context.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .build();

                    mBottomSheetDialog.show();
                    serverResponseListener.onResponse("", true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                // ErrorMessage turns the Volley error into what the user sees. The listener then
                // gets a failure.
                ErrorMessage.displayErrorMessage(context, error, url);
                serverResponseListener.onResponse("", true);
            }
        }) {
            @NonNull
            @Override
            public Map<String, String> getParams() {
                // Volley reads this when it builds the request. Returning the map captured earlier
                // keeps the body as it was at execute() time.
                return body;
            }
        };

        int socketTimeout;
        // The Aadhaar OTP URLs get 120000 ms. Every other URL gets 60000 ms.
        if (url.equals(URLPaths.GENERATE_AADHAAR_OTP) || url.equals(URLPaths.VERIFY_AADHAAR_OTP)) {
            socketTimeout = 120000;
        } else {
            socketTimeout = 60000;
        }

        // Zero retries means a POST that times out is not sent again. With no retries, the backoff
        // multiplier has no effect.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    /**
     * Builds the JSON payload from the caller's decrypted values plus the API key, a session
     * token, the customer id, the Firebase token and, for every URL except login, the stored
     * password. It returns that JSON encrypted under "data" and hashed under "hash".
     */
    @NonNull
    private Map<String, String> getParameters() {
        Map<String, String> finalParameters = new HashMap<String, String>();

        JSONObject MainJSON = new JSONObject();
        try {
            Set<String> keys = parameters.keySet();
            Iterator i = keys.iterator();

            while (i.hasNext()) {
                String key = (String) i.next();
                // If Global.decrypt returns null, JSONObject.put removes the key, so that field is
                // left out of the payload.
                MainJSON.put(key, Global.decrypt(parameters.get(key)));
            }

            // These keys are added after the caller's values, so a caller parameter with the same
            // name is overwritten.
            MainJSON.put("securityToken", BuildConfig.API_KEY);

            String token, cid = "", password = "";

            // Login and VALIDATE_PIN use the fixed token "2020". Login alone sends an empty
            // customer_id and no password key.
            if (url.equals(URLPaths.LOGIN_URL)) {
                token = "2020";
            } else {
                if (url.equals(URLPaths.VALIDATE_PIN)) {
                    token = "2020";
                } else {
                    token = Global.TOKEN;
                }
                cid = Global.CUSTOMER_ID;
                SharedPreferences sharedPreferences = context.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);

                // The "pass" entry from google_login_pref takes priority. If neither store has a
                // password, an empty string is sent.
                if (sharedPreferences.contains("pass")){
                    password = Global.decrypt(sharedPreferences.getString("pass", ""));
                } else {
                    sharedPreferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                    if (sharedPreferences.contains("password")) {
                        password = Global.decrypt(sharedPreferences.getString("password", ""));
                    }
                }

                MainJSON.put("password", password);
            }

            MainJSON.put("comman_token", token);
            MainJSON.put("customer_id", cid);
            MainJSON.put("firebase_token", Global.FIREBASE_TOKEN);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both strings come from the same unchanged object, so the hash covers exactly the text
        // that is encrypted.
        String Data = Global.encrypt(MainJSON.toString());
        String DataHash = PKDF2Hashing.generateHash(MainJSON.toString());

        finalParameters.put("data", Data);
        finalParameters.put("hash", DataHash);

        return finalParameters;
    }
}
