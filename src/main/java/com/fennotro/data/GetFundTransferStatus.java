/*
 * Fetches the access codes granted to the user and reduces them to nine permission flags.
 * sendRequest shows a dialog and posts no parameters. onResponse scans the returned array and
 * raises one flag for each recognised code. The listener is then called once with all nine flags,
 * in a fixed positional order.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFundTransferStatus implements ServerResponseListener {
    private Context context;
    private Activity activity;
    private GetFundTransferStatusListener listener;

    public GetFundTransferStatus(Context context, Activity activity, GetFundTransferStatusListener listener) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
    }
    
    public void sendRequest(){
        HashMap<String, String> data = new HashMap<>();
        new ServerRequest(context, activity, URLPaths.GET_FUND_TRANSFER_STATUS, data, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // Every flag starts false, so any code the server does not list stays denied.
            Boolean is_fund_credit = false;
            Boolean is_fund_debit = false;
            Boolean is_create_package = false;
            Boolean is_edit_package = false;
            Boolean is_mt_fund_credit = false;
            Boolean is_mt_fund_debit = false;
            Boolean is_add_money = false;
            Boolean is_upi = false;
            Boolean is_payment_gateway = false;

            // A body of exactly "1" skips parsing, and the listener receives all nine flags as
            // false.
            if(!response.equals("1")) {
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // Each row is compared with the AccessCode constants' toString text. A row
                        // sets at most one flag, unknown codes are ignored, and repeated codes
                        // just set the same flag again.
                        String access_code = object.getString("access_code");

                        if(access_code.equals(AccessCode.FUND_CREDIT.toString())) {
                            is_fund_credit = true;
                        } else if(access_code.equals(AccessCode.FUND_DEBIT.toString())) {
                            is_fund_debit = true;
                        } else if(access_code.equals(AccessCode.CREATE_PACKAGE.toString())) {
                            is_create_package = true;
                        } else if(access_code.equals(AccessCode.EDIT_PACKAGE.toString())) {
                            is_edit_package = true;
                        } else if(access_code.equals(AccessCode.MT_FUND_CREDIT.toString())) {
                            is_mt_fund_credit = true;
                        } else if(access_code.equals(AccessCode.MT_FUND_DEBIT.toString())) {
                            is_mt_fund_debit = true;
                        } else if(access_code.equals(AccessCode.ADD_MONEY.toString())) {
                            is_add_money = true;
                        } else if(access_code.equals(AccessCode.UPI.toString())) {
                            is_upi = true;
                        } else if(access_code.equals(AccessCode.PAYMENT_GATEWAY.toString())){
                            is_payment_gateway = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This is called for every non-error response, even after a parse failure. Argument
            // order must match the listener's parameter order exactly, since all nine are the same
            // type.
            listener.getStatus(is_fund_credit, is_fund_debit, is_create_package, is_edit_package, is_mt_fund_credit, is_mt_fund_debit, is_add_money, is_upi, is_payment_gateway);
        }
    }
}
