/*
 * Shows four service cards and starts Pay2NewAEPSActivity with the chosen service code under the
 * "AEPSService" extra. Each of the four click methods does nothing but call openService with one
 * AEPSService constant, so every card takes the same launch path and differs only in the code it
 * sends. No state is kept beyond the card references that onCreate looks up.
 */
package com.fennotro.banking.aeps.pay2new;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.R;
import com.fennotro.banking.aeps.pay2new.data.AEPSService;
import com.fennotro.data.ClickGuard;

/**
 * Menu of the four Pay2New AePS services. Each card opens Pay2NewAEPSActivity for the chosen
 * service.
 */
public class Pay2NewAEPSMenu extends AppCompatActivity {

    /**
     * Held only so onCreate can hand all four cards to ClickGuard.
     */
    private CardView balanceEnquiryFrame, cashWithdrawalFrame, miniStatementFrame, aadhaarPayFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay2_new_aepsmenu);

        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        balanceEnquiryFrame = (CardView) findViewById(R.id.balanceEnquiryFrame);
        cashWithdrawalFrame = (CardView) findViewById(R.id.cashWithdrawalFrame);
        miniStatementFrame = (CardView) findViewById(R.id.miniStatementFrame);
        aadhaarPayFrame = (CardView) findViewById(R.id.aadhaarPayFrame);

        // Must run after the findViewById calls above, or ClickGuard would receive null views.
        ClickGuard.guard(balanceEnquiryFrame, cashWithdrawalFrame, miniStatementFrame, aadhaarPayFrame);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes this screen first, so the up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onBalanceEnquiryClick(View view) {
        openService(AEPSService.BALANCE_ENQUIRY);
    }

    public void onCashWithdrawalClick(View view) {
        openService(AEPSService.CASH_WITHDRAWAL);
    }

    public void onMiniStatementClick(View view) {
        openService(AEPSService.MINI_STATEMENT);
    }

    public void onAadhaarPayClick(View view) {
        openService(AEPSService.AADHAAR_PAY);
    }

    /**
     * Because service is a boxed Integer, Java picks the putExtra(String, Serializable) overload
     * rather than the int one, so the extra is stored as a Serializable Integer.
     */
    private void openService(Integer service) {
        Intent intent = new Intent(this, Pay2NewAEPSActivity.class);
        intent.putExtra("AEPSService", service);
        startActivity(intent);
    }
}
