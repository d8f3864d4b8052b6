package com.fennotro.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.concurrent.TimeUnit;

/**
 * Fetches the Remote Config values and activates them, so the next start reads the published
 * values (service ids, kill switch, update flags) instead of the defaults. MainActivity enqueues it
 * once per start, to run when a network is there. A failed fetch is retried by WorkManager.
 */
public class RemoteConfigFetcherWorker extends Worker {

    public RemoteConfigFetcherWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            Tasks.await(FirebaseRemoteConfig.getInstance().fetchAndActivate(), 60, TimeUnit.SECONDS);
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.retry();
        }
    }
}
