/*
 * Checks the launch screen under Robolectric. With a network and no saved login, it shows the
 * version and hands off to LoginActivity while finishing itself. With no active network, it shows
 * a no-internet sheet and starts nothing until a connection is back and its positive button is
 * tapped.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MainActivityTest extends AppTest {

    @Test
    public void showsTheVersionAndStartsLoginWithoutASavedLogin() {
        // setup() takes the activity through create, start and resume, so its launch logic has run
        // before anything is asserted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Version v1.6", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());
        // getNextStartedActivity pops the first intent the activity started, or gives null when it
        // started none.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutANetworkShowsTheNoInternetSheetUntilRetry() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the connectivity check see no connection at all.
        shadowOf(manager).setActiveNetworkInfo(null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.textView_title);
        assertEquals(activity.getString(R.string.no_internet), title.getText().toString());
        // Null here means the offline path opened no screen while the sheet is up.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A connected Wi-Fi network is restored before the tap, so the retry's check finds a
        // connection.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        dialog.findViewById(R.id.button_positive).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
