/*
 * Starts the launcher with a login already saved and checks where it goes. With the server up, it
 * logs in again and asks for the PIN, or goes straight home when the login PIN setting is off.
 * With the server stopped, it falls back to the login screen. A published turn_app_off shows a
 * dialog and starts nothing. Published values are kept in a static map, so clearConsole empties it
 * after each test.
 */
package com.fennotro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;
import com.fennotro.LoginActivity;
import com.fennotro.MainActivity;
import com.fennotro.R;
import com.fennotro.data.Global;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher restores a saved login. */
public class StartTest extends CoreTest {

    @After
    public void clearConsole() {
        RemoteConfigConsole.clear();
    }

    @Test
    public void aSavedLoginLogsInAgainThenAsksForThePinUnlessItIsSwitchedOff() {
        // Saves the credentials the same way a successful login saves them.
        Global.savePreferences(RuntimeEnvironment.getApplication(), "9876543210", "Retail@123");

        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent pin = nextScreen(splash, EnterPIN.class);
        assertTrue(pin.getBooleanExtra("isLogin", false));
        // Under the PIN screen the launcher stays open, unlike in the other outcomes, where it
        // finishes.
        assertFalse(splash.isFinishing());
        synchronized (backend.store()) {
            assertEquals(backend.store().session("101").token, Global.TOKEN);
            assertEquals(PlayServices.FCM_TOKEN, backend.store().customer("101").str("firebase_token"));
            JSONObject login = backend.store().filter("login_history", "customer_id", "101").get(0);
            // The login record's device name is the build model.
            assertEquals(android.os.Build.MODEL, login.optString("device_name"));
        }

        // App settings: login PIN off.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pin_pref", 0).edit().putBoolean("login_pin", false).commit();
        // A fresh launcher reads the setting that was switched off and goes home without asking
        // for the PIN.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();

        nextScreen(again, HomeActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aSavedLoginOpensTheLoginScreenWhenTheServerCannotBeReached() {
        Global.savePreferences(RuntimeEnvironment.getApplication(), "9876543210", "Retail@123");
        // With the backend stopped, the saved login cannot be replayed.
        backend.stop();

        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();

        nextScreen(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theConsolesKillSwitchShowsTheSystemDialogAndStops() {
        Global.savePreferences(RuntimeEnvironment.getApplication(), "9876543210", "Retail@123");
        RemoteConfigConsole.publish("turn_app_off", "true");

        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.app_turned_off_msg),
                ((TextView) dialog.findViewById(R.id.textView_message)).getText().toString());
        waitFor(() -> true);
        // The kill switch stops the launcher before any login call, so no screen starts and no
        // login is recorded.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(backend.store().table("login_history").isEmpty());

        dialog.findViewById(R.id.button_positive).performClick();
        // The positive button finishes the launcher.
        assertTrue(splash.isFinishing());
    }
}
