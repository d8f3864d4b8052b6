/*
 * A retailer gets 500 from its distributor and makes two recharges, of 200 and 100. It then opens
 * each own-report screen in turn and checks its rows, totals and commission. Only the 200 recharge
 * adds to any total checked here. The text helper reads a TextView by id from any activity, and
 * MemberReportsTest uses it too.
 */
package com.fennotro.reports;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.R;
import com.fennotro.data.URLPaths;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A retailer's own reports (reports tab) after a day's business: a fund credit from the
 * distributor, one successful and one failed recharge.
 */
public class OwnReportsTest extends ReportsBase {

    @Test
    public void ownReportsShowTheDaysBusiness() throws Exception {
        signIn("9833011110");
        post(URLPaths.FUND_TRANSFER_URL, "member_id", "111", "amount", "500", "remark", "Top up", "type", "1");
        signIn("9833011111");
        // RETAIL GOLD pays 2 % on Airtel
        String rechargeId = new JSONObject(recharge("1", "9876543210", "200")).getString("txn_id").substring(3);
        // This is the day's failed recharge: it is listed as a row but adds nothing to the totals
        // below.
        recharge("1", "9876500000", "100");

        TransactionReport report = Robolectric.buildActivity(TransactionReport.class).setup().get();
        ListView list = report.findViewById(R.id.lvTransactionList);
        waitForRows(list, 2);
        // Two rows but one counted recharge: the totals cover only the successful 200.00.
        assertEquals("1", text(report, R.id.tvTotalRecharges));
        assertEquals("\u20B9 200.00", text(report, R.id.tvTotalAmount));
        list.getChildAt(1).performClick();
        TransactionHistoryDetails details = next(report, TransactionHistoryDetails.class);
        // The details screen opened from this row hides its button layout.
        assertEquals(View.GONE, details.findViewById(R.id.button_layout).getVisibility());

        // a recent recharge row of the recharge screen
        Intent recent = new Intent().putExtra("recharge_id", rechargeId);
        // With a recharge_id extra, the report narrows to that one transaction.
        TransactionReport one = Robolectric.buildActivity(TransactionReport.class, recent).setup().get();
        waitForRows(one.findViewById(R.id.lvTransactionList), 1);

        MyEarning earning = Robolectric.buildActivity(MyEarning.class).setup().get();
        waitForRows(earning.findViewById(R.id.lvEarningList), 1);
        // 2 % of the successful 200 gives 4.00; the failed 100 adds nothing.
        assertEquals("\u20B9 4.00", text(earning, R.id.tvTotalCommission));

        TodaysSalesReport sales = Robolectric.buildActivity(TodaysSalesReport.class).setup().get();
        ListView salesList = sales.findViewById(R.id.lvSales);
        waitForRows(salesList, 1);
        assertEquals("Mobile Prepaid", rowText(salesList, 0, R.id.tvServiceName));
        assertEquals("\u20B9 4.00", text(sales, R.id.tvTotalCommission));
        TodaysSale todays = Robolectric.buildActivity(TodaysSale.class).setup().get();
        waitForRows(todays.findViewById(R.id.lvSales), 1);
        assertEquals(View.GONE, todays.findViewById(R.id.dateLayout).getVisibility());

        RechargeReport recharges = Robolectric.buildActivity(RechargeReport.class).setup().get();
        // The recharge summary fills in after its reply arrives, so the test waits on today's
        // count before reading the month's amount and the commission.
        waitFor(() -> text(recharges, R.id.tvTodaysTotalRecharge).equals("1"));
        assertEquals("\u20B9 200.00", text(recharges, R.id.tvThisMonthRechargeAmount));
        assertEquals("\u20B9 4.00", text(recharges, R.id.tvTotalCommission));

        // isSelfReport turns the member credit/debit screen into the user's own: the distributor
        // DT1010 is the row behind the 500.00 credit.
        Intent self = new Intent().putExtra("isSelfReport", true);
        MemberCreditDebit credits = Robolectric.buildActivity(MemberCreditDebit.class, self).setup().get();
        ListView creditList = credits.findViewById(R.id.lvCreditDebit);
        waitForRows(creditList, 1);
        assertEquals("DT1010", rowText(creditList, 0, R.id.tvMemberID));
        assertEquals("\u20B9 500.00", text(credits, R.id.tvCreditAmount));
    }

    /**
     * Reads the shown text of the TextView with this id in the activity's layout.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
