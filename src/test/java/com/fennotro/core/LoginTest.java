/*
 * Covers the login screen in three ways. A good login opens home, saves the mobile and password
 * encrypted in login_pref, and leaves the backend holding the session, the FCM token and the
 * location. Each refusal from the server shows its own toast. Local checks refuse before any call
 * is made. logIn fills the mobile, the password and the terms box and then taps login, so several
 * cases can run one after another on the same activity.
 */
package com.fennotro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fennotro.HomeActivity;
import com.fennotro.LoginActivity;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.server.Customer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LoginTest extends CoreTest {

    private LoginActivity openLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> true);
        return activity;
    }

    private static void logIn(LoginActivity activity, String mobile, String password, boolean tickTerms) {
        ((EditText) activity.findViewById(R.id.txtLoginID)).setText(mobile);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cbTerms)).setChecked(tickTerms);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void logsInWithMobileAndPasswordAndOpensHome() {
        LoginActivity activity = openLogin();

        logIn(activity, "9876543210", "Retail@123", true);

        // nextScreen waits for home to start, so the checks below run after the login reply has
        // been handled.
        nextScreen(activity, HomeActivity.class);
        assertTrue(activity.isFinishing());
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", 0);
        // The preferences hold encrypted values, and Global.decrypt must turn them back into
        // exactly what was typed.
        assertEquals("9876543210", Global.decrypt(saved.getString("username", null)));
        assertEquals("Retail@123", Global.decrypt(saved.getString("password", null)));
        synchronized (backend.store()) {
            Customer ravi = backend.store().customerByMobile("9876543210");
            assertEquals("101", Global.CUSTOMER_ID);
            // The app's token must be the session token that the store issued for customer 101.
            assertEquals(backend.store().session("101").token, Global.TOKEN);
            assertEquals(PlayServices.FCM_TOKEN, ravi.str("firebase_token"));
            List<JSONObject> logins = backend.store().filter("login_history", "customer_id", "101");
            // The login record keeps the fix's latitude as a string, here "18.5204".
            assertEquals(String.valueOf(PlayServices.LATITUDE), logins.get(0).optString("latitude"));
        }
    }

    @Test
    public void aWrongPasswordAnUnknownNumberAndAClosedAccountGetTheAppsMessage() {
        LoginActivity activity = openLogin();

        logIn(activity, "9876543210", "Retail@999", true);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.please_enter_valid_password), ShadowToast.getTextOfLatestToast());

        logIn(activity, "9000000001", "Retail@123", true);
        // getLatestToast is already non-null after the first refusal, so the later toasts are
        // awaited by count instead.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.mobile_number_not_found), ShadowToast.getTextOfLatestToast());

        logIn(activity, "9876543212", "Closed@123", true);
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(activity.getString(R.string.account_deactive), ShadowToast.getTextOfLatestToast());

        // None of the three refusals starts a screen or writes a login record.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(backend.store().table("login_history").isEmpty());
    }

    @Test
    public void aShortPasswordOrAnUntickedBoxIsRefusedBeforeAnyCall() {
        LoginActivity activity = openLogin();

        // "Retail1" is seven characters long. It is refused with an error on the field rather than
        // with a toast.
        logIn(activity, "9876543210", "Retail1", true);
        assertEquals(activity.getString(R.string.please_enter_valid_password),
                ((EditText) activity.findViewById(R.id.txtPassword)).getError().toString());

        logIn(activity, "9876543210", "Retail@123", false);
        // With the box unticked, even a valid password is refused, this time by a toast.
        assertEquals(activity.getString(R.string.please_check_terms_and_conditions), ShadowToast.getTextOfLatestToast());

        waitFor(() -> true);
        // No session for customer 101 shows that neither attempt reached the server.
        assertNull(backend.store().session("101"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
