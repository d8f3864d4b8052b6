/*
 * Fetches the Eko bank list and hands it to a listener. The caller builds the object with the
 * request URL, parameters, dialog flag and listener, then calls sendRequest. The ServerRequest
 * that starts receives this object as its response listener and passes the reply to onResponse.
 * onResponse turns the reply's JSON array into EkoBank objects and delivers the list to
 * GetEkoBanksListener.
 */
package com.fennotro.banking.dmt.eko.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetEkoBanks implements ServerResponseListener {
    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> params;
    private Boolean showDialog;
    private GetEkoBanksListener listener;

    /**
     * Nothing is sent here; the stored values are used only when sendRequest is called.
     */
    public GetEkoBanks(Context context, Activity activity, String url, HashMap<String, String> params, GetEkoBanksListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    /**
     * Each call starts a new ServerRequest with this object as the callback, so calling it twice
     * sends two requests and the listener is called once for each reply.
     */
    public void sendRequest() {
        new ServerRequest(context, activity, url, params, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        ArrayList<EkoBank> list = new ArrayList<>();
        try {
            JSONArray jsonArr = new JSONArray(response);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                // getString throws when a key is missing, and the keys must match exactly,
                // including "IsVerficationAvailable". One bad element ends the loop, and the
                // entries already added are kept.
                String bank_id = jsonObj.getString("BankID");
                String bank_name = jsonObj.getString("BANK_NAME");
                String short_code = jsonObj.getString("ShortCode");
                String imps_status = jsonObj.getString("IMPS_Status");
                String neft_status = jsonObj.getString("NEFT_Status");
                String is_verification_available = jsonObj.getString("IsVerficationAvailable");

                list.add(new EkoBank(bank_id, bank_name, short_code, imps_status, neft_status, is_verification_available));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs once for every response, on success or failure, so the listener cannot tell an
        // empty bank list from a failed parse.
        listener.onEkoBankResponse(list);
    }
}
