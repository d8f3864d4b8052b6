package com.fennotro.data;

import android.os.SystemClock;
import android.view.View;

/**
 * Stops double taps: after a guarded view is clicked, clicks on it and on the views guarded with it
 * are ignored for a moment, so a request is not sent twice.
 */
public class ClickGuard {
    private static final long GUARD_MILLIS = 1000;

    public static void guard(View view, View... others) {
        View[] views = new View[others.length + 1];
        views[0] = view;
        System.arraycopy(others, 0, views, 1, others.length);
        final long[] lastClick = {0};
        for (View v : views) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View touched, android.view.MotionEvent event) {
                    if (event.getAction() != android.view.MotionEvent.ACTION_UP) {
                        return false;
                    }
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastClick[0] < GUARD_MILLIS) {
                        return true;
                    }
                    lastClick[0] = now;
                    return false;
                }
            });
        }
    }
}
