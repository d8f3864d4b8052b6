package com.fennotro.reports;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Commission the user has earned, for a date range (today by default) and optionally one
 * transaction, with the total on top.
 *
 * EARNINGS_URL {from_date, to_date, transaction_id} answers the rows EarningAdapter reads.
 */
public class MyEarning extends DateRangeReport {

    private EditText txtTransactionID;
    private TextView tvTotalCommission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(R.layout.activity_my_earning, R.string.my_earning, R.id.lvEarningList);

        txtTransactionID = findViewById(R.id.txtTransactionID);
        tvTotalCommission = findViewById(R.id.tvTotalCommission);

        load();
    }

    @Override
    protected String getUrl() {
        return URLPaths.EARNINGS_URL;
    }

    @Override
    protected void addParams(HashMap<String, String> params) {
        params.put("transaction_id", Global.encrypt(txtTransactionID.getText().toString().trim()));
    }

    @Override
    protected void showReport(String response) {
        ArrayList<HashMap<String, String>> list = EarningAdapter.parse(response);
        tvTotalCommission.setText(getResources().getString(R.string.rpt_rupee_symbol) + " " + EarningAdapter.total(list));
        listView.setAdapter(new EarningAdapter(this, list));
    }
}
