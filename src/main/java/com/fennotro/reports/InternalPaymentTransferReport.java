/*
 * Lists internal wallet transfers through the DateRangeReport flow. onCreate sets up the shared
 * views and calls load, and the base class sends the dates to getUrl. On success the base class
 * calls showReport, which parses the reply and installs ListAdapter. Each row names the source and
 * target wallet through walletName and shows the amount and charges at two places.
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
import com.fennotro.banking.dmt.data.WalletType;
import com.fennotro.data.URLPaths;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Transfers the user made between the recharge and DMT wallets (InternalPaymentTransfer), for a
 * date range (today by default).
 *
 * IPT_REPORT {from_date, to_date} answers [{txn_id, amount, charges, from_wallet, to_wallet
 * (WalletType codes), created_at}].
 */
public class InternalPaymentTransferReport extends DateRangeReport {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUp must come before load, because load uses the list, shimmer and date fields that
        // setUp finds.
        setUp(R.layout.activity_internal_payment_transfer_report, R.string.internal_payment_transfer_report, R.id.lvTransfers);
        load();
    }

    @Override
    protected String getUrl() {
        // addParams is not overridden, so only the two dates are sent.
        return URLPaths.IPT_REPORT;
    }

    @Override
    protected void showReport(String response) {
        // A new list is built for each reply, so a fresh search replaces the rows instead of
        // adding to them.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // Entries read before a malformed one are kept.
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("txn_id", jsonObject.getString("txn_id"));
                map.put("amount", jsonObject.getString("amount"));
                // Charges are optional: a missing key reads as "0", and any value toAmount cannot
                // parse shows as 0.00.
                map.put("charges", jsonObject.optString("charges", "0"));
                map.put("from_wallet", jsonObject.getString("from_wallet"));
                map.put("to_wallet", jsonObject.getString("to_wallet"));
                map.put("created_at", jsonObject.getString("created_at"));
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is set even for an empty list; onResponse then attaches the empty view,
        // which appears in its place.
        listView.setAdapter(new ListAdapter(this, R.layout.ipt_report_view, list));
    }

    private String walletName(String code) {
        // Codes are compared with the text of the WalletType constants; an unknown code is shown
        // as it came.
        if (code.equals(WalletType.RECHARGE.toString())) {
            return getResources().getString(R.string.recharge_wallet);
        } else if (code.equals(WalletType.DMT.toString())) {
            return getResources().getString(R.string.dmt_wallet);
        }
        return code;
    }

    /**
     * This is an inner class, so rows can call walletName and use the activity's resources.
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
            TextView tvWallet = view.findViewById(R.id.tvWallet);
            TextView tvTransactionID = view.findViewById(R.id.tvTransactionID);
            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvCharges = view.findViewById(R.id.tvCharges);
            TextView tvDate = view.findViewById(R.id.tvDate);

            HashMap<String, String> map = list.get(position);
            String rupee = getResources().getString(R.string.rpt_rupee_symbol) + " ";
            // For the two known codes, this shows the recharge_wallet and dmt_wallet strings
            // joined by the rpt_to string, source first.
            tvWallet.setText(walletName(map.get("from_wallet")) + " " + getResources().getString(R.string.rpt_to) + " " + walletName(map.get("to_wallet")));
            tvTransactionID.setText("Tx. ID " + map.get("txn_id"));
            tvAmount.setText(rupee + toAmount(map.get("amount")).setScale(2, RoundingMode.HALF_UP).toPlainString());
            // charges_str is used as a format string, with the two-place charges as its argument,
            // so "5" becomes "5.00".
            tvCharges.setText(String.format(getResources().getString(R.string.charges_str), toAmount(map.get("charges")).setScale(2, RoundingMode.HALF_UP).toPlainString()));
            tvDate.setText(ReportDates.display(map.get("created_at")));
            return view;
        }
    }
}
