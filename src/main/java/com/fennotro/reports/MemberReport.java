package com.fennotro.reports;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
 * Member-wise business of the user's downline for a date range (today by default): the number
 * and amount of each member's successful transactions and the commission the user earned on them.
 *
 * MEMBER_REPORT {from_date, to_date} answers [{customer_display_id, first_name, last_name, mobile,
 * r_count, amount, commission}].
 */
public class MemberReport extends AppCompatActivity implements ServerResponseListener {

    private EditText txtFromDate, txtToDate;
    private Button btnSearch;
    private ListView lvMembers;
    private ShimmerFrameLayout shimmer_layout;
    private RelativeLayout empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_report);
        getSupportActionBar().setTitle(R.string.member_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        btnSearch = findViewById(R.id.btnSearch);
        lvMembers = findViewById(R.id.lvMembers);
        shimmer_layout = findViewById(R.id.shimmer_layout);
        empty_view = findViewById(R.id.empty_view);

        txtFromDate.setText(ReportDates.today());
        txtToDate.setText(ReportDates.today());

        lvMembers.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);
        search(false);

        ClickGuard.guard(btnSearch, txtFromDate, txtToDate);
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
        new ServerRequest(this, this, URLPaths.MEMBER_REPORT, params, this, showLoader).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            lvMembers.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);

            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            // Entries read before a malformed one are kept.
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("customer_display_id", jsonObject.getString("customer_display_id"));
                    map.put("name", jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"));
                    map.put("mobile", jsonObject.getString("mobile"));
                    map.put("r_count", jsonObject.getString("r_count"));
                    map.put("amount", jsonObject.getString("amount"));
                    map.put("commission", jsonObject.getString("commission"));
                    list.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lvMembers.setAdapter(new ListAdapter(this, R.layout.member_view, list));
            lvMembers.setEmptyView(empty_view);
        }
    }

    private static String toAmount(String value) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(value);
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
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
            tvAmount.setText(rupee + toAmount(map.get("amount")));
            tvCommission.setText(rupee + toAmount(map.get("commission")));
            return view;
        }
    }
}
