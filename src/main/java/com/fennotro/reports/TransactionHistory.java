/*
 * Fetches the customer's transaction history from the server and shows it as a list, using one of
 * two endpoints chosen by the isCMS flag. onCreate starts the first request. When the intent
 * carries a "recharge_id" it looks up that single recharge through search(); otherwise it loads
 * the full history and shows a shimmer placeholder while waiting. onSearchClick queries again by
 * the typed number. Every request reports back through onResponse, which swaps the shimmer for the
 * list and passes the JSON to parseTransactionJSON, which builds the Transaction rows for
 * TransactionAdapter.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.fennotro.data.Transaction;
import com.fennotro.data.TransactionAdapter;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistory extends AppCompatActivity implements ServerResponseListener {

    private EditText txtNumber;
    private Button btnSearch;
    private ListView lvTransactionList;
    private ShimmerFrameLayout shimmer_layout;
    private RelativeLayout empty_view;
    /**
     * Picks the endpoint for every request and switches the title. It is read from the intent only
     * when no recharge_id extra is present, so a recharge lookup always keeps the default false
     * and uses TRANSACTION_HISTORY_URL.
     */
    private Boolean isCMS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);
        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtNumber = findViewById(R.id.txtNumber);
        btnSearch = findViewById(R.id.btnSearch);
        lvTransactionList = findViewById(R.id.lvTransactionList);
        shimmer_layout = findViewById(R.id.shimmer_layout);
        empty_view = findViewById(R.id.empty_view);

        Intent intent = getIntent();
        // A recharge_id extra takes priority, so the isCMS extra is ignored on this path.
        if(intent.hasExtra("recharge_id")){
            String rechargeID = getIntent().getStringExtra("recharge_id");
            search(rechargeID);
        }else{
            if(intent.hasExtra("isCMS")) {
                isCMS = getIntent().getBooleanExtra("isCMS", false);
                if (isCMS) {
                    getSupportActionBar().setTitle(R.string.cms_report);
                }
            }

            // The customer ID is sent encrypted, as in every request here; with no other key the
            // server is asked for the whole history.
            HashMap<String, String> data = new HashMap<>();
            data.put("id", Global.encrypt(Global.CUSTOMER_ID));
            // The list stays hidden behind the shimmer until onResponse reverses both
            // visibilities.
            lvTransactionList.setVisibility(View.GONE);
            shimmer_layout.setVisibility(View.VISIBLE);
            String url;
            if(isCMS){
                url = URLPaths.CMS_TRANSACTION_HISTORY;
            }else{
                url = URLPaths.TRANSACTION_HISTORY_URL;
            }
            // The final argument is false here and in search(), and true in onSearchClick; this
            // activity is both the context and the response listener.
            ServerRequest request = new ServerRequest(TransactionHistory.this, TransactionHistory.this, url, data, TransactionHistory.this, false);
            request.execute();
        }

        // Wraps the search button with ClickGuard.
        ClickGuard.guard(btnSearch);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Adds the trimmed, encrypted text of txtNumber as "number"; an empty field is still sent.
     * Unlike the other two paths it does not hide the list or show the shimmer, so the old results
     * stay on screen until the reply arrives.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", Global.encrypt(Global.CUSTOMER_ID));
        data.put("number", Global.encrypt(txtNumber.getText().toString().trim()));
        String url;
        if(isCMS){
            url = URLPaths.CMS_TRANSACTION_HISTORY;
        }else{
            url = URLPaths.TRANSACTION_HISTORY_URL;
        }
        ServerRequest request = new ServerRequest(TransactionHistory.this, TransactionHistory.this, url, data, TransactionHistory.this, true);
        request.execute();
    }

    /**
     * Requests one recharge by ID; its flow matches the full-history load in onCreate, with an
     * extra "recharge_id" key.
     */
    private void search(String rechargeID) {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", Global.encrypt(Global.CUSTOMER_ID));
        data.put("recharge_id", Global.encrypt(rechargeID));
        lvTransactionList.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);
        String url;
        if(isCMS){
            url = URLPaths.CMS_TRANSACTION_HISTORY;
        }else{
            url = URLPaths.TRANSACTION_HISTORY_URL;
        }
        ServerRequest request = new ServerRequest(TransactionHistory.this, TransactionHistory.this, url, data, TransactionHistory.this, false);
        request.execute();
    }

    /**
     * Expects a top-level JSON array of transaction objects. A JSONException from any row, such as
     * a missing required key like "txn_id", ends the loop, but the rows already parsed are kept
     * and still shown. A malformed row therefore shortens the list rather than emptying it.
     */
    private void parseTransactionJSON(String JSON) {
        ArrayList<Transaction> transactions = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(JSON);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String operatorID = jsonObject.getString("operator_id");
                String operator = jsonObject.getString("operator_name");
                String number = jsonObject.getString("number");
                String status = jsonObject.getString("status");
                BigDecimal amount;
                // Any failure here falls back to zero, whether the key is missing (JSONException)
                // or the text is not numeric (NumberFormatException). It does not abort the row.
                try{
                    amount = new BigDecimal(jsonObject.getString("recharge_amount"));
                } catch(Exception e){
                    amount = BigDecimal.ZERO;
                }
                String transactionID = jsonObject.getString("txn_id");
                String transactionDateTime = jsonObject.getString("recharge_date");
                // Parses the server timestamp. If parsing fails, date keeps its new Date() value,
                // so the row shows the current device time. The output pattern is 12-hour with an
                // AM/PM marker, so "14:05:09" is rendered as "02:05:09 PM".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();
                try {
                    date = simpleDateFormat.parse(transactionDateTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                String formattedDate = simpleDateFormat.format(date);

                String operatorReference = jsonObject.getString("operator_reference");
                String circleID = jsonObject.getString("circle_id");
                String circle = jsonObject.getString("circle_name");
                String serviceType = jsonObject.getString("service");
                String error = jsonObject.getString("api_message");
                String operatorImage = jsonObject.getString("icon");
                // These five keys are optional and default to an empty string when absent. The
                // keys read above with getString are required.
                String customerName = "";
                if (jsonObject.has("customer_name")) {
                    customerName = jsonObject.getString("customer_name");
                }
                String optional1 = "";
                if (jsonObject.has("optional1")) {
                    optional1 = jsonObject.getString("optional1");
                }
                String optional2 = "";
                if (jsonObject.has("optional2")) {
                    optional2 = jsonObject.getString("optional2");
                }
                String optional3 = "";
                if (jsonObject.has("optional3")) {
                    optional3 = jsonObject.getString("optional3");
                }
                String optional4 = "";
                if (jsonObject.has("optional4")) {
                    optional4 = jsonObject.getString("optional4");
                }
                // getString turns a JSON null into the text "null". Only the number field is
                // mapped back to empty here; the optional fields keep "null", and
                // TransactionHistoryDetails filters that out when displaying them.
                if(number.equals("null")){
                    number = "";
                }
                // The amount is normalised for display: "100.00" becomes "100" and "12.50" becomes
                // "12.5". toPlainString keeps stripTrailingZeros from producing exponent forms
                // such as "1E+2".
                Transaction transaction = new Transaction(operatorID, operator, number, status, amount.stripTrailingZeros().toPlainString(), transactionID, formattedDate, operatorReference, circleID, circle, serviceType, error, operatorImage, customerName, optional1, optional2, optional3, optional4);
                transactions.add(transaction);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An adapter is set even when the list is empty, and setEmptyView then shows empty_view
        // instead of a blank list.
        TransactionAdapter adapter = new TransactionAdapter(TransactionHistory.this, R.layout.list_item_transaction, transactions, false);
        lvTransactionList.setAdapter(adapter);
        lvTransactionList.setEmptyView(empty_view);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Both branches hide the shimmer and show the list. Only success replaces the adapter.
        if (!isError) {
            lvTransactionList.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);
            parseTransactionJSON(response);
        } else {
            // On error the list keeps any adapter it already had, so earlier results stay visible.
            // empty_view appears only if there is no adapter or it is empty.
            shimmer_layout.setVisibility(View.GONE);
            lvTransactionList.setVisibility(View.VISIBLE);
            lvTransactionList.setEmptyView(empty_view);
        }
    }
}
