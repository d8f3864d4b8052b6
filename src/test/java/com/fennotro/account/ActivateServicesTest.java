/*
 * Takes a signed-in user from the home screen's Insurance tile to the activation screen, ticks the
 * Insurance row and sends the request. A KYC-verified user gets a toast and one row in the store's
 * service_requests, and on reopening that service's row is disabled. A user without verified KYC
 * gets a dialog that opens Profile on its KYC view, and no request is filed. fromTheInsuranceTile
 * is shared by both tests and returns only once the list is filled.
 */
package com.fennotro.account;

import static com.fennotro.account.Screens.follow;
import static com.fennotro.account.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.fennotro.ActivateServices;
import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.profile.Profile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Asking for a service that is not active yet. */
public class ActivateServicesTest extends AccountTest {

    /** Taps the Insurance tile on the home screen: the service is not active, so the activation screen opens. */
    private ActivateServices fromTheInsuranceTile() {
        HomeActivity home = Screens.home();
        Screens.itemWithText(home.findViewById(R.id.glBillPayment), "Insurance").performClick();
        ActivateServices screen = follow(home, ActivateServices.class);
        LinearLayout rows = screen.findViewById(R.id.servicesLayout);
        // The rows and Global.user arrive after setup returns. Ticking a row before both are there
        // would find no checkbox or send without a user.
        waitFor(() -> rows.getChildCount() > 0 && com.fennotro.data.Global.user != null);
        return screen;
    }

    private static CheckBox row(ActivateServices screen, String service) {
        // withText finds the view inside the services list whose text is the service name. The
        // cast holds because each row is a CheckBox.
        return (CheckBox) withText(screen.findViewById(R.id.servicesLayout), service);
    }

    @Test
    public void aKycVerifiedUserAsksForAServiceAndItWaitsForApproval() {
        signIn("9876543214");
        ActivateServices screen = fromTheInsuranceTile();
        row(screen, "Insurance").setChecked(true);
        screen.findViewById(R.id.btnSendRequest).performClick();
        // The screen finishes only once the request is answered, so the toast and store checks
        // below see its outcome.
        waitFor(screen::isFinishing);

        assertEquals("Activation request sent for 1 service. It will be active once approved.", Screens.lastToast());
        // The store is read under its own lock, as everywhere else here, because the backend
        // answers on another thread.
        synchronized (backend.store()) {
            // Exactly one row under customer 105, with service 10, shows the tap filed a single
            // request for the one ticked service.
            List<JSONObject> requests = backend.store().filter("service_requests", "customer_id", "105");
            assertEquals(1, requests.size());
            assertEquals("10", requests.get(0).optString("service_id"));
        }

        // A fresh screen loads the services again, so the rows reflect the pending request rather
        // than the first screen's state.
        ActivateServices again = Robolectric.buildActivity(ActivateServices.class).setup().get();
        waitFor(() -> ((LinearLayout) again.findViewById(R.id.servicesLayout)).getChildCount() > 0);
        // The requested service can no longer be ticked, while a service not requested stays
        // enabled.
        assertFalse(row(again, "Insurance").isEnabled());
        assertTrue(row(again, "PAN Card").isEnabled());
    }

    @Test
    public void withoutVerifiedKycTheUserIsSentToUploadTheDocuments() {
        signIn("9833011112");
        ActivateServices screen = fromTheInsuranceTile();
        row(screen, "Insurance").setChecked(true);
        screen.findViewById(R.id.btnSendRequest).performClick();

        Dialog kyc = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.kyc_not_verified),
                ((android.widget.TextView) kyc.findViewById(R.id.textView_title)).getText().toString());
        kyc.findViewById(R.id.button_positive).performClick();

        // Tapping the dialog's positive button starts Profile with is_kyc_view set to true.
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("is_kyc_view", false));
        synchronized (backend.store()) {
            // No row for customer 112 shows the refusal happened before any request reached the
            // backend.
            assertTrue(backend.store().filter("service_requests", "customer_id", "112").isEmpty());
        }
    }
}
