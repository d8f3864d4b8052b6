package com.fennotro.reports;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennotro.AppTest;
import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.data.GetUserData;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.URLPaths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;

/**
 * Helpers of the reports and settings tests: requests as the app's screens send them, and what a
 * user does and sees on the screens.
 */
public abstract class ReportsBase extends AppTest {

    /** Posts through the app's own request class, as a screen does, and gives the reply ("" on error). */
    protected String post(String url, String... keysAndValues) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], Global.encrypt(keysAndValues[i + 1]));
        }
        String[] reply = {null};
        new ServerRequest(host, host, url, params, (response, isError) -> reply[0] = isError ? "" : response, false).execute();
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** A prepaid recharge as the recharge screen sends it; the reply {status, txn_id, ...}. */
    protected String recharge(String operatorId, String number, String amount) {
        return post(URLPaths.RECHARGE_REQUEST_URL, "service_type", "1", "operator_id", operatorId, "promocode_id", "",
                "checkToken", "", "number", number, "circle", "1", "amount", amount);
    }

    /** The signed-in user's profile, loaded as the home screen loads it (Global.user). */
    protected void loadProfile() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Global.user = null;
        new GetUserData(host, host, ok -> { }, false).sendRequest();
        waitFor(() -> Global.user != null);
    }

    /** The stand-in's clock moved back by this many days (0 = now again); the session stays in use. */
    protected void daysAgo(int days) {
        synchronized (backend.store()) {
            backend.store().setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-days)));
            backend.store().touch(backend.store().session(Global.CUSTOMER_ID));
        }
    }

    /** Taps a date field and picks this date in the picker it opens. */
    protected static void pickDate(EditText field, LocalDate date) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the dropdown and taps the entry showing this text. */
    protected static void choose(AutoCompleteTextView field, String label) {
        ListAdapter adapter = field.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(adapter.getItem(i).toString())) {
                field.showDropDown();
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                ListView rows = (ListView) popup.getContentView();
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, rows.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** Waits for the list to show this many rows. */
    protected static void waitForRows(ListView list, int rows) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        shadowOf(list).populateItems();
    }

    /** The text of the view with this id in the list's row. */
    protected static String rowText(ListView list, int row, int id) {
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * EnterPIN, as the caller started it for a result: the PIN typed, and its answer handed back to
     * the caller.
     */
    protected static void enterPin(Activity caller, String pin) {
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertTrue(started.getComponent().getClassName().equals(EnterPIN.class.getName()));
        EnterPIN screen = Robolectric.buildActivity(EnterPIN.class, started).setup().get();
        ((EditText) screen.findViewById(R.id.txtPIN)).setText(pin);
        waitFor(screen::isFinishing);
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The screen a click started last, built and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertTrue(intent.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The result a finished screen hands back to the one that started it for a result. */
    protected static void returnResult(Activity caller, Activity finished) {
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Taps the grid entry showing this text (a reports tab tile). */
    protected static void clickGridItem(GridView grid, String text) {
        shadowOf(grid).populateItems();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (viewWithText(grid.getChildAt(i), text) != null) {
                grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no tile " + text);
    }

    /** The home screen of the signed-in user, its profile loaded, on this bottom navigation tab. */
    protected static HomeActivity home(int tab) {
        Global.user = null;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> Global.user != null);
        HomeActivity.custom_nav_view.setSelectedItemId(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Waits until the request whose progress dialog shows now has its reply. */
    protected static void waitForReply() {
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    /** The text of the message the stand-in sent to this number or address last. */
    protected String lastMessageTo(String to) {
        synchronized (backend.store()) {
            return backend.store().lastMessageTo(to);
        }
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** The shown view whose text is this, or null. */
    protected static View viewWithText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing this text (its clickable parent when the text itself is not). */
    protected static void click(View root, String text) {
        View v = viewWithText(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    protected static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the button with this text in the dialog shown last. */
    protected static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        click(dialog.getWindow().getDecorView(), text);
    }
}
