/*
 * Drives Google sign-in without Play services. It taps the button, checks that SignInHubActivity
 * is started for a result, and answers with a built GoogleSignInAccount whose id token is an
 * unsigned JWT. A known email goes straight home and sets Global.CUSTOMER_ID. A new email goes
 * through UserRegistration and UserRegVerifyOTP, each started for a result. Each result is handed
 * back by hand, innermost first, before login moves on to HomeActivity and a retailer customer
 * with that mobile appears in the store.
 */
package com.fennotro.account;

import static com.fennotro.account.Screens.codeSentTo;
import static com.fennotro.account.Screens.pickDate;
import static com.fennotro.account.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.fennotro.HomeActivity;
import com.fennotro.LoginActivity;
import com.fennotro.R;
import com.fennotro.UserRegVerifyOTP;
import com.fennotro.UserRegistration;
import com.fennotro.data.Global;
import com.fennotro.server.Customer;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

public class GoogleSignInTest extends AccountTest {

    @Test
    public void aKnownGoogleAccountGoesHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        chooseGoogleAccount(login, "neha.joshi@example.com", "Neha Joshi");

        Intent home = nextScreen(login);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Login stores the matched customer's id globally, so this ties the session to the seeded
        // account with that email.
        assertEquals("104", Global.CUSTOMER_ID);
    }

    @Test
    public void aNewGoogleAccountSignsUpWithItsMobileFirst() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        chooseGoogleAccount(login, "sagar.more@example.com", "Sagar More");

        // For an unknown email, login starts the registration form for a result instead of going
        // home.
        ShadowActivity.IntentForResult toForm = waitForResultScreen(login, UserRegistration.class);
        UserRegistration form = Robolectric.buildActivity(UserRegistration.class, toForm.intent).setup().get();
        ((RadioButton) form.findViewById(R.id.rbRetailer)).setChecked(true);
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9812345671");
        pickDate(form.findViewById(R.id.txtBirthDate), 1990, 1, 20);
        ((EditText) form.findViewById(R.id.txtAddress)).setText("Market Yard");
        ((EditText) form.findViewById(R.id.txtCity)).setText("Gultekdi");
        ((EditText) form.findViewById(R.id.txtPincode)).setText("411011");
        EditText state = form.findViewById(R.id.txtState);
        // The state field is filled by the app itself. Verifying before it has text would send an
        // incomplete form.
        waitFor(() -> state.getText().length() > 0);
        form.findViewById(R.id.btnVerifyMobile).performClick();

        ShadowActivity.IntentForResult toOtp = waitForResultScreen(form, UserRegVerifyOTP.class);
        UserRegVerifyOTP otp = Robolectric.buildActivity(UserRegVerifyOTP.class, toOtp.intent).setup().get();
        waitFor(() -> otp.findViewById(R.id.resend_layout).getVisibility() == View.VISIBLE);
        ((EditText) otp.findViewById(R.id.txtOTP)).setText(codeSentTo(backend.store(), "9812345671", 6));
        // Results go back innermost first: the OTP screen's to the form, then the form's to login,
        // matching the order the screens were started.
        returnResult(otp, form, toOtp);
        returnResult(form, login, toForm);

        Intent home = nextScreen(login);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        synchronized (backend.store()) {
            Customer sagar = backend.store().customerByEmail("sagar.more@example.com");
            assertNotNull(sagar);
            assertEquals("9812345671", sagar.mobile());
            // The new customer must carry the ticked retailer type and the verified mobile, and
            // must be the one logged in.
            assertEquals(Customer.TYPE_RETAILER, sagar.type());
            assertEquals(sagar.id(), Global.CUSTOMER_ID);
        }
    }

    /**
     * Taps "Sign in with Google" and answers as Google's account picker does: the chosen account with
     * an id token (a JWT whose claims name the account).
     */
    private void chooseGoogleAccount(LoginActivity login, String email, String name) throws Exception {
        shadowOf(login).clearNextStartedActivities();
        withText(login.getWindow().getDecorView(), login.getString(R.string.google_sign_in)).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        // Only the picker's class name is checked; the picker itself never runs, and its answer is
        // built below.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", picker.intent.getComponent().getClassName());
        // Clearing here leaves later waits to see only screens started after the picker.
        shadowOf(login).clearNextStartedActivities();

        JSONObject claims = new JSONObject().put("email", email).put("name", name).put("email_verified", true)
                .put("picture", "http://127.0.0.1:8089/images/google/" + email + ".png");
        // header.payload.signature with an empty signature. For example, the header {"alg":"none"}
        // encodes to eyJhbGciOiJub25lIn0.
        String idToken = part("{\"alg\":\"none\"}") + "." + part(claims.toString()) + ".";
        JSONObject account = new JSONObject().put("id", "g-" + email).put("tokenId", idToken).put("email", email)
                .put("displayName", name).put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", "g-" + email).put("grantedScopes", new JSONArray().put("email").put("profile"));
        Intent data = new Intent();
        // zab builds the account from this JSON, the same form the picker's result carries.
        data.putExtra("googleSignInAccount", GoogleSignInAccount.zab(account.toString()));
        data.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // receiveResult delivers the result to the activity's onActivityResult as if the picker
        // had finished with RESULT_OK.
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK, data);
    }

    private static String part(String json) {
        // URL-safe, unwrapped and unpadded Base64 is the encoding each JWT segment uses.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static ShadowActivity.IntentForResult waitForResultScreen(Activity from, Class<? extends Activity> type) {
        ShadowActivity.IntentForResult[] next = {null};
        // Each poll pops an intent, so the one-element array keeps the one that ended the wait for
        // the checks that follow.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        assertEquals(type.getName(), next[0].intent.getComponent().getClassName());
        // Clearing keeps this start from being seen again by the next wait on the same activity.
        shadowOf(from).clearNextStartedActivities();
        return next[0];
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    private static void returnResult(Activity finished, Activity caller, ShadowActivity.IntentForResult started) {
        // The result code and intent are read only after finishing, when the screen has set its
        // final result.
        waitFor(finished::isFinishing);
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static Intent nextScreen(Activity from) {
        Intent[] next = {null};
        // Intents without a component are popped and skipped, so the wait returns only an explicit
        // screen.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        return next[0];
    }
}
