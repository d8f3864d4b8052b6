/*
 * Shows a wallet transaction history with the account's balance figures, and lets the user filter
 * it by date range, wallet and transaction type. onCreate wires the views, asks for an unfiltered
 * summary through loadData, and requests balances from GetBalance, whose reply arrives in
 * onBalanceResponse. Summary requests go through ServerRequest, with this activity as the
 * listener, and replies come back to onResponse. onResponse uses the SERVER_REQUEST tag, set just
 * before each request, to pick the parser. parseWalletJSON turns the reply into Wallet rows for a
 * WalletAdapter, and tapping a row opens WalletSummaryDetails with that Wallet.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetBalance;
import com.fennotro.data.GetBalanceListener;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.TransactionType;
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

public class WalletSummary extends AppCompatActivity implements ServerResponseListener, GetBalanceListener {

    /**
     * Tags onResponse compares against SERVER_REQUEST to tell which kind of reply it has received.
     */
    private final Integer WALLET_SUMMARY = 1, GET_BALANCE = 2;
    /**
     * Tag of the most recently sent request; it is set immediately before each execute call, so a
     * reply is routed by whatever tag was set last.
     */
    private Integer SERVER_REQUEST = 0;

    private EditText txtFromDate, txtToDate;
    private ShimmerFrameLayout shimmer_layout;
    private RelativeLayout empty_view;
    private ListView lvWalletSummary;
    private Button btnSearch;
    private LinearLayout selectWalletLayout, totalBalanceLayout, selectTypeLayout;
    private RadioButton rbRecharge, rbUtitlites;
    private RadioGroup radioGroup;
    private Spinner spTxnType;
    private CardView cvWallet;
    /**
     * tvWalletBalance shows the recharge balance from onBalanceResponse, while tvWalletBalance1,
     * tvTodaysSale and tvCommission are filled by parseBalanceJSON.
     */
    private TextView tvWalletBalance, tvWalletBalance1, tvTodaysSale, tvCommission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_summary);

        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tvWalletBalance = (TextView) findViewById(R.id.tvWalletBalance);
        txtFromDate = (EditText) findViewById(R.id.txtFromDate);
        txtToDate = (EditText) findViewById(R.id.txtToDate);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        lvWalletSummary = (ListView) findViewById(R.id.lvWalletSummary);
        shimmer_layout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);
        empty_view = (RelativeLayout) findViewById(R.id.empty_view);
        selectWalletLayout = (LinearLayout) findViewById(R.id.selectWalletLayout);
        rbRecharge = (RadioButton) findViewById(R.id.rbRecharge);
        rbUtitlites = (RadioButton) findViewById(R.id.rbUtitlites);
        totalBalanceLayout = (LinearLayout) findViewById(R.id.totalBalanceLayout);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        selectTypeLayout = (LinearLayout) findViewById(R.id.selectTypeLayout);
        spTxnType = (Spinner) findViewById(R.id.spTxnType);
        cvWallet = (CardView) findViewById(R.id.cvWallet);
        tvWalletBalance1 = (TextView) findViewById(R.id.tvWalletBalance1);
        tvTodaysSale = (TextView) findViewById(R.id.tvTodaysSale);
        tvCommission = (TextView) findViewById(R.id.tvCommission);

        // Starts with the wallet selector, the wallet card and the type selector hidden, leaving
        // only the total balance block visible.
        selectWalletLayout.setVisibility(View.GONE);
        totalBalanceLayout.setVisibility(View.VISIBLE);
        cvWallet.setVisibility(View.GONE);
        selectTypeLayout.setVisibility(View.GONE);

        // Any change of wallet radio button reruns the search with the current filters, through
        // the Search button's click handling.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                btnSearch.performClick();
            }
        });

        // Applies ClickGuard to both date fields and the Search button.
        ClickGuard.guard(txtFromDate, txtToDate, btnSearch);
        loadData();

        // The balance lookup runs independently of the summary request started just above, and
        // reports back through onBalanceResponse.
        new GetBalance(WalletSummary.this, WalletSummary.this, WalletSummary.this, false).sendRequest();
    }

    /**
     * Requests the summary filtered only by wallet type, with no dates and no transaction type.
     */
    private void loadData() {
        HashMap<String, String> postData = new HashMap<String, String>();

        // "1" stands for the recharge wallet and "2" for utilities; if neither button is checked,
        // an empty string is sent.
        String walletType = "";
        if (rbRecharge.isChecked())
            walletType = "1";
        else if (rbUtitlites.isChecked())
            walletType = "2";

        postData.put("wallet_type", Global.encrypt(walletType));

        // The list stays hidden behind the shimmer until the WALLET_SUMMARY reply.
        lvWalletSummary.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);

        // Must be set before execute so that onResponse treats the reply as a summary.
        SERVER_REQUEST = WALLET_SUMMARY;
        ServerRequest sr = new ServerRequest(WalletSummary.this, WalletSummary.this, URLPaths.WALLET_SUMMARY_URL, postData, WalletSummary.this, false);
        sr.execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Pressing the action bar's up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onFromDateClick(View v) {
        Calendar c = Calendar.getInstance();
        // Opens the picker on the date already typed in the field; an empty field opens it on
        // today, and unparsable text also falls back to today.
        if (!txtFromDate.getText().toString().trim().equals("")) {
            Date d = null;
            try {
                d = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                d = new Date();
            }
            c.setTime(d);
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(WalletSummary.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int iYear, int iMonthOfYear, int iDayOfMonth) {
                Date d = null;
                try {
                    // DatePicker months are zero-based, hence the +1; for example day 5 with month
                    // index 2 gives "5/3/yyyy", which is reformatted below as "05/03/yyyy".
                    d = new SimpleDateFormat("dd/MM/yyyy").parse(iDayOfMonth + "/" + (iMonthOfYear + 1) + "/" + iYear);
                } catch (ParseException e) {
                    e.printStackTrace();
                    d = new Date();
                }

                String myFormat = "dd/MM/yyyy";
                SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat);
                String date = dateFormat.format(d);

                txtFromDate.setText(date);
            }
        }, year, month, day);

        // Future dates cannot be picked.
        dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
        dpd.show();
    }

    public void onToDateClick(View v) {
        Calendar c = Calendar.getInstance();
        // Same as onFromDateClick, but it reads and writes the to-date field.
        if (!txtToDate.getText().toString().trim().equals("")) {
            Date d = null;
            try {
                d = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                d = new Date();
            }
            c.setTime(d);
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(WalletSummary.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int iYear, int iMonthOfYear, int iDayOfMonth) {
                Date d = null;
                try {
                    d = new SimpleDateFormat("dd/MM/yyyy").parse(iDayOfMonth + "/" + (iMonthOfYear + 1) + "/" + iYear);
                } catch (ParseException e) {
                    e.printStackTrace();
                    d = new Date();
                }

                String myFormat = "dd/MM/yyyy";
                SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat);
                String date = dateFormat.format(d);

                txtToDate.setText(date);
            }
        }, year, month, day);

        // As for the from date, the picker stops at today.
        dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
        dpd.show();
    }

    /**
     * Builds the filtered summary request from both date fields, the wallet radio buttons and the
     * transaction-type spinner.
     */
    public void onSearchClick(View v) {
        HashMap<String, String> postData = new HashMap<String, String>();

        Date m = null;

        String newFromDate = "";
        // The field holds dd/MM/yyyy and is sent as yyyy-MM-dd, so "05/03/yyyy" becomes
        // "yyyy-03-05"; an empty or unparsable field leaves "" to be sent.
        if (!txtFromDate.getText().toString().trim().equals("")) {
            try {
                m = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
                newFromDate = new SimpleDateFormat("yyyy-MM-dd").format(m);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String newToDate = "";
        if (!txtToDate.getText().toString().trim().equals("")) {
            try {
                m = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
                newToDate = new SimpleDateFormat("yyyy-MM-dd").format(m);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both date keys are always sent, even when empty.
        postData.put("from_date", Global.encrypt(newFromDate));
        postData.put("to_date", Global.encrypt(newToDate));

        String walletType = "";
        if (rbRecharge.isChecked())
            walletType = "1";
        else if (rbUtitlites.isChecked())
            walletType = "2";

        postData.put("wallet_type", Global.encrypt(walletType));

        // Position 0 is skipped, so txn_type is sent only when a later entry is chosen.
        if (spTxnType.getSelectedItemPosition() > 0) {
            String transactionType = spTxnType.getSelectedItem().toString();

            // Matches the selected label against the string resources to find its TransactionType
            // code; a label matching none of them sends 0.
            Integer txnType = 0;
            if (transactionType.equals(getResources().getString(R.string.recharge))) {
                txnType = TransactionType.RECHARGE;
            } else if (transactionType.equals(getResources().getString(R.string.fund_request))) {
                txnType = TransactionType.FUND_REQUEST;
            } else if (transactionType.equals(getResources().getString(R.string.fund_transfer))) {
                txnType = TransactionType.FUND_TRANSFER;
            } else if (transactionType.equals(getResources().getString(R.string.commission))) {
                txnType = TransactionType.COMMISSION;
            } else if (transactionType.equals(getResources().getString(R.string.surcharge))) {
                txnType = TransactionType.SURCHARGE;
            } else if (transactionType.equals(getResources().getString(R.string.cashback))) {
                txnType = TransactionType.CASHBACK;
            } else if (transactionType.equals(getResources().getString(R.string.refund))) {
                txnType = TransactionType.REFUND;
            } else if (transactionType.equals(getResources().getString(R.string.refund_commission))) {
                txnType = TransactionType.REFUND_COMMISSION;
            } else if (transactionType.equals(getResources().getString(R.string.refund_surcharge))) {
                txnType = TransactionType.REFUND_SURCHARGE;
            } else if (transactionType.equals(getResources().getString(R.string.payment_gateway_charges))) {
                txnType = TransactionType.PG_CHARGES;
            } else if (transactionType.equals(getResources().getString(R.string.refer_income))) {
                txnType = TransactionType.REFER_INCOME;
            }

            postData.put("txn_type", Global.encrypt(txnType.toString()));
        }

        SERVER_REQUEST = WALLET_SUMMARY;
        // Unlike loadData, this request passes true as its final argument and does not switch on
        // the shimmer.
        ServerRequest sr = new ServerRequest(WalletSummary.this, WalletSummary.this, URLPaths.WALLET_SUMMARY_URL, postData, this, true);
        sr.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On success a summary reply replaces the shimmer with the list and is parsed; on an error
        // only a summary request changes the UI, by showing the list with its empty view.
        if (!isError) {
            if (SERVER_REQUEST.compareTo(WALLET_SUMMARY) == 0) {
                lvWalletSummary.setVisibility(View.VISIBLE);
                shimmer_layout.setVisibility(View.GONE);
                parseWalletJSON(response);
            } else if (SERVER_REQUEST.compareTo(GET_BALANCE) == 0) {
                parseBalanceJSON(response);
            }
        } else if (SERVER_REQUEST.compareTo(WALLET_SUMMARY) == 0) {
            shimmer_layout.setVisibility(View.GONE);
            lvWalletSummary.setVisibility(View.VISIBLE);
            lvWalletSummary.setEmptyView(empty_view);
        }
    }

    /**
     * Builds one Wallet per element of the JSON array, shows them through WalletAdapter and makes
     * each row open its details.
     */
    private void parseWalletJSON(String response) {
        ArrayList<Wallet> walletArrayList = new ArrayList<Wallet>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // A missing created_at field throws JSONException, which ends the loop; rows built
                // before that point are still shown.
                String dbDate = jsonObject.getString("created_at");
                Date d = new Date();
                try {
                    // An unparsable timestamp leaves d at the current time, so the row shows now
                    // instead of failing.
                    d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dbDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Turns the 24-hour server time into a 12-hour display time, so "yyyy-MM-dd
                // 14:05:09" shows as "dd/MM/yyyy 02:05:09 PM".
                String newDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(d);

                BigDecimal creditAmount;
                try {
                    // A missing or non-numeric amount becomes zero for that field, so one bad
                    // value does not drop the row.
                    creditAmount = new BigDecimal(jsonObject.getString("credit_amount"));
                } catch (Exception e) {
                    creditAmount = BigDecimal.ZERO;
                }

                BigDecimal debitAmount;
                try {
                    debitAmount = new BigDecimal(jsonObject.getString("debit_amount"));
                } catch (Exception e) {
                    debitAmount = BigDecimal.ZERO;
                }

                BigDecimal walletBalance;
                try {
                    walletBalance = new BigDecimal(jsonObject.getString("wallet_balance"));
                } catch (Exception e) {
                    walletBalance = BigDecimal.ZERO;
                }

                String remark = jsonObject.getString("remark");
                String txnMode = jsonObject.getString("transaction_type");

                String msisdn = null;
                // getString returns the text "null" for a JSON null, so that text is treated the
                // same as an absent number and leaves msisdn null.
                if (jsonObject.has("number") && !jsonObject.getString("number").equals("null")) {
                    msisdn = jsonObject.getString("number");
                }

                // All three amounts are rounded to two places half-up, so "12.345" becomes 12.35
                // and "7" becomes 7.00.
                Wallet w = new Wallet(newDate, creditAmount.setScale(2, RoundingMode.HALF_UP), debitAmount.setScale(2, RoundingMode.HALF_UP), walletBalance.setScale(2, RoundingMode.HALF_UP), remark, txnMode, msisdn);
                walletArrayList.add(w);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is set even when the list is empty, replacing the results of any earlier
        // search.
        WalletAdapter adapter = new WalletAdapter(this, R.layout.list_item_wallet, walletArrayList);
        lvWalletSummary.setAdapter(adapter);
        lvWalletSummary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent in = new Intent(WalletSummary.this, WalletSummaryDetails.class);
                // The adapter's item at the tapped position is passed to WalletSummaryDetails as
                // the "Wallet" extra.
                in.putExtra("Wallet", (Wallet) lvWalletSummary.getAdapter().getItem(i));
                startActivity(in);
            }
        });

        // Shows empty_view in place of the list when no rows were parsed.
        lvWalletSummary.setEmptyView(empty_view);
    }

    @Override
    public void onBalanceResponse(String rechargeBalance, String utilitiesBalance) {
        // The recharge balance also goes on the header text, and both radio buttons show their
        // wallet's balance under their label.
        tvWalletBalance.setText(rechargeBalance);

        rbRecharge.setText(getResources().getString(R.string.recharge_wallet) + "\n" + getResources().getString(R.string.rupee) + " " + rechargeBalance);
        rbUtitlites.setText(getResources().getString(R.string.utilities_wallet) + "\n" + getResources().getString(R.string.rupee) + " " + utilitiesBalance);
    }

    /**
     * Reads the required "balance" field and the optional "sale" and "commission" fields, each
     * rounded to two decimals half-up.
     */
    private void parseBalanceJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing balance throws JSONException and skips sale and commission too, leaving
            // those views unchanged.
            String strBalance = jsonObject.getString("balance");
            BigDecimal decBalance;
            try {
                decBalance = new BigDecimal(strBalance);
            } catch (Exception e) {
                decBalance = BigDecimal.ZERO;
            }
            strBalance = decBalance.setScale(2, RoundingMode.HALF_UP).toPlainString();
            tvWalletBalance1.setText(strBalance);

            // When a key is absent its view keeps its current text.
            if (jsonObject.has("sale")) {
                String strSale = jsonObject.getString("sale");
                BigDecimal decSale;
                try {
                    decSale = new BigDecimal(strSale);
                } catch (Exception e) {
                    decSale = BigDecimal.ZERO;
                }
                strSale = decSale.setScale(2, RoundingMode.HALF_UP).toPlainString();
                tvTodaysSale.setText(strSale);
            }

            if (jsonObject.has("commission")) {
                String strCommission = jsonObject.getString("commission");
                BigDecimal decCommission;
                try {
                    decCommission = new BigDecimal(strCommission);
                } catch (Exception e) {
                    decCommission = BigDecimal.ZERO;
                }
                strCommission = decCommission.setScale(2, RoundingMode.HALF_UP).toPlainString();
                tvCommission.setText(strCommission);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even if parsing failed, so a fresh unfiltered summary is always requested after a
        // balance reply.
        loadData();
    }

}
