/*
 * Tests the gateway path opened from the home screen's QR tile. The amount screen closes itself
 * and starts an order screen whose web view loads a server page for a new order id. The test
 * fetches that page itself to read its text and pay link. It then taps the link through the web
 * view client, which must hand upi and intent links to a UPI app instead of loading them.
 * Completing the order in the backend store flips the page to paid and credits the main wallet.
 */
package com.fennotro.add_money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.add_money.upigateway.UpiGatewayOrder;
import com.fennotro.add_money.upigateway.UpiPayment;
import com.fennotro.server.Ledger;
import com.fennotro.server.MoneyEndpoints;
import com.fennotro.server.Transactions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpiGatewayTest extends AddMoneyScreens {

    /** The order page as the web view gets it from the gateway. */
    private static String page(String url) throws Exception {
        // Fetches the URL directly, so the HTML checked is what the server returns for the order,
        // not what the web view rendered.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A tap on a link of the page. */
    private static WebResourceRequest tap(String link) {
        // Fakes a main-frame GET with a user gesture and no redirect, the shape a real tap on a
        // link has.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(link); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void theHomeQrTileOpensTheGatewaysOrderPageAndItsPaymentCreditsTheWallet() throws Exception {
        HomeActivity home = home(KIRAN);
        installUpiApp(BHIM);
        home.findViewById(R.id.cvQR).performClick();
        UpiPayment screen = started(home, UpiPayment.class);
        TextView minimum = screen.findViewById(R.id.text1);
        waitFor(() -> minimum.getText().toString().endsWith("100"));

        ((EditText) screen.findViewById(R.id.txtUPIAmount)).setText("800");
        screen.findViewById(R.id.btnPayAmount).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The amount screen finishes itself once it has handed off to the order screen.
        assertTrue(screen.isFinishing());
        UpiGatewayOrder order = started(screen, UpiGatewayOrder.class);

        WebView web = order.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The order id, UPG followed by digits, is the last path segment, and it is needed later
        // to complete that order in the store.
        Matcher orderId = Pattern.compile("/web/upi_gateway/(UPG\\d+)$").matcher(url);
        assertTrue(url, orderId.find());
        String html = page(url);
        // The 800 typed into the field is shown as 800.00 on the page.
        assertTrue(html.contains("Pay \u20b9800.00"));
        assertTrue(html.contains("Waiting for payment"));
        Matcher link = Pattern.compile("href=\"(upi://pay[^\"]*)\"").matcher(html);
        assertTrue(link.find());

        // The page's pay link goes to the UPI app.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap(link.group(1).replace("&amp;", "&"))));
        Intent upi = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upi.getAction());
        assertEquals("fennotro.collect@ybl", upi.getData().getQueryParameter("pa"));
        assertEquals("800.00", upi.getData().getQueryParameter("am"));

        // The store is changed under its own lock, the same lock the helpers take when they read
        // it. The completion uses the order id from the URL, a UTR and a success flag, and must
        // report true.
        synchronized (backend.store()) {
            assertTrue(MoneyEndpoints.completeUpiGatewayOrder(backend.store(), orderId.group(1), "412345678904", true));
        }
        assertTrue(page(url).contains("Paid - the amount is added to your wallet"));
        // 2000 before the payment plus the 800 paid.
        assertEquals(rupees("2800"), balance(Ledger.MAIN));
        assertEquals(Transactions.APPROVED, payments().get(0).status());
    }

    @Test
    public void anIntentLinkOnTheOrderPageOpensTheUpiApp() {
        installUpiApp(BHIM);
        // Opens the order screen with a bare intent, since only its web view client is exercised
        // here.
        UpiGatewayOrder order = Robolectric.buildActivity(UpiGatewayOrder.class,
                new Intent(RuntimeEnvironment.getApplication(), UpiGatewayOrder.class)).setup().get();
        WebView web = order.findViewById(R.id.webView);

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                tap("intent://pay?pa=fennotro.collect@ybl&am=800.00#Intent;scheme=upi;end")));
        Intent upi = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upi.getAction());
        assertEquals("upi", upi.getData().getScheme());
        assertEquals("fennotro.collect@ybl", upi.getData().getQueryParameter("pa"));
        assertEquals("800.00", upi.getData().getQueryParameter("am"));
    }
}
