/*
 * Tests the AePS flow: a daily fingerprint login that unlocks the AePS menu, then balance enquiry,
 * cash withdrawal and mini statement for a customer at the counter. Each service run goes hub,
 * menu, service screen, bank picker and customer details, then a capture that the shared helper
 * answers. That helper replies to the RD service's INFO request and then its CAPTURE request, in
 * that order. The service tests write today's login row straight into the store, so the AePS tile
 * opens the menu rather than the login. Results are checked in the dialogs and in the AePS wallet
 * ledger.
 */
package com.fennotro.banking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.R;
import com.fennotro.banking.aeps.pay2new.AEPSLogin;
import com.fennotro.banking.aeps.pay2new.Pay2NewAEPSActivity;
import com.fennotro.banking.aeps.pay2new.Pay2NewAEPSMenu;
import com.fennotro.banking.aeps.pay2new.Pay2NewSelectBank;
import com.fennotro.banking.aeps.pay2new.Pay2NewViewStatement;
import com.fennotro.server.Ledger;
import com.google.android.material.chip.ChipGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** AePS through Pay2New: the daily fingerprint login, then transactions for a customer at the counter. */
public class AepsTest extends BankingTest {

    @Test
    public void logsInForTheDayWithTheFingerprint() {
        MoneyTransferAEPS hub = hub("9876543210");
        tile(hub, R.id.glAEPS, R.string.aeps);
        AEPSLogin login = next(hub, AEPSLogin.class);
        // The screen fills in the signed-in customer's Aadhaar number, and the test only checks
        // it.
        waitFor(() -> text(login, R.id.tvInstructions).contains("AePS daily login"));
        assertEquals("234567890123", text(login, R.id.txtAadhaarNumber));
        // The location fix and the installed RD app are set up before Login is tapped. Login then
        // sends the INFO and CAPTURE requests that the capture helper answers.
        deliverLocation(login);
        installRdService();
        ((ChipGroup) login.findViewById(R.id.chip_group)).check(R.id.chipMantra);
        click(login, R.id.btnLogin);
        answerFingerprintCapture(login);
        waitFor(login::isFinishing);
        assertEquals("AePS daily login successful", toast());

        synchronized (backend.store()) {
            // Exactly one login row is stored for this customer, and a second visit to the AePS
            // tile then opens the menu.
            assertEquals(1, backend.store().filter("aeps_logins", "customer_id", "101").size());
        }
        MoneyTransferAEPS again = hub("9876543210");
        tile(again, R.id.glAEPS, R.string.aeps);
        next(again, Pay2NewAEPSMenu.class);
    }

