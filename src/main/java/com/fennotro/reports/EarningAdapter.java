/*
 * Turns an earnings reply into list rows. parse reads the JSON array into one string map per
 * entry, and the adapter draws each map as a row. total sums the credited amounts over the same
 * list. MemberTransactionHistory calls parse on a report reply and hands the result straight to
 * this adapter.
 */
package com.fennotro.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fennotro.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of an EARNINGS_URL reply: [{txn_id, amount, credit_amount, customer_display_id,
 * first_name, last_name, created_at}], one per commission credited to the user, naming the member
 * whose transaction earned it.
 */
class EarningAdapter extends ArrayAdapter<HashMap<String, String>> {

    private Context context;
    /**
     * The list given to super is kept here too, so getView reads the same entries, in the same
     * positions, that the ArrayAdapter counts.
     */
    private ArrayList<HashMap<String, String>> list;

    EarningAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        super(context, R.layout.list_item_earning, list);
        this.context = context;
        this.list = list;
    }

    /**
     * Entries read before a malformed one are kept.
     */
    static ArrayList<HashMap<String, String>> parse(String response) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try {
            // A reply that is not a JSON array throws here, and parse then returns an empty list.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                // getString throws when a key is absent, which ends the loop. It turns a number
                // into text (12.5 becomes "12.5") and a JSON null into the text "null".
                map.put("txn_id", jsonObject.getString("txn_id"));
                map.put("amount", jsonObject.getString("amount"));
                map.put("credit_amount", jsonObject.getString("credit_amount"));
                map.put("customer_display_id", jsonObject.getString("customer_display_id"));
                map.put("first_name", jsonObject.getString("first_name"));
                map.put("last_name", jsonObject.getString("last_name"));
                map.put("created_at", jsonObject.getString("created_at"));
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sum of credit_amount over the rows, two places.
     */
    static String total(ArrayList<HashMap<String, String>> list) {
        BigDecimal total = BigDecimal.ZERO;
        for (HashMap<String, String> map : list) {
            // Values that do not parse, such as "null" or "", add zero through toAmount.
            total = total.add(DateRangeReport.toAmount(map.get("credit_amount")));
        }
        // The total is rounded to two places, half up: "10.005" and "2" sum to 12.005 and print as
        // "12.01". toPlainString keeps large totals out of exponent form.
        return total.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Every call inflates a new row, so nothing set on an earlier row carries over.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_earning, null);
        TextView tvName = view.findViewById(R.id.tvName);
        TextView tvDisplayID = view.findViewById(R.id.tvDisplayID);
        TextView tvTransactionID = view.findViewById(R.id.tvTransactionID);
        TextView tvAmount = view.findViewById(R.id.tvAmount);
        TextView tvCommission = view.findViewById(R.id.tvCommission);
        TextView tvDate = view.findViewById(R.id.tvDate);

        HashMap<String, String> map = list.get(position);
        String rupee = context.getResources().getString(R.string.rpt_rupee_symbol) + " ";
        tvName.setText(map.get("first_name") + " " + map.get("last_name"));
        tvDisplayID.setText(map.get("customer_display_id"));
        tvTransactionID.setText("Tx. ID " + map.get("txn_id"));
        // Amounts print with two places, so "150" shows as 150.00. Text that does not parse prints
        // as 0.00.
        tvAmount.setText(rupee + DateRangeReport.toAmount(map.get("amount")).setScale(2, RoundingMode.HALF_UP).toPlainString());
        tvCommission.setText("+ " + rupee + DateRangeReport.toAmount(map.get("credit_amount")).setScale(2, RoundingMode.HALF_UP).toPlainString());
        tvDate.setText(ReportDates.display(map.get("created_at")));
        return view;
    }
}
