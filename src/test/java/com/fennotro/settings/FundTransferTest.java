/*
 * Drives the fund transfer screen against the test backend's store and checks both the screen and
 * the ledgers. A distributor opens the screen from the settings tile, credits a member, and then
 * finds that a debit above the member's new balance is stopped on the amount field before any
 * dialog opens. Another user then opens the same screen with the DMT wallet extra and credits a
 * member's DMT ledger. The `transfer` helper runs member pick, amount, confirmation and PIN, and
 * waits for the success toast, so each call finishes one whole transfer before the next step
 * starts. A second test checks that the tile is hidden from a user whose rights cover only DMT
 * wallet funds.
 */
package com.fennotro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.reports.ReportsBase;
import com.fennotro.server.Ledger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

public class FundTransferTest extends ReportsBase {

    @Test
    public void distributorCreditsAMemberFromTheSettingsTab() {
        signIn("9833011110");
        HomeActivity home = home(R.id.navigation_settings);
        ViewGroup grid = home.findViewById(R.id.glOtherServices);
        String tile = home.getString(R.string.add_debit_fund);
        // The grid fills asynchronously, so the click waits until a view with the tile's text
        // exists; clicking earlier would find nothing.
        waitFor(() -> viewWithText(grid, tile) != null);
        click(grid, tile);
        Intent started = shadowOf(home).peekNextStartedActivity();
        // Both extras are true, so the screen offers credit and debit; the debit radio button used
        // later depends on this.
        assertTrue(started.getBooleanExtra("is_credit", false) && started.getBooleanExtra("is_debit", false));
        FundTransfer screen = next(home, FundTransfer.class);

        // The member ends at 550 and the distributor at 19750, so the member held 300 and the
        // distributor 20000 before the 250 moved.
        transfer(screen, "Anita Jagtap (RT1012) 9833011112", "250", "4455");
        // The store is locked while it is read, so the checks cannot interleave with the backend
        // changing it.
        synchronized (backend.store()) {
            assertEquals(0, backend.store().ledger("112", Ledger.MAIN).balance().compareTo(new BigDecimal("550")));
            assertEquals(0, backend.store().ledger("110", Ledger.MAIN).balance().compareTo(new BigDecimal("19750")));
        }

        // A debit over the member's balance is refused on the screen.
        TextView balance = screen.findViewById(R.id.tvBalance);
        // Waits for the label to show the credited 550.00, so the debit below is checked against
        // the updated balance and not the old 300.
        waitFor(() -> balance.getText().toString().equals("\u20B9 550.00"));
        screen.findViewById(R.id.rbDebit).performClick();
        EditText amount = screen.findViewById(R.id.txtAmount);
        amount.setText("600");
        // Clears earlier dialogs, so the null check below sees only what this click opens.
        ShadowDialog.reset();
        screen.findViewById(R.id.btnTransfer).performClick();
        // 600 is more than 550, so validation puts the error on the amount field and no
        // confirmation dialog is shown.
        assertEquals(screen.getString(R.string.amount_should_be_less_than_or_equal_to_balance), amount.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // the money transfer menu opens the same screen on the DMT wallet
        signIn("9876543215");
        // These are the same extras the money transfer menu would pass; building the activity
        // directly skips the menu.
        Intent dmtMenu = new Intent().putExtra("is_credit", true).putExtra("is_debit", true).putExtra("is_dmt_wallet", true);
        FundTransfer dmt = Robolectric.buildActivity(FundTransfer.class, dmtMenu).setup().get();
        transfer(dmt, "Meena Pawar (RT1007) 9876543216", "100", "2580");
        synchronized (backend.store()) {
            // 100 credited on the DMT ledger gives 600, so that member held 500 there before.
            assertEquals(0, backend.store().ledger("107", Ledger.DMT).balance().compareTo(new BigDecimal("600")));
        }
    }

    /** Picks the member, credits the amount, confirms and enters the PIN. */
    private static void transfer(FundTransfer screen, String member, String amount, String pin) {
        AutoCompleteTextView members = screen.findViewById(R.id.txtMember);
        // The member list loads asynchronously; choosing before the adapter has rows would match
        // nothing.
        waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() > 0);
        choose(members, member);
        // Clears earlier toasts, so the success toast from a previous transfer cannot satisfy the
        // wait at the end of this one.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.txtAmount)).setText(amount);
        screen.findViewById(R.id.btnTransfer).performClick();
        // The transfer click only opens a confirmation; the transfer itself needs Yes and then the
        // PIN.
        clickInDialog(screen.getString(R.string.yes));
        enterPin(screen, pin);
        waitForToast(screen.getString(R.string.rpt_fund_transferred_successfully));
    }

    @Test
    public void withoutFundRightsTheTileIsNotOffered() {
        // DT1006 may move DMT wallet funds only (216/217), not main wallet funds (201/202)
        signIn("9876543215");
        HomeActivity home = home(R.id.navigation_settings);
        ViewGroup grid = home.findViewById(R.id.glOtherServices);
        // The commission tile shows that the grid has been built, so the missing fund tile is a
        // real absence and not a grid that has not loaded yet.
        waitFor(() -> viewWithText(grid, home.getString(R.string.my_commission)) != null);
        assertNull(viewWithText(grid, home.getString(R.string.add_debit_fund)));
    }
}
