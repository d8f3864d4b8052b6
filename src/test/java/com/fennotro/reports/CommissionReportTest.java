/*
 * Checks that the commission report groups recharges by operator within a date range. By default
 * it shows only today's recharges, and three days' worth once the start date is moved back and the
 * search is run.
 */
package com.fennotro.reports;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.fennotro.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

public class CommissionReportTest extends ReportsBase {

    @Test
    public void totalsTheCommissionPerOperatorInTheRange() {
        signIn("9876543210");
        // daysAgo sets the date for the recharges that follow, so the first is three days old and
        // the other two are from today.
        daysAgo(3);
        recharge("1", "9876543210", "200");
        daysAgo(0);
        recharge("2", "9822098220", "100");
        recharge("2", "9822098221", "100");

        CommissionReport report = Robolectric.buildActivity(CommissionReport.class).setup().get();
        ViewGroup rows = report.findViewById(R.id.linear);
        // today only: the two Jio recharges at 3 %
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Jio", text(rows, 0, R.id.tvUserID));
        assertEquals("2", text(rows, 0, R.id.tvTotalRecharges));
        // Two recharges of 100 at 3 % give 3.00 each, 6.00 together.
        assertEquals("\u20B9 6.00", text(rows, 0, R.id.tvTotalCommission));

        pickDate(report.findViewById(R.id.txtFromDate), LocalDate.now().minusDays(3));
        report.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Airtel", text(rows, 1, R.id.tvUserID));
        // The older recharge of 200 yields 5.00 commission, and its row is the second one, which
        // also shows the 200.00 debited.
        assertEquals("\u20B9 5.00", text(rows, 1, R.id.tvTotalCommission));
        assertEquals("\u20B9 200.00", text(rows, 1, R.id.tvDebitAmount));
    }

    private static String text(ViewGroup rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }
}
