/*
 * Tests the prepaid recharge path from form to confirm screen to PIN and back, and each way it
 * stops: a number the operator rejects, invalid input, a wrong PIN and a balance too low. The two
 * form helpers type the number and settle before typing the amount, so the number's operator and
 * circle are filled in first. confirm proceeds and presses Confirm, and leaves the PIN step to
 * each test.
 */
package com.fennotro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.reports.TransactionHistory;
import com.fennotro.server.Transactions;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

public class MobilePrepaidTest extends HomeScreens {

    /** The prepaid tile's form with a number (whose operator and circle the server finds) and an amount. */
    private MobilePrepaid form(MobilePrepaid prepaid, String number, String amount) {
        type(prepaid, R.id.txtMobileNumber, number);
        // Lets the lookup for the typed number finish before the amount is entered; without it the
        // operator and circle fields may not be filled yet.
        settle();
        type(prepaid, R.id.txtAmount, amount);
        return prepaid;
    }

    /**
     * Opens the prepaid screen directly with the PREPAID tile extra and skips the home screen.
     */
    private MobilePrepaid form(String mobile, String number, String amount) {
        return form(openService(mobile, MobilePrepaid.class, PREPAID), number, amount);
    }

    private ForResult<MobilePrepaidConfirm> confirm(MobilePrepaid prepaid) {
        prepaid.findViewById(R.id.btnProceed).performClick();
        ForResult<MobilePrepaidConfirm> confirm = nextForResult(prepaid, MobilePrepaidConfirm.class, 2001);
        // Confirm opens the PIN screen, which the caller handles, so a test can enter a right or a
        // wrong PIN.
        confirm.activity.findViewById(R.id.btnConfirm).performClick();
        return confirm;
    }

    @Test
    public void rechargesANumberFromTheHomeTileAndTheWalletPaysForIt() {
        HomeActivity home = home("9876543210");
        tapTile(home, R.id.glRecharge, "Mobile Prepaid");
        MobilePrepaid prepaid = form(next(home, MobilePrepaid.class), "9876543210", "199");
        assertEquals("Airtel", text(prepaid, R.id.txtOperator));
        assertEquals("Maharashtra & Goa", text(prepaid, R.id.txtCircle));
        BigDecimal before = balance("101");

        ForResult<MobilePrepaidConfirm> confirm = confirm(prepaid);
        enterPin(confirm.activity, "1234");
        assertTrue(confirm.activity.isFinishing());
        confirm.deliver();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Recharge request submitted", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("9876543210", ((TextView) dialog.findViewById(R.id.tvNumber)).getText().toString());
        Transactions.Recharge r = recharges("101").get(0);
        assertEquals(Transactions.SUCCESS, r.status());
        assertEquals("Airtel", r.operatorName);
        assertEquals("12", r.circleId);
        assertEquals(0, new BigDecimal("199").compareTo(r.amount));
        // Balance after = before - 199 + commission; compareTo ignores scale, so 199 matches
        // 199.00.
        assertEquals(0, before.subtract(new BigDecimal("199")).add(r.commission()).compareTo(balance("101")));

        // The transaction history (home's history tile) lists it.
        home.findViewById(R.id.transaction_history_layout).performClick();
        TransactionHistory history = next(home, TransactionHistory.class);
        ListView list = history.findViewById(R.id.lvTransactionList);
        // The history holds exactly this one recharge, and tapItem fails if no row shows the
        // number.
        assertEquals(1, list.getAdapter().getCount());
        tapItem(list, "9876543210");
    }

    @Test
    public void aRechargeTheOperatorFailsIsRefunded() {
        // The operator rejects 9876500000.
        ForResult<MobilePrepaidConfirm> confirm = confirm(form("9876543210", "9876500000", "199"));
        // Read after Confirm but before the PIN, so the comparison covers both the debit and the
        // refund: a failed recharge leaves the balance where it started.
        BigDecimal before = balance("101");
        enterPin(confirm.activity, "1234");

        Transactions.Recharge r = recharges("101").get(0);
        assertEquals(Transactions.FAILED, r.status());
        assertEquals("Invalid mobile number for this operator", r.apiMessage());
        assertEquals(0, before.compareTo(balance("101")));
    }

    @Test
    public void refusesAShortNumberAndAnEmptyAmountBeforeAnyCall() {
        MobilePrepaid prepaid = form("9876543210", "98765", "199");
        prepaid.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please enter valid mobile number",
                String.valueOf(((EditText) prepaid.findViewById(R.id.txtMobileNumber)).getError()));

        type(prepaid, R.id.txtMobileNumber, "9876543210");
        settle();
        // The number is made valid first, so only the empty amount is refused here.
        type(prepaid, R.id.txtAmount, "");
        prepaid.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please enter amount", String.valueOf(((EditText) prepaid.findViewById(R.id.txtAmount)).getError()));
        // Neither refusal starts the confirm screen.
        assertNull(shadowOf(prepaid).getNextStartedActivity());
    }

    @Test
    public void aWrongPinKeepsThePinScreenAndSendsNothing() {
        ForResult<MobilePrepaidConfirm> confirm = confirm(form("9876543210", "9876543210", "199"));
        // The PIN screen's result is never delivered: with a wrong PIN it stays open, and the
        // confirm screen keeps waiting.
        ForResult<EnterPIN> pin = nextForResult(confirm.activity, EnterPIN.class, 9874);
        ((TextView) pin.activity.findViewById(R.id.txtPIN)).setText("9999");
        settle();

        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(pin.activity.isFinishing());
        assertFalse(confirm.activity.isFinishing());
        // No recharge is stored, so nothing was sent.
        assertTrue(recharges("101").isEmpty());
    }

    @Test
    public void aBalanceTooLowIsRefusedAndNothingIsDebited() {
        // Meera (109) has 150 in her main wallet.
        ForResult<MobilePrepaidConfirm> confirm = confirm(form("9822012346", "9876543210", "199"));
        enterPin(confirm.activity, "1357");

        // The message is taken from the app's string resource rather than spelled out, so the test
        // follows the resource text.
        assertEquals(confirm.activity.getString(R.string.ledger_error_msg), ShadowToast.getTextOfLatestToast());
        List<Transactions.Recharge> made = recharges("109");
        assertTrue(made.isEmpty());
        // Her balance of 150 is below the 199 asked for and stays unchanged.
        assertEquals(0, new BigDecimal("150").compareTo(balance("109")));
    }
}
