/*
 * Lists each downline member's business through the DateRangeReport flow. onCreate sets up the
 * shared views and calls load, and the base class requests getUrl with the dates. showReport turns
 * the reply into maps for ListAdapter. Each row shows the name, member id, mobile, transaction
 * count, amount and commission.
 */
package com.fennotro.reports;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fennotro.R;
import com.fennotro.data.URLPaths;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Member-wise business of the user's downline for a date range (today by default): the number
 * and amount of each member's successful transactions and the commission the user earned on them.
 *
 * MEMBER_REPORT {from_date, to_date} answers [{customer_display_id, first_name, last_name, mobile,
 * r_count, amount, commission}].
 */
public class MemberReport extends DateRangeReport {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before load, which uses the views that setUp finds.
        setUp(R.layout.activity_member_report, R.string.member_report, R.id.lvMembers);
        load();
    }

    @Override
    protected String getUrl() {
        // Only the date pair is sent, because addParams is not overridden.
        return URLPaths.MEMBER_REPORT;
    }

    @Override
    protected void showReport(String response) {
        // The list is built fresh for each reply, so each search replaces the previous rows.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // Entries read before a malformed one are kept.
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("customer_display_id", jsonObject.getString("customer_display_id"));
                // The first and last names are stored joined, since rows show only the full name.
                map.put("name", jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"));
                map.put("mobile", jsonObject.getString("mobile"));
                // The count stays as text and is shown as received, without number formatting.
                map.put("r_count", jsonObject.getString("r_count"));
                map.put("amount", jsonObject.getString("amount"));
                map.put("commission", jsonObject.getString("commission"));
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is set even when the list is empty, so the empty view that onResponse
        // attaches afterwards can show.
        listView.setAdapter(new ListAdapter(this, R.layout.member_view, list));
    }

    /**
     * This is an inner class, so getView can use the activity's resources and toAmount.
     */
    private class ListAdapter extends ArrayAdapter<HashMap<String, String>> {
        private Context context;
        private int resource;
        private ArrayList<HashMap<String, String>> list;

        ListAdapter(Context context, int resource, ArrayList<HashMap<String, String>> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated for each position, so no earlier row's text can remain.
            View view = LayoutInflater.from(context).inflate(resource, null);
            TextView tvName = view.findViewById(R.id.tvName);
            TextView tvMemberID = view.findViewById(R.id.tvMemberID);
            TextView tvMobileNumber = view.findViewById(R.id.tvMobileNumber);
            TextView tvTotalRecharges = view.findViewById(R.id.tvTotalRecharges);
            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvCommission = view.findViewById(R.id.tvCommission);

            HashMap<String, String> map = list.get(position);
            String rupee = getResources().getString(R.string.rpt_rupee_symbol) + " ";
            tvName.setText(map.get("name"));
            tvMemberID.setText(map.get("customer_display_id"));
            tvMobileNumber.setText(map.get("mobile"));
            tvTotalRecharges.setText(map.get("r_count"));
            // Amounts use two places, half up: "1234.5" shows as 1234.50 and "7.125" as 7.13. Text
            // that does not parse shows as 0.00.
            tvAmount.setText(rupee + toAmount(map.get("amount")).setScale(2, RoundingMode.HALF_UP).toPlainString());
            // The commission follows the same rule and comes after the rupee string and a space.
            tvCommission.setText(rupee + toAmount(map.get("commission")).setScale(2, RoundingMode.HALF_UP).toPlainString());
            return view;
        }
    }
}
