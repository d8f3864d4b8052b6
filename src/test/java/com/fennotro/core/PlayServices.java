// Test stand-in for Google Play services, which Robolectric lacks: one location fix and one FCM token, as a phone gives them.
package com.fennotro.core;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.Collections;

/**
 * Google Play services as a phone that has them answers (this host has none, so the real clients
 * fail): the fused location provider gives one fix, with location settings on, and Firebase Cloud
 * Messaging gives a registration token. A test (or the start command) that runs on such a phone
 * names these shadows in its @Config.
 */
public final class PlayServices {

    /** Where the phone is. */
    public static final double LATITUDE = 18.5204;
    public static final double LONGITUDE = 73.8567;

    /** The FCM registration token of this phone. */
    public static final String FCM_TOKEN = "fcm-token-robolectric-phone-1";

    private PlayServices() {
    }

    static Location fix() {
        Location location = new Location(LocationManager.FUSED_PROVIDER);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** A client whose every call completes at once; a location request is answered with the fix on its looper. */
    @SuppressWarnings("unchecked")
    private static <T> T client(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return type.getSimpleName() + " (phone with Play services)";
                case "requestLocationUpdates":
                    if (args.length == 3 && args[1] instanceof LocationCallback) {
                        LocationCallback callback = (LocationCallback) args[1];
                        Looper looper = args[2] != null ? (Looper) args[2] : Looper.getMainLooper();
                        new Handler(looper).post(() -> callback.onLocationResult(LocationResult.create(Collections.singletonList(fix()))));
                    }
                    return Tasks.forResult(null);
                default:
                    return Task.class.isAssignableFrom(method.getReturnType()) ? Tasks.forResult(null) : null;
            }
        });
    }

    @Implements(LocationServices.class)
    public static class ShadowLocationServices {
        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
            return client(FusedLocationProviderClient.class);
        }

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            return client(FusedLocationProviderClient.class);
        }

        @Implementation
        protected static SettingsClient getSettingsClient(Activity activity) {
            return client(SettingsClient.class);
        }

        @Implementation
        protected static SettingsClient getSettingsClient(Context context) {
            return client(SettingsClient.class);
        }
    }

    @Implements(FirebaseMessaging.class)
    public static class ShadowFirebaseMessaging {
        @Implementation
        protected Task<String> getToken() {
            return Tasks.forResult(FCM_TOKEN);
        }
    }
}
