/*
 * Signs in, opens home, switches to the profile tab and logs out through its confirmation dialog.
 * It then checks three things: the login screen starts with a cleared task, both saved credentials
 * are gone, and the backend no longer holds a session for customer 101.
 */
package com.fennotro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.LoginActivity;
import com.fennotro.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Logging out from the profile tab. */
public class LogoutTest extends CoreTest {

    @Test
    public void logoutEndsTheSessionAndForgetsTheSavedLogin() {
        signIn("9876543210");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView name = home.findViewById(R.id.tvMemberName);
        waitFor(() -> name.getText().length() > 0);
        ((BottomNavigationView) home.findViewById(R.id.custom_nav_view)).setSelectedItemId(R.id.navigation_profile);
        // The logout row exists only once the profile tab has been shown, so it is awaited before
        // the click.
        waitFor(() -> home.findViewById(R.id.logout_layout) != null);

        home.findViewById(R.id.logout_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.are_you_sure_you_want_to_logout),
                ((TextView) confirm.findViewById(R.id.textView_message)).getText().toString());
        confirm.findViewById(R.id.button_positive).performClick();

        Intent login = nextScreen(home, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK means back from the login screen cannot return to home.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", 0);
        assertFalse(saved.contains("username") || saved.contains("password"));
        // The session may be removed after the login screen starts, so its removal is polled under
        // the store lock.
        waitFor(() -> {
            synchronized (backend.store()) {
                return backend.store().session("101") == null;
            }
        });
    }
}
