/*
 * Requests the account balance and reports it, plus an optional utility figure, as two-decimal
 * strings. sendRequest posts empty parameters and registers this object as the listener.
 * onResponse parses the JSON object, and any unreadable number falls back to zero rather than
 * failing.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBalance implements ServerResponseListener {

    private Context ctx;
    private Activity activity;
    private GetBalanceListener listener;
    private Boolean showDialog;

    public GetBalance(Context ctx, Activity activity, GetBalanceListener listener, Boolean showDialog) {
        this.ctx = ctx;
        this.activity = activity;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        HashMap<String, String> data = new HashMap<>();
        new ServerRequest(ctx, activity, URLPaths.BALANCE_URL, data, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The body is parsed even when isError is set. Only a body that is not a JSON object skips
        // the callback.
        parseBalanceJSON(response);
    }

    private void parseBalanceJSON(String json) {
        // These defaults survive when "utility" is absent, so the listener always gets a formatted
        // string.
        String balance = "0.00";
        String utility = "0.00";

        try {
            JSONObject object = new JSONObject(json);

            BigDecimal bal;
            try {
                // The inner catch covers both a missing "balance" key and a non-numeric value, so
                // either case yields zero instead of aborting.
                bal = new BigDecimal(object.getString("balance"));
            } catch (Exception e) {
                bal = BigDecimal.ZERO;
            }
            // Rounds half-up to two places: "123.455" gives "123.46" and "5" gives "5.00".
            // toPlainString keeps large values out of exponent form.
            balance = bal.setScale(2, RoundingMode.HALF_UP).toPlainString();

            if (object.has("utility")) {
                BigDecimal util;
                try {
                    util = new BigDecimal(object.getString("utility"));
                } catch (Exception e) {
                    util = BigDecimal.ZERO;
                }
                utility = util.setScale(2, RoundingMode.HALF_UP).toPlainString();
            }

            // Reached only if the body parsed as a JSON object.
            listener.onBalanceResponse(balance, utility);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
