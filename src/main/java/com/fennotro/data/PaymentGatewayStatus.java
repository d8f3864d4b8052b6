/*
 * Fetches payment option switches from a server and hands them to a PaymentGatewayStatusListener.
 * sendRequest passes the stored url, params and dialog flag to ServerRequest, with this object as
 * its response listener. ServerRequest later calls onResponse, which reads the JSON body and makes
 * exactly one onStatusResponse call, or none on an error or parse failure.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentGatewayStatus implements ServerResponseListener{

    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> params;
    private PaymentGatewayStatusListener listener;
    private Boolean showDialog;

    public PaymentGatewayStatus(Context context, Activity activity, String url, HashMap<String, String> params, PaymentGatewayStatusListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    /**
     * Each call builds and executes a fresh ServerRequest from the same stored params.
     */
    public void sendRequest() {
        new ServerRequest(context, activity, url, params, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // When ServerRequest reports an error the listener is never called, so a caller waiting on
        // onStatusResponse gets no reply.
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // upi, upi_apps, upi_msg and upi_app_msg are required: getString throws
                // JSONException if any is absent, which skips the listener call. A flag is true
                // only for the exact text "1", so "0", "true" or " 1" all give false.
                Boolean upi = jsonObject.getString("upi").equals("1"),
                        upi_app = jsonObject.getString("upi_apps").equals("1");
                String upi_msg = jsonObject.getString("upi_msg"),
                        upi_app_msg = jsonObject.getString("upi_app_msg");
                // Defaults for the optional keys below; a key missing from the response reaches
                // the listener as false or an empty string.
                Boolean razor_qr = false, vpa = false, pgw_status = false,
                        net_banking = false, card = false, credit_card = false,
                        upi_gateway = false, wallet = false;
                String vpa_msg = "", pgw_msg = "", pgw_net_banking_msg = "", pgw_cc_msg = "", pgw_dc_msg = "",
                        pgw_upi_msg = "", pgw_wallet_msg = "";

                // Each optional key is read only after has confirms it, so its absence cannot
                // throw; a present key uses the same "1" test as the required flags.
                if (jsonObject.has("razor_qr")) razor_qr = jsonObject.getString("razor_qr").equals("1");
                if (jsonObject.has("vpa")) vpa = jsonObject.getString("vpa").equals("1");
                if (jsonObject.has("vpa_msg")) vpa_msg = jsonObject.getString("vpa_msg");
                if (jsonObject.has("pgw_status")) pgw_status = jsonObject.getString("pgw_status").equals("1");
                if (jsonObject.has("pgw_netbanking")) net_banking = jsonObject.getString("pgw_netbanking").equals("1");
                if (jsonObject.has("pgw_card")) card = jsonObject.getString("pgw_card").equals("1");
                if (jsonObject.has("pgw_upi")) upi_gateway = jsonObject.getString("pgw_upi").equals("1");
                if (jsonObject.has("pgw_wallet")) wallet = jsonObject.getString("pgw_wallet").equals("1");
                if (jsonObject.has("pgw_credit_card")) credit_card = jsonObject.getString("pgw_credit_card").equals("1");
                if (jsonObject.has("pgw_msg")) pgw_msg = jsonObject.getString("pgw_msg");
                if (jsonObject.has("pgw_nb_msg")) pgw_net_banking_msg = jsonObject.getString("pgw_nb_msg");
                if (jsonObject.has("pgw_cc_msg")) pgw_cc_msg = jsonObject.getString("pgw_cc_msg");
                if (jsonObject.has("pgw_dc_msg")) pgw_dc_msg = jsonObject.getString("pgw_dc_msg");
                if (jsonObject.has("pgw_upi_msg")) pgw_upi_msg = jsonObject.getString("pgw_upi_msg");
                if (jsonObject.has("pgw_wallet_msg")) pgw_wallet_msg = jsonObject.getString("pgw_wallet_msg");

                // Arguments follow the listener's declared order. pgw_dc_msg goes before
                // pgw_cc_msg, matching debitCardMSG then creditCardMSG, and razor_qr, vpa and
                // vpa_msg fill positions 16 to 18. Everything after position 18 is a fixed false
                // or empty string.
                listener.onStatusResponse(upi, upi_msg, upi_app, upi_app_msg, pgw_status, pgw_msg, net_banking,
                        card, credit_card, upi_gateway, wallet, pgw_net_banking_msg, pgw_dc_msg, pgw_cc_msg,
                        pgw_upi_msg, pgw_wallet_msg, razor_qr, vpa, vpa_msg, false, "", false,
                        false, false, false, false, "", "", "",
                        "", "", false, "", false,
                        "", false, false, false, false, false,
                        "", "", "", "", "",
                        false, "", false, "", false,
                        false, false, "", "", false,
                        "", false, false, false, false,
                        false, "", "", "", "",
                        "", false, "", false, "", false,
                        "", false, "", false, "",
                        false, "");
            } catch (JSONException e) {
                // Parse failures are only printed, so a malformed body also ends with no listener
                // call.
                e.printStackTrace();
            }
        }
    }

}
