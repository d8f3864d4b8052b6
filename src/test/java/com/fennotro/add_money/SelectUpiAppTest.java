/*
 * Drives the UPI app picker from the home screen and pays through the app chosen there. With one
 * UPI app installed the list still shows four rows. A tap on a row whose app is absent opens the
 * store page for it. A tap on the installed app opens the add-money screen preset to that app. The
 * payment then runs through the helpers shared with UpiAddMoneyTest, which pin the UPI intent to
 * the chosen package and feed back a success answer that credits the wallet.
 */
package com.fennotro.add_money;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.server.Transactions;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SelectUpiAppTest extends AddMoneyScreens {

    @Test
    public void paysWithTheChosenUpiAppOrOpensTheStoreForOneNotInstalled() {
        HomeActivity home = home(KIRAN);
        installUpiApp(BHIM);
        SelectUPIApp apps = tapCard(home, R.id.upi_apps_layout, SelectUPIApp.class);
        ListView list = apps.findViewById(R.id.lvUPIApps);
        // The adapter is filled after the screen opens, so the test waits for it. Four rows with
        // only one app installed means the list also offers apps the device lacks.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        // Row 1 is an app that is not installed, so its tap starts a market details URI instead of
        // the payment screen.
        row(list, 1).performClick();
        Intent store = shadowOf(apps).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.phonepe.app"), store.getData());

        View bhim = row(list, 0);
        assertEquals("BHIM", ((TextView) bhim.findViewById(R.id.tvAppName)).getText().toString());
        bhim.performClick();
        AddMoney screen = started(apps, AddMoney.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.upiAppLayout).getVisibility());
        assertEquals("BHIM", ((TextView) screen.findViewById(R.id.tvAppName)).getText().toString());
        TextView minimum = screen.findViewById(R.id.text1);
        waitFor(() -> minimum.getText().toString().endsWith("100"));

        ShadowActivity.IntentForResult chooser = UpiAddMoneyTest.pay(screen, "1000");
        Intent upi = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The UPI intent inside the chooser names the picked app's package, so the payment goes to
        // that app.
        assertEquals(BHIM, upi.getPackage());
        assertEquals("fennotro.collect@hdfcbank", upi.getData().getQueryParameter("pa"));
        UpiAddMoneyTest.upiAppAnswers(screen, chooser, "txnId=BHM77&responseCode=00&Status=SUCCESS&txnRef=1702&ApprovalRefNo=412345678902");

        assertEquals("Money added to wallet successfully", UpiAddMoneyTest.statusMessage());
        // The same customer stays at 2000 after the failed payment in UpiAddMoneyTest, so 2000
        // plus the 1000 paid here gives 3000.
        assertEquals(rupees("3000"), mainBalance());
        assertEquals(Transactions.APPROVED, payments().get(0).status());
    }

    /**
     * Builds the row straight from the adapter, so it does not depend on the ListView having laid
     * out children. A click then reaches only the listeners the adapter set on that row.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
