/*
 * Builds a per-service sales summary for a date range, with totals across all services.
 * DateRangeReport runs the screen: onCreate binds the layout and the total views and calls load(),
 * the base class fetches from getUrl(), and showReport parses the JSON answer into row maps. Those
 * maps feed both the totals and ListAdapter. isDateRange and getTitleID are hooks for subclasses,
 * and TodaysSale overrides both to give a fixed screen for today only.
 */
package com.fennotro.reports;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sales per service for a date range, today by default, with the totals on top.
 *
 * SALES_REPORT {from_date, to_date} (yyyy-MM-dd) answers the successful transactions grouped by
 * service: [{service, icon, r_count, amount, commission}].
 */
public class TodaysSalesReport extends DateRangeReport {

    private LinearLayout dateLayout;
    private TextView tvTotalRecharges, tvTotalAmount, tvTotalCommission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getTitleID() is an overridable call made here, so a subclass can pick the title without
        // its own onCreate.
        setUp(R.layout.activity_todays_sales_report, getTitleID(), R.id.lvSales);

        dateLayout = findViewById(R.id.dateLayout);
        tvTotalRecharges = findViewById(R.id.tvTotalRecharges);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        tvTotalCommission = findViewById(R.id.tvTotalCommission);

        // With no date choice the date row is hidden, and the report runs on its default dates,
        // today, since the user cannot change them.
        if (!isDateRange()) {
            dateLayout.setVisibility(View.GONE);
        }
        load();
    }

    /**
     * Whether the user may pick the dates. Otherwise the report covers today only.
     */
    protected boolean isDateRange() {
        return true;
    }

    protected int getTitleID() {
        return R.string.todays_sales_report;
    }

    @Override
    protected String getUrl() {
        return URLPaths.SALES_REPORT;
    }

    @Override
    protected void showReport(String response) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        int count = 0;
        BigDecimal amount = BigDecimal.ZERO, commission = BigDecimal.ZERO;
        // Entries read before a malformed one are kept and counted.
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("service", jsonObject.getString("service"));
                map.put("icon", jsonObject.optString("icon", ""));
                // service, r_count, amount and commission are required: a missing one throws, ends
                // the loop and loses this entry and every one after it; icon falls back to "".
                map.put("r_count", jsonObject.getString("r_count"));
                map.put("amount", jsonObject.getString("amount"));
                map.put("commission", jsonObject.getString("commission"));
                list.add(map);

                // A non-integer r_count, such as "3.0", is left out of the count, while its row
                // still shows and its amount and commission are still summed.
                try {
                    count += Integer.parseInt(map.get("r_count"));
                } catch (Exception ignored) { }
                // BigDecimal keeps the sums exact: amounts "99.995" and "0.01" give 100.005, which
                // shows as 100.01 after HALF_UP rounding to two places.
                amount = amount.add(toAmount(map.get("amount")));
                commission = commission.add(toAmount(map.get("commission")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String rupee = getResources().getString(R.string.rpt_rupee_symbol) + " ";
        // Set after the loop, so an empty or failed answer shows 0, and the rupee symbol followed
        // by 0.00 for both sums.
        tvTotalRecharges.setText(String.valueOf(count));
        tvTotalAmount.setText(rupee + amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        tvTotalCommission.setText(rupee + commission.setScale(2, RoundingMode.HALF_UP).toPlainString());

        listView.setAdapter(new ListAdapter(this, R.layout.sales_report_view, list));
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
            // Each call inflates a new row from the layout given to the constructor.
            View view = LayoutInflater.from(context).inflate(resource, null);
            ImageView ivServiceImage = view.findViewById(R.id.ivServiceImage);
            TextView tvServiceName = view.findViewById(R.id.tvServiceName);
            TextView tvTotalRecharges = view.findViewById(R.id.tvTotalRecharges);
            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvCommission = view.findViewById(R.id.tvCommission);

            HashMap<String, String> map = list.get(position);
            String rupee = getResources().getString(R.string.rpt_rupee_symbol) + " ";
            tvServiceName.setText(map.get("service"));
            // The count is shown as the server sent it, so a row may read "3.0" even where the
            // header total skipped it.
            tvTotalRecharges.setText(map.get("r_count"));
            tvAmount.setText(rupee + toAmount(map.get("amount")).setScale(2, RoundingMode.HALF_UP).toPlainString());
            tvCommission.setText(rupee + toAmount(map.get("commission")).setScale(2, RoundingMode.HALF_UP).toPlainString());
            // The image loads only for a real icon name. Android's optString turns a JSON null
            // into the text "null", which this check also skips, so the row keeps the layout's
            // image.
            if (!map.get("icon").equals("") && !map.get("icon").equals("null")) {
                Global.loadImage(context, ivServiceImage, URLPaths.SERVICE_IMAGE_PATH + map.get("icon"));
            }
            return view;
        }
    }
}
