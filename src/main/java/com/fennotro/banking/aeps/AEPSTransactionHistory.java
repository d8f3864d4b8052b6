/*
 * Loads AEPS transaction history from the server and lists it, filtered by an optional date range
 * and transaction ID. search() hides the list behind a shimmer and converts the dd/MM/yyyy field
 * text to yyyy-MM-dd. It then encrypts each filter with Global.encrypt and posts it. onResponse
 * turns the returned JSON array into one HashMap of strings per row and gives that list to the
 * inner ListAdapter. Tapping a row opens AEPSTransactionHistoryDetails with the row's map. A
 * pending row's check-status button posts the row id, and the reply is shown as a toast before
 * search() runs again with the current filters.
 */
package com.fennotro.banking.aeps;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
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
 * The activity is the listener for history searches only; check-status requests pass the adapter
 * as listener, so their replies go to ListAdapter.onResponse instead.
 */
public class AEPSTransactionHistory extends AppCompatActivity implements ServerResponseListener {

    private ListView lvTransactionList;
    private Button btnSearch;
    /**
     * The picker callbacks write dd/MM/yyyy text into the two date fields, and search() and the
     * click handlers parse it back with the same pattern.
     */
    private EditText txtFromDate, txtToDate, txtTransactionID;
    /**
     * Set as the list's empty view in onResponse, so it appears whenever a reply yields no rows.
     */
    private RelativeLayout empty_view;
    private ShimmerFrameLayout shimmer_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepstransaction_history);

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

        // The first search runs at once, so the screen opens with results requested with empty
        // filter fields.
        search();
        ClickGuard.guard(btnSearch, txtFromDate, txtToDate);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Nothing in this class calls it; its public (View) signature is the form a layout's onClick
     * attribute uses. It reloads with the fields' current text.
     */
    public void onSearchClick(View v) {
        search();
    }

    /**
     * The list is hidden and the shimmer shown until onResponse, which resets these views for
     * both successful and error responses.
     */
    private void search() {
        lvTransactionList.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);

        HashMap<String, String> postData = new HashMap<>();
        // Each date stays empty when its field is blank or fails to parse, and that empty string
        // is still encrypted and sent.
        String fromDate = "", toDate = "";
        if (!txtFromDate.getText().toString().trim().equals("")) {
            try {
                // Reorders day/month/year into year-month-day. SimpleDateFormat is lenient by
                // default, so a day of 32 in month 01 rolls over to day 01 of month 02 instead of
                // throwing.
                SimpleDateFormat inputDate = new SimpleDateFormat("dd/MM/yyyy");
                Date date = inputDate.parse(txtFromDate.getText().toString().trim());
                inputDate = new SimpleDateFormat("yyyy-MM-dd");
                fromDate = inputDate.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!txtToDate.getText().toString().trim().equals("")) {
            try {
                SimpleDateFormat inputDate = new SimpleDateFormat("dd/MM/yyyy");
                Date date = inputDate.parse(txtToDate.getText().toString().trim());
                inputDate = new SimpleDateFormat("yyyy-MM-dd");
                toDate = inputDate.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        postData.put("from_date", Global.encrypt(fromDate));
        postData.put("to_date", Global.encrypt(toDate));
        // The transaction ID is sent trimmed, and empty when the field is blank.
        postData.put("transaction_id", Global.encrypt(txtTransactionID.getText().toString().trim()));

        // The activity is passed both as the Context and as the listener, so the reply arrives in
        // this class's onResponse.
        ServerRequest request = new ServerRequest(AEPSTransactionHistory.this, AEPSTransactionHistory.this, URLPaths.AEPS_TRANSACTION_HISTORY, postData,
                AEPSTransactionHistory.this, true);
        request.execute();
    }

    public void onFromDateClick(View v) {
        // Starts from today and switches to the field's date when it parses, so the picker reopens
        // on the day chosen last.
        Calendar c = Calendar.getInstance();
        if (!txtFromDate.getText().toString().trim().equals("")) {
            try {
                String dateString = txtFromDate.getText().toString().trim();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date date = dateFormat.parse(dateString);
                c.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = c.get(Calendar.YEAR);
        // Calendar months are zero-based, which is also what DatePickerDialog expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(AEPSTransactionHistory.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // If the rebuilt string fails to parse, the field gets the current date.
                Date date = new Date();
                try {
                    // The picker's month is zero-based, hence +1. Parsing and formatting again
                    // pads single digits: day 5 with month index 2 becomes 5/3/year, then
                    // 05/03/year.
                    String dateString = dayOfMonth + "/" + (month + 1) + "/" + year;
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    date = dateFormat.parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat inputDate = new SimpleDateFormat("dd/MM/yyyy");
                String formattedDate = inputDate.format(date);
                txtFromDate.setText(formattedDate);
            }
        }, year, month, day);
        // Days after the current moment cannot be picked, so neither filter date can lie in the
        // future.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Same flow as onFromDateClick, but it writes the to-date field; this class never compares it
     * with the from-date.
     */
    public void onToDateClick(View v) {
        Calendar c = Calendar.getInstance();
        if (!txtToDate.getText().toString().trim().equals("")) {
            try {
                String dateString = txtToDate.getText().toString().trim();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date date = dateFormat.parse(dateString);
                c.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(AEPSTransactionHistory.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date = new Date();
                try {
                    String dateString = dayOfMonth + "/" + (month + 1) + "/" + year;
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    date = dateFormat.parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat inputDate = new SimpleDateFormat("dd/MM/yyyy");
                String formattedDate = inputDate.format(date);
                txtToDate.setText(formattedDate);
            }
        }, year, month, day);
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * The response must be a JSON array of transaction objects. The try covers the whole loop, so
     * the first bad row stops parsing, and only the rows before it are shown. On isError only the
     * shimmer is hidden and the list (or its empty view) is shown again.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        lvTransactionList.setVisibility(View.VISIBLE);
        shimmer_layout.setVisibility(View.GONE);
        lvTransactionList.setEmptyView(empty_view);
        if (!isError) {
            // A fresh list for each reply, so a new search replaces the old rows rather than
            // adding to them.
            ArrayList<HashMap<String, String>> transactions = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                // The loop runs i from 0 to length-1, so an empty array gives an empty list and
                // the empty view appears.
                for (int i = 0; i <= jsonArray.length() - 1; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String rrn;
                    // A row carries its reference as either rrn or ref_no, and both are stored
                    // under the rrn key. A row with neither key throws and ends parsing at that
                    // row.
                    if (jsonObject.has("rrn")) {
                        rrn = jsonObject.getString("rrn");
                    } else {
                        rrn = jsonObject.getString("ref_no");
                    }
                    // These getString calls throw when their key is missing, whereas bank_name,
                    // surcharge and commission default to an empty string.
                    String txnID = jsonObject.getString("txn_id");
                    String operatorID = jsonObject.getString("operator_id");
                    String amount = jsonObject.getString("amount");
                    String bankName = "";
                    if (jsonObject.has("bank_name")) {
                        bankName = jsonObject.getString("bank_name");
                    }
                    String txnDate = jsonObject.getString("created_at");
                    String status = jsonObject.getString("status");
                    String surcharge = "";
                    if (jsonObject.has("surcharge")) {
                        surcharge = jsonObject.getString("surcharge");
                    }
                    String commission = "";
                    if (jsonObject.has("commission")) {
                        commission = jsonObject.getString("commission");
                    }
                    String description = jsonObject.getString("description");
                    String operatorName = jsonObject.getString("operator_name");
                    String id = jsonObject.getString("id");

                    // An amount that cannot be parsed becomes zero instead of ending the loop. An
                    // absent commission or surcharge is "", so it is shown as 0.00.
                    BigDecimal total;
                    try {
                        total = new BigDecimal(amount);
                    } catch (Exception e) {
                        total = BigDecimal.ZERO;
                    }

                    BigDecimal totalCommission;
                    try {
                        totalCommission = new BigDecimal(commission);
                    } catch (Exception e) {
                        totalCommission = BigDecimal.ZERO;
                    }

                    BigDecimal totalSurcharge;
                    try {
                        totalSurcharge = new BigDecimal(surcharge);
                    } catch (Exception e) {
                        totalSurcharge = BigDecimal.ZERO;
                    }

                    HashMap<String, String> map = new HashMap<>();
                    map.put("rrn", rrn);
                    map.put("txn_id", txnID);
                    map.put("operator_id", operatorID);
                    // Two decimals, rounded half up: "12.345" becomes "12.35" and "7" becomes
                    // "7.00". toPlainString keeps exponent notation out of the text.
                    map.put("amount", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    map.put("bank_name", bankName);
                    map.put("txn_date", txnDate);
                    map.put("status", status);
                    map.put("surcharge", totalSurcharge.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    map.put("commission", totalCommission.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    map.put("description", description);
                    map.put("operator_name", operatorName);
                    map.put("id", id);
                    // Optional fields go into the map only when the JSON has them, which is why
                    // the details screen tests containsKey before showing each one.
                    if (jsonObject.has("account_number")) {
                        map.put("account_number", jsonObject.getString("account_number"));
                    }
                    if (jsonObject.has("ifsc")) {
                        map.put("ifsc", jsonObject.getString("ifsc"));
                    }
                    if (jsonObject.has("bene_name")) {
                        map.put("bene_name", jsonObject.getString("bene_name"));
                    }
                    // These are stored under keys that differ from the JSON names;
                    // AEPSTransactionHistoryDetails reads aadhaar_number and order_id.
                    if (jsonObject.has("aadhaar_uid")) {
                        map.put("aadhaar_number", jsonObject.getString("aadhaar_uid"));
                    }
                    if (jsonObject.has("api_txn_id")) {
                        map.put("order_id", jsonObject.getString("api_txn_id"));
                    }
                    if (jsonObject.has("account_balance")) {
                        map.put("account_balance", jsonObject.getString("account_balance"));
                    }
                    transactions.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter is set on each successful reply, replacing whatever the previous
            // search displayed.
            ListAdapter adapter = new ListAdapter(AEPSTransactionHistory.this, R.layout.aeps_transaction_view, transactions);
            lvTransactionList.setAdapter(adapter);
            lvTransactionList.setEmptyView(empty_view);
        }
    }

    /**
     * Renders one row per transaction map and also receives check-status replies started from
     * those rows. As an inner class it calls the activity's search(), getResources() and
     * startActivity directly.
     */
    private class ListAdapter extends ArrayAdapter<HashMap<String, String>> implements ServerResponseListener {
        private Context context;
        private int resource;
        /**
         * The same list object handed to ArrayAdapter; getView reads rows from it by position.
         */
        private ArrayList<HashMap<String, String>> list;

        public ListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<HashMap<String, String>> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            this.list = objects;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row view is inflated on every call, and convertView is overwritten rather than
            // reused.
            convertView = inflater.inflate(this.resource, null);

            TextView tvBankName = convertView.findViewById(R.id.tvBankName);
            TextView tvOperator = convertView.findViewById(R.id.tvOperator);
            TextView tvStatus = convertView.findViewById(R.id.tvStatus);
            TextView tvAmount = convertView.findViewById(R.id.tvAmount);
            TextView tvTransactionID = convertView.findViewById(R.id.tvTransactionID);
            TextView tvDate = convertView.findViewById(R.id.tvDate);
            Button btnCheckStatus = convertView.findViewById(R.id.btnCheckStatus);

            // The button is hidden first and shown again only in the pending branch below.
            btnCheckStatus.setVisibility(View.GONE);

            HashMap<String, String> map = list.get(position);
            String bankName = map.get("bank_name");
            String operator = map.get("operator_name");
            String status = map.get("status");
            String amount = map.get("amount");
            String transactionID = map.get("txn_id");
            String txnDate = map.get("txn_date");
            String id = map.get("id");
            String description = map.get("description");

            tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

            // status always comes from getString in onResponse, so it is non-null. A value
            // matching none of the three constants leaves the status text and colour as the layout
            // defines them.
            if (status.equals(TransactionStatus.CONST_SUCCESS.toString())) {
                tvStatus.setTextColor(context.getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.CONST_FAILED.toString())) {
                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.CONST_PENDING.toString())) {
                tvStatus.setTextColor(context.getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
                btnCheckStatus.setVisibility(View.VISIBLE);
            }

            // The presence of the key alone selects the account number, even when its value is
            // empty or the text "null".
            if (map.containsKey("account_number")) {
                tvBankName.setText("A/c No." + " " + map.get("account_number"));
            } else {
                tvBankName.setText(bankName);
            }
            tvOperator.setText(operator);
            tvTransactionID.setText("Tx. ID" + " " + transactionID);

            // created_at is expected as yyyy-MM-dd HH:mm:ss, and the current time is shown if it
            // fails to parse. For example, 14:05:09 is shown as 02:05:09 with a PM marker, whose
            // text depends on the locale.
            Date datetime = new Date();
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                datetime = dateFormat.parse(txnDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat dateFormat;
            dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
            String formattedDate = dateFormat.format(datetime);
            tvDate.setText(formattedDate);

            // The click captures this row's id, and the reply goes to ListAdapter.onResponse, not
            // to the activity's.
            btnCheckStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("id", Global.encrypt(id));

                    ServerRequest request = new ServerRequest(context, AEPSTransactionHistory.this, URLPaths.AEPS_TXN_CHECK_STATUS, postData,
                            ListAdapter.this, true);
                    request.execute();
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AEPSTransactionHistoryDetails.class);
                    // The whole row map travels as a Serializable extra, and the details screen
                    // casts it back to HashMap.
                    intent.putExtra("Transaction", map);
                    startActivity(intent);
                }
            });
            ClickGuard.guard(convertView, btnCheckStatus);

            return convertView;
        }

        @Override
        public void onResponse(String response, boolean isError) {
            if (!isError) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    Global.showToast(context, ToastType.INFORMATION, message);

                    // Reloads the whole list with the current filter fields, so the rechecked row
                    // appears with the status the server now reports.
                    search();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
