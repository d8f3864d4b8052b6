/*
 * Follows the forgot-password path from login through VerifyMobile, VerifyOTP and ForgotPassword.
 * The one-time code is read from the store's last message to the mobile. Afterwards the old
 * password is refused and the new one leads to HomeActivity. A number with no account gets a toast
 * and no next screen.
 */
package com.fennotro.account;

import static com.fennotro.account.Screens.codeSentTo;
import static com.fennotro.account.Screens.follow;
import static com.fennotro.account.Screens.toastIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.fennotro.ForgotPassword;
import com.fennotro.HomeActivity;
import com.fennotro.LoginActivity;
import com.fennotro.R;
import com.fennotro.VerifyMobile;
import com.fennotro.VerifyOTP;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgotPasswordTest extends AccountTest {

    @Test
    public void aCodeSentToTheMobileLetsTheUserSetANewPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Earlier starts are cleared, so the next started screen that follow reads is the one the
        // tap opens.
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(R.id.tvForgotPassword).performClick();

        VerifyMobile mobile = follow(login, VerifyMobile.class);
        ((EditText) mobile.findViewById(R.id.txtMobileNumber)).setText("9876543214");
        mobile.findViewById(R.id.btnSend).performClick();
        // VerifyMobile finishes once the backend has accepted the number and sent the code.
        waitFor(mobile::isFinishing);

        VerifyOTP otp = follow(mobile, VerifyOTP.class);
        // The code is typed only after the resend row shows, which the screen does once it is
        // ready for input.
        waitFor(() -> otp.findViewById(R.id.resend_layout).getVisibility() == View.VISIBLE);
        ((EditText) otp.findViewById(R.id.txtOTP)).setText(codeSentTo(backend.store(), "9876543214", 6));

        // No button is pressed: setting the code text alone moves the flow on to ForgotPassword.
        ForgotPassword reset = follow(otp, ForgotPassword.class);
        ((EditText) reset.findViewById(R.id.txtNewPassword)).setText("Kiran@5678");
        ((EditText) reset.findViewById(R.id.txtConfirmPassword)).setText("Kiran@5678");
        reset.findViewById(R.id.btnSetPassword).performClick();
        waitFor(reset::isFinishing);

        assertTrue(toastIs(reset.getString(R.string.password_set_successfully)));
        synchronized (backend.store()) {
            assertEquals("Kiran@5678", backend.store().customerByMobile("9876543214").password());
        }
        // A null result means logging in with the old password opened no screen. The toast then
        // shows it was refused as invalid.
        assertNull(Screens.logIn("9876543214", "Kiran@1234"));
        assertTrue(toastIs(reset.getString(R.string.please_enter_valid_password)));
        assertEquals(HomeActivity.class.getName(), Screens.logIn("9876543214", "Kiran@5678").getComponent().getClassName());
    }

    @Test
    public void aNumberWithNoAccountIsRefused() {
        VerifyMobile mobile = Robolectric.buildActivity(VerifyMobile.class).setup().get();
        ((EditText) mobile.findViewById(R.id.txtMobileNumber)).setText("9812345679");
        mobile.findViewById(R.id.btnSend).performClick();

        waitFor(() -> toastIs(mobile.getString(R.string.no_account_registered_with_this_mobile_number)));
        // Null confirms the refusal kept the user on VerifyMobile.
        assertNull(shadowOf(mobile).getNextStartedActivity());
    }
}
