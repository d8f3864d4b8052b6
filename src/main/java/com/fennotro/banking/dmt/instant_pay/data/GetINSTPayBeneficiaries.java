/*
 * Wraps one server request that looks up a remitter and turns the JSON reply into a single
 * onBeneficiariesResponse callback. The constructor stores the request settings, and sendRequest
 * sends a ServerRequest with this object as its listener. onResponse toasts the server message and
 * then branches on status. Remitter found yields the remitter details, limits, transfer modes and
 * beneficiary list. The OTP status yields only the remitter id. Any other status yields just the
 * status, with empty strings and an empty list.
 */
package com.fennotro.banking.dmt.instant_pay.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetINSTPayBeneficiaries implements ServerResponseListener {

    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> parameters;
    private GetINSTPayBeneficiariesResponse listener;
    private Boolean showDialog;

    public GetINSTPayBeneficiaries(Context context, Activity activity, String url, HashMap<String, String> parameters, GetINSTPayBeneficiariesResponse listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.parameters = parameters;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    /**
     * Each call starts a new ServerRequest with the same stored parameters, so it can be repeated.
     */
    public void sendRequest() {
        new ServerRequest(context, activity, url, parameters, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject object = new JSONObject(response);
                String status = object.getString("status");
                String message = object.getString("message");

                // Shown for every parsed reply, whatever the status, before branching.
                Global.showToast(context, ToastType.INFORMATION, message);

                // Status codes are compared as strings through the ResponseCodes toString value.
                if (status.equals(ResponseCodes.INST_PAY_REMITTER_FOUND.toString())) {
                    JSONObject data = object.getJSONObject("data");
                    JSONObject remitter = data.getJSONObject("remitter");
                    String remitter_id = remitter.getString("id");
                    String remitter_is_verified = remitter.getString("is_verified");
                    String remitter_name = remitter.getString("name");
                    String remitter_mobile = remitter.getString("mobile");

                    ArrayList<INSTPayBeneficiary> list = new ArrayList<>();
                    JSONArray beneficiary = data.getJSONArray("beneficiary");
                    // Every beneficiary must carry all seven keys; one missing key throws,
                    // aborting the whole reply, so the listener is not called.
                    for (int i = 0; i < beneficiary.length(); i++) {
                        JSONObject object1 = beneficiary.getJSONObject(i);
                        String beneficiary_id = object1.getString("id");
                        String beneficiary_name = object1.getString("name");
                        String beneficiary_mobile = object1.getString("mobile");
                        String beneficiary_account = object1.getString("account");
                        String beneficiary_bank = object1.getString("bank");
                        String beneficiary_status = object1.getString("status");
                        String beneficiary_ifsc = object1.getString("ifsc");

                        list.add(new INSTPayBeneficiary(beneficiary_id, beneficiary_name, beneficiary_mobile, beneficiary_account, beneficiary_bank, beneficiary_status, beneficiary_ifsc));
                    }

                    // Only the first element of remitter_limit is read; an empty array throws and
                    // ends in the error toast.
                    JSONArray jsonArray = data.getJSONArray("remitter_limit");
                    JSONObject remitterLimit = jsonArray.getJSONObject(0);
                    JSONObject modeObject = remitterLimit.getJSONObject("mode");
                    String imps = modeObject.getString("imps");
                    String neft = modeObject.getString("neft");

                    JSONObject limitObject = remitterLimit.getJSONObject("limit");
                    String total_limit = limitObject.getString("total");
                    String consumed_limit = limitObject.getString("consumed");
                    String remaining_limit = limitObject.getString("remaining");

                    // Arguments follow the interface order: the three limits come before the list,
                    // and the imps and neft modes after it.
                    listener.onBeneficiariesResponse(status, remitter_id, remitter_is_verified, remitter_name, remitter_mobile, total_limit, consumed_limit, remaining_limit, list, imps, neft);
                } else if (status.equals(ResponseCodes.INST_PAY_OTP.toString())) {
                    JSONObject data = object.getJSONObject("data");
                    JSONObject remitter = data.getJSONObject("remitter");
                    String remitter_id = remitter.getString("id");

                    // Only the remitter id is filled; the other strings are empty and the list is
                    // a new empty list, not null.
                    listener.onBeneficiariesResponse(status, remitter_id, "", "", "", "", "", "", new ArrayList<>(), "", "");
                } else {
                    // The status is still passed, so the listener can react to codes this class
                    // does not parse.
                    listener.onBeneficiariesResponse(status, "", "", "", "", "", "", "", new ArrayList<>(), "", "");
                }
            } catch (JSONException e) {
                // A malformed or incomplete reply logs, shows a generic error toast and skips the
                // listener.
                e.printStackTrace();
                Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.error_msg));
            }
        }
    }

}
