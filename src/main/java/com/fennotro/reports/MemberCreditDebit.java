/*
 * Lists fund credits and debits through the DateRangeReport flow and totals them. onCreate first
 * reads the isSelfReport extra, which picks both the title and the URL. After setUp it finds the
 * two total views, and load then starts the request. On success showReport parses each entry, adds
 * its credit and debit to running sums, writes the sums to the header and installs ListAdapter.
 * Each row of ListAdapter shows one signed, coloured amount.
 */
package com.fennotro.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fennotro.R;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fund credits and debits for a date range (today by default). With "isSelfReport" it lists the
 * funds the user's upline credited to or debited from the user (SELF_CREDIT_DEBIT_REPORT);
 * otherwise the funds the user credited to or debited from the members
 * (MEMBER_CREDIT_DEBIT_REPORT).
 *
 * Both take {from_date, to_date} and answer [{txn_id, customer_display_id, first_name, last_name,
 * credit_amount, debit_amount, remark, created_at}], the name being the other party.
 */
public class MemberCreditDebit extends DateRangeReport {

    /**
     * These header totals are refreshed by every successful reply.
     */
    private TextView tvCreditAmount, tvDebitAmount;

    /**
     * This is fixed once onCreate reads the extra; getUrl reads it for every search.
     */
    private Boolean isSelfReport = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        isSelfReport = intent.getBooleanExtra("isSelfReport", false);

        setUp(R.layout.activity_member_credit_debit, isSelfReport ? R.string.credit_debit_report : R.string.member_credit_debit_report, R.id.lvCreditDebit);

        // setUp sets the content view, so the total views can only be found after it.
        tvCreditAmount = findViewById(R.id.tvCreditAmount);
        tvDebitAmount = findViewById(R.id.tvDebitAmount);

        // load comes last because showReport writes to the total views, which must be assigned by
        // then.
        load();
    }

    @Override
    protected String getUrl() {
        return isSelfReport ? URLPaths.SELF_CREDIT_DEBIT_REPORT : URLPaths.MEMBER_CREDIT_DEBIT_REPORT;
    }

    @Override
    protected void showReport(String response) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // The sums start at zero for each reply, so the totals cover only the rows of this reply.
        BigDecimal credit = BigDecimal.ZERO, debit = BigDecimal.ZERO;
        // Entries read before a malformed one are kept and counted.
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("txn_id", jsonObject.getString("txn_id"));
                map.put("customer_display_id", jsonObject.getString("customer_display_id"));
                map.put("name", jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"));
                map.put("credit_amount", jsonObject.getString("credit_amount"));
                map.put("debit_amount", jsonObject.getString("debit_amount"));
                // The remark is optional; a missing key gives "", which getView hides just like
                // the text "null".
                map.put("remark", jsonObject.optString("remark", ""));
                map.put("created_at", jsonObject.getString("created_at"));
                list.add(map);

                // Amounts are summed only after the entry is listed, so a row and its amounts are
                // counted together or not at all. For example, credit "100" with debit "0", then
                // credit "0" with debit "40.5", give totals of 100.00 and 40.50.
                credit = credit.add(toAmount(map.get("credit_amount")));
                debit = debit.add(toAmount(map.get("debit_amount")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The totals are written even when the reply did not parse, so the header then shows 0.00
        // for both.
        String rupee = getResources().getString(R.string.rpt_rupee_symbol) + " ";
        tvCreditAmount.setText(rupee + credit.setScale(2, RoundingMode.HALF_UP).toPlainString());
        tvDebitAmount.setText(rupee + debit.setScale(2, RoundingMode.HALF_UP).toPlainString());

        // An empty list still gets an adapter; onResponse attaches the empty view after this.
        listView.setAdapter(new ListAdapter(this, R.layout.member_cr_dr_view, list));
    }

    /**
     * This is an inner class, so getView can reach the activity's resources and the shared
     * toAmount.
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
            View view = LayoutInflater.from(context).inflate(resource, null);
            TextView tvName = view.findViewById(R.id.tvName);
            TextView tvMemberID = view.findViewById(R.id.tvMemberID);
            TextView tvTransactionID = view.findViewById(R.id.tvTransactionID);
            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvRemark = view.findViewById(R.id.tvRemark);
            TextView tvDate = view.findViewById(R.id.tvDate);

            HashMap<String, String> map = list.get(position);
            String rupee = getResources().getString(R.string.rpt_rupee_symbol) + " ";
            tvName.setText(map.get("name"));
            tvMemberID.setText(map.get("customer_display_id"));
            tvTransactionID.setText("Tx. ID " + map.get("txn_id"));
            tvDate.setText(ReportDates.display(map.get("created_at")));

            // A credit shows in green with "+", a debit in red with "-".
            BigDecimal credit = toAmount(map.get("credit_amount"));
            // Only a credit above zero counts as a credit; otherwise the debit is shown. A row
            // with credit "0" and debit "25" reads as "- 25.00" in red, and one with both at zero
            // reads as "- 0.00".
            if (credit.compareTo(BigDecimal.ZERO) > 0) {
                tvAmount.setTextColor(getResources().getColor(R.color.green));
                tvAmount.setText("+ " + rupee + credit.setScale(2, RoundingMode.HALF_UP).toPlainString());
            } else {
                tvAmount.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvAmount.setText("- " + rupee + toAmount(map.get("debit_amount")).setScale(2, RoundingMode.HALF_UP).toPlainString());
            }

            String remark = map.get("remark");
            // Rows are inflated fresh, so a remark line hidden for one row never stays hidden in
            // another.
            if (remark.equals("") || remark.equals("null")) {
                tvRemark.setVisibility(View.GONE);
            } else {
                tvRemark.setText(remark);
            }
            return view;
        }
    }
}
