/*
 * Turns each incoming push message into a stored entry and a system notification.
 * onMessageReceived gathers the title, body and image, taking the notification part first and the
 * data keys as fallback. It then passes one id to saveNotification and showNotification, so the
 * stored entry and the shown notification share it. onNewToken only records the latest
 * registration token in Global.
 */
package com.fennotro.data;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fennotro.MainActivity;
import com.fennotro.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Receives the push messages. Each one is kept in notif_pref "notif" (a JSON array of
 * {id, notif_title, notif_body, notif_image, notif_date, is_read, is_cashback_shown}), which the
 * bell badge, the CASHBACK scratch card in HomeActivity and NotificationsActivity read, and is
 * shown as a system notification that opens the app with IsNotification=true.
 * Title and body come from the notification part, or from the data keys "title" / "body"; the
 * data key "image" is an optional picture URL.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The same id is used to create the channel and to build each notification; on Android 8 and
     * later a notification whose channel does not exist is not shown.
     */
    private static final String CHANNEL_ID = "fennotro_general";

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The token is kept in memory only; nothing here writes it to storage.
        Global.FIREBASE_TOKEN = token;
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        // These start as empty strings, not null, so the equals checks below work and the stored
        // JSON gets text in every field.
        String title = "", body = "", image = "";
        if (remoteMessage.getNotification() != null) {
            if (remoteMessage.getNotification().getTitle() != null) {
                title = remoteMessage.getNotification().getTitle();
            }
            if (remoteMessage.getNotification().getBody() != null) {
                body = remoteMessage.getNotification().getBody();
            }
            if (remoteMessage.getNotification().getImageUrl() != null) {
                image = remoteMessage.getNotification().getImageUrl().toString();
            }
        }
        // Data keys fill only the fields the notification part left empty: a notification title
        // "Offer" with a data title "Deal" keeps "Offer".
        if (title.equals("") && data.containsKey("title")) {
            title = data.get("title");
        }
        if (body.equals("") && data.containsKey("body")) {
            body = data.get("body");
        }
        if (image.equals("") && data.containsKey("image")) {
            image = data.get("image");
        }

        // The current time in milliseconds, taken modulo Integer.MAX_VALUE so it fits a
        // non-negative int. It is used as the stored id, the notification id and the PendingIntent
        // request code.
        int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        saveNotification(this, id, title, body, image);
        showNotification(id, title, body);
    }

    /**
     * Appends one entry to notif_pref "notif", unread and with its scratch card not yet shown.
     */
    public static void saveNotification(Context context, int id, String title, String body, String image) {
        SharedPreferences prefs = context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        JSONArray notifications;
        try {
            // A missing key yields an empty array. A stored value that does not parse is replaced
            // by a new array, which this write then saves over it.
            notifications = new JSONArray(prefs.getString("notif", "[]"));
        } catch (JSONException e) {
            notifications = new JSONArray();
        }
        try {
            JSONObject entry = new JSONObject();
            entry.put("id", id);
            entry.put("notif_title", title);
            entry.put("notif_body", body);
            entry.put("notif_image", image);
            // The date is stored as text, not as a timestamp, in the device's default locale and
            // time zone, on a 12-hour clock with an AM/PM marker.
            entry.put("notif_date", new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(new Date()));
            entry.put("is_read", false);
            entry.put("is_cashback_shown", false);
            notifications.put(entry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply writes in the background. The whole array is rewritten on every message and grows
        // by one entry each time.
        prefs.edit().putString("notif", notifications.toString()).apply();
    }

    private void showNotification(int id, String title, String body) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not fail, so doing it for each message keeps
        // the channel present without a separate setup step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("IsNotification", true);
        // NEW_TASK is required to start an activity from a service. CLEAR_TASK drops whatever the
        // app had open, so MainActivity starts fresh and receives the IsNotification extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 12 and later requires a mutability flag on every PendingIntent.
            // FLAG_IMMUTABLE exists only from API 23, hence the version check.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Using the message id as the request code keeps each notification's PendingIntent
        // separate, so FLAG_UPDATE_CURRENT does not replace an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        try {
            NotificationManagerCompat.from(this).notify(id, builder.build());
        } catch (SecurityException e) {
            // POST_NOTIFICATIONS not granted: the entry is still kept for the notifications list.
            e.printStackTrace();
        }
    }
}
