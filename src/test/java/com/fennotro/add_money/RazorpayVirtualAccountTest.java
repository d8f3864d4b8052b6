/*
 * Covers the virtual-account and QR ways to add money through Razorpay. The first test installs a
 * UPI app and pays the account's VPA with helpers from UpiAddMoneyTest. The backend then receives
 * the bank's credit notice, and the UPI app's answer is fed back to the screen before the wallet
 * is checked. The second test registers MediaStoreProvider under the media-store authority so the
 * QR screen's share can save a picture. Each insert gives a row and a byte buffer the content
 * resolver writes into, and the test reads both back through the URI in the share intent.
 */
package com.fennotro.add_money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.add_money.razorpay.RazorpayAddMoneyUPI;
import com.fennotro.add_money.razorpay.RazorpayQR;
import com.fennotro.server.MoneyEndpoints;
import com.fennotro.server.Transactions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class RazorpayVirtualAccountTest extends AddMoneyScreens {

    @Test
    public void paysIntoTheVirtualAccountByUpiAndTheBanksNoticeCreditsTheWallet() {
        HomeActivity home = home(KIRAN);
        installUpiApp(BHIM);
        RazorpayAddMoneyUPI screen = tapCard(home, R.id.vpa_layout, RazorpayAddMoneyUPI.class);
        TextView vpa = screen.findViewById(R.id.tvVPA);
        TextView minimum = screen.findViewById(R.id.text1);
        // Waiting for the loaded minimum makes sure the account details have arrived before the
        // VPA is read and paid.
        waitFor(() -> minimum.getText().toString().endsWith("100"));
        assertEquals("fennotro.rt1008@icici", vpa.getText().toString());

        ShadowActivity.IntentForResult chooser = UpiAddMoneyTest.pay(screen, "700");
        Uri link = UpiAddMoneyTest.upiLink(chooser);
        assertEquals("fennotro.rt1008@icici", link.getQueryParameter("pa"));
        assertEquals("Kiran Shinde", link.getQueryParameter("pn"));
        assertEquals("700", link.getQueryParameter("am"));

        // The bank tells the server of the money paid into the account; the UPI app answers the app.
        synchronized (backend.store()) {
            // The bank's notice reaches the server's endpoint under the store lock before the app
            // answers; its reference equals the ApprovalRefNo in the UPI answer below.
            assertNotNull(MoneyEndpoints.receiveVirtualAccountPayment(backend.store(), "fennotro.rt1008@icici",
                    new BigDecimal("700"), "412345678903", false));
        }
        // Response code 00 with status SUCCESS is the success answer; 700 paid onto the seeded
        // 2000 makes the 2700 checked below.
        UpiAddMoneyTest.upiAppAnswers(screen, chooser, "txnId=VPA1&responseCode=00&Status=SUCCESS&txnRef=1703&ApprovalRefNo=412345678903");

        assertTrue(screen.isFinishing());
        assertEquals(rupees("2700"), mainBalance());
        Transactions.Payment p = payments().get(0);
        assertEquals("virtual_account", p.source);
        assertEquals(Transactions.APPROVED, p.status());
    }

    /** The device's media store, as far as saving a picture goes: a row and the bytes written to it. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows and buffers share the inserted URI as key, so a test can look up a saved picture's
         * name and bytes.
         */
        final Map<Uri, ContentValues> rows = new HashMap<>();
        final Map<Uri, ByteArrayOutputStream> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri collection, ContentValues values) {
            // IDs follow the row count, so the first insert appends id 1 to the collection URI;
            // with no deletes they stay distinct.
            Uri row = ContentUris.withAppendedId(collection, rows.size() + 1);
            rows.put(row, values);
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            files.put(row, file);
            // Registering the buffer makes the resolver's output stream for this URI write into
            // it, with no real file behind it.
            shadowOf(getContext().getContentResolver()).registerOutputStream(row, file);
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Returning null makes every lookup find nothing.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // The type comes from the MIME column saved at insert; an unknown URI has none.
            return rows.containsKey(uri) ? rows.get(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE) : null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theHomeQrTileShowsTheRazorpayQrAndSharesIt() {
        // Registered before the screens start, so the provider is in place when the QR screen
        // saves its picture.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        HomeActivity home = home(KIRAN);
        home.findViewById(R.id.qr_layout).performClick();
        RazorpayQR screen = started(home, RazorpayQR.class);
        ImageView qr = screen.findViewById(R.id.ivQR);
        // The button row appearing marks the QR as loaded; only then must the image be a bitmap.
        waitFor(() -> screen.findViewById(R.id.buttonLayout).getVisibility() == View.VISIBLE);
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);

        screen.findViewById(R.id.btnShare).performClick();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpg", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI must be the row the screen inserted, with this display name.
        assertEquals("Fennotro QR Code.jpg", media.rows.get(image).getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // A non-empty buffer shows the picture's bytes were written through the registered stream.
        assertTrue(media.files.get(image).size() > 0);
    }
}
