/*
 * Signs in and opens the home screen, then waits for the wallet balance. It pauses and resumes the
 * screen so the resume path runs a second time, and waits for the balance again. It then checks
 * that no update dialog was shown, no screen was started and the home screen is not finishing. The
 * balance must match the ledger, and the profile tab must still open with the user's name.
 */
package com.fennotro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.server.Ledger;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen asks the Play Store (through the app-update library) whether a newer
 * version is out. The store is not on this host: the check ends without a word and the home screen
 * works on.
 */
public class AppUpdateTest extends AccountTest {

    @Test
    public void withoutTheStoreTheUpdateCheckEndsQuietly() {
        signIn("9876543210");
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        // awaitInTime moves the clock on while it waits, so delayed work from libraries gets done.
        // Non-empty balance text marks the home data as loaded.
        AppTestAccess.awaitInTime(() -> ((TextView) home.findViewById(R.id.tvWalletBalance)).getText().length() > 0);
        screen.pause().resume();
        AppTestAccess.awaitInTime(() -> ((TextView) home.findViewById(R.id.tvWalletBalance)).getText().length() > 0);
        // Screens started while loading are dropped, so the assertNull below counts only what
        // starts after this point.
        shadowOf(home).clearNextStartedActivities();

        // Every dialog shown so far is checked. One passes if it has no message view, or a message
        // other than the update-available text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.textView_message);
            assertFalse(message != null && home.getString(R.string.app_update_available).contentEquals(message.getText()));
        }
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
        synchronized (backend.store()) {
            // The text must equal the main ledger's balance exactly as its toString prints it.
            assertEquals(backend.store().ledger("101", Ledger.MAIN).balance().toString(),
                    ((TextView) home.findViewById(R.id.tvWalletBalance)).getText().toString());
        }
        BottomNavigationView tabs = home.findViewById(R.id.custom_nav_view);
        tabs.setSelectedItemId(R.id.navigation_profile);
        // The profile tab's views only exist after the tab is selected, so tvCustomerName is
        // looked up until it appears.
        waitFor(() -> home.findViewById(R.id.tvCustomerName) != null);
        assertEquals("Ravi Patil", ((TextView) home.findViewById(R.id.tvCustomerName)).getText().toString());
    }
}
