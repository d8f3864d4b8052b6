/*
 * Walks a new retailer through sign-up. The flow runs from the login screen's register link
 * through mobile OTP, email OTP and the registration form, each screen followed from the previous
 * one. The codes are read from what the backend last sent. The test checks the stored customer,
 * then logs in with the password taken from the welcome message. A second test checks that a
 * mobile number which already has an account gets a toast and goes no further.
 */
package com.fennotro.account;

import static com.fennotro.account.Screens.codeSentTo;
import static com.fennotro.account.Screens.follow;
import static com.fennotro.account.Screens.pickDate;
import static com.fennotro.account.Screens.toastIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.fennotro.CustomerEmailVerification;
import com.fennotro.CustomerMobileVerification;
import com.fennotro.CustomerVerifyEmailOTP;
import com.fennotro.CustomerVerifyMobileOTP;
import com.fennotro.LoginActivity;
import com.fennotro.R;
import com.fennotro.HomeActivity;
import com.fennotro.Registration;
import com.fennotro.server.Customer;

import com.mukesh.OtpView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegistrationTest extends AccountTest {

    @Test
    public void registersANewRetailerWhoCanThenLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Drops what the login screen started while setting up, so follow pops the screen the
        // register click opened.
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(R.id.tvRegister).performClick();

        CustomerMobileVerification mobile = follow(login, CustomerMobileVerification.class);
        ((EditText) mobile.findViewById(R.id.txtMobileNumber)).setText("9812345670");
        mobile.findViewById(R.id.btnSend).performClick();
        // The mobile screen finishes once the code is sent and the OTP screen started.
        waitFor(mobile::isFinishing);

        CustomerVerifyMobileOTP mobileOtp = follow(mobile, CustomerVerifyMobileOTP.class);
        // The resend layout becoming visible marks that the OTP screen is ready for input.
        waitFor(() -> mobileOtp.findViewById(R.id.resend_layout).getVisibility() == View.VISIBLE);
        ((EditText) mobileOtp.findViewById(R.id.txtOTP)).setText(codeSentTo(backend.store(), "9812345670", 6));

        CustomerEmailVerification email = follow(mobileOtp, CustomerEmailVerification.class);
        ((EditText) email.findViewById(R.id.txtEmailID)).setText("asha.jagtap@example.com");
        email.findViewById(R.id.btnSend).performClick();
        waitFor(email::isFinishing);

        CustomerVerifyEmailOTP emailOtp = follow(email, CustomerVerifyEmailOTP.class);
        ((OtpView) emailOtp.findViewById(R.id.otp_view)).setText(codeSentTo(backend.store(), "asha.jagtap@example.com", 6));

        Registration form = follow(emailOtp, Registration.class);
        ((EditText) form.findViewById(R.id.txtAccount)).setText(form.getString(R.string.retailer));
        ((EditText) form.findViewById(R.id.txtFirstName)).setText("Asha");
        ((EditText) form.findViewById(R.id.txtLastName)).setText("Jagtap");
        ((EditText) form.findViewById(R.id.txtBusinessName)).setText("Asha Mobile Point");
        // The month is given from 1, so 4 is April; pickDate passes 3 to the picker, whose months
        // count from 0.
        pickDate(form.findViewById(R.id.txtBirthDate), 1992, 4, 15);
        ((EditText) form.findViewById(R.id.txtAddress)).setText("12 Station Road");
        ((EditText) form.findViewById(R.id.txtCity)).setText("Shivajinagar");
        ((EditText) form.findViewById(R.id.txtPincode)).setText("411005");
        EditText state = form.findViewById(R.id.txtState);
        // No state is typed; the test waits until the screen fills it in after the pincode is
        // entered.
        waitFor(() -> state.getText().length() > 0);
        ((android.widget.CheckBox) form.findViewById(R.id.cbTerms)).setChecked(true);
        form.findViewById(R.id.btnRegister).performClick();
        waitFor(form::isFinishing);

        assertTrue(toastIs(form.getString(R.string.registration_successful)));
        Customer asha;
        synchronized (backend.store()) {
            asha = backend.store().customerByMobile("9812345670");
        }
        assertNotNull(asha);
        assertEquals("asha.jagtap@example.com", asha.email());
        // No field sets the district, so PUNE has to come from the lookup done for pincode 411005.
        assertEquals("PUNE", asha.str("district"));

        String welcome = backend.store().lastMessageTo("9812345670");
        // The password is the text between "password " (9 characters) and " and PIN". For "...
        // password ab12 and PIN 4321" it yields "ab12".
        String password = welcome.substring(welcome.indexOf("password ") + 9, welcome.indexOf(" and PIN"));
        // logIn returns the intent the login started, which must be the home screen for a
        // successful login.
        assertEquals(HomeActivity.class.getName(), Screens.logIn("9812345670", password).getComponent().getClassName());
    }

    @Test
    public void aNumberThatHasAnAccountIsRefused() {
        CustomerMobileVerification mobile = Robolectric.buildActivity(CustomerMobileVerification.class).setup().get();
        ((EditText) mobile.findViewById(R.id.txtMobileNumber)).setText("9876543210");
        mobile.findViewById(R.id.btnSend).performClick();

        // The refusal shows as a toast, so the test waits for it rather than for the screen to
        // finish.
        waitFor(() -> toastIs(mobile.getString(R.string.mobile_number_already_exists)));
        assertFalse(mobile.isFinishing());
        // Nothing is started and the screen stays open, so the user can enter another number.
        assertNull(shadowOf(mobile).getNextStartedActivity());
    }
}
