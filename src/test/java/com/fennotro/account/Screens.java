package com.fennotro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.LoginActivity;
import com.fennotro.R;
import com.fennotro.server.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the account tests do on screens: follow to the next screen, read toasts, messages. */
final class Screens {

    private Screens() {
    }

    /** The activity `from` started last, checked to be `type` and started with the intent it got. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertNotNull("not a screen: " + intent, intent.getComponent());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen this intent names, as the system does for the activity that sent it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Intent intent, Activity from) {
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** The last n-digit code the stand-in "sent" to this number or address. */
    static String codeSentTo(Store store, String to, int digits) {
        synchronized (store) {
            String text = store.lastMessageTo(to);
            assertNotNull("nothing sent to " + to, text);
            Matcher m = Pattern.compile("\\b([0-9]{" + digits + "})\\b").matcher(text);
            if (!m.find()) {
                throw new AssertionError("no code in: " + text);
            }
            return m.group(1);
        }
    }

    /** Picks a date in the picker the view opens, as a user would, and presses OK. */
    static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The first view under root showing this text (views without an id, such as the Google button). */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The child of a grid or list that shows this text (a whole tile or row, which takes the click). */
    static View itemWithText(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** The shown dialog (a material bottom sheet) with this title. */
    static android.app.Dialog sheetTitled(String title) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.findViewById(R.id.textView_title);
            if (view != null && title.contentEquals(view.getText())) {
                return dialog;
            }
        }
        throw new AssertionError("no sheet titled " + title);
    }

    /**
     * Logs in on the login screen with the location allowed (the tests that do name
     * core.PlayServices' shadows: a phone with Play services) and returns the screen it led to.
     */
    static Intent logIn(String mobile, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppTestAccess.await(() -> true);
        shadowOf(login).clearNextStartedActivities();
        ((EditText) login.findViewById(R.id.txtLoginID)).setText(mobile);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.cbTerms)).setChecked(true);
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.btnLogin).performClick();
        Intent[] next = {null};
        AppTestAccess.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                || ShadowToast.shownToastCount() > toasts);
        return next[0];
    }

    /** The home screen of a signed-in user, once it shows the user's dashboard. */
    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView name = home.findViewById(R.id.tvMemberName);
        AppTestAccess.await(() -> name.getText().length() > 0);
        shadowOf(home).clearNextStartedActivities();
        return home;
    }
}
