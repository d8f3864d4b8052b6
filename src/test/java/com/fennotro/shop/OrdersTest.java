/*
 * Drives the order screens as the signed-in customer RAVI. Status chips filter the order list, a
 * row opens the details screen for a result, and that screen offers tracking, cancelling and
 * per-product returns. Each step clicks through the real activities, then checks both what the
 * views show and what the backend store holds, read through the ShopTest helpers rowsOf and
 * balance. Wallet balances are compared before and after each money step, so customer 101's seeded
 * balance, orders and status history must stay as these numbers expect.
 */
package com.fennotro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennotro.R;
import com.fennotro.ecommerce.OrdersActivity;
import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.ecommerce.PaymentActivity;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.ecommerce.data.Cart;
import com.fennotro.server.Ledger;
import com.google.android.material.chip.Chip;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrdersTest extends ShopTest {

    @Test
    public void ordersByStatusThenAnOrdersDetailsAndItsTrackingTimeline() throws Exception {
        // Every screen below loads the orders of the customer signed in here, customer 101.
        signIn(RAVI);
        // The drawer's "Orders" opens the list without extras, pending orders first.
        OrdersActivity orders = open(OrdersActivity.class);
        // The chip's label carries the count of the orders under it, so two pending orders give
        // "Pending(2)".
        assertEquals("Pending(2)", ((Chip) orders.findViewById(R.id.chipPending)).getText().toString());
        assertEquals(Arrays.asList("ORD100003", "ORD100004"), texts(rows(orders.findViewById(R.id.rvOrders)), R.id.tvOrderID));
        assertEquals(Arrays.asList("Processing", "Picked up"), texts(rows(orders.findViewById(R.id.rvOrders)), R.id.tvStatus));
        // Each chip click settles, so the list already holds only that status's orders when it is
        // read.
        click(orders.findViewById(R.id.chipDelivered));
        assertEquals(Arrays.asList("ORD100001", "ORD100002"), texts(rows(orders.findViewById(R.id.rvOrders)), R.id.tvOrderID));
        click(orders.findViewById(R.id.chipCancelled));
        assertEquals(Arrays.asList("ORD100005"), texts(rows(orders.findViewById(R.id.rvOrders)), R.id.tvOrderID));

        // Pending is selected again first, because rows() reads only what the list currently shows
        // and ORD100004 is a pending order.
        click(orders.findViewById(R.id.chipPending));
        click(rowWith(rows(orders.findViewById(R.id.rvOrders)), R.id.tvOrderID, "ORD100004"));
        // The details screen must have been started for a result with request code 9876; the
        // returned handle is also used later to hand that result back.
        OrdersDetailsActivity details = nextForResult(orders, OrdersDetailsActivity.class, 9876).activity;
        assertEquals("Picked up", text(details, R.id.tvStatus));
        assertEquals("Ravi Patil", text(details, R.id.tvName));
        assertEquals(Arrays.asList("Non-stick Frying Pan"), texts(children(details.findViewById(R.id.products_layout)), R.id.tvProductName));
        // 899 less 15 %, above 499: no delivery charge
        assertEquals("764.00", text(details, R.id.tvTotalPayable));
        // Only a processing order can be cancelled.
        assertEquals(View.GONE, details.findViewById(R.id.btnCancelOrder).getVisibility());

        // The tracking dialog fills its date labels from the order's status history.
        click(details.findViewById(R.id.btnTrackOrder));
        Dialog timeline = ShadowDialog.getLatestDialog();
        List<String> history = new ArrayList<>();
        // The expected dates come from the store's status rows for order 4, each formatted by
        // shown() the way the timeline formats them.
        for (JSONObject h : rowsOf("shop_order_status", "order_id", "4")) {
            history.add(shown(h.optString("status_date")));
        }
        // Three labels are compared in order, so order 4 needs exactly three status rows in the
        // store.
        assertEquals(history, Arrays.asList(dialogText(timeline, R.id.textView22), dialogText(timeline, R.id.textView33),
                dialogText(timeline, R.id.textView44)));
        assertEquals(history.get(0), dialogText(timeline, R.id.textView11));
        // The label after the last reached step stays empty.
        assertEquals("", dialogText(timeline, R.id.textView55));
    }

    @Test
    public void cancellingAWalletOrderShowsTheChargeFirstAndRefundsTheRest() {
        signIn(RAVI);
        // A wallet order as the billing screen hands it to payment: a USB-C cable (249) and delivery (40).
        ArrayList<Cart> cart = new ArrayList<>(Arrays.asList(new Cart("8", "1", "6", "USB-C Cable 1m", "usb_c_cable.png",
                "1", "1", "Units", "249.00", "0", "18", "9", "9")));
        Address address = new Address("", "Ravi Patil", "9876543210", "12 Station Road, Shivajinagar", "Pune City", "Pune",
                "Maharashtra", "411005");
        // OrderTotal is the cable plus delivery: 249 + 40 = 289.
        PaymentActivity payment = open(PaymentActivity.class, new Intent().putExtra("CartList", cart)
                .putExtra("DeliveryCharges", "40").putExtra("OrderTotal", "289").putExtra("Address", address));
        ((RadioButton) payment.findViewById(R.id.rbWallet)).setChecked(true);
        click(payment.findViewById(R.id.orderNowView));
        // The wallet pays the whole 289, so a balance of 5000 drops to 4711.
        assertEquals(new BigDecimal("4711.00"), balance("101", Ledger.MAIN));

        OrdersActivity orders = open(OrdersActivity.class);
        // The order just placed is a processing order, so it appears on the default pending list.
        click(rowWith(rows(orders.findViewById(R.id.rvOrders)), R.id.tvOrderID, "ORD100008"));
        ForResult<OrdersDetailsActivity> details = nextForResult(orders, OrdersDetailsActivity.class, 9876);
        assertEquals("Processing", text(details.activity, R.id.tvStatus));

        click(details.activity.findViewById(R.id.btnCancelOrder));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to cancel this order? Cancellation charges: 2%",
                dialogText(confirm, R.id.textView_message));
        // Confirming cancels, shows a toast and closes the details screen.
        click(confirm.findViewById(R.id.button_positive));
        assertEquals("Order cancelled successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(details.activity.isFinishing());
        // 289 back, less 2 % of it
        assertEquals(new BigDecimal("4994.22"), balance("101", Ledger.MAIN));
        // The cancel must also change the status stored on the order row, not only what the screen
        // shows.
        assertEquals("5", rowsOf("shop_orders", "order_id", "8").get(0).optString("order_status"));

        // Handing the details screen's result back makes the list switch to the Cancelled chip.
        // The new cancellation then sits ahead of ORD100005.
        details.deliver();
        assertTrue(((Chip) orders.findViewById(R.id.chipCancelled)).isChecked());
        assertEquals(Arrays.asList("ORD100008", "ORD100005"), texts(rows(orders.findViewById(R.id.rvOrders)), R.id.tvOrderID));
    }

    @Test
    public void returnADeliveredProductWithAReasonButNotPastTheReturnWindow() {
        signIn(RAVI);
        // Order 1, paid from the wallet, was delivered two days ago.
        OrdersDetailsActivity details = open(OrdersDetailsActivity.class, new Intent().putExtra("OrderID", "1"));
        LinearLayout products = details.findViewById(R.id.products_layout);
        // Basmati Rice offers no return button on this order.
        assertEquals(View.GONE, rowWith(children(products), R.id.tvProductName, "Basmati Rice")
                .findViewById(R.id.return_view).getVisibility());

        click(rowWith(children(products), R.id.tvProductName, "Cotton Round-Neck T-Shirt").findViewById(R.id.return_view));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The return sheet shows the amount that will come back for this product.
        assertEquals("698.00", dialogText(sheet, R.id.tvAmount));
        // An empty reason is refused with a toast and nothing is submitted.
        click(sheet.findViewById(R.id.submit));
        assertEquals("Please enter reason", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.txtReason)).setText("Too small");
        click(sheet.findViewById(R.id.submit));
        assertEquals("Submitted", ShadowToast.getTextOfLatestToast());
        // A successful return closes the sheet and hides that product's return button so it can't
        // be returned twice.
        assertFalse(sheet.isShowing());
        assertEquals(View.GONE, rowWith(children(products), R.id.tvProductName, "Cotton Round-Neck T-Shirt")
                .findViewById(R.id.return_view).getVisibility());
        // The 698 refund goes to the main wallet: 5000 + 698 = 5698.00.
        assertEquals(new BigDecimal("5698.00"), balance("101", Ledger.MAIN));

        // Order 2 was delivered twelve days ago: past the seven days.
        OrdersDetailsActivity late = open(OrdersDetailsActivity.class, new Intent().putExtra("OrderID", "2"));
        click(((LinearLayout) late.findViewById(R.id.products_layout)).getChildAt(0).findViewById(R.id.return_view));
        Dialog lateSheet = ShadowDialog.getLatestDialog();
        ((EditText) lateSheet.findViewById(R.id.txtReason)).setText("Stopped working");
        click(lateSheet.findViewById(R.id.submit));
        assertEquals("Product should be returned within 7 days after delivery", ShadowToast.getTextOfLatestToast());
        // A return that is too late leaves the sheet open with the reason still typed.
        assertTrue(lateSheet.isShowing());
    }

    @Test
    public void aSecondStatusTappedWhileTheFirstsOrdersAreOnTheirWayShowsOnlyItsOwnOrdersOnce() {
        signIn(RAVI);
        OrdersActivity orders = open(OrdersActivity.class);
        Chip cancelled = orders.findViewById(R.id.chipCancelled);
        // performClick, not click(), so the Cancelled list's requests are not settled yet.
        cancelled.performClick();
        // Its count is back, so its first page is on its way when Delivered is tapped.
        waitFor(() -> cancelled.getText().toString().equals("Cancelled(1)"));
        // Delivered's answers must replace Cancelled's late first page, not join it. The list has
        // to show exactly the two delivered orders, each once.
        click(orders.findViewById(R.id.chipDelivered));
        assertEquals(Arrays.asList("ORD100001", "ORD100002"), texts(rows(orders.findViewById(R.id.rvOrders)), R.id.tvOrderID));
    }

    /**
     * Reads a text view inside a dialog's own layout; the cast fails if the id is not a TextView.
     */
    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A stand-in timestamp as the timeline shows it. */
    private static String shown(String timestamp) throws Exception {
        // Parses the store format and reformats it for the screen, so "2024-05-06 14:30:00"
        // becomes "06 May 2024 02:30 PM" in an English locale. Any other input format throws
        // ParseException and fails the test.
        return new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timestamp));
    }
}
