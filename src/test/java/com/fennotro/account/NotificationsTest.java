/*
 * Checks what a push does in the app. push feeds a RemoteMessage with title and body data straight
 * into the app's messaging service. A cashback push must show a sheet on the home screen, raise
 * the bell badge to 1 and appear in the notifications list. After that it must not show again on a
 * new home screen and must be stored as read and shown. Any other push must post a system
 * notification whose tap opens MainActivity, which forwards through the home screen to the
 * notifications list.
 */
package com.fennotro.account;

import static com.fennotro.account.Screens.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.MainActivity;
import com.fennotro.NotificationsActivity;
import com.fennotro.R;
import com.fennotro.data.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Pushes, the bell and its list, and the cashback scratch card. */
public class NotificationsTest extends AccountTest {

    /** What Firebase Cloud Messaging does when the backend pushes to this phone. */
    private static void push(String title, String body) {
        // Grants POST_NOTIFICATIONS before each push so that the service is allowed to post on API
        // levels that require it; the second test reads the posted notification back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // setupService creates the service and runs onCreate; the sender string only fills the
        // builder, and the title and body travel as data entries.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("backend@fcm.googleapis.com").addData("title", title).addData("body", body).build());
    }

    @Test
    public void aCashbackPushShowsItsScratchCardAndTheBellListsIt() {
        signIn("9876543210");
        push("CASHBACK", "You have won Rs 50 cashback on your recharge");

        HomeActivity home = Screens.home();
        // sheetTitled searches every dialog shown so far, so the card is found wherever it falls
        // among them.
        Dialog card = Screens.sheetTitled("CASHBACK");
        assertEquals("CASHBACK", ((TextView) card.findViewById(R.id.textView_title)).getText().toString());
        assertEquals("You have won Rs 50 cashback on your recharge", ((TextView) card.findViewById(R.id.textView_message)).getText().toString());
        card.findViewById(R.id.button_positive).performClick();
        assertFalse(card.isShowing());
        TextView badge = home.findViewById(R.id.notification_badge);
        // The badge still reads 1 after the card is closed: dismissing the card does not count as
        // reading the notification.
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        home.findViewById(R.id.action_notification).performClick();
        NotificationsActivity list = follow(home, NotificationsActivity.class);
        ListView entries = list.findViewById(R.id.lvNotifications);
        assertEquals(1, entries.getAdapter().getCount());

        // Counts the dialogs shown so far, so the loop below inspects only the ones the fresh
        // HomeActivity shows.
        int sheets = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(HomeActivity.class).setup();
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(sheets, ShadowDialog.getShownDialogs().size())) {
            TextView title = dialog.findViewById(R.id.textView_title);
            // Dialogs without a title view are skipped; any new sheet titled CASHBACK fails the
            // test.
            assertFalse("the card shows once", title != null && "CASHBACK".contentEquals(title.getText()));
        }
        // The stored notifications are read as raw JSON text; with the default empty string both
        // contains checks fail and the message shows what was stored.
        String notif = RuntimeEnvironment.getApplication().getSharedPreferences("notif_pref", Context.MODE_PRIVATE).getString("notif", "");
        // is_read is expected after the list was opened, and is_cashback_shown after the card was
        // closed.
        assertTrue(notif, notif.contains("\"is_read\":true") && notif.contains("\"is_cashback_shown\":true"));
    }

    @Test
    public void tappingAPushOpensTheAppOnTheNotifications() {
        signIn("9876543210");
        push("Order placed", "Your order 1006 of Rs 499.00 has been placed.");

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The only notification posted in this test is the order push, so the first one is it.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Order placed", shadowOf(shown).getContentTitle().toString());
        // The shadow of the tap's PendingIntent gives back the Intent it wraps, which is then
        // started by hand below.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        assertTrue(tapped.getBooleanExtra("IsNotification", false));

        MainActivity splash = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        // A one-slot array lets the lambda keep the intent it polled.
        Intent[] next = {null};
        // Each poll pops one started intent; one without a component is discarded and the wait
        // goes on to the next.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        // The home screen is built from the splash's intent with its extras, so it starts the
        // notifications list itself, and follow on the next line reads that start.
        HomeActivity home = Screens.follow(next[0], splash);
        NotificationsActivity list = follow(home, NotificationsActivity.class);
        ListView entries = list.findViewById(R.id.lvNotifications);
        // Builds row 0 straight from the adapter, without waiting for the ListView to lay out.
        View row = entries.getAdapter().getView(0, null, entries);
        assertEquals("Your order 1006 of Rs 499.00 has been placed.", ((TextView) row.findViewById(R.id.tvNotificationBody)).getText().toString());
    }
}
