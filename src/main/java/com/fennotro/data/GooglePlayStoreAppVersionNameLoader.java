package com.fennotro.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fennotro.BuildConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The fallback update check used when the in-app update service is not there: compares this
 * build's version name with the version published on the store, which the publisher announces in
 * Remote Config as "play_store_version_name" (fetched by RemoteConfigFetcherWorker; the default is
 * this build's own version). The answer reaches the listener on the main thread: true when the
 * store version is newer.
 */
public class GooglePlayStoreAppVersionNameLoader {

    private Context context;
    private WSCallerVersionListener listener;

    public GooglePlayStoreAppVersionNameLoader(Context context, WSCallerVersionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void execute() {
        boolean update = false;
        try {
            String storeVersion = FirebaseRemoteConfig.getInstance().getValue("play_store_version_name").asString();
            update = isNewer(storeVersion, BuildConfig.VERSION_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final boolean result = update;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetResponse(result);
            }
        });
    }

    /**
     * Compares dotted version names part by part as numbers: "1.10" is newer than "1.9".
     */
    static boolean isNewer(String storeVersion, String currentVersion) {
        if (storeVersion == null || storeVersion.trim().equals("")) {
            return false;
        }
        String[] store = storeVersion.trim().split("\\.");
        String[] current = currentVersion.trim().split("\\.");
        for (int i = 0; i < Math.max(store.length, current.length); i++) {
            int s = i < store.length ? parse(store[i]) : 0;
            int c = i < current.length ? parse(current[i]) : 0;
            if (s != c) {
                return s > c;
            }
        }
        return false;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
