/*
 * Fills a detail screen for one wallet entry taken from the intent. The top row is built by
 * WalletAdapter from a one-item list, so it matches the row in the summary list. The text fields
 * below show the entry's date and amounts. The number and remark rows are hidden when they hold
 * nothing.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.Wallet;
import com.fennotro.data.WalletAdapter;

import java.util.ArrayList;

/**
 * Shows one wallet ledger entry passed as the "Wallet" extra. The heading is the same row the
 * summary list shows (type label, icon, signed amount, balance), built by WalletAdapter; below it
 * the credit, debit, closing balance, number and the remark the list leaves out.
 */
public class WalletSummaryDetails extends AppCompatActivity {

    private FrameLayout walletView;
    private TextView tvDate, tvCreditAmount, tvDebitAmount, tvBalance, tvRechargeNumber, tvRemark;
    private LinearLayout rechargeNumberLayout, remarkLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_summary_details);
        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        walletView = findViewById(R.id.walletView);
        tvDate = findViewById(R.id.tvDate);
        tvCreditAmount = findViewById(R.id.tvCreditAmount);
        tvDebitAmount = findViewById(R.id.tvDebitAmount);
        tvBalance = findViewById(R.id.tvBalance);
        tvRechargeNumber = findViewById(R.id.tvRechargeNumber);
        tvRemark = findViewById(R.id.tvRemark);
        rechargeNumberLayout = findViewById(R.id.rechargeNumberLayout);
        remarkLayout = findViewById(R.id.remarkLayout);

        Intent intent = getIntent();
        // Without the extra, the layout is shown with its fields unfilled.
        if (intent.hasExtra("Wallet")) {
            Wallet wallet = (Wallet) intent.getSerializableExtra("Wallet");

            // A one-element list lets the adapter's own getView build the heading. Passing null as
            // convertView makes it create a fresh row, which is then added to the frame.
            ArrayList<Wallet> list = new ArrayList<>();
            list.add(wallet);
            WalletAdapter adapter = new WalletAdapter(this, R.layout.list_item_wallet, list);
            walletView.addView(adapter.getView(0, null, walletView));

            String rupee = getResources().getString(R.string.rpt_rupee_symbol) + " ";
            tvDate.setText(wallet.getTransactionDate());
            // The three amounts are BigDecimal values. toPlainString keeps them out of exponent
            // form, so a value held as 1E+3 shows as 1000.
            tvCreditAmount.setText(rupee + wallet.getCreditAmount().toPlainString());
            tvDebitAmount.setText(rupee + wallet.getDebitAmount().toPlainString());
            tvBalance.setText(rupee + wallet.getBalance().toPlainString());

            // A null or empty number hides the whole number layout instead of showing a blank
            // value.
            if (wallet.getRechargeNumber() != null && !wallet.getRechargeNumber().equals("")) {
                tvRechargeNumber.setText(wallet.getRechargeNumber());
            } else {
                rechargeNumberLayout.setVisibility(View.GONE);
            }

            String remark = wallet.getCustomerRemark();
            // The remark is also hidden when it is the text "null", a check the number does not
            // get.
            if (remark != null && !remark.equals("") && !remark.equals("null")) {
                tvRemark.setText(remark);
            } else {
                remarkLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
