/*
 * A dispute raised from a transaction's details shows as pending in the summary list. Raising one
 * again for the same transaction is refused, and another transaction can still be disputed. The
 * money-transfer list, chosen with isDMT, shows none of these recharges and refuses a recharge's
 * ID. The helpers drive Dispute1 in order: pick the issue once its dropdown has loaded, submit,
 * read the complaint number from the confirmation dialog, then press OK, which closes the form.
 */
package com.fennotro.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.R;
import com.fennotro.reports.ReportsBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DisputeTest extends ReportsBase {

    /**
     * This must match a dropdown entry exactly, since choose picks entries by their text.
     */
    private static final String ISSUE = "Amount debited but recharge failed";

    @Test
    public void disputesRaisedAreListedAndFollowed() throws Exception {
        signIn("9876543210");
        String first = new JSONObject(recharge("1", "9876543210", "199")).getString("txn_id");
        String second = new JSONObject(recharge("2", "9822098220", "249")).getString("txn_id");

        // raised from the first transaction's details
        Dispute1 fromDetails = Robolectric.buildActivity(Dispute1.class, new Intent().putExtra("TransactionID", first)).setup().get();
        String complaint = raise(fromDetails);

        DisputeSummary summary = Robolectric.buildActivity(DisputeSummary.class).setup().get();
        ListView list = summary.findViewById(R.id.lvDisputeList);
        waitForRows(list, 1);
        // The list shows the same complaint number that the confirmation dialog showed.
        assertEquals(complaint, rowText(list, 0, R.id.tvComplaintNumber));
        assertEquals(summary.getString(R.string.pending), rowText(list, 0, R.id.tvStatus));

        // from the list's button: the same transaction again is refused, another one is raised
        summary.findViewById(R.id.fabDispute).performClick();
        // peek keeps the started intent so that returnResult can take it later.
        Intent form = shadowOf(summary).peekNextStartedActivityForResult().intent;
        Dispute1 again = Robolectric.buildActivity(Dispute1.class, form).setup().get();
        EditText txn = again.findViewById(R.id.txtTransactionID);
        txn.setText(first);
        pickIssue(again);
        again.findViewById(R.id.btnSubmit).performClick();
        // The refusal comes as a toast and the form stays open, so the same form is submitted
        // again with the second ID.
        waitFor(() -> latestToast().startsWith("A dispute is already raised"));
        txn.setText(second);
        submit(again);
        returnResult(summary, again);
        waitForRows(list, 2);


        // the money transfer menus' list: a recharge is not a money transfer
        DisputeSummary dmt = Robolectric.buildActivity(DisputeSummary.class, new Intent().putExtra("isDMT", true)).setup().get();
        // There are no rows: neither recharge counts as a money transfer.
        waitForRows(dmt.findViewById(R.id.lvDisputeList), 0);
        dmt.findViewById(R.id.fabDispute).performClick();
        Dispute1 dmtForm = Robolectric.buildActivity(Dispute1.class, shadowOf(dmt).getNextStartedActivityForResult().intent).setup().get();
        EditText dmtTxn = dmtForm.findViewById(R.id.txtTransactionID);
        dmtTxn.setText(second);
        pickIssue(dmtForm);
        dmtForm.findViewById(R.id.btnSubmit).performClick();
        // Here the refusal is an error on the transaction-ID field, set after the submit, so the
        // test waits for it.
        waitFor(() -> dmtTxn.getError() != null);
        assertEquals(dmtForm.getString(R.string.transaction_id_not_available), dmtTxn.getError().toString());
    }

    /** Picks the issue and submits: the complaint number the dialog shows, after its OK. */
    private static String raise(Dispute1 form) {
        pickIssue(form);
        return submit(form);
    }

    private static String submit(Dispute1 form) {
        form.findViewById(R.id.btnSubmit).performClick();
        // The latest dialog can still be the progress dialog; waiting until it has an OK button
        // makes sure it is the confirmation.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String complaint = ((TextView) dialog.findViewById(R.id.tvComplaintNumber)).getText().toString();
        dialog.findViewById(R.id.btnOK).performClick();
        // OK closes the form; waiting for that makes its result ready for returnResult.
        waitFor(form::isFinishing);
        return complaint;
    }

    private static void pickIssue(Dispute1 form) {
        AutoCompleteTextView issue = form.findViewById(R.id.txtIssue);
        waitFor(() -> issue.getAdapter() != null && issue.getAdapter().getCount() > 0);
        choose(issue, ISSUE);
    }

    private static String latestToast() {
        String text = ShadowToast.getTextOfLatestToast();
        // Before any toast the text is null; returning "" lets startsWith keep waiting instead of
        // throwing.
        return text == null ? "" : text;
    }
}
