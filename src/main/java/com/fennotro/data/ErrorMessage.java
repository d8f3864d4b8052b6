/*
 * Turns a Volley failure into a toast and reports it to Crashlytics, logging the request URL
 * first. A NoConnectionError is split by its cause: an SSLException gives the TLS message, and any
 * other cause gives the no-internet message.
 */
package com.fennotro.data;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fennotro.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import javax.net.ssl.SSLException;

/**
 * Tells the user why a request failed, and records the failure with the address it went to.
 */
public class ErrorMessage {

    public static void displayErrorMessage(Context context, VolleyError error, String url) {
        String message;
        // This test must come before the plain NoConnectionError branch: an SSL failure is also a
        // NoConnectionError and would otherwise show the no-internet text.
        if (error instanceof NoConnectionError && error.getCause() instanceof SSLException) {
            message = context.getResources().getString(R.string.tls_error);
        } else if (error instanceof NoConnectionError) {
            message = context.getResources().getString(R.string.no_internet_msg);
        } else if (error instanceof TimeoutError) {
            message = context.getResources().getString(R.string.network_error);
        } else {
            message = context.getResources().getString(R.string.something_went_wrong);
        }
        Global.showToast(context, ToastType.ERROR, message);
        try {
            // The URL is logged before recordException so that it appears in the logs attached to
            // that report; any Crashlytics exception is caught so the toast already shown is
            // unaffected.
            FirebaseCrashlytics.getInstance().log(url);
            FirebaseCrashlytics.getInstance().recordException(error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
