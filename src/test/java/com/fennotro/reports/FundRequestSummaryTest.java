/*
 * Checks that the fund request summary lists the customer's requests, narrows them by transaction
 * number and opens the details of the one found. Two requests are posted the way the request
 * screen sends them, and the second is approved directly in the store. The details screen then
 * shows the approved status, the amount and the receiving bank.
 */
package com.fennotro.reports;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.R;
import com.fennotro.data.URLPaths;
import com.fennotro.server.MoneyEndpoints;
import com.fennotro.server.Transactions;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

public class FundRequestSummaryTest extends ReportsBase {

    @Test
    public void findsARequestByItsNumberAndShowsItsDetails() {
        signIn("9876543210");
        fundRequest("UTR11111", "1500");
        fundRequest("UTR22222", "2500");
        synchronized (backend.store()) {
            // Index 1 is taken as the second request, the 2500 one that the search later finds.
            String id = Transactions.of(backend.store()).payments().get(1).id;
            MoneyEndpoints.approveFundRequest(backend.store(), id, "Received");
        }

        FundRequestSummary summary = Robolectric.buildActivity(FundRequestSummary.class).setup().get();
        ListView list = summary.findViewById(R.id.lvFundRequest);
        // Both requests are listed before any search.
        waitForRows(list, 2);

        ((EditText) summary.findViewById(R.id.txtTransactionNumber)).setText("UTR22222");
        summary.findViewById(R.id.btnSearch).performClick();
        waitForRows(list, 1);
        assertEquals("Tx. No. UTR22222", rowText(list, 0, R.id.tvTransactionNumber));

        // Tapping the row starts the details screen for that request.
        list.performItemClick(list.getChildAt(0), 0, 0);
        FundRequestDetails details = next(summary, FundRequestDetails.class);
        assertEquals("2500", text(details, R.id.tvAmount));
        assertEquals(details.getString(R.string.approved), text(details, R.id.tvStatus));
        assertEquals(details.getString(R.string.cash), text(details, R.id.tvPaymentMode));
        assertEquals("HDFC Bank", text(details, R.id.tvToBank));
    }

    /** A cash deposit to the company's HDFC account, as the fund request screen sends it. */
    private void fundRequest(String utr, String amount) {
        // to_bank 1 and payment_mode 1 are what the details screen shows as the receiving bank and
        // as cash.
        post(URLPaths.FUND_REQUEST_URL, "from_bank", "0", "to_bank", "1", "amount", amount, "payment_mode", "1",
                "utr_number", utr, "payment_date", LocalDate.now().toString(), "remark", "", "fund_request_type", "1");
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
