/*
 * Checks the request to activate a banking service from the home screen's banking button. A
 * customer whose KYC is in order picks the money transfer option, reaches the request screen, and
 * a pending request row is stored while the main wallet reads 1501.00. A customer without verified
 * KYC gets a bottom sheet instead. Its positive button opens the profile in its KYC view, and no
 * request row is written.
 */
package com.fennotro.banking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import android.widget.RadioButton;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.profile.Profile;
import com.fennotro.server.Ledger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

public class ActivationTest extends BankingTest {

    @Test
    public void requestsDmtActivationAndShowsItPending() {
        HomeActivity home = home("9822012345");
        HomeActivity.fabBanking.performClick();

        MoneyTransferInstructions instructions = next(home, MoneyTransferInstructions.class);
        RadioButton dmt = instructions.findViewById(R.id.cbDMT);
        // The option labels fill in after the screen opens. Waiting for the 499 text means the
        // choice is made on loaded options.
        waitFor(() -> dmt.getText().toString().contains("499"));
        dmt.setChecked(true);
        click(instructions, R.id.btnProceed);
        // The instructions screen closes as it hands over to the request screen.
        waitFor(instructions::isFinishing);

        MoneyTransferRequest request = next(instructions, MoneyTransferRequest.class);
        TextView text = request.findViewById(R.id.text1);
        waitFor(() -> text.getText().toString().contains(request.getString(R.string.domestic_money_transfer)));
        assertEquals(new BigDecimal("1501.00"), balance("108", Ledger.MAIN));
        synchronized (backend.store()) {
            JSONObject row = backend.store().find("money_transfer_requests", "customer_id", "108");
            // Request type 1 is the option chosen here, and status 0 is the pending state the test
            // name refers to.
            assertEquals("1", row.optString("request_type"));
            assertEquals("0", row.optString("status"));
        }
    }

    @Test
    public void withoutKycTheRequestWaitsAndTheProfileOpensForIt() {
        HomeActivity home = home("9833011112");
        HomeActivity.fabBanking.performClick();
        MoneyTransferInstructions instructions = next(home, MoneyTransferInstructions.class);
        ((RadioButton) instructions.findViewById(R.id.cbAEPS)).setChecked(true);
        click(instructions, R.id.btnProceed);

        // The KYC sheet is expected on top right after the click, with no wait.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(instructions.getString(R.string.kyc_not_verified),
                ((TextView) sheet.findViewById(R.id.textView_title)).getText().toString());
        sheet.findViewById(R.id.button_positive).performClick();
        Profile profile = next(instructions, Profile.class);
        assertTrue(profile.getIntent().getBooleanExtra("is_kyc_view", false));
        synchronized (backend.store()) {
            // No request row exists for this customer, because the sheet stopped the flow before
            // any request was stored.
            assertNull(backend.store().find("money_transfer_requests", "customer_id", "112"));
        }
    }
}
