/*
 * The first test starts from two saved accounts and adds one through AddBank, started for a
 * result. It hands that result back so the list shows three rows, then edits the new row's branch
 * and waits for the list to show the change. The second test checks that a malformed IFSC is
 * flagged on the field and that two other bad inputs end in a failure toast. The store must still
 * hold only the two original rows. fill sets up a complete form, choosing dropdown entries by
 * their text.
 */
package com.fennotro.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.fennotro.R;
import com.fennotro.reports.ReportsBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CustomerBanksTest extends ReportsBase {

    @Test
    public void addsAndEditsOwnBankAccounts() {
        signIn("9876543210");
        CustomerBanks banks = Robolectric.buildActivity(CustomerBanks.class).setup().get();
        ListView list = banks.findViewById(R.id.lvBanks);
        waitForRows(list, 2);

        banks.findViewById(R.id.fabAdd).performClick();
        // peek leaves the started intent in place, and returnResult takes it later.
        AddBank add = Robolectric.buildActivity(AddBank.class, shadowOf(banks).peekNextStartedActivityForResult().intent).setup().get();
        fill(add, "91820012345", "UTIB0000001");
        add.findViewById(R.id.btnAdd).performClick();
        waitForToast(add.getString(R.string.bank_added_successfully));
        returnResult(banks, add);
        waitForRows(list, 3);
        assertEquals("Axis Bank", rowText(list, 2, R.id.tvBank));

        list.getChildAt(2).findViewById(R.id.btnEdit).performClick();
        AddBank edit = Robolectric.buildActivity(AddBank.class, shadowOf(banks).peekNextStartedActivityForResult().intent).setup().get();
        // The edit form fills its bank dropdown after loading; waiting for the adapter keeps the
        // save from running on a half-filled form.
        waitFor(() -> ((AutoCompleteTextView) edit.findViewById(R.id.txtBank)).getAdapter() != null);
        ((EditText) edit.findViewById(R.id.txtBranch)).setText("MG Road");
        edit.findViewById(R.id.btnAdd).performClick();
        waitForToast(edit.getString(R.string.bank_updated_successfully));
        returnResult(banks, edit);
        waitFor(() -> rowText(list, 2, R.id.tvBranch).equals("MG Road"));
        // Editing updates the third row rather than adding a fourth.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void refusesAnInvalidIfscOrAccountNumber() {
        signIn("9876543210");
        AddBank add = Robolectric.buildActivity(AddBank.class).setup().get();
        EditText ifsc = add.findViewById(R.id.txtIFSCCode);

        fill(add, "91820012345", "UTIB000001");
        add.findViewById(R.id.btnAdd).performClick();
        // "UTIB000001" has ten characters, one short of the eleven an IFSC has, so it is flagged
        // as an error on the field itself.
        assertEquals(add.getString(R.string.please_enter_valid_ifsc_code), ifsc.getError().toString());

        // another bank's IFSC, then an account number that is not 9 to 18 digits
        ifsc.setText("HDFC0000001");
        add.findViewById(R.id.btnAdd).performClick();
        waitForToast(add.getString(R.string.failed_to_add_bank));
        // Clearing the toasts keeps the next wait from passing on this first failure toast.
        ShadowToast.reset();
        ifsc.setText("UTIB0000001");
        ((EditText) add.findViewById(R.id.txtAccountNumber)).setText("12AB45");
        add.findViewById(R.id.btnAdd).performClick();
        waitForToast(add.getString(R.string.failed_to_add_bank));
        synchronized (backend.store()) {
            // Neither refused attempt saved a row: customer 101 still has exactly two accounts.
            assertEquals(2, backend.store().filter("customer_banks", "customer_id", "101").size());
        }
    }

    private static void fill(AddBank screen, String account, String ifsc) {
        AutoCompleteTextView bank = screen.findViewById(R.id.txtBank);
        // The bank list arrives after the screen opens; choosing any earlier would find no entry
        // to pick.
        waitFor(() -> bank.getAdapter() != null);
        choose(bank, "Axis Bank");
        ((EditText) screen.findViewById(R.id.txtAccountHolderName)).setText("Ravi Patil");
        ((EditText) screen.findViewById(R.id.txtAccountNumber)).setText(account);
        choose(screen.findViewById(R.id.txtAccountType), screen.getString(R.string.saving));
        ((EditText) screen.findViewById(R.id.txtIFSCCode)).setText(ifsc);
        ((EditText) screen.findViewById(R.id.txtBranch)).setText("Camp");
        ((EditText) screen.findViewById(R.id.txtMobileNumber)).setText("9876543210");
    }
}
