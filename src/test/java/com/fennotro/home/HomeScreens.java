package com.fennotro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.fennotro.AppTest;
import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.data.ServiceStatus;
import com.fennotro.server.Ledger;
import com.fennotro.server.Transactions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;

/**
 * Helpers for the home screen tests: the home tiles, screens started for a result, the PIN step,
 * and waiting until every request the screens sent has been answered.
 */
public abstract class HomeScreens extends AppTest {

    /** Starts an activity the way the system would for this intent. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen that from started last (it must be of this type), now running. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The home screen of a signed-in customer once its service tiles are in. */
    protected HomeActivity home(String mobile) {
        signIn(mobile);
        HomeActivity home = launch(HomeActivity.class, new Intent());
        GridLayout recharge = home.findViewById(R.id.glRecharge);
        waitFor(() -> recharge.getChildCount() > 0);
        settle();
        // Drops what home asked the system for on its own (the notification permission ...).
        Intent asked;
        do {
            asked = shadowOf(home).getNextStartedActivity();
        } while (asked != null);
        return home;
    }

    /** The tiles' services as the home screen reads them from the server (HomeFragment's extras). */
    protected static final ServiceStatus PREPAID = new ServiceStatus("Mobile Prepaid", true, "1", "prepaid.png", "1", true, "101", "0.00");
    protected static final ServiceStatus DTH = new ServiceStatus("DTH", true, "4", "dth.png", "1", true, "104", "0.00");

    /** A screen a home tile opens, started with the tile's ServiceStatus extra (and these operator extras). */
    protected <T extends Activity> T openService(String mobile, Class<T> type, ServiceStatus service, String... operator) {
        signIn(mobile);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("ServiceStatus", service);
        if (operator.length == 2) {
            intent.putExtra("OperatorID", operator[0]);
            intent.putExtra("OperatorName", operator[1]);
        }
        T activity = launch(type, intent);
        settle();
        return activity;
    }

    /** Taps the home tile with this name in the grid. */
    protected static void tapTile(Activity home, int grid, String name) {
        ViewGroup tiles = home.findViewById(grid);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (name.contentEquals(((TextView) tile.findViewById(R.id.textView)).getText())) {
                tile.performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** Enters the PIN on the EnterPIN screen the confirm screen opened, and hands its answer back. */
    protected void enterPin(Activity confirm, String pin) {
        ForResult<EnterPIN> pinScreen = nextForResult(confirm, EnterPIN.class, 9874);
        ((TextView) pinScreen.activity.findViewById(R.id.txtPIN)).setText(pin);
        settle();
        pinScreen.deliver();
    }

    /** Taps the row of an adapter view (list, grid) that shows this text, as the user would. */
    protected static void tapItem(AdapterView<?> list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, label)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Taps the button of the Service screen's button row (View bill, Heavy refresh ...) with this text. */
    protected static void tapButton(Activity service, String label) {
        ViewGroup buttons = service.findViewById(R.id.glButton);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView button = buttons.getChildAt(i).findViewById(R.id.button);
            if (label.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private static boolean shows(View view, String label) {
        if (view instanceof TextView) {
            return label.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The Service form's row (label, input, remark) at this position. */
    protected static View row(Activity service, int row) {
        return ((ViewGroup) service.findViewById(R.id.parametersLayout)).getChildAt(row);
    }

    /** The input of the Service form's row at this position. */
    protected static EditText field(Activity service, int row) {
        return row(service, row).findViewById(R.id.txtParameter);
    }

    protected BigDecimal balance(String customerId) {
        synchronized (backend.store()) {
            return backend.store().ledger(customerId, Ledger.MAIN).balance();
        }
    }

    protected List<Transactions.Recharge> recharges(String customerId) {
        synchronized (backend.store()) {
            return Transactions.of(backend.store()).recharges(customerId);
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }
}
