/*
 * An activity that lists wallet ledger entries between two dates, fetched from the DMT or the AEPS
 * wallet summary endpoint depending on the isDMT extra. Two fields hold dates as dd/MM/yyyy,
 * default to today, and are changed through DatePickerDialogs that stop at the current time.
 * search converts both dates to yyyy-MM-dd, encrypts them, sends the request and shows a shimmer
 * placeholder while it waits. onResponse swaps the shimmer for the list, and parseWalletJSON
 * builds Wallet rows for a WalletAdapter. An error reply is parsed as an empty array, so the empty
 * view appears. onCreate runs a first search for today straight away.
 */
package com.fennotro.banking.dmt.pay2new;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.fennotro.data.URLPaths;
import com.fennotro.data.Wallet;
import com.fennotro.data.WalletAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pay2NewDMTWalletSummary extends AppCompatActivity implements ServerResponseListener {

    ListView lvWalletSummary;
    EditText txtFromDate, txtToDate;
    Button btnSearch;
    /**
     * When true the DMT summary endpoint is used; otherwise, including when the extra is absent,
     * the AEPS endpoint is used.
     */
    private Boolean isDMT = false;
    private RelativeLayout empty_view;
    private ShimmerFrameLayout shimmer_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay2_new_dmtwallet_summary);

        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        lvWalletSummary = (ListView)findViewById(R.id.lvWalletSummary);
        txtFromDate = (EditText)findViewById(R.id.txtFromDate);
        txtToDate = (EditText)findViewById(R.id.txtToDate);
        btnSearch = (Button)findViewById(R.id.btnSearch);
        empty_view = findViewById(R.id.empty_view);
        shimmer_layout = findViewById(R.id.shimmer_layout);

        Intent intent = getIntent();
        if(intent.hasExtra("isDMT")) {
            isDMT = intent.getBooleanExtra("isDMT", false);
        }

        txtFromDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        txtToDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        search();
        ClickGuard.guard(txtFromDate, txtToDate, btnSearch);
    }

    @Override
    public boolean onSupportNavigateUp(){
        // onBackPressed closes this activity, so Up behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onFromDateClick(View view) {
        final Calendar cldr = Calendar.getInstance();
        int day, month, year;

        // An empty field leaves the calendar at today, and text that fails to parse also falls
        // back to now.
        if(!txtFromDate.getText().toString().trim().equals("")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            cldr.setTime(date);
        }
        year = cldr.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, and it is passed unchanged to DatePickerDialog, which uses
        // the same numbering.
        month = cldr.get(Calendar.MONTH);
        day = cldr.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog picker = new DatePickerDialog(Pay2NewDMTWalletSummary.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    // monthOfYear is zero-based, hence the +1. For example, day 5 with monthOfYear
                    // 2 builds "5/3/…", which parse and format turn into the zero-padded
                    // "05/03/…".
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1) + "/" + String.valueOf(year));
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date();
                }
                String returnDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
                txtFromDate.setText(returnDate);
            }
        }, year, month, day);
        // Capping at the current time stops future dates from being picked.
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();
    }

    public void onToDateClick(View view) {
        final Calendar cldr = Calendar.getInstance();
        int day, month, year;

        // Same logic as onFromDateClick, but it reads and writes txtToDate.
        if(!txtToDate.getText().toString().trim().equals("")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            cldr.setTime(date);
        }
        year = cldr.get(Calendar.YEAR);
        month = cldr.get(Calendar.MONTH);
        day = cldr.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog picker = new DatePickerDialog(Pay2NewDMTWalletSummary.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1) + "/" + String.valueOf(year));
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date();
                }
                String returnDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
                txtToDate.setText(returnDate);
            }
        }, year, month, day);
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();
    }

    public void onSearchClick(View view) {
        search();
    }

    private void search() {
        // The list stays hidden behind the shimmer until onResponse reverses these two calls.
        lvWalletSummary.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();

        // An empty or unparseable field is sent as an empty string. Otherwise the day/month/year
        // text is reordered to year-month-day for the server.
        String fromDate = "", toDate = "";
        if(!txtFromDate.getText().toString().trim().equals("")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if(!txtToDate.getText().toString().trim().equals("")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        params.put("from_date", Global.encrypt(fromDate));
        params.put("to_date", Global.encrypt(toDate));

        String URL = isDMT ? URLPaths.DMT_WALLET_SUMMARY : URLPaths.AEPS_WALLET_SUMMARY;
        ServerRequest request = new ServerRequest(this, this, URL, params, this, false);
        request.execute();
    }

    private void parseWalletJSON(String response) {
        ArrayList<Wallet> walletList = new ArrayList<>();
        JSONArray jsonArray;
        try {
            // The response must be a top-level JSON array. A JSONException at any entry ends the
            // loop, but rows parsed before it are still shown, because the adapter is built after
            // the catch.
            jsonArray = new JSONArray(response);
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String created_at = jsonObject.getString("created_at");
                Date date;
                try {
                    // created_at is expected as "yyyy-MM-dd HH:mm:ss" and is redisplayed in
                    // 12-hour form with an AM/PM marker. An unparseable value is replaced by the
                    // current time.
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date();
                }
                created_at = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                BigDecimal credit_amount, debit_amount, balance;
                try {
                    // The catch covers both a missing key and non-numeric text, so either becomes
                    // zero.
                    credit_amount = new BigDecimal(jsonObject.getString("credit_amount"));
                } catch (Exception e) {
                    credit_amount = BigDecimal.ZERO;
                }
                try {
                    debit_amount = new BigDecimal(jsonObject.getString("debit_amount"));
                } catch (Exception e) {
                    debit_amount = BigDecimal.ZERO;
                }

                String balance_string;
                // "balance" is preferred over "wallet_balance". If neither exists, getString
                // throws outside the inner try, and the outer catch ends parsing. A missing
                // transaction_type below ends it the same way.
                if(jsonObject.has("balance")) {
                    balance_string = jsonObject.getString("balance");
                } else {
                    balance_string = jsonObject.getString("wallet_balance");
                }
                try {
                    balance = new BigDecimal(balance_string);
                } catch (Exception e) {
                    balance = BigDecimal.ZERO;
                }
                // A missing remark becomes an empty string rather than an error.
                String remark = jsonObject.has("remark") ? jsonObject.getString("remark") : "";
                String transaction_type = jsonObject.getString("transaction_type");
                // All three amounts are rounded to two places, half up. For example, "12.345"
                // becomes 12.35 and "7" becomes 7.00.
                walletList.add(new Wallet(created_at, credit_amount.setScale(2, RoundingMode.HALF_UP), debit_amount.setScale(2, RoundingMode.HALF_UP), balance.setScale(2, RoundingMode.HALF_UP), remark, transaction_type));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is set even when nothing was parsed. setEmptyView then shows empty_view
        // whenever walletList has no rows.
        WalletAdapter adapter = new WalletAdapter(this, R.layout.list_item_wallet, walletList);
        lvWalletSummary.setAdapter(adapter);
        lvWalletSummary.setEmptyView(empty_view);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On a request error the list is cleared, so the empty view shows. ServerRequest reports
        // the error itself.
        lvWalletSummary.setVisibility(View.VISIBLE);
        shimmer_layout.setVisibility(View.GONE);
        if (!isError) {
            parseWalletJSON(response);
        } else {
            parseWalletJSON("[]");
        }
    }
}
