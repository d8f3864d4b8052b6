/*
 * Pays through the Razorpay gateway screen without a real checkout. Before each test a static SDK
 * flag is set by reflection, so checkout starts at once. openCheckout waits for the minimum
 * amount, picks a mode, enters an amount and reads the options JSON from the intent the SDK
 * starts. The tests then call the screen's success and error callbacks directly. PaymentData is
 * built by reflection, with a signature computed from the store's seeded key secret, and the tests
 * check the toast, the main balance and the stored payment.
 */
package com.fennotro.add_money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.add_money.razorpay.AddMoneyRazorpay;
import com.fennotro.server.MoneyEndpoints;
import com.fennotro.server.Transactions;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class RazorpayCheckoutTest extends AddMoneyScreens {

    /**
     * The SDK runs an integration check in debug builds before its first checkout: a spinning
     * loader while it asks Razorpay's servers for its latest version, then an alert. There is no
     * such server here, so the check is marked done, as after that alert on a developer's phone.
     */
    @Before
    public void integrationAlertSeen() throws Exception {
        // The class and field are not public, so they are reached by reflection; being static, the
        // field is set with a null target.
        Field seen = Class.forName("com.razorpay.OpinionatedSoln").getDeclaredField("alertShownForStatus");
        seen.setAccessible(true);
        seen.set(null, true);
    }

    /** Opens the payment-gateway card, picks a mode, pays and returns the options checkout got. */
    private JSONObject openCheckout(AddMoneyRazorpay screen, int mode, String amount) throws Exception {
        TextView minimum = screen.findViewById(R.id.text1);
        // The minimum caption ending in 100 shows the screen's settings have loaded before a mode
        // is chosen.
        waitFor(() -> minimum.getText().toString().endsWith("100"));
        ListView modes = screen.findViewById(R.id.lvPaymentModes);
        // Clicking the row the adapter builds for this position acts as the user's tap on that
        // mode.
        modes.getAdapter().getView(mode, null, modes).performClick();
        ((EditText) screen.findViewById(R.id.txtUPIAmount)).setText(amount);
        screen.findViewById(R.id.btnPayAmount).performClick();
        // peek leaves the intent queued so the next line can take it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        // The SDK passes its checkout options as a JSON string extra named OPTIONS.
        return new JSONObject(checkout.getStringExtra("OPTIONS"));
    }

    /** Checkout's answer for a payment, as the SDK hands it to the screen. */
    private static PaymentData paymentData(String orderId, String paymentId, String signature) throws Exception {
        PaymentData data = new PaymentData();
        // PaymentData's setters are not public, so each is looked up by name, made accessible and
        // invoked with its value.
        for (String[] field : new String[][]{{"setOrderId", orderId}, {"setPaymentId", paymentId}, {"setSignature", signature}}) {
            Method setter = PaymentData.class.getDeclaredMethod(field[0], String.class);
            setter.setAccessible(true);
            setter.invoke(data, field[1]);
        }
        return data;
    }

    private String signature(String orderId, String paymentId) {
        synchronized (backend.store()) {
            // Signs with the seeded key secret, so the signature is the one the server will
            // expect; the lock guards the shared store.
            String secret = backend.store().seed().optJSONObject("money").optJSONObject("razorpay").optString("key_secret");
            return MoneyEndpoints.razorpaySignature(orderId, paymentId, secret);
        }
    }

    @Test
    public void aVerifiedCheckoutPaymentCreditsTheWallet() throws Exception {
        HomeActivity home = home(KIRAN);
        AddMoneyRazorpay screen = tapCard(home, R.id.payment_gateway_layout, AddMoneyRazorpay.class);
        ListView modes = screen.findViewById(R.id.lvPaymentModes);
        // Five modes are listed; mode 1, used below, enables net banking alone.
        assertEquals(5, modes.getAdapter().getCount());

        JSONObject options = openCheckout(screen, 1, "1000");
        assertEquals("rzp_test_fennotrolocal01", options.getString("key"));
        // The amount is in paise: 1000 rupees × 100 = 100000.
        assertEquals("100000", options.getString("amount"));
        assertEquals("INR", options.getString("currency"));
        assertEquals("#1565C0", options.getJSONObject("theme").getString("color"));
        assertEquals("9822012345", options.getJSONObject("prefill").getString("contact"));
        JSONObject method = options.getJSONObject("method");
        assertTrue(method.getBoolean("netbanking"));
        // For mode 1, card, UPI and wallet must all be off.
        assertFalse(method.getBoolean("card") || method.getBoolean("upi") || method.getBoolean("wallet"));
        String orderId = options.getString("order_id");

        // The callback is called as the SDK would call it after checkout, with a valid signature
        // over this order and payment.
        screen.onPaymentSuccess("pay_N8x2Lq", paymentData(orderId, "pay_N8x2Lq", signature(orderId, "pay_N8x2Lq")));

        waitFor(screen::isFinishing);
        assertEquals("Amount added successfully", ShadowToast.getTextOfLatestToast());
        // 2000 seeded plus 1000 paid gives 3000.
        assertEquals(rupees("3000"), mainBalance());
        Transactions.Payment p = payments().get(0);
        assertEquals(Transactions.APPROVED, p.status());
        // The gateway's payment ID is stored as the payment's reference number.
        assertEquals("pay_N8x2Lq", p.utrNumber);
    }

    @Test
    public void aCancelledCheckoutOrAForgedSignatureCreditsNothing() throws Exception {
        HomeActivity home = home(KIRAN);
        AddMoneyRazorpay screen = tapCard(home, R.id.payment_gateway_layout, AddMoneyRazorpay.class);
        String orderId = openCheckout(screen, 0, "500").getString("order_id");

        // A cancel shows only the error toast; the checks below confirm it stored nothing.
        screen.onPaymentError(Checkout.PAYMENT_CANCELED, "Payment cancelled by user", new PaymentData());
        assertEquals("Error: Payment cancelled", ShadowToast.getTextOfLatestToast());

        // The signature is made for another payment ID, so it can't match pay_Forged1 and
        // verification must fail.
        screen.onPaymentSuccess("pay_Forged1", paymentData(orderId, "pay_Forged1", signature(orderId, "pay_Other")));
        waitFor(() -> "Payment verification failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The balance stays at the seeded 2000 and neither attempt records a payment.
        assertEquals(rupees("2000"), mainBalance());
        assertTrue(payments().isEmpty());
    }
}
