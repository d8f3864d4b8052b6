/*
 * Checks that order pushes reach the notifications screen. The backend store moves order 3
 * forward, which queues a push message for customer 101. Each queued push is fed to the app's
 * messaging service as if it had arrived from the device. The drawer's Notifications item then
 * opens the list, which must show that one push's title and body.
 */
package com.fennotro.shop;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.fennotro.NotificationsActivity;
import com.fennotro.R;
import com.fennotro.data.MyFirebaseMessagingService;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.server.ShopEndpoints;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class ShopNotificationsTest extends ShopTest {

    @Test
    public void theShopsPushesAreListedUnderTheDrawersNotifications() {
        signIn(RAVI);
        synchronized (backend.store()) {
            // The order is advanced under the store's lock, as the ShopTest helpers take it.
            ShopEndpoints.advanceOrder(backend.store(), "3", 2);
        }
        // The device receives what the stand-in pushed to Ravi.
        MyFirebaseMessagingService messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        for (JSONObject push : rowsOf("push_messages", "customer_id", "101")) {
            // Each message is addressed to the stored token at the FCM host and carries the push's
            // title and body as data.
            messaging.onMessageReceived(new RemoteMessage.Builder(push.optString("firebase_token") + "@fcm.googleapis.com")
                    .addData("title", push.optString("title")).addData("body", push.optString("body")).build());
        }

        EcommerceActivity shop = open(EcommerceActivity.class);
        // Runs the drawer's menu item directly through the shop activity's static drawer view.
        EcommerceActivity.nav_drawer_view.getMenu().performIdentifierAction(R.id.nav_notification, 0);
        NotificationsActivity notifications = next(shop, NotificationsActivity.class);

        ListView list = notifications.findViewById(R.id.lvNotifications);
        // Exactly one notification is expected, so no other push may be queued for the customer.
        assertEquals(Arrays.asList("Order update"), texts(rows(list), R.id.tvNotificationTitle));
        assertEquals(Arrays.asList("Your order ORD100003 has been packed."), texts(rows(list), R.id.tvNotificationBody));
    }
}
