/*
 * Checks that the commission screen lists the retailer's package commission per operator, first on
 * the default service as a percentage and then, after switching to DTH, as a flat rupee amount.
 */
package com.fennotro.settings;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.fennotro.R;
import com.fennotro.reports.ReportsBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyCommissionTest extends ReportsBase {

    @Test
    public void showsThePackageCommissionPerOperatorByService() {
        // RT1011 is on its distributor's package RETAIL GOLD, which switches BSNL off
        signIn("9833011111");
        MyCommission screen = Robolectric.buildActivity(MyCommission.class).setup().get();
        ListView list = screen.findViewById(R.id.lvCommission);
        // Rows arrive asynchronously, so the test waits for the expected count before reading
        // them; switching service reloads the list to 5 rows.
        waitForRows(list, 3);
        assertEquals("Airtel", rowText(list, 0, R.id.tvOperator));
        assertEquals("2 %", rowText(list, 0, R.id.tvCommission));

        click(screen, "DTH");
        waitForRows(list, 5);
        assertEquals("Dish TV", rowText(list, 2, R.id.tvOperator));
        // Flat commissions show the rupee sign, the amount and the flat label, separated by
        // spaces.
        assertEquals(screen.getString(R.string.rupee) + " 5 " + screen.getString(R.string.flat), rowText(list, 2, R.id.tvCommission));
    }
}
