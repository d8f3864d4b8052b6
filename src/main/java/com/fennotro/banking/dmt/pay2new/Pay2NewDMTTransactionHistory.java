/*
 * Lists transactions fetched from one of two history endpoints, chosen once in onCreate from the
 * isDMT flag, which search, onResponse and ListAdapter then all read. search turns the field dates
 * into server format, encrypts each filter and posts them through ServerRequest, showing a shimmer
 * until onResponse arrives. onResponse parses a JSON array into string maps with
 * readDMTTransaction or readAEPSTransaction, each keyed for its own details screen. ListAdapter
 * draws each map as a row and hands the whole map to the details screen on click. showDatePicker
 * writes dd/MM/yyyy text into the date fields, which search later converts.
 */
package com.fennotro.banking.dmt.pay2new;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.banking.aeps.AEPSTransactionHistoryDetails;
import com.fennotro.banking.dmt.DMTTransactionHistoryDetails;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Transaction history of the banking hub, filtered by an optional date range and transaction ID.
 * With the "isDMT" extra it lists money transfers, otherwise AePS transactions; a row opens the
 * matching details screen.
 */
public class Pay2NewDMTTransactionHistory extends AppCompatActivity implements ServerResponseListener {

    private EditText txtFromDate, txtToDate, txtTransactionID;
    private ListView lvTransactionList;
    private Button btnSearch;
    private RelativeLayout empty_view;
    private ShimmerFrameLayout shimmer_layout;

