/*
 * Tests the direct UPI add-money path. The amount screen builds a upi pay link, wraps it in a
 * chooser started for a result, and then reads the UPI app's answer from the response extra. The
 * static helpers are also used by SelectUpiAppTest and run in a fixed order. First the amount is
 * entered and the chooser request is taken, then the app's answer is fed back against that
 * request, then the test waits for the status dialog the screen shows. A success credits the main
 * wallet and stores the approval reference and the picked app. A failure is recorded and credits
 * nothing.
 */
package com.fennotro.add_money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.server.Transactions;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class UpiAddMoneyTest extends AddMoneyScreens {

    /** Types the amount, taps Pay and returns the chooser the screen opened for the UPI app. */
    static ShadowActivity.IntentForResult pay(Activity screen, String amount) {
        ((EditText) screen.findViewById(R.id.txtUPIAmount)).setText(amount);
        screen.findViewById(R.id.btnPayAmount).performClick();
        // The chooser may start after background work, so the test peeks until it is queued and
        // only then takes it. Taking it removes it from the queue, so each call returns one
        // chooser.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    static Uri upiLink(ShadowActivity.IntentForResult chooser) {
        // The request has two layers, a chooser around a VIEW intent, and the pay link sits in the
        // inner one.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent upi = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, upi.getAction());
        return upi.getData();
    }

    /** The UPI app's answer, as it comes back to the screen. */
    static void upiAppAnswers(Activity screen, ShadowActivity.IntentForResult chooser, String response) {
        // The result is sent against the chooser's own intent, so the screen receives it under the
        // request code it started with. The answer is one ampersand-separated string in the
        // response extra.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("response", response));
    }

    static String statusMessage() {
        // The latest dialog may still be a progress dialog, and only the one holding an OK button
        // carries the status text.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.btnOk) != null;
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    @Test
    public void paysTheAdminByUpiAndASuccessCreditsTheWallet() throws Exception {
        HomeActivity home = home(KIRAN);
        installUpiApp(BHIM);
        AddMoney screen = tapCard(home, R.id.upi_layout, AddMoney.class);
        TextView minimum = screen.findViewById(R.id.text1);
        // The minimum appears only after the screen has loaded, so the test pays after that text
        // shows 100.
        waitFor(() -> minimum.getText().toString().equals("Minimum amount is \u20b9100"));

        ShadowActivity.IntentForResult chooser = pay(screen, "500");
        Uri link = upiLink(chooser);
        assertEquals("upi", link.getScheme());
        assertEquals("fennotro.collect@hdfcbank", link.getQueryParameter("pa"));
        assertEquals("Fennotro Payments Pvt Ltd", link.getQueryParameter("pn"));
        // The 500 typed into the field reaches the link as 500.00, with two decimals.
        assertEquals("500.00", link.getQueryParameter("am"));
        assertTrue(link.getQueryParameter("tn").startsWith("RT1008."));
        // The chooser tells the app which UPI app the user picked.
        IntentSender picked = chooser.intent.getParcelableExtra("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER");
        // Fires the chooser's result sender with the chosen component, as the system does after a
        // pick. This is how the screen learns the package it later stores as upi_app_name. Idling
        // the main looper delivers that before the app's answer arrives.
        picked.sendIntent(RuntimeEnvironment.getApplication(), 0,
                new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName(BHIM, BHIM + ".PayActivity")), null, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        upiAppAnswers(screen, chooser, "txnId=AXI8412&responseCode=00&Status=SUCCESS&txnRef=1700&ApprovalRefNo=412345678901");

        assertEquals("Money added to wallet successfully", statusMessage());
        // 2000 before the payment plus 500 paid.
        assertEquals(rupees("2500"), mainBalance());
        Transactions.Payment p = payments().get(0);
        assertEquals(Transactions.APPROVED, p.status());
        // The ApprovalRefNo of the answer is stored as the payment's UTR number.
        assertEquals("412345678901", p.utrNumber);
        assertEquals(BHIM, p.extras.optString("upi_app_name"));
    }

    @Test
    public void aFailedUpiPaymentIsRecordedAndCreditsNothing() {
        HomeActivity home = home(KIRAN);
        installUpiApp(BHIM);
        AddMoney screen = tapCard(home, R.id.upi_layout, AddMoney.class);
        TextView minimum = screen.findViewById(R.id.text1);
        waitFor(() -> minimum.getText().toString().endsWith("100"));

        ShadowActivity.IntentForResult chooser = pay(screen, "500");
        // An answer with responseCode ZM and Status FAILURE must show the failure text, leave the
        // balance at 2000 and store the payment as failed.
        upiAppAnswers(screen, chooser, "txnId=AXI8413&responseCode=ZM&Status=FAILURE&txnRef=1701");

        assertEquals("Txn failed", statusMessage());
        assertEquals(rupees("2000"), mainBalance());
        assertEquals(Transactions.PAYMENT_FAILED, payments().get(0).status());
    }
}
