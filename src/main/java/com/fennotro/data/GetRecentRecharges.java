/*
 * Loads the user's recent recharges and turns each one into a string map ready for display.
 * sendRequest posts the caller's params without a dialog. onResponse reads each array row,
 * normalises the amount and date, and renames several keys. The listener then gets the whole list
 * once.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRecentRecharges implements ServerResponseListener {
    private Context context;
    private GetRecentRechargesListener listener;
    /**
     * Package-private, unlike the other fields, so same-package code can change the params before
     * sendRequest runs.
     */
    HashMap<String, String> params;
    private Activity activity;

    public GetRecentRecharges(Context context,Activity activity, GetRecentRechargesListener listener, HashMap<String, String> params) {
        this.context = context;
        this.listener = listener;
        this.params = params;
        this.activity = activity;
    }

    public void sendRequest(){
        // Runs without a progress dialog.
        new ServerRequest(context, activity, URLPaths.GET_RECENT_RECHARGES, params, this, false).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            ArrayList<HashMap<String, String>> recentRechargeList = new ArrayList<>();
            try {
                // Every key below is required. A row missing any of them throws and ends the loop.
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String operator_id = object.getString("operator_id");
                    String operator_name = object.getString("operator_name");
                    String number = object.getString("number");
                    String recharge_amount = object.getString("recharge_amount");
                    String recharge_date = object.getString("recharge_date");
                    String status_name = object.getString("status");
                    String recharge_id = object.getString("recharge_id");
                    String image_url = object.getString("icon");

                    BigDecimal amount;
                    try{
                        // An amount that is not a number becomes zero instead of dropping the row.
                        amount = new BigDecimal(recharge_amount);
                    }catch (Exception e){
                        amount = BigDecimal.ZERO;
                    }

                    // Converts "yyyy-MM-dd HH:mm:ss" into a 12-hour form: a time of "14:05:09"
                    // becomes "02:05:09" followed by the PM marker. The marker text comes from the
                    // default locale. A date that does not match throws ParseException, which ends
                    // the loop.
                    SimpleDateFormat currentSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date currentDate = currentSDF.parse(recharge_date);
                    SimpleDateFormat newSDF = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    String newDate = newSDF.format(currentDate);

                    HashMap<String, String> map = new HashMap<>();
                    // Several output keys differ from the JSON keys: operator_name becomes
                    // "operator", recharge_amount becomes "amount", recharge_date becomes "date",
                    // and icon becomes "operator_image".
                    map.put("operator_id",operator_id);
                    map.put("operator",operator_name);
                    map.put("number",number);
                    // Trailing zeros are stripped, so "10.00" becomes "10" and "12.50" becomes
                    // "12.5". toPlainString matters here: "100.00" strips to 1E+2, and without it
                    // that would print in exponent form.
                    map.put("amount", amount.stripTrailingZeros().toPlainString());
                    map.put("date",newDate);
                    map.put("status", status_name);
                    map.put("recharge_id",recharge_id);
                    map.put("operator_image",image_url);

                    recentRechargeList.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onRecentRchResponse(recentRechargeList);
        }
    }
}
