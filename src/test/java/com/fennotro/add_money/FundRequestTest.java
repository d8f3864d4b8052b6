/*
 * Covers the bank fund-request form, reached from the home add-money sheet or from the banking
 * hub's tile. Helpers drive the form as a user would: pick selects drop-down entries through the
 * item listener, fill completes every field, and send taps the button. After a send the tests wait
 * for the screen to finish, then read the stored payment from the backend. A request stays
 * processing and leaves the balance unchanged. An empty reference or amount is refused with a
 * field error and stores nothing.
 */
package com.fennotro.add_money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.banking.MoneyTransferAEPS;
import com.fennotro.server.Ledger;
import com.fennotro.server.Transactions;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class FundRequestTest extends AddMoneyScreens {

    /** Picks an entry of a drop-down field as a tap on it would. */
    private static void pick(FundRequest screen, int field, String entry) {
        AutoCompleteTextView view = screen.findViewById(field);
        // The drop-down entries arrive asynchronously, so the adapter is polled until it has rows
        // before they are searched.
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
        ListAdapter items = view.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(entry)) {
                // Passing false to setText stops the text from starting a new filter that could
                // replace the rows; the listener then gets the found index, as a tap on that row
                // would send.
                view.setText(entry, false);
                view.getOnItemClickListener().onItemClick(null, null, i, i);
                return;
            }
        }
        // An entry missing from the list fails the test here instead of leaving the field unset.
        throw new AssertionError(entry + " not offered");
    }

    /** Fills the form: banks, mode NEFT, today's date from the picker, reference, amount, remark. */
    private static void fill(FundRequest screen, String fromBank, String toBank, String reference, String amount) {
        pick(screen, R.id.txtToBank, toBank);
        pick(screen, R.id.txtFromBank, fromBank);
        pick(screen, R.id.txtPaymentMode, "NEFT");
        screen.findViewById(R.id.txtPaymentDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, so the chosen date
        // reaches its field before the request is sent.
        shadowOf(Looper.getMainLooper()).idle();
        text(screen, R.id.txtTransactionNumber).setText(reference);
        text(screen, R.id.txtAmount).setText(amount);
        text(screen, R.id.txtRemark).setText("Deposit at branch");
    }

    private static EditText text(FundRequest screen, int id) {
        return screen.findViewById(id);
    }

    private static void send(FundRequest screen) {
        screen.findViewById(R.id.btnSendRequest).performClick();
    }

    @Test
    public void aBankTransferRequestIsStoredForTheAdmin() {
        HomeActivity home = home(KIRAN);
        FundRequest screen = tapCard(home, R.id.bank_layout, FundRequest.class);

        fill(screen, "ICICI Bank", "HDFC Bank", "HDFCN52023111512", "2500");
        send(screen);

        // Sending is asynchronous; the screen finishing marks the server's answer, so the store is
        // read only after it.
        waitFor(screen::isFinishing);
        assertEquals("Fund request sent successfully", ShadowToast.getTextOfLatestToast());
        Transactions.Payment p = payments().get(0);
        assertEquals("fund_request", p.source);
        assertEquals(Transactions.PROCESSING, p.status());
        assertEquals(Ledger.MAIN, p.wallet);
        assertEquals(rupees("2500"), p.amount);
        // "3" is the stored code for the NEFT mode that fill picks.
        assertEquals("3", p.paymentMode);
        assertEquals("HDFCN52023111512", p.utrNumber);
        assertEquals("ICICI Bank", p.fromBank);
        assertEquals("HDFC Bank", p.toBank);
        assertEquals(LocalDate.now().toString(), p.paymentDate);
        assertEquals("Deposit at branch", p.remark);
        // Main stays at the seeded 2000: a request awaits the admin and credits nothing yet.
        assertEquals(rupees("2000"), mainBalance());
    }

    @Test
    public void theBankingHubsAddMoneyTileSendsTheRequestForTheDmtWallet() {
        // A different customer: home() records whoever it signs in, and payments() reads that
        // customer's rows.
        HomeActivity home = home("9876543210");
        home.findViewById(R.id.fabBanking).performClick();
        MoneyTransferAEPS hub = started(home, MoneyTransferAEPS.class);
        GridLayout tiles = hub.findViewById(R.id.glDMT);
        View addMoney = null;
        // The tile is found by its label text; if no tile reads "Add money", addMoney stays null
        // and the test fails at the click.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView label = tiles.getChildAt(i).findViewById(R.id.textView);
            if (label.getText().toString().equals("Add money")) {
                addMoney = tiles.getChildAt(i);
            }
        }
        addMoney.performClick();
        FundRequest screen = started(hub, FundRequest.class);

        fill(screen, "HDFC Bank", "HDFC Bank", "IMPSREF889911", "1500");
        send(screen);

        waitFor(screen::isFinishing);
        Transactions.Payment p = payments().get(0);
        // Sent from the hub, the request targets the DMT wallet rather than main.
        assertEquals(Ledger.DMT, p.wallet);
        assertEquals(rupees("1500"), p.amount);
        assertEquals(Transactions.PROCESSING, p.status());
    }

    @Test
    public void anEmptyReferenceOrAmountIsRefusedBeforeSending() {
        HomeActivity home = home(KIRAN);
        FundRequest screen = tapCard(home, R.id.bank_layout, FundRequest.class);

        fill(screen, "ICICI Bank", "HDFC Bank", "", "2500");
        send(screen);
        // With the amount filled, an empty reference sets this field error and nothing is sent.
        assertEquals("Please enter bank UTR number", text(screen, R.id.txtTransactionNumber).getError().toString());

        text(screen, R.id.txtTransactionNumber).setText("HDFCN52023111513");
        // With the reference filled, only the amount is empty, so this send reaches the amount
        // check.
        text(screen, R.id.txtAmount).setText("");
        send(screen);
        assertEquals("Please enter amount", text(screen, R.id.txtAmount).getError().toString());

        // Neither refused send closes the screen or stores a payment.
        assertFalse(screen.isFinishing());
        assertTrue(payments().isEmpty());
    }
}
