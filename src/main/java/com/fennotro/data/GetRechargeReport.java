/*
 * Fetches recharge totals for several periods plus a commission figure, and passes them on as
 * display strings. sendRequest posts an empty map with this object as the listener. onResponse
 * reads four nested period objects, each holding an amount and a count, and a top-level
 * commission. Amounts are normalised to two decimals and counts are passed through untouched.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONObject;

public class GetRechargeReport implements ServerResponseListener {
    private Context context;
    private Activity activity;
    private GetRechargeReportListener listener;
    private Boolean showDialog;

    public GetRechargeReport(Context context,Activity activity, GetRechargeReportListener listener, Boolean showDialog){
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest(){
        HashMap<String,String> params = new HashMap<>();
        // No parameters are sent. The dialog flag comes from the constructor.
        new ServerRequest(context, activity,URLPaths.RECHARGE_REPORT,params, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject object = new JSONObject(response);

                // The four period objects and every key inside them are required. A missing one
                // throws before the callback, so the listener is not called at all.
                JSONObject object1 = object.getJSONObject("current_month_recharge");
                String currentMonthAmount = object1.getString("amount");
                String currentMonthRecharges = object1.getString("r_count");

                // Only the number conversion is guarded: a non-numeric amount becomes zero, while
                // a missing key still aborts the whole parse.
                BigDecimal currentMonthAmount1;
                try{
                    currentMonthAmount1 = new BigDecimal(currentMonthAmount);
                }catch (Exception e){
                    currentMonthAmount1 = BigDecimal.ZERO;
                }

                JSONObject object2 = object.getJSONObject("todays_recharge");
                String todaysRechargeAmount = object2.getString("amount");
                // r_count values are passed on as raw strings, with no number check.
                String todaysRechargeOrder = object2.getString("r_count");

                BigDecimal todaysRechargeAmount1;
                try{
                    todaysRechargeAmount1 = new BigDecimal(todaysRechargeAmount);
                }catch (Exception e){
                    todaysRechargeAmount1 = BigDecimal.ZERO;
                }

                JSONObject object3 = object.getJSONObject("yesterdays_recharge");
                String yesterdaysRechargeAmount = object3.getString("amount");
                String yesterdaysRechargeOrder = object3.getString("r_count");

                BigDecimal yesterdaysRechargeAmount1;
                try{
                    yesterdaysRechargeAmount1 = new BigDecimal(yesterdaysRechargeAmount);
                }catch (Exception e){
                    yesterdaysRechargeAmount1 = BigDecimal.ZERO;
                }

                // Commission sits at the top level rather than inside a period object, and gets
                // the same zero fallback.
                String commission = object.getString("commission");
                BigDecimal commission1;
                try{
                    commission1 = new BigDecimal(commission);
                }catch (Exception e){
                    commission1 = BigDecimal.ZERO;
                }

                JSONObject object4 = object.getJSONObject("last_month_recharge");
                String lastMonthRechargeAmount = object4.getString("amount");
                String lastMonthRechargeOrder = object4.getString("r_count");

                BigDecimal lastMonthRechargeAmount1;
                try{
                    lastMonthRechargeAmount1 = new BigDecimal(lastMonthRechargeAmount);
                }catch (Exception e){
                    lastMonthRechargeAmount1 = BigDecimal.ZERO;
                }

                // The argument order differs from the read order. It goes commission, then today,
                // yesterday, current month and last month, each amount followed by its count.
                // Amounts are rounded half-up to two places, so "1234.5" becomes "1234.50".
                listener.onRechargeReportResponse(commission1.setScale(2, RoundingMode.HALF_UP).toPlainString(), todaysRechargeAmount1.setScale(2, RoundingMode.HALF_UP).toPlainString(), todaysRechargeOrder, yesterdaysRechargeAmount1.setScale(2, RoundingMode.HALF_UP).toPlainString(), yesterdaysRechargeOrder, currentMonthAmount1.setScale(2, RoundingMode.HALF_UP).toPlainString(), currentMonthRecharges, lastMonthRechargeAmount1.setScale(2, RoundingMode.HALF_UP).toPlainString(), lastMonthRechargeOrder);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
