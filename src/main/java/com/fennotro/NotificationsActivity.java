/*
 * Reads the stored JSON array from its last element to its first, so the last entry shows at the
 * top. Each entry gets is_read set, and the whole array is written back. The same JSONObject
 * instances feed the adapter, which shows title, body, date and either the linked image or the app
 * logo.
 */
package com.fennotro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.Global;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the push notifications kept in notif_pref "notif" (written by MyFirebaseMessagingService),
 * newest first, and marks them all read, which clears the bell badge on the home screen.
 */
public class NotificationsActivity extends AppCompatActivity {

    private ListView lvNotifications;
    private TextView empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.notifications);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        lvNotifications = findViewById(R.id.lvNotifications);
        empty_view = findViewById(R.id.empty_view);
        lvNotifications.setEmptyView(empty_view);

        ArrayList<JSONObject> list = new ArrayList<>();
        SharedPreferences prefs = getSharedPreferences("notif_pref", MODE_PRIVATE);
        try {
            // A missing key yields "[]", so the list is empty. An unparsable string skips both the
            // marking and the save; a bad element partway through leaves the entries gathered so
            // far in the list but saves nothing.
            JSONArray notifications = new JSONArray(prefs.getString("notif", "[]"));
            for (int i = notifications.length() - 1; i >= 0; i--) {
                JSONObject entry = notifications.getJSONObject(i);
                list.add(entry);
                // The entry is added before is_read is set, but the list holds the same object, so
                // the saved array and the adapter both see the change.
                entry.put("is_read", true);
            }
            // Written once after the loop, replacing the whole stored string.
            prefs.edit().putString("notif", notifications.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        lvNotifications.setAdapter(new NotificationAdapter(this, list));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private static class NotificationAdapter extends ArrayAdapter<JSONObject> {

        NotificationAdapter(Context context, ArrayList<JSONObject> list) {
            super(context, R.layout.notification_view, list);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.notification_view, parent, false);
            }
            JSONObject entry = getItem(position);
            TextView tvNotificationTitle = convertView.findViewById(R.id.tvNotificationTitle);
            TextView tvNotificationBody = convertView.findViewById(R.id.tvNotificationBody);
            TextView tvNotificationDate = convertView.findViewById(R.id.tvNotificationDate);
            ImageView ivNotificationImage = convertView.findViewById(R.id.ivNotificationImage);

            // optString returns "" for a missing key, so an incomplete entry shows blank fields
            // instead of throwing.
            tvNotificationTitle.setText(entry.optString("notif_title"));
            tvNotificationBody.setText(entry.optString("notif_body"));
            tvNotificationDate.setText(entry.optString("notif_date"));
            String image = entry.optString("notif_image");
            // The logo is set explicitly for entries without an image, which also replaces any
            // image left in a recycled row.
            if (!image.equals("")) {
                Global.loadImage(getContext(), ivNotificationImage, image);
            } else {
                ivNotificationImage.setImageResource(R.drawable.logo);
            }
            return convertView;
        }
    }
}
