/*
 * Shows a fixed recharge summary with no date choice. onCreate binds the nine views and then
 * starts one GetRechargeReport request with this activity as its listener. The values come back
 * through onRechargeReportResponse, which copies them in unchanged. The views must be bound before
 * sendRequest, because the callback writes straight into them.
 */
package com.fennotro.reports;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.GetRechargeReport;
import com.fennotro.data.GetRechargeReportListener;

/**
 * Recharge totals for today, yesterday, this month and last month (amount and number of
 * recharges) with the commission earned, as RECHARGE_REPORT gives them through GetRechargeReport.
 */
public class RechargeReport extends AppCompatActivity implements GetRechargeReportListener {

    /**
     * Each period has an amount view and a count view, which the response callback fills in pairs;
     * tvTotalCommission stands alone.
     */
    private TextView tvTotalCommission, tvTodaysRechargeAmount, tvTodaysTotalRecharge, tvYesterdaysRechargeAmount, tvYesterdaysTotalRecharge,
            tvThisMonthRechargeAmount, tvThisMonthTotalRecharge, tvLastMonthRechargeAmount, tvLastMonthTotalRecharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_report);
        // The up arrow enabled here is handled by onSupportNavigateUp.
        getSupportActionBar().setTitle(R.string.recharge_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tvTotalCommission = findViewById(R.id.tvTotalCommission);
        tvTodaysRechargeAmount = findViewById(R.id.tvTodaysRechargeAmount);
        tvTodaysTotalRecharge = findViewById(R.id.tvTodaysTotalRecharge);
        tvYesterdaysRechargeAmount = findViewById(R.id.tvYesterdaysRechargeAmount);
        tvYesterdaysTotalRecharge = findViewById(R.id.tvYesterdaysTotalRecharge);
        tvThisMonthRechargeAmount = findViewById(R.id.tvThisMonthRechargeAmount);
        tvThisMonthTotalRecharge = findViewById(R.id.tvThisMonthTotalRecharge);
        tvLastMonthRechargeAmount = findViewById(R.id.tvLastMonthRechargeAmount);
        tvLastMonthTotalRecharge = findViewById(R.id.tvLastMonthTotalRecharge);

        // The request starts on every creation, so a recreated activity, for example after a
        // rotation, fetches the report again.
        new GetRechargeReport(this, this, this, true).sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as Back, so it leaves this screen the same way the system back button does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Amounts arrive already rounded to two places.
     */
    @Override
    public void onRechargeReportResponse(String commission, String todaysAmount, String todaysCount, String yesterdaysAmount, String yesterdaysCount,
                                         String thisMonthAmount, String thisMonthCount, String lastMonthAmount, String lastMonthCount) {
        // The symbol is read once and put in front of the five amounts only; the four counts are
        // shown as received, so "12" reads as 12 recharges.
        String rupee = getResources().getString(R.string.rpt_rupee_symbol) + " ";
        tvTotalCommission.setText(rupee + commission);
        tvTodaysRechargeAmount.setText(rupee + todaysAmount);
        tvTodaysTotalRecharge.setText(todaysCount);
        tvYesterdaysRechargeAmount.setText(rupee + yesterdaysAmount);
        tvYesterdaysTotalRecharge.setText(yesterdaysCount);
        tvThisMonthRechargeAmount.setText(rupee + thisMonthAmount);
        tvThisMonthTotalRecharge.setText(thisMonthCount);
        tvLastMonthRechargeAmount.setText(rupee + lastMonthAmount);
        tvLastMonthTotalRecharge.setText(lastMonthCount);
    }
}
