package com.fennotro.account;

import com.fennotro.AppTest;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** AppTest.waitFor for the account tests' helpers, which are not tests themselves. */
abstract class AppTestAccess extends AppTest {

    static void await(BooleanSupplier condition) {
        waitFor(condition);
    }

    /**
     * waitFor, with the clock running as it does on a phone: libraries that post delayed work to
     * their own threads (Picasso batches its results for 200 ms) get on while the test waits.
     */
    static void awaitInTime(BooleanSupplier condition) {
        waitFor(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            return false;
        });
    }
}