    /** A phone set to German writes 18,5204: the login still sends dotted coordinates. */
    @Test
    public void logsInOnAPhoneWhoseLocaleUsesADecimalComma() {
        // The previous locale is restored in finally, so a failing run does not leave later tests
        // formatting numbers with a decimal comma.
        Locale previous = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            logsInForTheDayWithTheFingerprint();
        } finally {
            Locale.setDefault(previous);
        }
    }

    @Test
    public void balanceEnquiryThenCashWithdrawalCreditsTheAepsWallet() {
        Pay2NewAEPSActivity aeps = service(R.id.balanceEnquiryFrame, "State Bank of India", "678901234567");
        capture(aeps);
        Dialog balance = waitForDialogWith(R.id.tvAccountBalance);
        assertEquals("15000.00", ((TextView) balance.findViewById(R.id.tvAccountBalance)).getText().toString());

        // The balance dialog leads to a withdrawal on the same screen. The amount field appears,
        // and a second capture sends the withdrawal.
        balance.findViewById(R.id.btnCashWithdrawal).performClick();
        assertEquals(View.VISIBLE, aeps.findViewById(R.id.amountView).getVisibility());
        setText(aeps, R.id.txtAmount, "2000");
        capture(aeps);
        Dialog receipt = waitForDialogWith(R.id.tvTransactionID);
        assertEquals(aeps.getString(R.string.transaction_success), ((TextView) receipt.findViewById(R.id.tvStatus)).getText().toString());
        // The bank balance of 15000.00 less the 2000 withdrawn leaves 13000.00.
        assertEquals("13000.00", ((TextView) receipt.findViewById(R.id.tvBalance)).getText().toString());
        // 500 + 2000 withdrawn + 5 commission
        assertEquals(new BigDecimal("2505.00"), balance("101", Ledger.AEPS));
        receipt.findViewById(R.id.btnOK).performClick();
        assertTrue(aeps.isFinishing());
    }

    @Test
    public void miniStatementOpensTheStatementScreen() {
        Pay2NewAEPSActivity aeps = service(R.id.miniStatementFrame, "HDFC Bank", "789012345678");
        capture(aeps);
        Pay2NewViewStatement statement = next(aeps, Pay2NewViewStatement.class);
        assertEquals("800.00", text(statement, R.id.tvPDFAccountBalance));
        assertEquals("HDFC Bank", text(statement, R.id.tvBank));
        LinearLayout rows = statement.findViewById(R.id.miniStatementLayout);
        // The statement for this account holds a single entry.
        assertEquals(1, rows.getChildCount());
        assertEquals("CASH DEPOSIT", ((TextView) rows.getChildAt(0).findViewById(R.id.tvNarration)).getText().toString());
    }

    /** After today's login: hub, AePS menu, the service, the bank picked, the customer's details and the device. */
    private Pay2NewAEPSActivity service(int menuItem, String bank, String aadhaar) {
        synchronized (backend.store()) {
            // Seeds today's login using the backend's clock, formatted as yyyy-MM-dd, so the AePS
            // tile opens the menu instead of the login screen.
            backend.store().table("aeps_logins").add(new JSONObject(java.util.Map.of("customer_id", "101",
                    "date", DateTimeFormatter.ofPattern("yyyy-MM-dd").format(backend.store().now()))));
        }
        MoneyTransferAEPS hub = hub("9876543210");
        tile(hub, R.id.glAEPS, R.string.aeps);
        Pay2NewAEPSMenu menu = next(hub, Pay2NewAEPSMenu.class);
        click(menu, menuItem);
        Pay2NewAEPSActivity aeps = next(menu, Pay2NewAEPSActivity.class);
        deliverLocation(aeps);

        // Waits for the service screen's first request to finish before the bank field is tapped.
        waitForReply();
        click(aeps, R.id.txtBank);
        Pay2NewSelectBank select = nextForResult(aeps, Pay2NewSelectBank.class);
        ListView banks = select.findViewById(R.id.lvBank);
        // Clicks every row whose text equals the bank name. With one match only that row is
        // clicked, and the picker must then be finishing for returnResult to pass.
        for (int i = 0; i < banks.getAdapter().getCount(); i++) {
            View row = row(banks, i);
            if (bank.equals(((TextView) row.findViewById(R.id.tvCircle)).getText().toString())) {
                row.performClick();
            }
        }
        // The picker was started for a result, so its result is handed back by hand, and the
        // service screen must then show the bank's name.
        returnResult(aeps, select);
        assertEquals(bank, text(aeps, R.id.txtBank));

        setText(aeps, R.id.txtAadhaarNumber, aadhaar);
        setText(aeps, R.id.txtMobileNumber, "9123456782");
        installRdService();
        ((ChipGroup) aeps.findViewById(R.id.chip_group)).check(R.id.chipMantra);
        return aeps;
    }

    private static void capture(Pay2NewAEPSActivity aeps) {
        // Each capture taps the button and answers both RD requests. The balance enquiry and the
        // withdrawal each need their own capture.
        click(aeps, R.id.btnCaptureFingerprint);
        answerFingerprintCapture(aeps);
    }

    private static Dialog waitForDialogWith(int viewId) {
        // The latest dialog may be a progress dialog, so the test waits until the top one holds
        // the given view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }
}
