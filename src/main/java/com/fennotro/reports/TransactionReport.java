/*
 * Loads the transaction report from the server and lists it with a count and rupee total of its
 * successful rows. onCreate builds the first request, either from one recharge id or from today's
 * dates. Later searches rebuild the request from the date and number fields through getFilters.
 * Each answer reaches onResponse, which swaps the shimmer placeholder for the list and hands the
 * body to parseJSON. parseJSON turns the body into Transaction objects through the static
 * parseTransactions, which other classes in the package can also call.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.fennotro.data.Transaction;
import com.fennotro.data.TransactionAdapter;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only report of the customer's transactions for a date range (today by default), optionally
 * narrowed to one number. Rows open TransactionHistoryDetails in report view, so its actions stay
 * hidden. Opened with a "recharge_id" extra (from a recent recharge), it shows that one
 * transaction.
 *
 * TRANSACTION_REPORT {from_date, to_date, number} or {recharge_id} answers the same array as
 * TRANSACTION_HISTORY_URL: [{operator_id, operator_name, number, status, recharge_amount, txn_id,
 * recharge_date, operator_reference, circle_id, circle_name, service, api_message, icon,
 * customer_name?, optional1..4?}].
 */
public class TransactionReport extends AppCompatActivity implements ServerResponseListener {

    /**
     * The date fields hold display-format text, which getFilters turns into server format with
     * ReportDates.toServer before sending.
     */
    private EditText txtFromDate, txtToDate, txtNumber;
    private Button btnSearch;
    private ListView lvTransactionList;
    private ShimmerFrameLayout shimmer_layout;
    private RelativeLayout empty_view;
    private TextView tvTotalRecharges, tvTotalAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_report);
        getSupportActionBar().setTitle(R.string.transaction_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        txtNumber = findViewById(R.id.txtNumber);
        btnSearch = findViewById(R.id.btnSearch);
        lvTransactionList = findViewById(R.id.lvTransactionList);
        shimmer_layout = findViewById(R.id.shimmer_layout);
        empty_view = findViewById(R.id.empty_view);
        tvTotalRecharges = findViewById(R.id.tvTotalRecharges);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);

        // Exactly one of the two branches below fills this map, and it is sent once. With a
        // recharge id, no dates or number go out and the date fields stay empty.
        HashMap<String, String> params = new HashMap<>();
        Intent intent = getIntent();
        if (intent.hasExtra("recharge_id")) {
            params.put("recharge_id", Global.encrypt(intent.getStringExtra("recharge_id")));
        } else {
            txtFromDate.setText(ReportDates.today());
            txtToDate.setText(ReportDates.today());
            // This must come after the two setText calls, because getFilters reads the dates back
            // out of the fields.
            params = getFilters();
        }
        // The list stays hidden behind the shimmer until onResponse, which reverses both
        // visibilities whether the request succeeded or failed.
        lvTransactionList.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);
        new ServerRequest(this, this, URLPaths.TRANSACTION_REPORT, params, this, false).execute();

        ClickGuard.guard(btnSearch, txtFromDate, txtToDate);
    }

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

    /**
     * A search always sends all three filters, so an empty number field sends an empty number
     * rather than leaving it out. After opening with a recharge id, the date fields were never
     * set, so their empty text is what goes out. The list is not hidden here; the current rows
     * stay until an answer replaces them.
     */
    public void onSearchClick(View view) {
        new ServerRequest(this, this, URLPaths.TRANSACTION_REPORT, getFilters(), this, true).execute();
    }

    /**
     * The fields are read at call time, so any date picked since through onFromDateClick or
     * onToDateClick is what gets sent.
     */
    private HashMap<String, String> getFilters() {
        HashMap<String, String> params = new HashMap<>();
        params.put("from_date", Global.encrypt(ReportDates.toServer(txtFromDate)));
        params.put("to_date", Global.encrypt(ReportDates.toServer(txtToDate)));
        params.put("number", Global.encrypt(txtNumber.getText().toString().trim()));
        return params;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        lvTransactionList.setVisibility(View.VISIBLE);
        shimmer_layout.setVisibility(View.GONE);
        // On an error the adapter is left as it was, so rows from an earlier search stay listed.
        // The empty view appears only when the list has no adapter or no rows.
        if (!isError) {
            parseJSON(response);
        } else {
            lvTransactionList.setEmptyView(empty_view);
        }
    }

    private void parseJSON(String response) {
        ArrayList<Transaction> transactions = parseTransactions(response);

        // The totals count successful transactions only.
        int successCount = 0;
        BigDecimal successAmount = BigDecimal.ZERO;
        for (Transaction transaction : transactions) {
            if (transaction.getStatus().equals(TransactionStatus.CONST_SUCCESS.toString())) {
                successCount++;
                try {
                    // A success whose amount text does not parse still counts in successCount but
                    // adds nothing to the total. Example: successes of 10 and 25.5 and a failed 5
                    // give a count of 2 and a total of 35.50.
                    successAmount = successAmount.add(new BigDecimal(transaction.getAmount()));
                } catch (Exception ignored) { }
            }
        }
        tvTotalRecharges.setText(String.valueOf(successCount));
        // setScale(2, HALF_UP) fixes two decimals for display, so a sum of 100 prints as 100.00
        // and 12.345 as 12.35. toPlainString keeps the value out of exponent form.
        tvTotalAmount.setText(getResources().getString(R.string.rpt_rupee_symbol) + " " + successAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());

        // The adapter gets the same list the totals were counted from, so rows and totals describe
        // the same response.
        TransactionAdapter adapter = new TransactionAdapter(this, R.layout.list_item_transaction, transactions, true);
        lvTransactionList.setAdapter(adapter);
        lvTransactionList.setEmptyView(empty_view);
    }

    /**
     * Reads a transaction array as TransactionHistory does. Rows read before a malformed entry
     * are kept.
     */
    static ArrayList<Transaction> parseTransactions(String response) {
        ArrayList<Transaction> transactions = new ArrayList<>();
        try {
            // A body that is not a JSON array throws here and yields an empty list.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                BigDecimal amount;
                try {
                    // A missing or non-numeric amount becomes zero, so the row is kept rather than
                    // dropped.
                    amount = new BigDecimal(jsonObject.getString("recharge_amount"));
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }
                String number = jsonObject.getString("number");
                // When the number field holds the text "null", the row shows no number.
                if (number.equals("null")) {
                    number = "";
                }
                // If any key read with getString is missing, a JSONException ends the loop; keys
                // read with optString default to an empty string. The amount is normalised by
                // stripTrailingZeros then toPlainString, so "100.00" becomes "100" and "0.50"
                // becomes "0.5".
                transactions.add(new Transaction(jsonObject.getString("operator_id"), jsonObject.getString("operator_name"), number,
                        jsonObject.getString("status"), amount.stripTrailingZeros().toPlainString(), jsonObject.getString("txn_id"),
                        ReportDates.display(jsonObject.getString("recharge_date")), jsonObject.getString("operator_reference"),
                        jsonObject.getString("circle_id"), jsonObject.getString("circle_name"), jsonObject.getString("service"),
                        jsonObject.getString("api_message"), jsonObject.getString("icon"), jsonObject.optString("customer_name", ""),
                        jsonObject.optString("optional1", ""), jsonObject.optString("optional2", ""),
                        jsonObject.optString("optional3", ""), jsonObject.optString("optional4", "")));
            }
        } catch (JSONException e) {
            // Only the parse error is logged. The caller gets whatever rows were read and cannot
            // tell that the list is short.
            e.printStackTrace();
        }
        return transactions;
    }
}
