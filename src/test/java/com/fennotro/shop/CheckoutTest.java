/*
 * Checks shop checkout from the cart through billing and payment to a placed order. Each screen is
 * opened for a result (1111 billing, 1234 addresses, 2222 payment), and `deliver` passes results
 * back one level at a time, so payment must be delivered before billing. The first test pays from
 * the wallet to another address and checks the ledger, the order row, the emptied cart and the
 * orders list. The second test finds the wallet too low, switches to cash on delivery and checks
 * that the wallet is untouched.
 */
package com.fennotro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.RadioButton;

import com.fennotro.R;
import com.fennotro.ecommerce.BillingInformation;
import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.DeliveryAddressList;
import com.fennotro.ecommerce.OrdersActivity;
import com.fennotro.ecommerce.PaymentActivity;
import com.fennotro.server.Ledger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class CheckoutTest extends ShopTest {

    @Test
    public void payFromTheWalletForAnotherAddressThenTheOrderIsListedAndTheCartEmpty() throws Exception {
        signIn(RAVI);
        putInCart("101", "4", "2");
        CartActivity cart = open(CartActivity.class);
        assertEquals("252", text(cart, R.id.tvTotalAmount));

        click(cart.findViewById(R.id.checkoutView));
        ForResult<BillingInformation> billing = nextForResult(cart, BillingInformation.class, 1111);
        // Under 499 the delivery charge of 40 is added.
        assertEquals("Home delivery (\u20b940)", text(billing.activity, R.id.rbHomeDelivery));
        assertEquals("292", text(billing.activity, R.id.tvTotalAmount));
        assertEquals("Ravi Patil", text(billing.activity, R.id.tvName));
        // Billing starts with the profile's name and address.
        assertEquals("12 Station Road, Shivajinagar, Pune City, Pune - 411005", text(billing.activity, R.id.tvShippingAddress));

        click(billing.activity.findViewById(R.id.editView));
        ForResult<DeliveryAddressList> addresses = nextForResult(billing.activity, DeliveryAddressList.class, 1234);
        ListView list = addresses.activity.findViewById(R.id.lvAddress);
        click(rowWith(rows(list), R.id.tvName, "Suresh Patil"));
        // Picking an address finishes the list at once; `deliver` then carries the choice back to
        // billing.
        assertTrue(addresses.activity.isFinishing());
        addresses.deliver();
        assertEquals("Suresh Patil", text(billing.activity, R.id.tvName));
        assertEquals("22 Residency Road, Bangalore North, Bengaluru Urban - 560025", text(billing.activity, R.id.tvShippingAddress));

        click(billing.activity.findViewById(R.id.payView));
        ForResult<PaymentActivity> payment = nextForResult(billing.activity, PaymentActivity.class, 2222);
        assertEquals("292", text(payment.activity, R.id.tvTotalAmount));
        // The wallet label shows the current balance of 5000.00.
        assertEquals("Wallet (\u20b95000.00)", text(payment.activity, R.id.rbWallet));
        ((RadioButton) payment.activity.findViewById(R.id.rbWallet)).setChecked(true);
        click(payment.activity.findViewById(R.id.orderNowView));

        assertTrue(payment.activity.isFinishing());
        payment.deliver();
        // Delivering payment's result makes billing finish with RESULT_OK; delivering billing's
        // result makes the cart show the order-placed dialog.
        assertEquals(Activity.RESULT_OK, shadowOf(billing.activity).getResultCode());
        billing.deliver();
        Dialog placed = ShadowDialog.getLatestDialog();
        assertTrue(placed.isShowing());

        // 5000 − 292 = 4708.
        assertEquals(new BigDecimal("4708.00"), balance("101", Ledger.MAIN));
        JSONObject order = latestOrder("101");
        assertEquals("1", order.optString("order_status"));
        assertEquals("292.00", order.optString("total_amount"));
        assertEquals("1", order.optString("payment_status"));
        // The order's state comes from the chosen address, not from the profile.
        assertEquals("Karnataka", order.optString("state"));
        assertEquals(0, rowsOf("shop_cart", "customer_id", "101").size());

        click(placed.findViewById(R.id.btnViewOrders));
        // The dialog belongs to the cart, so the orders screen is taken from the cart's started
        // activities.
        OrdersActivity orders = next(cart, OrdersActivity.class);
        assertEquals(order.optString("order_number"), texts(rows(orders.findViewById(R.id.rvOrders)), R.id.tvOrderID).get(0));
        assertEquals("292.00", texts(rows(orders.findViewById(R.id.rvOrders)), R.id.tvTotalPrice).get(0));
    }

    @Test
    public void tooLittleInTheWalletIsRefusedAndCashOnDeliveryIsTaken() throws Exception {
        // Neha (104) has 800 in her wallet; the earbuds cost 1399.
        signIn("9876543213");
        putInCart("104", "9", "1");
        CartActivity cart = open(CartActivity.class);
        click(cart.findViewById(R.id.checkoutView));
        ForResult<BillingInformation> billing = nextForResult(cart, BillingInformation.class, 1111);
        // 1399 is above 499, so no delivery charge is added.
        assertEquals("1399", text(billing.activity, R.id.tvTotalAmount));
        click(billing.activity.findViewById(R.id.payView));
        ForResult<PaymentActivity> payment = nextForResult(billing.activity, PaymentActivity.class, 2222);

        ((RadioButton) payment.activity.findViewById(R.id.rbWallet)).setChecked(true);
        click(payment.activity.findViewById(R.id.orderNowView));
        // 800 is below 1399, so the wallet payment is refused and no order is created.
        assertEquals("Your wallet balance is low", ShadowToast.getTextOfLatestToast());
        assertNull(latestOrderOrNull("104"));

        ((RadioButton) payment.activity.findViewById(R.id.rbCOD)).setChecked(true);
        click(payment.activity.findViewById(R.id.orderNowView));
        assertTrue(payment.activity.isFinishing());
        JSONObject order = latestOrder("104");
        // Cash on delivery gives payment_type 3 and payment_status 2, and the wallet stays at 800.
        assertEquals("3", order.optString("payment_type"));
        assertEquals("2", order.optString("payment_status"));
        assertEquals("1399.00", order.optString("total_amount"));
        assertEquals(new BigDecimal("800.00"), balance("104", Ledger.MAIN));
        assertEquals(0, rowsOf("shop_cart", "customer_id", "104").size());
    }

    private void putInCart(String customerId, String productDetailsId, String quantity) throws Exception {
        // Writes the cart row straight into the store under its lock, skipping the product
        // screens.
        synchronized (backend.store()) {
            backend.store().table("shop_cart").add(new JSONObject().put("customer_id", customerId)
                    .put("product_details_id", productDetailsId).put("quantity", quantity));
        }
    }

    private JSONObject latestOrderOrNull(String customerId) {
        JSONObject latest = null;
        for (JSONObject order : rowsOf("shop_orders", "customer_id", customerId)) {
            // Keeps the order with the highest numeric order_id; an id that does not parse makes
            // this throw.
            if (latest == null || Long.parseLong(order.optString("order_id")) > Long.parseLong(latest.optString("order_id"))) {
                latest = order;
            }
        }
        // Seeded orders are not new.
        return latest == null || Long.parseLong(latest.optString("order_id")) <= 7 ? null : latest;
    }

    private JSONObject latestOrder(String customerId) {
        JSONObject order = latestOrderOrNull(customerId);
        // Fails the test with a message instead of returning null.
        assertTrue("no new order", order != null);
        return order;
    }
}
