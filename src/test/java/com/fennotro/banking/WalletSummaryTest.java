/*
 * Opens the hub's wallet summary twice, once from the DMT grid and once from the AePS grid. Each
 * time it checks that the same summary screen shows a single credit row taken from the matching
 * ledger.
 */
package com.fennotro.banking;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.R;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTWalletSummary;

import org.junit.Test;

/** The hub's wallet summaries: the DMT tile shows the DMT ledger, the AePS tile the AePS ledger. */
public class WalletSummaryTest extends BankingTest {

    @Test
    public void showsTheDmtAndAepsLedgers() {
        MoneyTransferAEPS hub = hub("9876543210");
        tile(hub, R.id.glDMT, R.string.wallet_summary);
        // Both tiles open the same summary class, and which ledger it lists depends only on the
        // tile tapped.
        View dmtRow = firstRow(next(hub, Pay2NewDMTWalletSummary.class));
        // A credit shows as "+", the rupee sign and two decimals. A single 1000.00 credit leaves
        // the running balance at 1000.00.
        assertEquals("+ \u20B9 1000.00", ((TextView) dmtRow.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("\u20B9 1000.00", ((TextView) dmtRow.findViewById(R.id.tvBalance)).getText().toString());

        tile(hub, R.id.glAEPS, R.string.wallet_summary);
        View aepsRow = firstRow(next(hub, Pay2NewDMTWalletSummary.class));
        assertEquals("+ \u20B9 500.00", ((TextView) aepsRow.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("\u20B9 500.00", ((TextView) aepsRow.findViewById(R.id.tvBalance)).getText().toString());
    }

    private static View firstRow(Pay2NewDMTWalletSummary summary) {
        ListView list = summary.findViewById(R.id.lvWalletSummary);
        // The rows arrive after the screen opens, so the adapter and a count of exactly one are
        // awaited before the row is read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return row(list, 0);
    }
}
