/*
 * Lists money-transfer transactions fetched from the server and opens one in a detail screen when
 * it is tapped. onCreate finds the views and runs search at once with whatever the filter fields
 * hold, and onSearchClick repeats the same request. search encrypts the from date, to date and
 * transaction ID into the POST body and sends it, and the reply arrives in onResponse. onResponse
 * turns the JSON array into one string map per row and hands the list to the inner ListAdapter,
 * which draws each row and starts DMTTransactionHistoryDetails with that row's map. The two date
 * pickers only fill the text fields, and nothing is fetched until search runs.
 */
package com.fennotro.banking.dmt;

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

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.URLPaths;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMTTransactionHistory extends AppCompatActivity implements ServerResponseListener {

    /**
     * The date fields hold dd/MM/yyyy text that search reformats before sending, and the
     * transaction ID is sent trimmed, as typed.
     */
    private EditText txtFromDate, txtToDate, txtTransactionID;
    private ListView lvTransactionList;
    private Button btnSearch;
    /**
     * The ListView shows this view through setEmptyView whenever its adapter has no rows.
     */
    private RelativeLayout empty_view;
    /**
     * Placeholder that covers the list while a request is in flight. search shows it and both
     * branches of onResponse hide it.
     */
    private ShimmerFrameLayout shimmer_layout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmttransaction_history);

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

        // This runs before any date is chosen, so the first request carries empty strings for all
        // three filters.
        search();
        ClickGuard.guard(btnSearch, txtFromDate, txtToDate);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar up arrow as a back press.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Reruns the request with the fields' current values, and the earlier rows stay in the adapter
     * until a successful reply replaces them.
     */
    public void onSearchClick(View view){
        search();
    }

    /**
     * Hides the list behind the shimmer placeholder until onResponse. On an error response
     * onResponse hides the shimmer and shows the earlier rows, or the empty view when there are none.
     */
    private void search(){
        lvTransactionList.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);
        HashMap<String, String> postData = new HashMap<>();
        // Stays empty when the field is blank or does not parse as dd/MM/yyyy, so a bad entry goes
        // out as an empty from date instead of stopping the request.
        String FromDate = "";
        if(!txtFromDate.getText().toString().trim().equals("")){
            try {
                // Converts the display form to the yyyy-MM-dd form sent to the server, so day 5 of
                // month 3, typed as 05/03/yyyy, goes out as yyyy-03-05.
                Date Fd = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
                FromDate = new SimpleDateFormat("yyyy-MM-dd").format(Fd);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Follows the same rule as the from date: blank or unparseable text is sent as an empty
        // string.
        String ToDate = "";
        if(!txtToDate.getText().toString().trim().equals("")){
            try {
                Date Td = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
                ToDate = new SimpleDateFormat("yyyy-MM-dd").format(Td);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Each value, the empty ones included, passes through Global.encrypt before going into the
        // body, so every search sends all three keys.
        postData.put("from_date", Global.encrypt(FromDate));
        postData.put("to_date", Global.encrypt(ToDate));
        postData.put("transaction_id", Global.encrypt(txtTransactionID.getText().toString().trim()));

        // This activity implements ServerResponseListener, and the reply is handled in onResponse
        // below.
        ServerRequest request = new ServerRequest(DMTTransactionHistory.this, DMTTransactionHistory.this, URLPaths.DMT_TRANSACTION_HISTORY, postData, DMTTransactionHistory.this, false);
        request.execute();
    }

    public void onFromDateClick(View view){
        // The picker starts at today. A non-blank field moves it to that date instead, and text
        // that does not parse falls back to today.
        Calendar cal = Calendar.getInstance();
        if(!txtFromDate.getText().toString().trim().equals("")){
            Date dt = null;
            try {
                dt = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                dt = new Date();
            }
            cal.setTime(dt);
        }

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(DMTTransactionHistory.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Date dt = null;
                try {
                    // The picker's month is zero-based, hence month + 1. The string is built
                    // without padding, so day 7 of the first month gives "7/1/year"; it still
                    // parses, and the format below writes it back as "07/01/year", the two-digit
                    // form that search expects.
                    dt = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    e.printStackTrace();
                    dt = new Date();
                }
                String FromDate = new SimpleDateFormat("dd/MM/yyyy").format(dt);
                txtFromDate.setText(FromDate);
            }
        }, year, month, day);
        // Blocks any day after the current time, so the from date cannot lie in the future.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    public void onToDateClick(View view){
        // Same flow as onFromDateClick, applied to the to-date field.
        Calendar cal = Calendar.getInstance();

        if(!txtToDate.getText().toString().trim().equals("")){
            Date dt = null;
            try {
                dt = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                dt = new Date();
            }
            cal.setTime(dt);
        }

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(DMTTransactionHistory.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Date dt = null;
                try {
                    dt = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    e.printStackTrace();
                    dt = new Date();
                }
                String ToDate = new SimpleDateFormat("dd/MM/yyyy").format(dt);
                txtToDate.setText(ToDate);
            }
        }, year, month, day);
        // The same cap as the from picker, so the to date cannot lie in the future either.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Only a successful response replaces the adapter. An error keeps the earlier adapter.
        if(!isError){
            lvTransactionList.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            try {
                // Expects a top-level JSON array with one object per transaction. Any other shape
                // throws into the catch below and leaves the list empty.
                JSONArray array = new JSONArray(response);
                // getString throws when a key is absent, so a row that lacks any required key ends
                // the loop there. Rows parsed before it are kept, and that row and every later one
                // are lost.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String Sender = jsonObject.getString("sender");
                    String AccountNumber = jsonObject.getString("account_number");
                    String Amount = jsonObject.getString("amount");
                    String GST = jsonObject.getString("gst");
                    String Status = jsonObject.getString("status");
                    // The reference is read from ref_no when present, otherwise from rrn. Either
                    // way it is stored under ref_no, the key the detail screen reads.
                    String ReferenceNo = jsonObject.has("ref_no") ? jsonObject.getString("ref_no") : jsonObject.getString("rrn");
                    String TransactionID = jsonObject.getString("txn_id");
                    String Description = jsonObject.getString("description");
                    String banking_name = jsonObject.getString("banking_name");
                    String created_at = jsonObject.getString("created_at");
                    String Mode = jsonObject.getString("operator_name");
                    // Charges likewise come from charges or ccf and are always stored under ccf.
                    // The bank name is optional and becomes an empty string, which the detail
                    // screen treats as no bank.
                    String charges = jsonObject.has("charges") ? jsonObject.getString("charges") : jsonObject.getString("ccf");
                    String TDS = jsonObject.getString("tds");
                    String bank = jsonObject.has("name") ? jsonObject.getString("name") : "";

                    // A flat String map lets the row travel to the detail screen as one
                    // Serializable extra. The keys here must match the ones
                    // DMTTransactionHistoryDetails reads.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("sender", Sender);
                    map.put("account_number", AccountNumber);
                    map.put("amount", Amount);
                    map.put("ccf", charges);
                    map.put("gst", GST);
                    map.put("tds", TDS);
                    map.put("status", Status);
                    map.put("ref_no", ReferenceNo);
                    map.put("txn_id", TransactionID);
                    map.put("description", Description);
                    map.put("banking_name", banking_name);
                    map.put("created_at", created_at);
                    map.put("name", bank);
                    map.put("operator_name", Mode);

                    list.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ListAdapter adapter = new ListAdapter(DMTTransactionHistory.this, R.layout.dmt_transaction_view, list);
            lvTransactionList.setAdapter(adapter);
            // When the list is empty, the ListView hides itself and shows empty_view instead.
            lvTransactionList.setEmptyView(empty_view);
        } else {
            lvTransactionList.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);
            lvTransactionList.setEmptyView(empty_view);
        }
    }

    /**
     * Draws one transaction map per row and opens that row's detail screen on tap.
     */
    private class ListAdapter extends ArrayAdapter<HashMap<String, String>> {
        private Context context;
        private int resource;
        /**
         * The same list instance the superclass holds, read by position in getView.
         */
        private ArrayList<HashMap<String, String>> list;

        public ListAdapter(Context context, int resource, ArrayList<HashMap<String, String>> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            this.list = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row gets
            // its own click listener bound to its own map.
            View rowView = LayoutInflater.from(context).inflate(resource, null);
            TextView tvAmount = rowView.findViewById(R.id.tvAmount);
            TextView tvStatus = rowView.findViewById(R.id.tvStatus);
            TextView tvSender = rowView.findViewById(R.id.tvSender);
            TextView tvReceiver = rowView.findViewById(R.id.tvReceiver);
            TextView tvTransactionID = rowView.findViewById(R.id.tvTransactionID);
            TextView tvDate = rowView.findViewById(R.id.tvDate);
            TextView tvOperator = rowView.findViewById(R.id.tvOperator);

            HashMap<String, String> map = list.get(position);

            String Amount = map.get("amount");
            String Status = map.get("status");
            String Sender = map.get("sender");
            String banking_name = map.get("banking_name");
            String TransactionID = map.get("txn_id");
            String created_at = map.get("created_at");
            String Mode = map.get("operator_name");

            tvAmount.setText(Amount);
            tvOperator.setText(Mode);
            // The status is matched against the string forms of the TransactionStatus constants. A
            // value that matches none leaves tvStatus with the layout's default text and colour.
            if(Status.equals(TransactionStatus.CONST_SUCCESS.toString())){
                tvStatus.setTextColor(context.getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            }else if(Status.equals(TransactionStatus.CONST_FAILED.toString())){
                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            }else if(Status.equals(TransactionStatus.CONST_PENDING.toString())){
                tvStatus.setTextColor(context.getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            }else if(Status.equals(TransactionStatus.CONST_REFUND.toString())){
                tvStatus.setTextColor(context.getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            }else if(Status.equals(TransactionStatus.CONST_REQUEST.toString())){
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            tvSender.setText(Sender);
            tvReceiver.setText(banking_name);
            tvTransactionID.setText("Tx. ID " + TransactionID);

            // Defaults to the current time, so a created_at that does not parse shows as now
            // instead of failing the row.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Reformats the 24-hour server time into 12-hour form with the locale's AM/PM marker,
            // so 14:05:09 becomes 02:05:09 followed by the PM marker.
            String d = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
            tvDate.setText(d);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DMTTransactionHistoryDetails.class);
                    // Passes the whole row map as the Transaction extra, including values the row
                    // does not display, such as account number, charges, GST, TDS and reference.
                    intent.putExtra("Transaction", map);
                    startActivity(intent);
                }
            });

            ClickGuard.guard(rowView);
            return rowView;
        }
    }
}
