/*
 * Drives the beneficiary list, add and delete screens of the money-transfer flow against the
 * in-process backend, through the base test's helpers. Each screen is opened for result by the one
 * before it, and each result is handed back by hand with returnResult, innermost first, so the
 * list refreshes only after the OTP screen and the add screen have both finished. Assertions then
 * check both the visible rows and the rows the backend stored.
 */
package com.fennotro.banking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.R;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTAddBeneficiary;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTBeneficiaries;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTVerificationCode;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/** Pay2New money transfer: a remitter's beneficiaries are added (with a paid account check) and deleted. */
public class BeneficiaryTest extends BankingTest {

    /**
     * Remitter mobile shared by all three tests; the OTP read back with otpSentTo is the one sent
     * to this number.
     */
    private static final String REMITTER = "9123456780";

    @Test
    public void addsAnAccountCheckedBeneficiaryWithTheRemitterOtp() {
        Pay2NewDMTBeneficiaries beneficiaries = beneficiaries("9876543210", REMITTER);
        ListView list = beneficiaries.findViewById(R.id.lvBeneficiaries);
        // The remitter starts with two beneficiaries, so the one added later becomes the third
        // row, index 2.
        assertEquals(2, list.getAdapter().getCount());
        click(beneficiaries, R.id.fabAdd);

        Pay2NewDMTAddBeneficiary add = nextForResult(beneficiaries, Pay2NewDMTAddBeneficiary.class);
        // Picking the bank from the list fills the IFSC code; the typed-in test below sets both
        // fields by hand instead.
        pick(add.findViewById(R.id.txtBank), "Axis Bank");
        assertEquals("UTIB0000001", text(add, R.id.txtIFSCCode));
        setText(add, R.id.txtAccountNumber, "91820012345");
        setText(add, R.id.txtBeneMobile, "9811122233");
        // The account check needs the location: the first tap asks for it.
        ViewGroup verification = add.findViewById(R.id.verification_layout);
        verification.getChildAt(0).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        deliverLocation(add);
        verification.getChildAt(0).performClick();
        // The sheet appears asynchronously; waiting for its positive button makes confirmSheet act
        // on that sheet and not on the earlier location dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button_positive) != null);
        confirmSheet();
        // The checked account's holder name is written into the first-name field once the reply
        // arrives.
        waitFor(() -> text(add, R.id.txtFirstName).equals("Sneha Kulkarni"));
        // The check is paid from the DMT wallet: 1000.00 before, 3.00 taken, 997.00 left.
        assertEquals(new BigDecimal("997.00"), dmt("101"));

        click(add, R.id.btnAdd);
        Pay2NewDMTVerificationCode code = nextForResult(add, Pay2NewDMTVerificationCode.class);
        setText(code, R.id.otp_view, otpSentTo(REMITTER));
        waitFor(code::isFinishing);
        returnResult(add, code);
        waitFor(add::isFinishing);
        returnResult(beneficiaries, add);

        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Sneha Kulkarni", ((TextView) row(list, 2).findViewById(R.id.tvBeneficiaryName)).getText().toString());
        // The store is read while holding its monitor, so the assertions do not interleave with
        // other code that synchronizes on it.
        synchronized (backend.store()) {
            JSONObject added = backend.store().find("dmt_beneficiaries", "account", "91820012345");
            assertEquals("1", added.optString("status"));
            assertEquals("4", added.optString("bank_id"));
        }
    }

    @Test
    public void aBankNameTypedByHandRegistersTheBeneficiaryWithThatBank() {
        Pay2NewDMTBeneficiaries beneficiaries = beneficiaries("9876543210", REMITTER);
        click(beneficiaries, R.id.fabAdd);
        Pay2NewDMTAddBeneficiary add = nextForResult(beneficiaries, Pay2NewDMTAddBeneficiary.class);
        waitForReply();
        setText(add, R.id.txtBank, "Axis Bank");
        setText(add, R.id.txtIFSCCode, "UTIB0000001");
        setText(add, R.id.txtAccountNumber, "91820012345");
        setText(add, R.id.txtFirstName, "Sneha Kulkarni");
        setText(add, R.id.txtBeneMobile, "9811122233");

        click(add, R.id.btnAdd);
        // The OTP is never entered: the backend already holds the beneficiary once the add is
        // sent, which is all this test checks.
        nextForResult(add, Pay2NewDMTVerificationCode.class);
        synchronized (backend.store()) {
            // Typing the bank name gives the same bank_id as picking it from the list in the test
            // above.
            assertEquals("4", backend.store().find("dmt_beneficiaries", "account", "91820012345").optString("bank_id"));
        }
    }

    @Test
    public void deletesABeneficiaryWithTheRemitterOtp() {
        Pay2NewDMTBeneficiaries beneficiaries = beneficiaries("9876543210", REMITTER);
        ListView list = beneficiaries.findViewById(R.id.lvBeneficiaries);
        // Deletes the second of the two beneficiaries; a confirmation sheet asks first.
        row(list, 1).findViewById(R.id.btnDelete).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(beneficiaries.getString(R.string.are_you_sure_you_want_to_delete),
                ((TextView) sheet.findViewById(R.id.textView_message)).getText().toString());
        confirmSheet();

        Pay2NewDMTVerificationCode code = nextForResult(beneficiaries, Pay2NewDMTVerificationCode.class);
        setText(code, R.id.otp_view, otpSentTo(REMITTER));
        waitFor(code::isFinishing);
        returnResult(beneficiaries, code);

        // One row is left, the first beneficiary, and no stored beneficiary with id 5002 remains.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Prakash Jadhav", ((TextView) row(list, 0).findViewById(R.id.tvBeneficiaryName)).getText().toString());
        synchronized (backend.store()) {
            assertNull(backend.store().find("dmt_beneficiaries", "id", "5002"));
        }
    }
}
