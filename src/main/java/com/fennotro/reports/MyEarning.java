package com.fennotro.reports;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Commission the user has earned, for a date range (today by default) and optionally one
 * transaction, with the total on top.
 *
 * EARNINGS_URL {from_date, to_date, transaction_id} answers the rows EarningAdapter reads.
 */
public class MyEarning extends AppCompatActivity implements ServerResponseListener {

    private EditText txtFromDate, txtToDate, txtTransactionID;
    private Button btnSearch;
    private ListView lvEarningList;
    private ShimmerFrameLayout shimmer_layout;
    private RelativeLayout empty_view;
    private TextView tvTotalCommission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earning);
        getSupportActionBar().setTitle(R.string.my_earning);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        txtTransactionID = findViewById(R.id.txtTransactionID);
        btnSearch = findViewById(R.id.btnSearch);
        lvEarningList = findViewById(R.id.lvEarningList);
        shimmer_layout = findViewById(R.id.shimmer_layout);
        empty_view = findViewById(R.id.empty_view);
        tvTotalCommission = findViewById(R.id.tvTotalCommission);

        txtFromDate.setText(ReportDates.today());
        txtToDate.setText(ReportDates.today());

        lvEarningList.setVisibility(View.GONE);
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
        params.put("transaction_id", Global.encrypt(txtTransactionID.getText().toString().trim()));
        new ServerRequest(this, this, URLPaths.EARNINGS_URL, params, this, showLoader).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            lvEarningList.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);

            ArrayList<HashMap<String, String>> list = EarningAdapter.parse(response);
            tvTotalCommission.setText(getResources().getString(R.string.rpt_rupee_symbol) + " " + EarningAdapter.total(list));
            lvEarningList.setAdapter(new EarningAdapter(this, list));
            lvEarningList.setEmptyView(empty_view);
        }
    }
}