    /**
     * Defaults to false, so without the extra this screen shows AePS history.
     */
    private Boolean isDMT = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay2_new_dmttransaction_history);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        txtTransactionID = findViewById(R.id.txtTransactionID);
        lvTransactionList = findViewById(R.id.lvTransactionList);
        btnSearch = findViewById(R.id.btnSearch);
        empty_view = findViewById(R.id.empty_view);
        shimmer_layout = findViewById(R.id.shimmer_layout);

        Intent intent = getIntent();
        // The default false passed here also covers a missing extra, so the hasExtra test changes
        // nothing in that case.
        if (intent.hasExtra("isDMT")) {
            isDMT = intent.getBooleanExtra("isDMT", false);
        }

        // The first search runs at once with empty fields, so every filter goes out as an
        // encrypted empty string.
        search();
        ClickGuard.guard(btnSearch, txtFromDate, txtToDate);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onSearchClick(View view) {
        search();
    }

    /**
     * The fields show dd/MM/yyyy and the server gets yyyy-MM-dd. Text that does not parse is sent
     * as an empty filter.
     */
    private void search() {
        // The list is hidden behind the shimmer until onResponse, and both branches there swap
        // them back.
        lvTransactionList.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);

        HashMap<String, String> postData = new HashMap<>();
        postData.put("from_date", Global.encrypt(toServerDate(txtFromDate.getText().toString().trim())));
        postData.put("to_date", Global.encrypt(toServerDate(txtToDate.getText().toString().trim())));
        postData.put("transaction_id", Global.encrypt(txtTransactionID.getText().toString().trim()));

        // The same post data goes to either endpoint; only the URL depends on isDMT.
        String url = isDMT ? URLPaths.DMT_TRANSACTION_HISTORY : URLPaths.AEPS_TRANSACTION_HISTORY;
        new ServerRequest(this, this, url, postData, this, false).execute();
    }

    /**
     * Empty text skips parsing and returns an empty string. A day of 07 in month 03 comes back
     * year first, as year-03-07. SimpleDateFormat parses leniently by default, so out-of-range
     * parts roll over instead of failing.
     */
    private String toServerDate(String date) {
        String serverDate = "";
        if (!date.equals("")) {
            try {
                Date d = new SimpleDateFormat("dd/MM/yyyy").parse(date);
                serverDate = new SimpleDateFormat("yyyy-MM-dd").format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return serverDate;
    }

    public void onFromDateClick(View view) {
        showDatePicker(txtFromDate);
    }

    public void onToDateClick(View view) {
        showDatePicker(txtToDate);
    }

    /**
     * Opens the picker on the date in the field, or on today. Future dates cannot be chosen.
     */
    private void showDatePicker(EditText field) {
        // Starts at now; a field whose text fails to parse leaves the picker on today.
        Calendar cal = Calendar.getInstance();
        if (!field.getText().toString().trim().equals("")) {
            try {
                cal.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(field.getText().toString().trim()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picker's month is zero-based, just like Calendar.set, so no adjustment is
                // needed. The time of day carried over from now is dropped by the date-only
                // format.
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, day);
                field.setText(new SimpleDateFormat("dd/MM/yyyy").format(picked.getTime()));
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // Capping at the current moment blocks future dates in both fields.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            lvTransactionList.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);

            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            // A row missing a required key ends parsing there; the rows read before it are shown.
            try {
                // A reply that is not a JSON array throws here, leaving the list empty, so only
                // empty_view shows.
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // isDMT picks one reader for every row, so all maps in a list share one key
                    // set.
                    list.add(isDMT ? readDMTTransaction(jsonObject) : readAEPSTransaction(jsonObject));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ListAdapter adapter = new ListAdapter(this, R.layout.pay2new_dmt_transaction_view, list);
            lvTransactionList.setAdapter(adapter);
            // With zero rows the ListView shows empty_view in its place.
            lvTransactionList.setEmptyView(empty_view);
        } else {
            shimmer_layout.setVisibility(View.GONE);
            lvTransactionList.setVisibility(View.VISIBLE);
            // Clearing the adapter removes results from an earlier search, so a failed request
            // never leaves stale rows visible.
            lvTransactionList.setAdapter(null);
            lvTransactionList.setEmptyView(empty_view);
        }
    }

    /**
     * Builds the map under the keys DMTTransactionHistoryDetails reads.
     */
    private HashMap<String, String> readDMTTransaction(JSONObject jsonObject) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("sender", jsonObject.getString("sender"));
        map.put("account_number", jsonObject.getString("account_number"));
        map.put("amount", jsonObject.getString("amount"));
        // The value is stored under ccf whichever key it came from: a row with charges 10 and no
        // ccf key gets ccf "10". If both are missing, getString throws and stops the parse loop.
        map.put("ccf", jsonObject.has("charges") ? jsonObject.getString("charges") : jsonObject.getString("ccf"));
        map.put("gst", jsonObject.getString("gst"));
        map.put("tds", jsonObject.getString("tds"));
        map.put("status", jsonObject.getString("status"));
        // The reference falls back from ref_no to rrn here; readAEPSTransaction tries them in the
        // reverse order.
        map.put("ref_no", jsonObject.has("ref_no") ? jsonObject.getString("ref_no") : jsonObject.getString("rrn"));
        map.put("txn_id", jsonObject.getString("txn_id"));
        map.put("description", jsonObject.getString("description"));
        map.put("banking_name", jsonObject.getString("banking_name"));
        map.put("created_at", jsonObject.getString("created_at"));
        // name is optional and becomes an empty string when absent; the other keys in this map are
        // required.
        map.put("name", jsonObject.has("name") ? jsonObject.getString("name") : "");
        map.put("operator_name", jsonObject.getString("operator_name"));
        return map;
    }

    /**
     * Builds the map under the keys AEPSTransactionHistoryDetails reads. Money fields are kept
     * with two decimals; the optional keys are present only when the server sends them.
     */
    private HashMap<String, String> readAEPSTransaction(JSONObject jsonObject) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("rrn", jsonObject.has("rrn") ? jsonObject.getString("rrn") : jsonObject.getString("ref_no"));
        map.put("txn_id", jsonObject.getString("txn_id"));
        map.put("operator_id", jsonObject.getString("operator_id"));
        // Normalized through toAmount, so the row and the details screen see two decimals.
        map.put("amount", toAmount(jsonObject.getString("amount")));
        map.put("bank_name", jsonObject.has("bank_name") ? jsonObject.getString("bank_name") : "");
        // Stored under txn_date, which ListAdapter reads as the date for AePS rows.
        map.put("txn_date", jsonObject.getString("created_at"));
        map.put("status", jsonObject.getString("status"));
        // A missing surcharge becomes an empty string, which toAmount turns into "0.00";
        // commission below works the same way.
        map.put("surcharge", toAmount(jsonObject.has("surcharge") ? jsonObject.getString("surcharge") : ""));
        map.put("commission", toAmount(jsonObject.has("commission") ? jsonObject.getString("commission") : ""));
        map.put("description", jsonObject.getString("description"));
        map.put("operator_name", jsonObject.getString("operator_name"));
        map.put("id", jsonObject.getString("id"));
        if (jsonObject.has("account_number")) {
            map.put("account_number", jsonObject.getString("account_number"));
        }
        if (jsonObject.has("ifsc")) {
            map.put("ifsc", jsonObject.getString("ifsc"));
        }
        if (jsonObject.has("bene_name")) {
            map.put("bene_name", jsonObject.getString("bene_name"));
        }
        if (jsonObject.has("aadhaar_uid")) {
            // Two keys are renamed here: aadhaar_uid is stored as aadhaar_number, and api_txn_id
            // below as order_id.
            map.put("aadhaar_number", jsonObject.getString("aadhaar_uid"));
        }
        if (jsonObject.has("api_txn_id")) {
            map.put("order_id", jsonObject.getString("api_txn_id"));
        }
        if (jsonObject.has("account_balance")) {
            map.put("account_balance", jsonObject.getString("account_balance"));
        }
        return map;
    }

    /**
     * Uses half-up rounding to two places: "12.345" gives "12.35", "7" gives "7.00", and "1E+3"
     * gives "1000.00" because toPlainString avoids exponent form. Empty or non-numeric text falls
     * back to zero, giving "0.00".
     */
    private String toAmount(String value) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(value);
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Keeps the same list that was passed to the superclass, so the row count and getView read the
     * same data.
     */
    private class ListAdapter extends ArrayAdapter<HashMap<String, String>> {
        private Context context;
        private int resource;
        private ArrayList<HashMap<String, String>> list;

        public ListAdapter(Context context, int resource, ArrayList<HashMap<String, String>> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            this.list = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a new row view, so the click listener and guard below belong to
            // that view alone.
            View rowView = LayoutInflater.from(context).inflate(resource, null);
            TextView tvAmount = rowView.findViewById(R.id.tvAmount);
            TextView tvStatus = rowView.findViewById(R.id.tvStatus);
            TextView tvName = rowView.findViewById(R.id.tvName);
            TextView tvOperator = rowView.findViewById(R.id.tvOperator);
            TextView tvTransactionID = rowView.findViewById(R.id.tvTransactionID);
            TextView tvDate = rowView.findViewById(R.id.tvDate);

            HashMap<String, String> map = list.get(position);

            // The amount is shown as stored, two decimals for AePS rows and raw server text for
            // money transfers, prefixed by the rupee string resource.
            tvAmount.setText(getResources().getString(R.string.rupee) + " " + map.get("amount"));
            tvOperator.setText(map.get("operator_name"));
            tvTransactionID.setText("Tx. ID " + map.get("txn_id"));
            // A money transfer names the account holder, an AePS row its bank.
            tvName.setText(isDMT ? map.get("banking_name") : map.get("bank_name"));

            // A status matching none of the five constants leaves tvStatus as the layout inflated
            // it.
            String status = map.get("status");
            if (status.equals(TransactionStatus.CONST_SUCCESS.toString())) {
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.CONST_FAILED.toString())) {
                tvStatus.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.CONST_PENDING.toString())) {
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.CONST_REFUND.toString())) {
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.CONST_REQUEST.toString())) {
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Both keys hold the server's created_at value, expected as yyyy-MM-dd HH:mm:ss. If
            // parsing fails, date keeps the current time, so the row shows now.
            String createdAt = isDMT ? map.get("created_at") : map.get("txn_date");
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Uses a 12-hour clock with a marker, so an hour of 13 is shown as 01 followed by PM.
            tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same isDMT flag picks the details screen, so each map reaches the screen
                    // whose keys it was built with.
                    Intent intent = new Intent(context, isDMT ? DMTTransactionHistoryDetails.class : AEPSTransactionHistoryDetails.class);
                    intent.putExtra("Transaction", map);
                    startActivity(intent);
                }
            });

            ClickGuard.guard(rowView);
            return rowView;
        }
    }
}
