/*
 * Looks up a money-transfer sender and their beneficiaries by sending the caller's URL and
 * parameters through ServerRequest, which calls back into onResponse on this same object. The
 * caller builds the object, then calls sendRequest. The JSON reply is then reduced to one
 * onBeneficiariesResponse call on the caller's listener. Status "1" delivers the sender's details,
 * limits and a parsed beneficiary list. Statuses "3" and "4" deliver only referenceKey and
 * pidOptionWadh, with the other fields blank. Any other status shows its message as an error and
 * stops.
 */
package com.fennotro.banking.dmt.pay2new.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPay2NewDMTBeneficiaries implements ServerResponseListener {

    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> parameters;
    private Boolean showDialog;
    private GetPay2NewDMTBeneficiariesResponse listener;

    /**
     * Only stores its arguments; nothing is sent until sendRequest is called.
     */
    public GetPay2NewDMTBeneficiaries(Context context, Activity activity, String url, HashMap<String, String> parameters, GetPay2NewDMTBeneficiariesResponse listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.parameters = parameters;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        // Passing this as the listener is what routes the server reply back into onResponse below;
        // showDialog is forwarded unchanged.
        new ServerRequest(context, activity, url, parameters,this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // When isError is true, nothing is shown and the listener is never called. A missing JSON
        // key shows an error message but does not call the listener.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // Status is compared as a string, so a numeric 1 in the JSON would still become
                // "1" through getString, but any other text falls to the final else.
                if (status.equals("1")) {
                    // success
                    Global.showToast(context, ToastType.SUCCESS, message);

                    // The success toast has already been shown by this point, so a missing key
                    // from here on shows a second, error toast.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String mobileNumber = dataObject.getString("mobileNumber");
                    String firstName = dataObject.getString("firstName");
                    String lastName = dataObject.getString("lastName");
                    String city = dataObject.getString("city");
                    String pinCode = dataObject.getString("pincode");
                    String limitConsumed = dataObject.getString("limitConsumed");
                    String limitAvailable = dataObject.getString("limitAvailable");
                    String referenceKey = dataObject.getString("referenceKey");
                    String pidOptionWadh = dataObject.getString("pidOptionWadh");

                    ArrayList<Pay2NewDMTBeneficiary> beneficiaryList = new ArrayList<>();
                    // Each array entry becomes one Pay2NewDMTBeneficiary in the same order; an
                    // empty array still reaches the listener with an empty list.
                    JSONArray beneficiaryArray = dataObject.getJSONArray("beneficiaries");
                    for (int i = 0; i < beneficiaryArray.length(); i++) {
                        JSONObject beneficiary = beneficiaryArray.getJSONObject(i);

                        String id = beneficiary.getString("id");
                        String name = beneficiary.getString("name");
                        String accountNumber = beneficiary.getString("account");
                        String ifsc = beneficiary.getString("ifsc");
                        String bankName = beneficiary.getString("bank");
                        String beneficiaryMobileNumber = beneficiary.getString("beneficiaryMobileNumber");

                        beneficiaryList.add(new Pay2NewDMTBeneficiary(id, name, accountNumber, ifsc, bankName, beneficiaryMobileNumber));
                    }

                    // referenceKey and pidOptionWadh come after the list in the callback, not in
                    // the order they were read.
                    listener.onBeneficiariesResponse(status, mobileNumber, firstName, lastName, city, pinCode, limitConsumed, limitAvailable, beneficiaryList, referenceKey, pidOptionWadh);
                } else if (status.equals("3")) {
                    Global.showToast(context, ToastType.INFORMATION, message);

                    JSONObject dataObject = jsonObject.getJSONObject("data");

                    String referenceKey = dataObject.getString("referenceKey");
                    String pidOptionWadh = dataObject.getString("pidOptionWadh");

                    listener.onBeneficiariesResponse(status, "", "", "", "", "", "", "", new ArrayList<>(), referenceKey, pidOptionWadh);
                } else if (status.equals("4")) {
                    Global.showToast(context, ToastType.INFORMATION, message);

                    JSONObject dataObject = jsonObject.getJSONObject("data");

                    String referenceKey = dataObject.getString("referenceKey");
                    String pidOptionWadh = dataObject.getString("pidOptionWadh");

                    listener.onBeneficiariesResponse(status, "", "", "", "", "", "", "", new ArrayList<>(), referenceKey, pidOptionWadh);
                } else {
                    // failed
                    Global.showToast(context, ToastType.ERROR, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The server's own message is not available here, so a fixed text is shown
                // instead.
                Global.showToast(context, ToastType.ERROR, "Invalid response from server");
            }
        }
    }
}
