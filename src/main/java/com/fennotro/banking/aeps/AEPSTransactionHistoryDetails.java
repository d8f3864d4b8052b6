/*
 * Shows one transaction's details from the HashMap that the history list passes as the
 * "Transaction" extra, and hands the displayed values on to AEPSReceipt. onCreate hides the
 * optional rows, then shows each one only when its key is present with a value other than empty or
 * the text "null". The commission row switches its label and value to the surcharge when the
 * surcharge is above zero. onReceiptClick reads back the text of the views, so the receipt gets
 * the same formatted and masked values the screen shows.
 */
package com.fennotro.banking.aeps;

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

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AEPSTransactionHistoryDetails extends AppCompatActivity {

    private TextView tvAmount, tvRRN, tvTransactionDate, tvBank, tvOperator, tvCommission, tvTransactionID, tvDescription, tvStatus;
    private AppCompatButton btnReceipt;
    /**
     * Rows for optional fields; all of them except bank_layout and commissionLayout start hidden
     * in onCreate.
     */
    private LinearLayout bank_layout, account_number_layout, ifsc_layout, bene_name_layout, aadhaar_layout, order_id_layout, commissionLayout;
    private TextView tvAccountNumber, tvIFSCCode, tvCommissionLabel;
    private TextView tvBeneficiaryName, tvAadhaarNumber, tvOrderID;
    /**
     * Starts as an empty map, so the containsKey check in onReceiptClick still works when the
     * activity was opened without a Transaction extra.
     */
    private HashMap<String, String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepstransaction_history_details);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tvTransactionDate = findViewById(R.id.tvTransactionDate);
        tvRRN = findViewById(R.id.tvRRN);
        tvOperator = findViewById(R.id.tvOperator);
        tvCommission = findViewById(R.id.tvCommission);
        tvBank = findViewById(R.id.tvBank);
        tvCommissionLabel = findViewById(R.id.tvCommissionLabel);
        tvTransactionID = findViewById(R.id.tvTransactionID);
        tvAmount = findViewById(R.id.tvAmount);
        tvDescription = findViewById(R.id.tvDescription);
        tvStatus = findViewById(R.id.tvStatus);
        bank_layout = findViewById(R.id.bank_layout);

        account_number_layout = findViewById(R.id.account_number_layout);
        tvAccountNumber = findViewById(R.id.tvAccountNumber);
        ifsc_layout = findViewById(R.id.ifsc_layout);
        tvIFSCCode = findViewById(R.id.tvIFSCCode);
        bene_name_layout = findViewById(R.id.bene_name_layout);
        tvBeneficiaryName = findViewById(R.id.tvBeneficiaryName);

        btnReceipt = findViewById(R.id.btnReceipt);

        aadhaar_layout = findViewById(R.id.aadhaar_layout);
        tvAadhaarNumber = findViewById(R.id.tvAadhaarNumber);
        order_id_layout = findViewById(R.id.order_id_layout);
        tvOrderID = findViewById(R.id.tvOrderID);

        commissionLayout = findViewById(R.id.commissionLayout);

        // These rows are hidden first, so only the checks below, each of which needs a real value,
        // can make them visible.
        account_number_layout.setVisibility(View.GONE);
        ifsc_layout.setVisibility(View.GONE);
        bene_name_layout.setVisibility(View.GONE);
        aadhaar_layout.setVisibility(View.GONE);
        order_id_layout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Without the extra, every view keeps its layout text and the optional rows stay hidden.
        if (intent.hasExtra("Transaction")) {
            // Unchecked cast; the extra is the row map that AEPSTransactionHistory put in, whose
            // keys and values are all strings.
            map = (HashMap<String, String>) intent.getSerializableExtra("Transaction");

            String rrn = map.get("rrn");
            String transactionID = map.get("txn_id");
            String operatorID = map.get("operator_id");
            String amount = map.get("amount");
            String bankName = map.get("bank_name");
            String txnDate = map.get("txn_date");
            String status = map.get("status");
            String surcharge = map.get("surcharge");
            String commission = map.get("commission");
            String description = map.get("description");
            String operatorName = map.get("operator_name");

            // Same conversion as in the list row: yyyy-MM-dd HH:mm:ss becomes dd/MM/yyyy hh:mm:ss
            // with an AM/PM marker, and a parse failure shows the current time.
            Date date = new Date();
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                date = dateFormat.parse(txnDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat dateFormat;
            dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
            String formattedDate = dateFormat.format(date);

            tvTransactionDate.setText(formattedDate);
            tvRRN.setText(rrn);
            tvTransactionID.setText(transactionID);
            tvOperator.setText(operatorName);
            tvAmount.setText(amount);

            // A blank name and the literal text "null" both count as no bank, so the row is hidden
            // rather than printing "null".
            if (bankName.equals("") || bankName.equals("null")) {
                bank_layout.setVisibility(View.GONE);
            } else {
                tvBank.setText(bankName);
            }

            tvAmount.setText(amount);
            tvDescription.setText(description);

            if (status.equals(TransactionStatus.CONST_SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.CONST_FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.CONST_PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            }

            // The list stored surcharge as a two-decimal string such as "0.00", so parsing
            // normally succeeds; any failure counts as zero.
            BigDecimal total;
            try {
                total = new BigDecimal(surcharge);
            } catch (Exception e) {
                total = BigDecimal.ZERO;
            }

            // Only a surcharge above zero replaces the commission: "0.00" shows the commission
            // under its own label, while "5.00" shows the surcharge with the surcharge label.
            if (total.compareTo(BigDecimal.ZERO) == 1) {
                tvCommissionLabel.setText(R.string.surcharge);
                tvCommission.setText(surcharge);
            } else {
                tvCommissionLabel.setText(R.string.commission);
                tvCommission.setText(commission);
            }

            // Three nested checks: the key is present, the value is not empty, and the value is
            // not the text "null". Only then is the row filled and shown, and the same pattern
            // repeats for the optional fields below.
            if (map.containsKey("account_number")) {
                if (!map.get("account_number").equals("")) {
                    if (!map.get("account_number").equals("null")) {
                        tvAccountNumber.setText(map.get("account_number"));
                        account_number_layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (map.containsKey("ifsc")) {
                if (!map.get("ifsc").equals("")) {
                    if (!map.get("ifsc").equals("null")) {
                        tvIFSCCode.setText(map.get("ifsc"));
                        ifsc_layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (map.containsKey("bene_name")) {
                if (!map.get("bene_name").equals("")) {
                    if (!map.get("bene_name").equals("null")) {
                        tvBeneficiaryName.setText(map.get("bene_name"));
                        bene_name_layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (map.containsKey("aadhaar_number")) {
                if (!map.get("aadhaar_number").equals("")) {
                    if (!map.get("aadhaar_number").equals("null")) {
                        // Each word character followed by at least four more becomes X, so a
                        // 12-digit 123456789012 is shown as XXXXXXXX9012. The masked text is also
                        // what onReceiptClick forwards.
                        String maskedAadhaarNumber = map.get("aadhaar_number").replaceAll("\\w(?=\\w{4})", "X");
                        tvAadhaarNumber.setText(maskedAadhaarNumber);
                        aadhaar_layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (map.containsKey("order_id")) {
                if (!map.get("order_id").equals("")) {
                    if (!map.get("order_id").equals("null")) {
                        tvOrderID.setText(map.get("order_id"));
                        order_id_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        ClickGuard.guard(btnReceipt);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Sends the screen's text rather than the map, so a hidden row sends whatever text its view
     * holds. The account balance is added only when the map has that key.
     */
    public void onReceiptClick(View v) {
        Intent intent = new Intent(AEPSTransactionHistoryDetails.this, AEPSReceipt.class);
        intent.putExtra("Amount", tvAmount.getText().toString().trim());
        intent.putExtra("Date", tvTransactionDate.getText().toString().trim());
        intent.putExtra("BeneficiaryName", tvBeneficiaryName.getText().toString().trim());
        intent.putExtra("AccountNumber", tvAccountNumber.getText().toString().trim());
        intent.putExtra("Bank", tvBank.getText().toString().trim());
        intent.putExtra("IFSCCode", tvIFSCCode.getText().toString().trim());
        intent.putExtra("Operator", tvOperator.getText().toString().trim());
        intent.putExtra("RRN", tvRRN.getText().toString().trim());
        intent.putExtra("TransactionID", tvTransactionID.getText().toString().trim());
        intent.putExtra("CommissionLabel", tvCommissionLabel.getText().toString().trim());
        intent.putExtra("Commission", tvCommission.getText().toString().trim());
        intent.putExtra("Message", tvDescription.getText().toString().trim());
        intent.putExtra("Status", tvStatus.getText().toString().trim());
        intent.putExtra("AadhaarNumber", tvAadhaarNumber.getText().toString().trim());
        intent.putExtra("OrderID", tvOrderID.getText().toString().trim());
        if (map.containsKey("account_balance")) {
            intent.putExtra("AccountBalance", map.get("account_balance"));
        }
        startActivity(intent);
    }
}
