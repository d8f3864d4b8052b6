/*
 * Drives the home screen's recharge and bill-payment tiles end to end against the test backend.
 * Each test taps a tile and picks an operator, and for electricity a state first. It then fills
 * the operator's form, confirms with the PIN, and checks the dialog, the stored transaction and
 * the wallet. dialogTitle reads the newest dialog, so it is called only after the last step that
 * shows one. pay puts the confirm click, the PIN screen and the result delivery into the order the
 * form needs.
 */
package com.fennotro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.server.Json;
import com.fennotro.server.Transactions;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/** Recharges and bill payments through the operator's form (Service) and ServiceConfirm. */
public class BillPaymentTest extends HomeScreens {

    private static String dialogTitle() {
        // getLatestDialog returns the most recently shown dialog, so any dialog opened by a later
        // step would be read instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Confirms on ServiceConfirm with the PIN and hands the result back to the form. */
    private void pay(ForResult<ServiceConfirm> confirm, String pin) {
        confirm.activity.findViewById(R.id.btnConfirm).performClick();
        enterPin(confirm.activity, pin);
        // Checked before deliver, so a confirm screen that is still open fails here rather than
        // later at the form.
        assertTrue(confirm.activity.isFinishing());
        confirm.deliver();
    }

    @Test
    public void paysADthRechargeFromTheTileThroughTheOperatorsForm() {
        HomeActivity home = home("9876543210");
        tapTile(home, R.id.glRecharge, "DTH");
        SelectOperator operators = next(home, SelectOperator.class);
        tapItem((GridView) operators.findViewById(R.id.lvOperators), "Tata Play");
        Service service = next(operators, Service.class);
        // Row 0 is the customer ID, whose remark is checked here, and row 1 the amount; the next
        // two lines fill them in that order.
        assertEquals("Customer ID starts with 10 and is 10 digits long",
                ((TextView) row(service, 0).findViewById(R.id.tvParameterRemark)).getText().toString());
        field(service, 0).setText("1023456789");
        field(service, 1).setText("299");
        // Taken before Proceed so the debit can be checked once the recharge is stored.
        BigDecimal before = balance("101");

        service.findViewById(R.id.btnProceed).performClick();
        pay(nextForResult(service, ServiceConfirm.class, 2001), "1234");

        assertEquals("Recharge request submitted", dialogTitle());
        Transactions.Recharge r = recharges("101").get(0);
        assertEquals(Transactions.SUCCESS, r.status());
        assertEquals("Tata Play", r.operatorName);
        assertEquals("1023456789", r.number);
        // The wallet drops by the amount less the commission credited back: starting at B with
        // commission c, the balance after is B - 299 + c. compareTo ignores scale, so 299 and
        // 299.00 count as equal.
        assertEquals(0, before.subtract(new BigDecimal("299")).add(r.commission()).compareTo(balance("101")));
    }

    @Test
    public void fetchesAPostpaidBillAndPaysIt() {
        HomeActivity home = home("9876543210");
        tapTile(home, R.id.glBillPayment, "Mobile Postpaid");
        SelectOperator operators = next(home, SelectOperator.class);
        tapItem((GridView) operators.findViewById(R.id.lvOperators), "Airtel Postpaid");
        Service service = next(operators, Service.class);
        field(service, 0).setText("9876543210");

        tapButton(service, "View bill");
        // Lets the bill request be answered before the confirm screen is looked for.
        settle();
        ForResult<ServiceConfirm> confirm = nextForResult(service, ServiceConfirm.class, 2001);
        // The amount comes from the fetched bill, not from the form, and the bill details panel is
        // shown along with it.
        assertEquals("599.00", text(confirm.activity, R.id.txtAmount));
        assertEquals(View.VISIBLE, confirm.activity.findViewById(R.id.billDetailsLayout).getVisibility());
        pay(confirm, "1234");

        assertEquals("Bill payment request submitted", dialogTitle());
        Transactions.Recharge r = recharges("101").get(0);
        assertEquals(Transactions.SUCCESS, r.status());
        assertEquals("Ravi Patil", r.toJson().optString("customer_name"));
        // The store is shared with the backend answering the screens' requests, so every read here
        // holds its lock.
        synchronized (backend.store()) {
            // The bill record is marked paid with the recharge's transaction ID, which links the
            // two records.
            assertEquals(r.txnId, Json.str(backend.store().find("bills", "bill_number", "ATP-2403-55812"), "paid_txn_id"));
        }
    }

    @Test
    public void electricityGoesByStateToThatStatesBoard() {
        HomeActivity home = home("9876543210");
        tapTile(home, R.id.glBillPayment, "Electricity");
        SelectState states = next(home, SelectState.class);
        tapItem((ListView) states.findViewById(R.id.lvState), "Maharashtra");
        SelectOperator operators = next(states, SelectOperator.class);
        // Maharashtra has one board, which the list picks by itself.
        assertTrue(operators.isFinishing());
        Service service = next(operators, Service.class);

        assertEquals("MSEDCL", text(service, R.id.txtOperator));
        assertTrue(((TextView) row(service, 0).findViewById(R.id.tvParameter)).getText().toString().startsWith("Consumer Number"));
        // The bill decides the amount: no Proceed, the bill button instead.
        assertEquals(View.GONE, service.findViewById(R.id.btnProceed).getVisibility());
    }

    @Test
    public void dthHeavyRefreshAndTheCustomerIdOfAMobileNumber() {
        // The form the DTH tile's operator list opens for Tata Play.
        Service service = openService("9876543210", Service.class, DTH, "9", "Tata Play");

        // Heavy refresh opens a screen of its own, and its outcome is a dialog naming the customer
        // rather than a value returned to the form.
        tapButton(service, "Heavy refresh");
        HeavyRefresh refresh = next(service, HeavyRefresh.class);
        tapItem((GridView) refresh.findViewById(R.id.gvOperators), "Tata Play");
        type(refresh, R.id.txtCustomerNumber, "1023456789");
        refresh.findViewById(R.id.btnProceed).performClick();
        settle();
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Ravi Patil", ((TextView) done.findViewById(R.id.tvCustomerName)).getText().toString());
        assertTrue(((TextView) done.findViewById(R.id.tvDescription)).getText().toString().startsWith("Heavy refresh sent to customer ID 1023456789"));

        tapButton(service, "Mobile number to DTH ID");
        // Unlike heavy refresh, the lookup is started for a result: the dialog's Proceed ends it,
        // and deliver hands the found ID back to the form.
        ForResult<MobileToDTHID> lookup = nextForResult(service, MobileToDTHID.class, 6666);
        tapItem((GridView) lookup.activity.findViewById(R.id.gvOperators), "Tata Play");
        type(lookup.activity, R.id.txtMobileNumber, "9822012345");
        lookup.activity.findViewById(R.id.btnProceed).performClick();
        settle();
        Dialog found = ShadowDialog.getLatestDialog();
        assertEquals("Kiran Shinde", ((TextView) found.findViewById(R.id.tvCustomerName)).getText().toString());
        found.findViewById(R.id.btnProceed).performClick();
        lookup.deliver();

        // The customer ID found for that mobile number now fills the form's first row.
        assertEquals("1034567890", field(service, 0).getText().toString());
    }
}
