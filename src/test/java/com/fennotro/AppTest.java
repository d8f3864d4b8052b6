package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.fennotro.data.Global;
import com.fennotro.data.VolleySingleton;
import com.fennotro.server.Backend;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;
import com.fennotro.server.Customer;
import com.fennotro.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.android.volley.RequestQueue;
import org.robolectric.shadows.ShadowActivity;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh backend stand-in on the port BuildConfig.API names, for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    /** Requests sent and not yet answered (delivered to their screen). */
    private final AtomicInteger pending = new AtomicInteger();

    @Before
    public void startBackend() throws Exception {
        // What a device does when the app starts: the manifest's providers set up their libraries.
        // Robolectric starts no providers by itself.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.fennotro.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fennotro.com.squareup.picasso");
        backend = Backend.start(Backend.defaultPort());
    }

    @Before
    public void countRequests() {
        AtomicInteger counter = pending;
        VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue()
                .addRequestEventListener((request, event) -> {
                    if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                        counter.incrementAndGet();
                    } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                        counter.decrementAndGet();
                    }
                });
    }

    /**
     * What closing the app leaves behind: the requests still in flight are dropped and the image
     * downloads end against the stopped backend, so no late reply reaches the main looper while
     * Robolectric sets up the next test.
     */
    @After
    public void stopBackend() throws InterruptedException {
        VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(request -> true);
        backend.stop();
        ThreadPoolExecutor downloads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        while (downloads.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /**
     * A signed-in session for the seeded customer with this mobile number, as a login leaves it: the
     * saved login and the session values the requests carry. Screens can then be started directly.
     */
    protected Customer signIn(String mobile) {
        synchronized (backend.store()) {
            Customer customer = backend.store().customerByMobile(mobile);
            Store.Session session = backend.store().startSession(customer, "127.0.0.1", "", "", "test");
            Global.CUSTOMER_ID = customer.id();
            Global.TOKEN = session.token;
            Global.savePreferences(RuntimeEnvironment.getApplication(), customer.mobile(), customer.password());
            return customer;
        }
    }

    /**
     * Runs the main looper until the condition holds: Volley's replies arrive from its own threads.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper until every request sent so far has its answer handled. */
    protected void settle() {
        waitFor(() -> pending.get() == 0);
    }

    /** Starts the screen for this intent and waits for its first requests. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** A screen from started for a result, running, with the request it came from. */
    protected final class ForResult<T extends Activity> {
        public final Activity parent;
        public final ShadowActivity.IntentForResult request;
        public final T activity;

        ForResult(Activity parent, ShadowActivity.IntentForResult request, T activity) {
            this.parent = parent;
            this.request = request;
            this.activity = activity;
        }

        /** Hands the finished screen's result back to the screen that asked for it. */
        public void deliver() {
            ShadowActivity child = shadowOf(activity);
            shadowOf(parent).receiveResult(request.intent, child.getResultCode(), child.getResultIntent());
            settle();
        }
    }

    protected <T extends Activity> ForResult<T> nextForResult(Activity from, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing was started", request);
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        return new ForResult<>(from, request, open(type, request.intent));
    }
}
