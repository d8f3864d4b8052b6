/*
 * Shows one transfer from the Transaction map that the history list passes in, and lets the user
 * raise a dispute or open a receipt for it. onCreate copies each map value into a TextView,
 * colours the status and computes the total of amount plus charges. Both click handlers then read
 * their values back from those TextViews, not from the map. When the Transaction extra is missing,
 * the views keep their layout text and the handlers forward that text.
 */
package com.fennotro.banking.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.TransactionStatus;
import com.fennotro.settings.Dispute1;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DMTTransactionHistoryDetails extends AppCompatActivity {

    private TextView tvTransactionDate, tvSender, tvReceiver, tvAccountNumber, tvBank, tvMode, tvReferenceNumber, tvTransactionID, tvAmount, tvCharges, tvDescription, tvStatus, tvTotalAmount, tvGST, tvTDS, tvChargesLabel;
    private AppCompatButton btnRaiseDispute, btnReceipt;
    private LinearLayout bankLayout, gst_layout, tds_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmttransaction_history_details);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tvTransactionDate = findViewById(R.id.tvTransactionDate);
        tvSender = findViewById(R.id.tvSender);
        tvReceiver = findViewById(R.id.tvReceiver);
        tvAccountNumber = findViewById(R.id.tvAccountNumber);
        tvBank = findViewById(R.id.tvBank);
        tvMode = findViewById(R.id.tvMode);
        tvReferenceNumber = findViewById(R.id.tvReferenceNumber);
        tvTransactionID = findViewById(R.id.tvTransactionID);
        tvAmount = findViewById(R.id.tvAmount);
        tvCharges = findViewById(R.id.tvCharges);
        tvDescription = findViewById(R.id.tvDescription);
        tvStatus = findViewById(R.id.tvStatus);
        btnRaiseDispute = findViewById(R.id.btnRaiseDispute);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        btnReceipt = findViewById(R.id.btnReceipt);
        bankLayout = findViewById(R.id.bankLayout);
        tvChargesLabel = findViewById(R.id.tvChargesLabel);
        gst_layout = findViewById(R.id.gst_layout);
        tvGST = findViewById(R.id.tvGST);
        tds_layout = findViewById(R.id.tds_layout);
        tvTDS = findViewById(R.id.tvTDS);

        // Both rows are hidden every time the screen opens. tvGST and tvTDS are still filled below
        // but stay out of sight.
        gst_layout.setVisibility(View.GONE);
        tds_layout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if(intent.hasExtra("Transaction")) {
            // The keys must match those written by DMTTransactionHistory.onResponse, and a key
            // absent from the map comes back null.
            HashMap<String, String> map = (HashMap<String, String>) intent.getSerializableExtra("Transaction");

            String Sender = map.get("sender");
            String AccountNumber = map.get("account_number");
            String Amount = map.get("amount");
            String charges = map.get("ccf");
            String GST = map.get("gst");
            String TDS = map.get("tds");
            String Status = map.get("status");
            String ReferenceNo = map.get("ref_no");
            String TransactionID = map.get("txn_id");
            String Description = map.get("description");
            String banking_name = map.get("banking_name");
            String created_at = map.get("created_at");
            String bank = map.get("name");
            String Mode = map.get("operator_name");

            // Falls back to the current time when created_at does not parse, then shows it in the
            // same 12-hour dd/MM/yyyy form as the list row.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String d = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
            tvTransactionDate.setText(d);

            tvSender.setText(Sender);
            tvReceiver.setText(banking_name);
            tvAccountNumber.setText(AccountNumber);
            // The literal text "null" counts as an empty name. The bank row is hidden and tvBank
            // keeps its layout text, which onReceiptClick still forwards as Bank.
            if(bank.equals("") || bank.equals("null")){
                bankLayout.setVisibility(View.GONE);
            }else{
                tvBank.setText(bank);
            }
            tvMode.setText(Mode);
            tvReferenceNumber.setText(ReferenceNo);
            tvTransactionID.setText(TransactionID);
            tvAmount.setText(Amount);
            tvCharges.setText(charges);
            tvDescription.setText(Description);
            tvGST.setText(GST);
            tvTDS.setText(TDS);

            // Uses the same status-to-colour mapping as the list row. An unmatched status leaves
            // tvStatus unchanged, and onReceiptClick then sends zero for both amounts.
            if(Status.equals(TransactionStatus.CONST_SUCCESS.toString())){
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            }else if(Status.equals(TransactionStatus.CONST_FAILED.toString())){
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            }else if(Status.equals(TransactionStatus.CONST_PENDING.toString())){
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            }else if(Status.equals(TransactionStatus.CONST_REFUND.toString())){
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            }else if(Status.equals(TransactionStatus.CONST_REQUEST.toString())){
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // BigDecimal keeps decimal amounts exact, so 100.10 plus 2.20 gives exactly 102.30
            // with no binary rounding.
            BigDecimal amount, ccf;

            // Any text that is not a plain number, null included, counts as zero, so the total
            // then equals the other part alone.
            try {
                amount = new BigDecimal(Amount);
            }catch (Exception e){
                amount = BigDecimal.ZERO;
            }

            try {
                ccf = new BigDecimal(charges);
            }catch (Exception e){
                ccf = BigDecimal.ZERO;
            }

            BigDecimal totalAmount = amount.add(ccf);
            // stripTrailingZeros turns 102.30 into 102.3. toPlainString keeps whole totals
            // readable: 100 plus 0 strips to 1E+2, which toPlainString prints as 100.
            tvTotalAmount.setText(totalAmount.stripTrailingZeros().toPlainString());
        }
        ClickGuard.guard(btnRaiseDispute, btnReceipt);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onRaiseDisputeClick(View view){
        Intent intent = new Intent(DMTTransactionHistoryDetails.this, Dispute1.class);
        // The ID is read from tvTransactionID, so without a Transaction extra this sends the
        // layout's text.
        intent.putExtra("TransactionID", tvTransactionID.getText().toString().trim());
        intent.putExtra("isDMT", true);
        startActivity(intent);
    }

    public void onReceiptClick(View view){
        Intent intent = new Intent(this, DMTReceipt.class);
        // The map holds no beneficiary code or IFSC, so both are sent as empty strings.
        intent.putExtra("BeneficiaryCode", "");
        intent.putExtra("BeneficiaryName", tvReceiver.getText().toString().trim());
        intent.putExtra("AccountNumber", tvAccountNumber.getText().toString().trim());
        intent.putExtra("Bank", tvBank.getText().toString().trim());
        intent.putExtra("IFSCode", "");
        intent.putExtra("Mode", tvMode.getText().toString().trim());
        intent.putExtra("Amount", tvAmount.getText().toString().trim());
        intent.putExtra("ReferenceNumber", tvReferenceNumber.getText().toString().trim());
        intent.putExtra("RequestID", tvTransactionID.getText().toString().trim());
        intent.putExtra("Message", tvDescription.getText().toString().trim());

        String suceesAmount, failedAmount;
        // Compares against the localized success and failed strings that onCreate put into
        // tvStatus, so the check follows the app's language, not the server's status code.
        String status = tvStatus.getText().toString().trim();

        // Success puts the full amount in SuccessAmount, failed puts it in FailedAmount, and every
        // other status sends 0 for both. A failed 500, for example, gives SuccessAmount 0 and
        // FailedAmount 500.
        if(status.equals(getResources().getString(R.string.success))){
            suceesAmount = tvAmount.getText().toString().trim();
            failedAmount = "0";
        }else if(status.equals(getResources().getString(R.string.failed))){
            suceesAmount = "0";
            failedAmount = tvAmount.getText().toString().trim();
        }else{ //Refund, pending, request
            suceesAmount = "0";
            failedAmount = "0";
        }

        intent.putExtra("SuccessAmount", suceesAmount);
        intent.putExtra("FailedAmount", failedAmount);
        // CCF carries only the charges, not the total shown in tvTotalAmount.
        intent.putExtra("CCF", tvCharges.getText().toString().trim());
        intent.putExtra("TransactionDate", tvTransactionDate.getText().toString().trim());
        intent.putExtra("Status", tvStatus.getText().toString().trim());
        startActivity(intent);
    }
}
