package com.fennotro.reports;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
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
public class TodaysSalesReport extends AppCompatActivity implements ServerResponseListener {

    private LinearLayout dateLayout;
    private EditText txtFromDate, txtToDate;
    private Button btnSearch;
    private ListView lvSales;
    private ShimmerFrameLayout shimmer_layout;
    private RelativeLayout empty_view;
    private TextView tvTotalRecharges, tvTotalAmount, tvTotalCommission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todays_sales_report);
        getSupportActionBar().setTitle(getTitleID());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        dateLayout = findViewById(R.id.dateLayout);
        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        btnSearch = findViewById(R.id.btnSearch);
        lvSales = findViewById(R.id.lvSales);
        shimmer_layout = findViewById(R.id.shimmer_layout);
        empty_view = findViewById(R.id.empty_view);
        tvTotalRecharges = findViewById(R.id.tvTotalRecharges);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        tvTotalCommission = findViewById(R.id.tvTotalCommission);

        txtFromDate.setText(ReportDates.today());
        txtToDate.setText(ReportDates.today());
        if (!isDateRange()) {
            dateLayout.setVisibility(View.GONE);
        }

        lvSales.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);
        search(false);

        ClickGuard.guard(btnSearch, txtFromDate, txtToDate);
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
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onFromDateClick(View view) {
        ReportDates.pick(this, txtFromDate);
    }

    public void onToDateClick(View view) {
        ReportDates.pick(this, txtToDate);
    }

    public void onSearchClick(View view) {
        search(true);
    }

    private void search(Boolean showLoader) {
        HashMap<String, String> params = new HashMap<>();
        params.put("from_date", Global.encrypt(ReportDates.toServer(txtFromDate)));
        params.put("to_date", Global.encrypt(ReportDates.toServer(txtToDate)));
        new ServerRequest(this, this, URLPaths.SALES_REPORT, params, this, showLoader).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            lvSales.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);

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
                    map.put("r_count", jsonObject.getString("r_count"));
                    map.put("amount", jsonObject.getString("amount"));
                    map.put("commission", jsonObject.getString("commission"));
                    list.add(map);

                    try {
                        count += Integer.parseInt(map.get("r_count"));
                    } catch (Exception ignored) { }
                    amount = amount.add(toAmount(map.get("amount")));
                    commission = commission.add(toAmount(map.get("commission")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String rupee = getResources().getString(R.string.rpt_rupee_symbol) + " ";
            tvTotalRecharges.setText(String.valueOf(count));
            tvTotalAmount.setText(rupee + amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
            tvTotalCommission.setText(rupee + commission.setScale(2, RoundingMode.HALF_UP).toPlainString());

            lvSales.setAdapter(new ListAdapter(this, R.layout.sales_report_view, list));
            lvSales.setEmptyView(empty_view);
        }
    }

    private static BigDecimal toAmount(String value) {
        try {
            return new BigDecimal(value);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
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
            View view = LayoutInflater.from(context).inflate(resource, null);
            ImageView ivServiceImage = view.findViewById(R.id.ivServiceImage);
            TextView tvServiceName = view.findViewById(R.id.tvServiceName);
            TextView tvTotalRecharges = view.findViewById(R.id.tvTotalRecharges);
            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvCommission = view.findViewById(R.id.tvCommission);

            HashMap<String, String> map = list.get(position);
            String rupee = getResources().getString(R.string.rpt_rupee_symbol) + " ";
            tvServiceName.setText(map.get("service"));
            tvTotalRecharges.setText(map.get("r_count"));
            tvAmount.setText(rupee + toAmount(map.get("amount")).setScale(2, RoundingMode.HALF_UP).toPlainString());
            tvCommission.setText(rupee + toAmount(map.get("commission")).setScale(2, RoundingMode.HALF_UP).toPlainString());
            if (!map.get("icon").equals("") && !map.get("icon").equals("null")) {
                Global.loadImage(context, ivServiceImage, URLPaths.SERVICE_IMAGE_PATH + map.get("icon"));
            }
            return view;
        }
    }
}
