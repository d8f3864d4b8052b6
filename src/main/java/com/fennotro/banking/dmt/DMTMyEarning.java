/*
 * Lists DMT earnings filtered by an optional date range and transaction ID. search hides the list
 * behind a shimmer placeholder, converts the two dd/MM/yyyy fields to yyyy-MM-dd, and posts the
 * encrypted filters to URLPaths.DMT_MY_EARNING. onResponse restores the list, turns the JSON array
 * into one string map per record, and binds them through ListAdapter. The two date click handlers
 * open pickers capped at the current time; they write back into the date fields, which the next
 * search reads. A search runs once in onCreate with empty filters and again on each onSearchClick.
 */
package com.fennotro.banking.dmt;

import android.app.DatePickerDialog;
import android.content.Context;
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

public class DMTMyEarning extends AppCompatActivity implements ServerResponseListener {

    private ListView lvEarningList;
    private EditText txtFromDate, txtToDate, txtTransactionID;
    private Button btnSearch;
    /**
     * Set as the list's empty view in onResponse, so it appears in the list's place when the
     * adapter is absent or has no rows.
     */
    private RelativeLayout empty_view;
    private ShimmerFrameLayout shimmer_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmtmy_earning);

        getSupportActionBar().setTitle(R.string.my_earning);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtFromDate = (EditText) findViewById(R.id.txtFromDate);
        txtToDate = (EditText) findViewById(R.id.txtToDate);
        txtTransactionID = (EditText) findViewById(R.id.txtTransactionID);
        lvEarningList = (ListView) findViewById(R.id.lvEarningList);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        empty_view = (RelativeLayout) findViewById(R.id.empty_view);
        shimmer_layout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);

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

    private void search() {
        // The shimmer stands in for the list while the request is pending. onResponse swaps them
        // back, on an error too.
        lvEarningList.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        // A date stays empty when its field is blank or its text fails to parse as dd/MM/yyyy, and
        // the empty string is then sent for that date.
        String from_date = "";
        if(!txtFromDate.getText().toString().trim().equals("")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
                // Reorders the typed date: 05/03 of a year goes out as year-03-05.
                from_date = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

         String to_date = "";
        if(!txtToDate.getText().toString().trim().equals("")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
                to_date = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // All three filter keys are put on every search, even when the user left them blank.
        params.put("from_date", Global.encrypt(from_date));
        params.put("to_date", Global.encrypt(to_date));
        params.put("transaction_id", Global.encrypt(txtTransactionID.getText().toString().trim()));

        ServerRequest request = new ServerRequest(this, this,  URLPaths.DMT_MY_EARNING, params, this, false);
        request.execute();
    }

    public void onFromDateClick(View view) {
        // Seeds the picker with the date already in the field, or today when the field is blank.
        // Text that fails to parse also falls back to the current date, because date starts as new
        // Date().
        final Calendar c = Calendar.getInstance();

        if (!txtFromDate.getText().toString().trim().equals("")) {
            String dateString = txtFromDate.getText().toString().trim();
            Date date = new Date();
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            c.setTime(date);
        }

        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(DMTMyEarning.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        Date date = new Date();
                        try {
                            // DatePicker months are zero-based, hence the +1. The parse and
                            // reformat pad single digits, so day 5 with monthOfYear 2 becomes
                            // "5/3/year" and then "05/03/year".
                            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
                        txtFromDate.setText(formattedDate);
                    }
                }, mYear, mMonth, mDay);
        // Caps the picker at the current moment, so no future date can be chosen.
        dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
        dpd.show();
    }

    public void onToDateClick(View view) {
        // Same as onFromDateClick, but reads and writes txtToDate. No order between the two dates
        // is enforced here; both are sent as entered.
        final Calendar c = Calendar.getInstance();

        if (!txtToDate.getText().toString().trim().equals("")) {
            String dateString = txtToDate.getText().toString().trim();
            Date date = new Date();
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            c.setTime(date);
        }

        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(DMTMyEarning.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        Date date = new Date();
                        try {
                            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
                        txtToDate.setText(formattedDate);
                    }
                }, mYear, mMonth, mDay);
        dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
        dpd.show();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        lvEarningList.setVisibility(View.VISIBLE);
        shimmer_layout.setVisibility(View.GONE);
        // On error no new adapter is set, so any list bound by an earlier search stays visible.
        if(!isError) {
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            try {
                // A missing key in any record throws from getString and ends the loop, but the
                // records parsed before it are still bound. A body that is not a JSON array binds
                // an empty list.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String credit_amount = jsonObject.getString("credit_amount");
                    String amount = jsonObject.getString("amount");
                    String txn_id = jsonObject.getString("txn_id");
                    String customer_display_id = jsonObject.getString("customer_display_id");
                    String first_name = jsonObject.getString("first_name");
                    String last_name = jsonObject.getString("last_name");
                    String created_at = jsonObject.getString("created_at");

                    // Each record is copied into a map keyed by the JSON field names, which
                    // getView reads back by the same names.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("credit_amount", credit_amount);
                    map.put("amount", amount);
                    map.put("txn_id", txn_id);
                    map.put("customer_display_id", customer_display_id);
                    map.put("first_name", first_name);
                    map.put("last_name", last_name);
                    map.put("created_at", created_at);

                    list.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new adapter is bound on every successful response, replacing earlier results even
            // when the list is empty.
            ListAdapter adapter = new ListAdapter(this, R.layout.dmt_my_earning_view, list);
            lvEarningList.setAdapter(adapter);
        }
        // Registered on every response. ListView then swaps in empty_view whenever the adapter
        // holds no items.
        lvEarningList.setEmptyView(empty_view);
    }

    /**
     * Binds one dmt_my_earning_view row per record map. It keeps its own reference to the list
     * given to the superclass and reads rows from it by position.
     */
    private class ListAdapter extends ArrayAdapter<HashMap<String,String>> {

        private int resource;
        private Context context;
        private ArrayList<HashMap<String, String>> list;

        public ListAdapter(Context context, int resource, ArrayList<HashMap<String,String>> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            this.list = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row from resource.
            convertView = LayoutInflater.from(context).inflate(resource,null);

            TextView tvCommission = (TextView) convertView.findViewById(R.id.tvCommission);
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            TextView tvTransactionID = (TextView) convertView.findViewById(R.id.tvTransactionID);
            TextView tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
            TextView tvDisplayID = (TextView) convertView.findViewById(R.id.tvDisplayID);
            TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);

            HashMap<String, String> map = list.get(position);
            String amount = map.get("amount");
            String credit_amount = map.get("credit_amount");
            String txn_id = map.get("txn_id");
            String customer_display_id = map.get("customer_display_id");
            String first_name = map.get("first_name");
            String last_name = map.get("last_name");
            String created_at = map.get("created_at");

            // The amount gets the rupee string and a space as a prefix, and the transaction ID
            // gets a literal "Tx. ID " label. The name joins first and last with a single space.
            tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);
            tvTransactionID.setText("Tx. ID " + txn_id);
            tvDisplayID.setText(customer_display_id);
            tvName.setText(first_name + " " + last_name);

            // A credit_amount that cannot be parsed shows as 0.00. A value like "2.005" rounds
            // half-up to "2.01".
            BigDecimal Commission;
            try {
                Commission = new BigDecimal(credit_amount);
            } catch (Exception e) {
                Commission = BigDecimal.ZERO;
            }
            tvCommission.setText(Commission.setScale(2, RoundingMode.HALF_UP).toPlainString());

            // created_at is read as yyyy-MM-dd HH:mm:ss and shown in 12-hour form with an AM/PM
            // marker, so 14:05:09 shows as 02:05:09 with the afternoon marker. If parsing fails,
            // the current time is shown instead.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            return convertView;
        }
    }
}
