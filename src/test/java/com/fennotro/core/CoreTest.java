package com.fennotro.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.fennotro.AppTest;
import com.fennotro.R;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start flow's tests run on a phone with Play services (a location fix and an FCM token) on
 * which the user has allowed the app its location and notifications.
 */
@Config(shadows = {PlayServices.ShadowLocationServices.class, PlayServices.ShadowFirebaseMessaging.class,
        RemoteConfigConsole.class})
public abstract class CoreTest extends AppTest {

    private static final int[] KEYS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
            R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

    @Before
    public void allowLocationAndNotifications() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The next screen an activity starts, once the replies it waits for have come. */
    protected static Intent nextScreen(Activity activity) {
        Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static Intent nextScreen(Activity activity, Class<? extends Activity> expected) {
        Intent next = nextScreen(activity);
        assertEquals(next.toString(), expected.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** Types digits on the screen's in-app keypad. */
    protected static void typeOnKeypad(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            activity.findViewById(KEYS[c - '0']).performClick();
        }
    }
}
