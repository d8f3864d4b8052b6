/*
 * Shows the user's fund requests fetched from the server and lets them filter the list by a date
 * range and a transaction number. onCreate shows a shimmer placeholder and sends a request with no
 * filters. onSearchClick sends the same URL with encrypted filter fields. The activity registers
 * itself as listener for both requests, so both replies reach onResponse, which swaps the
 * placeholder for the list and passes the body to parseFundRequestJSON. That method builds
 * display-ready FundRequest rows, binds them through FundRequestAdapter, and on a tap opens
 * FundRequestDetails with the row's fields as extras.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.fennotro.data.FundRequestStatus;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServerResponseListener so that every ServerRequest started here reports back through
 * onResponse, whether it is the initial load or a search.
 */
public class FundRequestSummary extends AppCompatActivity implements ServerResponseListener {

    /**
     * The two date fields always hold dd/MM/yyyy text written by the pickers. That text is
     * converted to yyyy-MM-dd only when a search is sent.
     */
    EditText txtTransactionNumber, txtFromDate, txtToDate;
    Button btnSearch;
    ListView lvFundRequest;
    /**
     * empty_view is handed to the ListView, which shows it in place of the list while the adapter
     * is null or has no rows.
     */
    private RelativeLayout empty_view;
    /**
     * Placeholder that stays visible from onCreate until the first response arrives.
     */
    private ShimmerFrameLayout shimmer_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request_summary);

        getSupportActionBar().setTitle(R.string.payment_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        btnSearch = findViewById(R.id.btnSearch);
        lvFundRequest = findViewById(R.id.lvFundRequest);
        txtTransactionNumber = findViewById(R.id.txtTransactionNumber);
        empty_view = findViewById(R.id.empty_view);
        shimmer_layout=findViewById(R.id.shimmer_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The initial load sends an empty map, so no from_date, to_date or txn_id keys are present
        // at all. onSearchClick, by contrast, always sends all three keys.
        HashMap<String, String> postData = new HashMap<>();
        // The list stays hidden until onResponse makes it visible, so the shimmer is the only
        // content while the first request is in flight.
        lvFundRequest.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);
        String url = URLPaths.FUND_REQUEST_SUMMARY_URL;
        ServerRequest sendData = new ServerRequest(this, FundRequestSummary.this, url, postData, FundRequestSummary.this, false);
        sendData.execute();

        ClickGuard.guard(btnSearch, new View[]{txtFromDate, txtToDate});

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onFromDateClick(View v) {
        // The picker opens on today's date unless the field already holds text. Text that fails to
        // parse as dd/MM/yyyy also falls back to today, so the dialog always gets a valid starting
        // date.
        Calendar mcurrentDate = Calendar.getInstance();

        if (!txtFromDate.getText().toString().trim().equals("")) {
            Date currentDate;
            try {
                currentDate = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
            } catch (ParseException e1) {
                e1.printStackTrace();
                currentDate = new Date();
            }
            mcurrentDate.setTime(currentDate);
        }

        int mYear = mcurrentDate.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so the value
        // is passed through unchanged.
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog pickDate = new DatePickerDialog(FundRequestSummary.this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                Date datetime;
                try {
                    // selectedMonth is zero-based, hence the +1. The parse-then-format round trip
                    // pads the day and month to two digits. For example, day 5 with month index 2
                    // builds "5/3/…" and is written back as "05/03/…".
                    datetime = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    datetime = new Date();
                }
                String text = new SimpleDateFormat("dd/MM/yyyy").format(datetime);
                txtFromDate.setText(text);

            }
        }, mYear, mMonth, mDay);

        // Caps the picker at the current moment, so no future date can be chosen.
        pickDate.getDatePicker().setMaxDate(System.currentTimeMillis());
        pickDate.show();

    }

    /**
     * Works the same way as onFromDateClick, but reads and writes txtToDate. The two fields are
     * never compared, so a to-date earlier than the from-date is still sent.
     */
    public void onToDateClick(View v) {
        Calendar mcurrentDate = Calendar.getInstance();

        if (!txtToDate.getText().toString().trim().equals("")) {
            Date currentDate;
            try {
                currentDate = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
            } catch (ParseException e1) {
                e1.printStackTrace();
                currentDate = new Date();
            }
            mcurrentDate.setTime(currentDate);
        }

        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog pickDate = new DatePickerDialog(FundRequestSummary.this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                Date datetime;
                try {
                    datetime = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    datetime = new Date();
                }
                String text = new SimpleDateFormat("dd/MM/yyyy").format(datetime);
                txtToDate.setText(text);

            }
        }, mYear, mMonth, mDay);

        pickDate.getDatePicker().setMaxDate(System.currentTimeMillis());
        pickDate.show();
    }

    public void onSearchClick (View v) {
        HashMap<String, String> postData = new HashMap<>();

        // Stays empty when the field is blank or its text does not parse. In that case an empty
        // string is encrypted and sent, not a missing key.
        String FromDate = "";
        if (!txtFromDate.getText().toString().trim().equals("")) {
            try {
                Date FD = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
                FromDate = new SimpleDateFormat("yyyy-MM-dd").format(FD);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }

        String ToDate = "";
        if (!txtToDate.getText().toString().trim().equals("")) {
            try {
                Date TD = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
                ToDate = new SimpleDateFormat("yyyy-MM-dd").format(TD);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }

        // All three filters go through Global.encrypt, including empty ones. The transaction
        // number is sent as typed, apart from trimming.
        postData.put("from_date", Global.encrypt(FromDate));
        postData.put("to_date", Global.encrypt(ToDate));
        postData.put("txn_id", Global.encrypt(txtTransactionNumber.getText().toString().trim()));

        String url = URLPaths.FUND_REQUEST_SUMMARY_URL;
        ServerRequest sendData = new ServerRequest(this, FundRequestSummary.this, url, postData, FundRequestSummary.this, true);
        sendData.execute();
    }
    /**
     * Expects the whole response to be a top-level JSON array. Every field is read with getString,
     * so one missing key throws JSONException and ends the loop. Rows already parsed are kept, and
     * the list is still bound below with whatever was collected. A body that is not an array binds
     * an empty list, which shows empty_view.
     */
    private void parseFundRequestJSON(String response) {
        ArrayList<FundRequest> FundRequestList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String TXN_Number = jsonObject.getString("utr_number");
                String Amount = jsonObject.getString("amount");
                String From_Bank = jsonObject.getString("from_bank");
                String To_Bank = jsonObject.getString("to_bank");
                String Status = jsonObject.getString("status");
                String Request_Date = jsonObject.getString("request_date");
                String Payment_Mode_id = jsonObject.getString("payment_mode");
                String Process_Date = jsonObject.getString("process_date");
                String Remark = jsonObject.getString("remark");
                String Payment_Date = jsonObject.getString("payment_date");
                // org.json's getString returns a JSON null as the text "null", so that text is
                // what gets compared here.
                if (From_Bank.equals("null")) {
                    From_Bank = "";
                }

                try {
                    // Converts the server's 24-hour timestamp to a 12-hour form with an AM/PM
                    // marker. A value that cannot be parsed, including the text "null", becomes an
                    // empty string.
                    Date added_datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Request_Date);
                    Request_Date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(added_datetime);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Request_Date = "";
                }

                // An amount that BigDecimal cannot read becomes zero instead of dropping the row.
                // For display, stripTrailingZeros then toPlainString turns "1500.00" into "1500"
                // and "12.50" into "12.5", without scientific notation.
                BigDecimal AmountBD;
                try {
                    AmountBD = new BigDecimal(Amount);
                } catch (Exception e) {
                    AmountBD = BigDecimal.ZERO;
                }

                String Payment_Mode = "";
                // Starts at 0 and stays 0 when payment_mode is not an integer. Since no case
                // handles 0, an unreadable code leaves Payment_Mode empty, as does any code not
                // listed below.
                int PMID = 0;
                try {
                    PMID = Integer.parseInt(Payment_Mode_id);
                } catch (Exception ignored) {}
                switch (PMID) {
                    case -1:
                        Payment_Mode = getResources().getString(R.string.fund_transfer);
                        break;
                    case 1:
                        Payment_Mode = getResources().getString(R.string.cash);
                        break;
                    case 2:
                        Payment_Mode = getResources().getString(R.string.cheque);
                        break;
                    case 3:
                        Payment_Mode = getResources().getString(R.string.neft);
                        break;
                    case 4:
                        Payment_Mode = getResources().getString(R.string.rtgs);
                        break;
                    case 5:
                        Payment_Mode = getResources().getString(R.string.imps);
                        break;
                    case 6:
                        Payment_Mode = getResources().getString(R.string.upi);
                        break;
                    case 7:
                        Payment_Mode = getResources().getString(R.string.third_party_app);
                        break;
                    case 8:
                        Payment_Mode = getResources().getString(R.string.upi_app_payment);
                        break;
                    case 9:
                        Payment_Mode = getResources().getString(R.string.collect_pay_request);
                        break;
                    case 10:
                        Payment_Mode = getResources().getString(R.string.upi_payment);
                        break;
                    case 11:
                        Payment_Mode = getResources().getString(R.string.qr);
                        break;
                    case 12:
                        Payment_Mode = getResources().getString(R.string.payment_gateway);
                        break;
                }

                // process_date is checked for the text "null" before parsing, so an unprocessed
                // request shows an empty process date instead of relying on a parse failure.
                if (!Process_Date.equals("null")) {
                    try {
                        Date added_datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Process_Date);
                        Process_Date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(added_datetime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Process_Date = "";
                    }
                } else {
                    Process_Date = "";
                }

                // payment_date holds a date only, with no time, and has no null check. The text
                // "null" fails to parse and the catch turns it into an empty string.
                try {
                    Date added_datetime = new SimpleDateFormat("yyyy-MM-dd").parse(Payment_Date);
                    Payment_Date = new SimpleDateFormat("dd/MM/yyyy").format(added_datetime);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Payment_Date = "";
                }

                // Constructor arguments are positional and all are strings, so this order must
                // match the FundRequest constructor field for field.
                FundRequestList.add(new FundRequest(TXN_Number, AmountBD.stripTrailingZeros().toPlainString(), From_Bank, To_Bank, Status, Request_Date, Payment_Mode, Process_Date, Remark, Payment_Date));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each response binds a new adapter built from a fresh list, so a search replaces the
        // previous results rather than appending to them.
        FundRequestAdapter adapter = new FundRequestAdapter(FundRequestSummary.this, R.layout.list_item_fund_request, FundRequestList);
        lvFundRequest.setAdapter(adapter);
        lvFundRequest.setEmptyView(empty_view);

        // The click listener is attached again on every parse. It reads the row from the adapter
        // that is current at click time.
        lvFundRequest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FundRequestSummary.this, FundRequestDetails.class);
                FundRequest fundRequest = (FundRequest) lvFundRequest.getAdapter().getItem(position);

                // These extra keys are the contract with FundRequestDetails, which has to read the
                // same names. Every value is already a formatted display string.
                intent.putExtra("TransactionNumber", fundRequest.getTransactionNumber());
                intent.putExtra("Amount", fundRequest.getAmount());
                intent.putExtra("FromBank", fundRequest.getFromBank());
                intent.putExtra("ToBank", fundRequest.getToBank());
                intent.putExtra("Status", fundRequest.getStatus());
                intent.putExtra("RequestDate", fundRequest.getRequestDate());
                intent.putExtra("PaymentMode", fundRequest.getPaymentMode());
                intent.putExtra("ProcessDate", fundRequest.getProcessDate());
                intent.putExtra("Remark", fundRequest.getRemark());
                intent.putExtra("PaymentDate", fundRequest.getPaymentDate());

                startActivity(intent);
            }
        });
    }
    /**
     * Holds one request as display-ready strings: dates are already reformatted, the amount is
     * normalized and the payment mode is a localized label. Status alone stays as the raw server
     * value and is mapped to a label by the adapter.
     */
    private class FundRequest{
        private String TransactionNumber;
        private String Amount;
        private String FromBank;
        private String ToBank;
        private String Status;
        private String RequestDate;
        private String PaymentMode;
        private String ProcessDate;
        private String Remark;
        private String PaymentDate;

        public FundRequest(String transactionNumber, String amount, String fromBank, String toBank, String status, String requestDate, String paymentMode, String processDate, String remark, String paymentDate) {
            TransactionNumber = transactionNumber;
            Amount = amount;
            FromBank = fromBank;
            ToBank = toBank;
            Status = status;
            RequestDate = requestDate;
            PaymentMode = paymentMode;
            ProcessDate = processDate;
            Remark = remark;
            PaymentDate = paymentDate;
        }

        public String getTransactionNumber() {
            return TransactionNumber;
        }

        public void setTransactionNumber(String transactionNumber) {
            TransactionNumber = transactionNumber;
        }

        public String getAmount() {
            return Amount;
        }

        public void setAmount(String amount) {
            Amount = amount;
        }

        public String getFromBank() {
            return FromBank;
        }

        public void setFromBank(String fromBank) {
            FromBank = fromBank;
        }

        public String getToBank() {
            return ToBank;
        }

        public void setToBank(String toBank) {
            ToBank = toBank;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String status) {
            Status = status;
        }

        public String getRequestDate() {
            return RequestDate;
        }

        public void setRequestDate(String requestDate) {
            RequestDate = requestDate;
        }

        public String getPaymentMode() {
            return PaymentMode;
        }

        public void setPaymentMode(String paymentMode) {
            PaymentMode = paymentMode;
        }

        public String getProcessDate() {
            return ProcessDate;
        }

        public void setProcessDate(String processDate) {
            ProcessDate = processDate;
        }

        public String getRemark() {
            return Remark;
        }

        public void setRemark(String remark) {
            Remark = remark;
        }

        public String getPaymentDate() {
            return PaymentDate;
        }

        public void setPaymentDate(String paymentDate) {
            PaymentDate = paymentDate;
        }
    }
    /**
     * Binds FundRequest rows to R.layout.list_item_fund_request. It keeps its own reference to the
     * list passed in and reads rows from it by position.
     */
    private class FundRequestAdapter extends ArrayAdapter<FundRequest>{
        Context context;
        int resource;
        ArrayList<FundRequest> list;

        public FundRequestAdapter(Context context, int resource, ArrayList<FundRequest> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            this.list = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflates the row layout on every call. Only six of the row's fields are shown here;
            // the rest appear on the details screen.
            View view = inflater.inflate(resource, null);

            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvTransactionNumber = view.findViewById(R.id.tvTransactionNumber);
            TextView tvFromBank = view.findViewById(R.id.tvFromBank);
            TextView tvToBank = view.findViewById(R.id.tvToBank);
            TextView tvStatus = view.findViewById(R.id.tvStatus);
            TextView tvRequestDate = view.findViewById(R.id.tvRequestDate);

            FundRequest fundRequest = list.get(position);
            // The amount gets a rupee sign prefix and the transaction number a "Tx. No. " prefix.
            // Both prefixes are fixed text, not string resources.
            tvAmount.setText("\u20B9 " + fundRequest.getAmount());
            tvTransactionNumber.setText("Tx. No. " + fundRequest.getTransactionNumber());
            tvFromBank.setText(fundRequest.getFromBank());
            tvToBank.setText(fundRequest.getToBank());
            tvRequestDate.setText(fundRequest.getRequestDate());

            // The raw status string is matched against the toString of FundRequestStatus
            // constants. A status that matches none of the four leaves tvStatus with the text and
            // color from the layout.
            if (fundRequest.getStatus().equals(FundRequestStatus.APPROVED.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.approved);
            } else if (fundRequest.getStatus().equals(FundRequestStatus.REJECTED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.rejected);
            } else if (fundRequest.getStatus().equals(FundRequestStatus.PROCESSING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.processing);
            }else if (fundRequest.getStatus().equals(FundRequestStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            }

            return view;
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Only responses with isError false are shown. The placeholder is swapped for the list
        // before parsing, so an empty or failed parse still ends on the list or empty view.
        if(!isError){
            lvFundRequest.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);
            parseFundRequestJSON(response);
        } else {
            // On error the placeholder is hidden and the list is shown with its empty view. On the
            // first load no adapter is set yet, so empty_view appears. After an earlier success
            // the previous results stay visible, because the empty view only shows when the
            // adapter is empty.
            shimmer_layout.setVisibility(View.GONE);
            lvFundRequest.setVisibility(View.VISIBLE);
            lvFundRequest.setEmptyView(empty_view);
        }

    }
}
