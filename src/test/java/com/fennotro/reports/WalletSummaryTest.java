/*
 * Moves the backend clock three days back for one recharge, then back to now, so the wallet ledger
 * holds entries on two days. The default list shows all three entries. Picking that day as both
 * the from and the to date keeps only its two rows, and the first of them opens its details.
 */
package com.fennotro.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

public class WalletSummaryTest extends ReportsBase {

    @Test
    public void filtersTheLedgerByDateAndShowsARow() throws Exception {
        signIn("9876543210");
        daysAgo(3);
        String txnId = new JSONObject(recharge("1", "9876543210", "100")).getString("txn_id");
        // Setting the clock back to now keeps the session in use and makes today the screen's
        // default date again.
        daysAgo(0);

        WalletSummary summary = Robolectric.buildActivity(WalletSummary.class).setup().get();
        ListView list = summary.findViewById(R.id.lvWalletSummary);
        // the opening balance today, the recharge and its commission three days ago
        waitForRows(list, 3);

        LocalDate day = LocalDate.now().minusDays(3);
        pickDate(summary.findViewById(R.id.txtFromDate), day);
        pickDate(summary.findViewById(R.id.txtToDate), day);
        summary.findViewById(R.id.btnSearch).performClick();
        waitForRows(list, 2);

        list.performItemClick(list.getChildAt(0), 0, 0);
        WalletSummaryDetails details = next(summary, WalletSummaryDetails.class);
        // The 2.50 credited on the 100 recharge is 2.5 %; 4902.50 less this 2.50 gives 4900.00,
        // the balance before the credit.
        assertEquals("\u20B9 2.50", ((TextView) details.findViewById(R.id.tvCreditAmount)).getText().toString());
        assertEquals("\u20B9 4902.50", ((TextView) details.findViewById(R.id.tvBalance)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.remarkLayout).findViewById(R.id.tvRemark)).getText().toString().contains(txnId));
    }
}
