package com.fennotro.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fennotro.BuildConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The fallback update check used when the in-app update service is not there: compares this
 * build's version code with the version published on the store, which the publisher announces in
 * Remote Config as "play_store_version_code" (fetched by RemoteConfigFetcherWorker; the default is
 * this build's own code). The answer reaches the listener on the main thread: true when the store
 * version is newer.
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
            long storeVersion = (long) FirebaseRemoteConfig.getInstance().getValue("play_store_version_code").asDouble();
            update = storeVersion > BuildConfig.VERSION_CODE;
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
}
