/*
 * Lists the company's bank accounts for a signed-in retailer and shares the first one. The share
 * text must hold that account's number, its IFSC and the localized account-type string, so the
 * text is built from the row's own data.
 */
package com.fennotro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.fennotro.R;
import com.fennotro.reports.ReportsBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BankDetailsTest extends ReportsBase {

    @Test
    public void listsTheCompanyAccountsAndSharesOne() {
        signIn("9876543210");
        BankDetails screen = Robolectric.buildActivity(BankDetails.class).setup().get();
        ListView list = screen.findViewById(R.id.lvBankDetails);
        waitForRows(list, 2);
        // The row order follows the server's list: this bank is in the second row.
        assertEquals("State Bank of India", rowText(list, 1, R.id.tvBankName));

        list.getChildAt(0).findViewById(R.id.imgBtnShare).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("50200012345678") && text.contains("HDFC0000001")
                && text.contains(screen.getString(R.string.current)));
    }
}
