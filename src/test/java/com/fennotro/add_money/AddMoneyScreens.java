package com.fennotro.add_money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;

import com.fennotro.AppTest;
import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.server.Customer;
import com.fennotro.server.Ledger;
import com.fennotro.server.Transactions;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.List;

/**
 * What the add-money tests share: a signed-in home screen, its add-money sheet, the screen a tap
 * starts, a UPI app on the device and the stand-in's wallets.
 */
abstract class AddMoneyScreens extends AppTest {
    /** Kiran RT1008: KYC verified, every add-money option's access code, main 2000, DMT 300. */
    static final String KIRAN = "9822012345";
    static final String BHIM = "in.org.npci.upiapp";

    protected Customer customer;

    @Before
    public void freshDevice() {
        Global.user = null;
        // The system's app chooser, which every device has.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chooser);
        addFilter(chooser, new IntentFilter(Intent.ACTION_CHOOSER));
    }

    private static void addFilter(ComponentName activity, IntentFilter filter) {
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The home screen after a login, once it has the customer's details and the QR status. */
    protected HomeActivity home(String mobile) {
        customer = signIn(mobile);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> Global.user != null && customer.displayId().equals(Global.user.getId()));
        // The first PAYMENT_GATEWAY_STATUS answer only sets the QR tile; wait for it before a tap
        // asks again for the sheet.
        waitFor(() -> home.findViewById(R.id.qr_layout).getVisibility() == View.VISIBLE);
        return home;
    }

    /** Taps the home screen's add-money tile and returns the sheet it shows. */
    protected Dialog openSheet(HomeActivity home) {
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.add_money_layout).performClick();
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing() && d.findViewById(R.id.upi_layout) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a card of the add-money sheet and starts the screen it opens. */
    protected <T extends Activity> T tapCard(HomeActivity home, int card, Class<T> screen) {
        Dialog sheet = openSheet(home);
        sheet.findViewById(card).performClick();
        return started(home, screen);
    }

    /** Starts the screen the given one asked for, with the intent it sent. */
    protected static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        shadowOf(from).clearNextStartedActivities();
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** A UPI app on the device: it opens upi://pay links. */
    protected static void installUpiApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName pay = new ComponentName(packageName, packageName + ".PayActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(pay);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("upi");
        addFilter(pay, filter);
    }

    protected BigDecimal balance(String wallet) {
        synchronized (backend.store()) {
            return backend.store().ledger(customer.id(), wallet).balance();
        }
    }

    protected BigDecimal mainBalance() {
        return balance(Ledger.MAIN);
    }

    protected List<Transactions.Payment> payments() {
        synchronized (backend.store()) {
            return Transactions.of(backend.store()).payments(customer.id());
        }
    }

    protected static BigDecimal rupees(String amount) {
        return new BigDecimal(amount).setScale(2);
    }
}
