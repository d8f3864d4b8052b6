/*
 * Lists QR-code payments for the chosen dates and sums the successful ones. DateRangeReport drives
 * the screen: onCreate binds the layout and the two total views and then calls load(), the base
 * class fetches from the URL getUrl() names, and showReport turns the JSON answer into row maps.
 * Those maps feed both the totals and ListAdapter. Each map holds seven strings keyed as in the
 * answer, and ListAdapter reads the same keys, so a key renamed in one place must be renamed in
 * the other.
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
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Payments collected through the user's QR code for a date range (today by default), with the
 * number and sum of the successful ones on top.
 *
 * QR_COLLECTION_REPORT {from_date, to_date} answers [{txn_id, amount, payer_name, payer_vpa, rrn,
 * status (TransactionStatus code), created_at}].
 */
public class QRCollectionReport extends DateRangeReport {

    /**
     * Despite its name, tvTotalRecharges shows how many collections succeeded, and tvTotalAmount
     * shows their sum.
     */
    private TextView tvTotalRecharges, tvTotalAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(R.layout.activity_qrcollection_report, R.string.qr_collection_report, R.id.lvCollection);

        // Bound before load() so that showReport finds them set when the answer arrives.
        tvTotalRecharges = findViewById(R.id.tvTotalRecharges);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);

        load();
    }

    @Override
    protected String getUrl() {
        return URLPaths.QR_COLLECTION_REPORT;
    }

    @Override
    protected void showReport(String response) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        int count = 0;
        BigDecimal total = BigDecimal.ZERO;
        // Entries read before a malformed one are kept and counted.
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                // txn_id, amount, status and created_at are required: a missing one throws, ends
                // the loop and drops this entry, while the three payer fields fall back to "".
                map.put("txn_id", jsonObject.getString("txn_id"));
                map.put("amount", jsonObject.getString("amount"));
                map.put("payer_name", jsonObject.optString("payer_name", ""));
                map.put("payer_vpa", jsonObject.optString("payer_vpa", ""));
                map.put("rrn", jsonObject.optString("rrn", ""));
                map.put("status", jsonObject.getString("status"));
                map.put("created_at", jsonObject.getString("created_at"));
                list.add(map);

                // Only SUCCESS rows reach the totals; failed and pending rows are listed but not
                // counted.
                if (map.get("status").equals(TransactionStatus.CONST_SUCCESS.toString())) {
                    count++;
                    // Summing in BigDecimal keeps cents exact: "10.50" plus "2.255" gives 12.755,
                    // which shows as 12.76 after HALF_UP rounding to two places.
                    total = total.add(toAmount(map.get("amount")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Written after the loop, so an empty or unparsable answer shows 0, and the rupee symbol
        // followed by 0.00.
        tvTotalRecharges.setText(String.valueOf(count));
        tvTotalAmount.setText(getResources().getString(R.string.rpt_rupee_symbol) + " " + total.setScale(2, RoundingMode.HALF_UP).toPlainString());
        listView.setAdapter(new ListAdapter(this, R.layout.qr_collection_view, list));
    }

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
            // Each call inflates a new row from the layout passed to the constructor.
            View view = LayoutInflater.from(context).inflate(resource, null);
            TextView tvPayeeName = view.findViewById(R.id.tvPayeeName);
            TextView tvVPA = view.findViewById(R.id.tvVPA);
            TextView tvRRN = view.findViewById(R.id.tvRRN);
            TextView tvTransactionID = view.findViewById(R.id.tvTransactionID);
            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvStatus = view.findViewById(R.id.tvStatus);
            TextView tvDate = view.findViewById(R.id.tvDate);

            HashMap<String, String> map = list.get(position);
            tvPayeeName.setText(map.get("payer_name"));
            tvVPA.setText(map.get("payer_vpa"));
            // Absent payer fields were stored as "", so these rows show empty text or the bare
            // "RRN " prefix.
            tvRRN.setText("RRN " + map.get("rrn"));
            tvTransactionID.setText("Tx. ID " + map.get("txn_id"));
            tvAmount.setText(getResources().getString(R.string.rpt_rupee_symbol) + " " + toAmount(map.get("amount")).setScale(2, RoundingMode.HALF_UP).toPlainString());
            // ReportDates.display turns yyyy-MM-dd HH:mm:ss into dd/MM/yyyy hh:mm:ss aa and shows
            // any other text unchanged.
            tvDate.setText(ReportDates.display(map.get("created_at")));

            // Three known status codes get a colour and a label; any other code leaves tvStatus as
            // the row layout defines it.
            String status = map.get("status");
            if (status.equals(TransactionStatus.CONST_SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.CONST_FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.CONST_PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            }
            return view;
        }
    }
}
