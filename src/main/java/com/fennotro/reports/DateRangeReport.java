package com.fennotro.reports;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * What the date-range report screens share: From and To dates (today by default), a search button,
 * and the list with its loading shimmer and empty view. Each screen's layout names these views
 * txtFromDate, txtToDate, btnSearch, shimmer_layout and empty_view, and its fields and button call
 * onFromDateClick, onToDateClick and onSearchClick.
 *
 * A screen calls setUp from onCreate, finds its own views, then calls load. The report is asked
 * for from getUrl() with {from_date, to_date} (yyyy-MM-dd) and what addParams adds, and is shown
 * by showReport.
 */
abstract class DateRangeReport extends AppCompatActivity implements ServerResponseListener {

    protected ListView listView;
    private EditText txtFromDate, txtToDate;
    private Button btnSearch;
    private ShimmerFrameLayout shimmer_layout;
    private RelativeLayout empty_view;

    /**
     * Shows the layout under this title; listId is the layout's list.
     */
    protected void setUp(int layoutId, int titleId, int listId) {
        setContentView(layoutId);
        getSupportActionBar().setTitle(titleId);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        btnSearch = findViewById(R.id.btnSearch);
        listView = findViewById(listId);
        shimmer_layout = findViewById(R.id.shimmer_layout);
        empty_view = findViewById(R.id.empty_view);

        txtFromDate.setText(ReportDates.today());
        txtToDate.setText(ReportDates.today());
    }

    /**
     * Asks for today's report, the shimmer showing until it comes.
     */
    protected void load() {
        listView.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);
        search(false);

        ClickGuard.guard(btnSearch, txtFromDate, txtToDate);
    }

    protected abstract String getUrl();

    protected void addParams(HashMap<String, String> params) {
    }

    /**
     * Fills the list (and any totals) from the report's JSON array.
     */
    protected abstract void showReport(String response);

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
        addParams(params);
        new ServerRequest(this, this, getUrl(), params, this, showLoader).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            listView.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);
            showReport(response);
            listView.setEmptyView(empty_view);
        } else {
            shimmer_layout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setEmptyView(empty_view);
        }
    }

    /**
     * An amount from the report; zero when it does not parse.
     */
    static BigDecimal toAmount(String value) {
        try {
            return new BigDecimal(value);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }
}
