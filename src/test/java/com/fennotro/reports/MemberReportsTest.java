/*
 * Runs a day of member business through the app's own requests, then checks each member report as
 * the distributor sees it. The signed-in user switches between the distributor and two of its
 * members. Each signIn decides whose account the next requests act on, so the order of the steps
 * matters. The distributor moves funds out twice, one member recharges and the other raises a fund
 * request. The report assertions at the end count on exactly these three kinds of records.
 */
package com.fennotro.reports;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.data.URLPaths;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

/**
 * A distributor's member reports: its members' business, the commission earned on it, the money
 * they loaded and the funds moved to them.
 */
public class MemberReportsTest extends ReportsBase {

    @Test
    public void distributorSeesItsMembersBusiness() {
        signIn("9833011110");
        // Types "1" and "2" come back at the end as the 500.00 credit and the 100.00 debit of the
        // credit/debit report.
        post(URLPaths.FUND_TRANSFER_URL, "member_id", "111", "amount", "500", "remark", "", "type", "1");
        post(URLPaths.FUND_TRANSFER_URL, "member_id", "112", "amount", "100", "remark", "", "type", "2");
        signIn("9833011111");
        // the member earns 2 % (RETAIL GOLD), the distributor 2.5 %: 1.00 on 200
        recharge("1", "9876543210", "200");
        signIn("9833011112");
        // The UTR number CASH112 is what the wallet top-up report later shows as the transaction
        // ID, which ties that row to this request.
        post(URLPaths.FUND_REQUEST_URL, "from_bank", "0", "to_bank", "1", "amount", "1000", "payment_mode", "1",
                "utr_number", "CASH112", "payment_date", LocalDate.now().toString(), "remark", "", "fund_request_type", "1");
        signIn("9833011110");

        HomeActivity home = home(R.id.navigation_reports);
        GridView grid = home.findViewById(R.id.gvMenu);
        // A distributor's reports tab shows 14 tiles; the profit tile is then found by its label,
        // not its position.
        assertEquals(14, grid.getAdapter().getCount());
        clickGridItem(grid, home.getString(R.string.member_profit_report));
        MemberTransactionHistory profit = next(home, MemberTransactionHistory.class);
        ListView profitList = profit.findViewById(R.id.lvReport);
        waitForRows(profitList, 1);
        assertEquals("RT1011", rowText(profitList, 0, R.id.tvDisplayID));
        // The distributor earns only its margin over the member: 2.5 % minus 2 % of 200 leaves 0.5
        // % of 200, which is 1.00.
        assertEquals("+ \u20B9 1.00", rowText(profitList, 0, R.id.tvCommission));

        MemberReport members = Robolectric.buildActivity(MemberReport.class).setup().get();
        ListView memberList = members.findViewById(R.id.lvMembers);
        // There are two rows, one per member, though only one member recharged; row 0 holds that
        // recharge and the same 1.00.
        waitForRows(memberList, 2);
        assertEquals("1", rowText(memberList, 0, R.id.tvTotalRecharges));
        assertEquals("\u20B9 1.00", rowText(memberList, 0, R.id.tvCommission));

        MemberTransactionHistory history = Robolectric.buildActivity(MemberTransactionHistory.class).setup().get();
        ListView historyList = history.findViewById(R.id.lvReport);
        waitForRows(historyList, 1);
        assertEquals("9876543210", rowText(historyList, 0, R.id.tvNumber));
        // Filtering to the other member, who made no recharge, must empty the list, which shows
        // that the search narrows by member.
        choose(history.findViewById(R.id.txtMember), "Anita Jagtap (RT1012)");
        history.findViewById(R.id.btnSearch).performClick();
        waitForRows(historyList, 0);

        // This extra switches the same screen from recharges to the members' wallet top-ups, that
        // is, their fund requests.
        Intent topups = new Intent().putExtra("isWalletTopupReport", true);
        MemberTransactionHistory loaded = Robolectric.buildActivity(MemberTransactionHistory.class, topups).setup().get();
        ListView loadedList = loaded.findViewById(R.id.lvReport);
        waitForRows(loadedList, 1);
        assertEquals("Tx. ID CASH112", rowText(loadedList, 0, R.id.tvTransactionID));

        MemberCreditDebit moved = Robolectric.buildActivity(MemberCreditDebit.class).setup().get();
        waitForRows(moved.findViewById(R.id.lvCreditDebit), 2);
        // The credit and debit totals are read from the screen's header, not from a row.
        assertEquals("\u20B9 500.00", OwnReportsTest.text(moved, R.id.tvCreditAmount));
        assertEquals("\u20B9 100.00", OwnReportsTest.text(moved, R.id.tvDebitAmount));
    }
}
