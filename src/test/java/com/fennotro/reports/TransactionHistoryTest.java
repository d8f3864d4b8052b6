/*
 * A retailer makes two recharges to different numbers, then searches the history by part of one
 * number and opens the single match. On its details screen the test uses each action in turn:
 * copying the operator reference, sharing, calling support and raising a dispute. The reference is
 * read from the backend store under its lock, so the copied clip is compared with what the server
 * recorded.
 */
package com.fennotro.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.R;
import com.fennotro.server.Transactions;
import com.fennotro.settings.Dispute1;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TransactionHistoryTest extends ReportsBase {

    @Test
    public void searchesByNumberAndActsOnTheDetails() throws Exception {
        signIn("9876543210");
        recharge("1", "9876543210", "199");
        String txnId = new JSONObject(recharge("2", "9822098220", "249")).getString("txn_id");

        TransactionHistory history = Robolectric.buildActivity(TransactionHistory.class).setup().get();
        ListView list = history.findViewById(R.id.lvTransactionList);
        // Both recharges must be listed before the search, so that the search does not overlap the
        // first load.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        ((EditText) history.findViewById(R.id.txtNumber)).setText("98220");
        history.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();

        Intent details = shadowOf(history).getNextStartedActivity();
        TransactionHistoryDetails screen = Robolectric.buildActivity(TransactionHistoryDetails.class, details).setup().get();
        assertEquals("9822098220", ((TextView) screen.findViewById(R.id.tvNumber)).getText().toString());
        assertEquals("Success", ((TextView) screen.findViewById(R.id.tvStatus)).getText().toString());
        String reference;
        synchronized (backend.store()) {
            reference = Transactions.of(backend.store()).recharge(txnId).operatorReference();
        }

        click(screen, screen.getString(R.string.rpt_copy));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(reference, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        screen.findViewById(R.id.share_layout).performClick();
        // The share opens a chooser, and the real send intent travels inside it as EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Tx. ID.: " + txnId));

        // The permission is granted before the tap, so the call starts without a prompt; the wait
        // covers the screen starting it a little later.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.findViewById(R.id.support_call_layout).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The support number keeps its spaces after the tel: scheme.
        assertEquals("tel:+911800 000 0000", call.getData().toString());

        screen.findViewById(R.id.dispute_layout).performClick();
        Intent dispute = shadowOf(screen).getNextStartedActivity();
        assertEquals(Dispute1.class.getName(), dispute.getComponent().getClassName());
        // The dispute form gets the full txn_id, prefix included, as TransactionID.
        assertEquals(txnId, dispute.getStringExtra("TransactionID"));
    }
}
