/*
 * Shows four AEPS service cards and opens FingpayAEPSActivity for whichever card is tapped.
 * Nothing in this class calls the click handlers. Their public void (View) form is the signature
 * an android:onClick layout attribute needs, so changing a name or signature breaks the tap on
 * that card. Each handler differs only in the AEPSService value it puts under the extra key
 * "AEPSService".
 */
package com.fennotro.banking.aeps.fingpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.R;
import com.fennotro.banking.aeps.pay2new.data.AEPSService;
import com.fennotro.data.ClickGuard;

public class FingpayAEPSMenu extends AppCompatActivity {

    private CardView balanceEnquiryFrame, cashWithdrawalFrame, miniStatementFrame, aadhaarPayFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingpay_aepsmenu);

        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        balanceEnquiryFrame = (CardView) findViewById(R.id.balanceEnquiryFrame);
        cashWithdrawalFrame = (CardView) findViewById(R.id.cashWithdrawalFrame);
        miniStatementFrame = (CardView) findViewById(R.id.miniStatementFrame);
        aadhaarPayFrame = (CardView) findViewById(R.id.aadhaarPayFrame);

        ClickGuard.guard(balanceEnquiryFrame, cashWithdrawalFrame, miniStatementFrame, aadhaarPayFrame);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button and closes this menu rather than using a
        // declared parent activity.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Handlers take the tapped view but ignore it, because each card has its own handler.
     */
    public void onBalanceEnquiryClick(View view) {
        Intent intent = new Intent(this, FingpayAEPSActivity.class);
        // The receiving activity gets only this one extra, so the chosen service is the whole
        // contract between the two screens.
        intent.putExtra("AEPSService", AEPSService.BALANCE_ENQUIRY);
        startActivity(intent);
    }

    public void onCashWithdrawalClick(View view) {
        Intent intent = new Intent(this, FingpayAEPSActivity.class);
        intent.putExtra("AEPSService", AEPSService.CASH_WITHDRAWAL);
        startActivity(intent);
    }

    public void onMiniStatementClick(View view) {
        Intent intent = new Intent(this, FingpayAEPSActivity.class);
        intent.putExtra("AEPSService", AEPSService.MINI_STATEMENT);
        startActivity(intent);
    }

    public void onAadhaarPayClick(View view) {
        Intent intent = new Intent(this, FingpayAEPSActivity.class);
        intent.putExtra("AEPSService", AEPSService.AADHAAR_PAY);
        startActivity(intent);
    }
}
