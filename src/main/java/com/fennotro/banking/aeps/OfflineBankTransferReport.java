/*
 * Shows the user's offline bank transfers for an optional date range. search converts the
 * dd/MM/yyyy text of the two date fields to yyyy-MM-dd, passes both through Global.encrypt, and
 * swaps the list for a shimmer placeholder while the request runs. onResponse turns the JSON array
 * reply into one string map per transfer and hands them to ListAdapter, which lays out each row
 * with a coloured status and a reformatted timestamp. The date fields are filled through pickers
 * that cap the choice at the current moment, and search runs once on creation with both fields
 * blank.
 */
package com.fennotro.banking.aeps;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.FundRequestStatus;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineBankTransferReport extends AppCompatActivity implements ServerResponseListener {

    private EditText txtFromDate, txtToDate;
    private ListView lvTransactionList;
    private Button btnSearch;
    private RelativeLayout empty_view;
    private ShimmerFrameLayout shimmer_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_bank_transfer_report);
        getSupportActionBar().setTitle(R.string.offline_bank_transfer_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        lvTransactionList = findViewById(R.id.lvTransactionList);
        btnSearch = findViewById(R.id.btnSearch);
        empty_view = findViewById(R.id.empty_view);
        shimmer_layout = findViewById(R.id.shimmer_layout);

        // Runs before the user picks anything, so the first query carries empty from and to dates.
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
     * The shimmer stays visible until onResponse hides it, which it does on both success and error
     * replies.
     */
    private void search(){
        lvTransactionList.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);
        HashMap<String, String> request = new HashMap<>();
        // Start empty so a blank field, or text that fails to parse, is sent as an empty string
        // rather than left out; both keys are put into every request.
        String fromDate = "", toDate = "";
        if(!txtFromDate.getText().toString().trim().equals("")){
            try {
                // Display format to server format: the same day, month and year values are rebuilt
                // in year-month-day order.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if(!txtToDate.getText().toString().trim().equals("")){
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        request.put("from_date", Global.encrypt(fromDate));
        request.put("to_date", Global.encrypt(toDate));
        ServerRequest sr = new ServerRequest(OfflineBankTransferReport.this, OfflineBankTransferReport.this, URLPaths.OFFLINE_BANK_TRANSFER_REPORT, request, OfflineBankTransferReport.this, true);
        sr.execute();
    }

    /**
     * Opens the picker on the date already in the field, or on today when the field is blank.
     */
    public void onFromDateClick(View view) {
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        if (!txtFromDate.getText().toString().trim().equals("")) {
            try {
                // If parsing fails, currentDate keeps the current time, so the picker falls back
                // to today.
                currentDate = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar.setTime(currentDate);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(OfflineBankTransferReport.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                Date selectedDate = new Date();
                // DatePicker months are zero-based, hence the +1; the text may lack leading zeros,
                // e.g. day 5 of picker month 2 gives "5/3/" plus the year.
                String date = selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear;
                try {
                    selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Parsing and then formatting pads the values, so that example is stored as
                // "05/03/" plus the year, the form search and these handlers parse.
                String formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(selectedDate);
                txtFromDate.setText(formattedDate);
            }
        }, year, month, dayOfMonth);
        // Blocks choosing any date after the current moment.
        mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        mDatePicker.show();
    }

    /**
     * Same steps as onFromDateClick, writing into txtToDate.
     */
    public void onToDateClick(View view) {
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        if (!txtToDate.getText().toString().trim().equals("")) {
            try {
                currentDate = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar.setTime(currentDate);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(OfflineBankTransferReport.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                Date selectedDate = new Date();
                String date = selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear;
                try {
                    selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(selectedDate);
                txtToDate.setText(formattedDate);
            }
        }, year, month, dayOfMonth);
        mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        mDatePicker.show();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError){
            // Visibility is switched back before parsing so the list or its empty view appears
            // even if the reply is malformed.
            lvTransactionList.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);
            // Each row is a string map keyed by the JSON field names, which getView reads back
            // under the same keys.
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            try{
                JSONArray array = new JSONArray(response);
                for(int i = 0; i < array.length(); i++){
                    JSONObject jsonObject = array.getJSONObject(i);
                    // getString throws on a missing key, which ends the loop; rows read before
                    // that stay in the list.
                    String amount = jsonObject.getString("amount");
                    String status = jsonObject.getString("status");
                    String txnID = jsonObject.getString("txn_id");
                    String createdAt = jsonObject.getString("created_at");
                    String bankAccountNumber = jsonObject.getString("account_number");
                    String ifsc = jsonObject.getString("ifsc");
                    String accountHolderName = jsonObject.getString("ac_holder_name");
                    String bankName = jsonObject.getString("name");

                    HashMap<String, String> hm = new HashMap<>();
                    hm.put("amount", amount);
                    hm.put("status", status);
                    hm.put("txn_id", txnID);
                    hm.put("created_at", createdAt);
                    hm.put("account_number", bankAccountNumber);
                    hm.put("ifsc", ifsc);
                    hm.put("ac_holder_name", accountHolderName);
                    hm.put("name", bankName);
                    list.add(hm);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter replaces the old rows on each successful reply, so a search with no
            // results shows the empty view.
            ListAdapter adapter = new ListAdapter(OfflineBankTransferReport.this, R.layout.offline_transfer_view, list);
            lvTransactionList.setAdapter(adapter);
            lvTransactionList.setEmptyView(empty_view);
        } else {
            shimmer_layout.setVisibility(View.GONE);
            lvTransactionList.setVisibility(View.VISIBLE);
            lvTransactionList.setEmptyView(empty_view);
        }
    }

    /**
     * Binds one transfer map to a row layout; as a ServerResponseListener, a non-error reply
     * passed to it shows the server message and reruns the outer activity's search.
     */
    private class ListAdapter extends ArrayAdapter<HashMap<String, String>> implements ServerResponseListener {

        private Context context;
        private int resource;
        private ArrayList<HashMap<String, String>> list;

        public ListAdapter(@NonNull Context context, int resource, ArrayList<HashMap<String, String>> list){
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on each call; convertView is not used.
            View view = LayoutInflater.from(context).inflate(resource, null);

            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvStatus = view.findViewById(R.id.tvStatus);
            TextView tvName = view.findViewById(R.id.tvName);
            TextView tvBankName = view.findViewById(R.id.tvBankName);
            TextView tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCCode = view.findViewById(R.id.tvIFSCCode);
            TextView tvTransactionID = view.findViewById(R.id.tvTransactionID);
            TextView tvDate = view.findViewById(R.id.tvDate);

            // position indexes the same list passed to super, so this matches getItem(position).
            HashMap<String, String> hashMap = list.get(position);
            String amount = hashMap.get("amount");
            String status = hashMap.get("status");
            String transactionID = hashMap.get("txn_id");
            String createdAt = hashMap.get("created_at");
            String accountNumber = hashMap.get("account_number");
            String ifscCode = hashMap.get("ifsc");
            String name = hashMap.get("ac_holder_name");
            String bankName = hashMap.get("name");

            tvAmount.setText(amount);

            // Status text is compared with the FundRequestStatus names; a value matching none of
            // the four leaves tvStatus with whatever text and colour the layout gave it.
            if(status.equals(FundRequestStatus.APPROVED.toString())){
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.approved);
            } else if (status.equals(FundRequestStatus.REJECTED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.rejected);
            } else if (status.equals(FundRequestStatus.PROCESSING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.processing);
            } else if (status.equals(FundRequestStatus.FAILED.toString())){
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            }

            // The id is shown as received, after a fixed prefix.
            tvTransactionID.setText("Tx. ID " + transactionID);

            // Falls back to the current time when created_at does not match the pattern.
            Date dt = new Date();
            try {
                dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Converts the server's 24-hour timestamp to a day-first 12-hour form with an AM/PM
            // marker: a time of 14:30:00 becomes 02:30:00 PM.
            tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(dt));
            tvAccountNumber.setText(accountNumber);
            tvIFSCCode.setText(ifscCode);
            tvName.setText(name);
            tvBankName.setText(bankName);

            return view;
        }

        @Override
        public void onResponse(String response, boolean isError) {
            // Needs both "status" and "message" keys, since getString throws otherwise and skips
            // the toast and refresh; the status value itself is not used.
            if(!isError){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    Global.showToast(context, ToastType.INFORMATION, message);
                    // Calls the enclosing activity's search, reloading the list with the current
                    // date fields.
                    search();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
