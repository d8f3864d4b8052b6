/*
 * Sends a recharge request through ServerRequest with a dialog and turns the JSON reply into one
 * onRechargeRequest1Response call. status and message are required; amount, txn_id and op_ref are
 * optional, defaulting to "0" and empty strings. Any parsing failure is reported as RCH_PENDING
 * with a generic message rather than dropped.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class RechargeRequest1 implements ServerResponseListener {
    Context context;
    HashMap<String, String> parameters;
    RechargeRequest1Listener listener;
    Activity activity;
    String url;

    public RechargeRequest1(Context context, Activity activity, String url, HashMap<String, String> parameters, RechargeRequest1Listener listener) {
        this.context = context;
        this.parameters = parameters;
        this.listener = listener;
        this.activity = activity;
        this.url = url;
    }

    public void sendRequest() {
        new ServerRequest(context, activity, url, parameters, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                String amount = "0", txn_id = "", op_ref = "";
                if (jsonObject.has("amount")) {
                    BigDecimal bigDecimal;
                    try {
                        // An unparsable amount falls back to zero rather than failing the whole
                        // response.
                        bigDecimal = new BigDecimal(jsonObject.getString("amount"));
                    } catch (Exception exception) {
                        bigDecimal = BigDecimal.ZERO;
                    }
                    // For example "150.50" gives "150.5", "100.00" gives "100" rather than "1E+2",
                    // and "abc" gives "0".
                    amount = bigDecimal.stripTrailingZeros().toPlainString();
                }
                if (jsonObject.has("txn_id")) {
                    txn_id = jsonObject.getString("txn_id");
                }
                if (jsonObject.has("op_ref")) {
                    op_ref = jsonObject.getString("op_ref");
                }
                // The amount goes into the parameter the listener names bal_amt.
                listener.onRechargeRequest1Response(status, txn_id, op_ref, message, amount);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onRechargeRequest1Response(ResponseCodes.RCH_PENDING.toString(), "", "", context.getResources().getString(R.string.something_went_wrong), "0");
            }
        }
    }
}
