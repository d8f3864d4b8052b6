/*
 * Displays a single fund request from the values carried in the Intent that started it. onCreate
 * binds the views and sends every extra through getValue. It fills the always-shown rows directly
 * and hands the optional ones to showRow. Last, it turns the status code into a coloured label.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.FundRequestStatus;

/**
 * Shows one fund request from the payment history. FundRequestSummary hands over every field as
 * a display-ready string extra, so no request is made here. Blank values hide their row.
 */
public class FundRequestDetails extends AppCompatActivity {

    private TextView tvAmount, tvStatus, tvTransactionNumber, tvFromBank, tvToBank, tvPaymentMode, tvPaymentDate, tvRequestDate, tvProcessDate, tvRemark;
    /**
     * These are the containers of the optional rows; showRow hides one when its value is blank.
     */
    private LinearLayout fromBankLayout, processDateLayout, remarkLayout, paymentDateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request_details);
        getSupportActionBar().setTitle(R.string.payment_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tvAmount = findViewById(R.id.tvAmount);
        tvStatus = findViewById(R.id.tvStatus);
        tvTransactionNumber = findViewById(R.id.tvTransactionNumber);
        tvFromBank = findViewById(R.id.tvFromBank);
        tvToBank = findViewById(R.id.tvToBank);
        tvPaymentMode = findViewById(R.id.tvPaymentMode);
        tvPaymentDate = findViewById(R.id.tvPaymentDate);
        tvRequestDate = findViewById(R.id.tvRequestDate);
        tvProcessDate = findViewById(R.id.tvProcessDate);
        tvRemark = findViewById(R.id.tvRemark);
        fromBankLayout = findViewById(R.id.fromBankLayout);
        processDateLayout = findViewById(R.id.processDateLayout);
        remarkLayout = findViewById(R.id.remarkLayout);
        paymentDateLayout = findViewById(R.id.paymentDateLayout);

        Intent intent = getIntent();
        // These rows stay visible even when their extra is missing; they then show empty text.
        tvAmount.setText(getValue(intent, "Amount"));
        tvTransactionNumber.setText(getValue(intent, "TransactionNumber"));
        tvToBank.setText(getValue(intent, "ToBank"));
        tvPaymentMode.setText(getValue(intent, "PaymentMode"));
        tvRequestDate.setText(getValue(intent, "RequestDate"));
        // For optional rows, a blank value hides the whole container, label included.
        showRow(fromBankLayout, tvFromBank, getValue(intent, "FromBank"));
        showRow(paymentDateLayout, tvPaymentDate, getValue(intent, "PaymentDate"));
        showRow(processDateLayout, tvProcessDate, getValue(intent, "ProcessDate"));
        showRow(remarkLayout, tvRemark, getValue(intent, "Remark"));

        // Same status labels and colours as the summary rows.
        String status = getValue(intent, "Status");
        // The status is matched against the text of each FundRequestStatus constant. A value that
        // matches none is shown as received, in the view's default colour, and a missing one
        // leaves the label empty.
        if (status.equals(FundRequestStatus.APPROVED.toString())) {
            tvStatus.setTextColor(getResources().getColor(R.color.green));
            tvStatus.setText(R.string.approved);
        } else if (status.equals(FundRequestStatus.REJECTED.toString())) {
            tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            tvStatus.setText(R.string.rejected);
        } else if (status.equals(FundRequestStatus.PROCESSING.toString())) {
            tvStatus.setTextColor(getResources().getColor(R.color.yellow));
            tvStatus.setText(R.string.processing);
        } else if (status.equals(FundRequestStatus.FAILED.toString())) {
            tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            tvStatus.setText(R.string.failed);
        } else {
            tvStatus.setText(status);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed, so it does what Back does on this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * A missing extra, or a JSON null that reached the summary as the text "null", reads as "".
     */
    private String getValue(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        // getStringExtra gives null for an absent key.
        if (value == null || value.equals("null")) {
            return "";
        }
        // Trimming makes a value of only spaces count as blank, so its row is hidden too; " Bank A
        // " shows as "Bank A".
        return value.trim();
    }

    private void showRow(LinearLayout layout, TextView textView, String value) {
        // A non-blank value only sets the text; the container keeps whatever visibility the layout
        // gives it.
        if (value.equals("")) {
            layout.setVisibility(View.GONE);
        } else {
            textView.setText(value);
        }
    }
}
