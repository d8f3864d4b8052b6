/*
 * Follows a distributor through member registration: mobile check, email address, mailed OTP, and
 * then the registration form. Afterwards the test reads the stored customer and logs in with the
 * password from the welcome message. Each screen finishes itself on success and `next` picks up
 * the activity it started, so the screens must be driven in this order.
 */
package com.fennotro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.fennotro.R;
import com.fennotro.data.URLPaths;
import com.fennotro.reports.ReportsBase;
import com.fennotro.server.Customer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemberRegistrationTest extends ReportsBase {

    @Test
    public void distributorRegistersAMemberWhoCanThenLogIn() throws Exception {
        signIn("9833011110");
        loadProfile();

        MobileVerification mobile = Robolectric.buildActivity(MobileVerification.class).setup().get();
        EditText number = mobile.findViewById(R.id.txtMobileNumber);
        number.setText("9833011111");
        mobile.findViewById(R.id.btnSend).performClick();
        // A number that is already registered gets this toast and the screen stays open.
        waitForToast(mobile.getString(R.string.mobile_number_already_exists));
        number.setText("9833011119");
        mobile.findViewById(R.id.btnSend).performClick();
        // With a free number the screen finishes itself; the test waits for that before `next`
        // takes the activity it started.
        waitFor(mobile::isFinishing);

        EmailVerification email = next(mobile, EmailVerification.class);
        ((EditText) email.findViewById(R.id.txtEmailID)).setText("rohit.kale@example.com");
        email.findViewById(R.id.btnSend).performClick();
        waitFor(email::isFinishing);

        VerifyEmailOTP otp = next(email, VerifyEmailOTP.class);
        // The OTP is the first run of six digits in the last message sent to that address.
        Matcher mailed = Pattern.compile("[0-9]{6}").matcher(lastMessageTo("rohit.kale@example.com"));
        assertTrue(mailed.find());
        ((EditText) otp.findViewById(R.id.txtOTP)).setText(mailed.group());
        otp.findViewById(R.id.btnVerify).performClick();

        MemberRegistration form = next(otp, MemberRegistration.class);
        // The verified mobile number is carried through into the form.
        assertEquals("9833011119", ((EditText) form.findViewById(R.id.txtMobileNumber)).getText().toString());
        choose(form.findViewById(R.id.txtAccountType), form.getString(R.string.retailer));
        // Choosing the account type sends a request, and the test waits for the reply before it
        // opens the package picker.
        waitForReply();
        form.findViewById(R.id.txtSelectPackage).performClick();
        // The picker is a dialog whose custom view has a ListView as its first child; clicking
        // item 0 picks the first package, stored below as package_id 1.
        ListView packages = (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        packages.performItemClick(packages.getAdapter().getView(0, null, packages), 0, 0);
        ((EditText) form.findViewById(R.id.txtFirstName)).setText("Rohit");
        ((EditText) form.findViewById(R.id.txtLastName)).setText("Kale");
        pickDate(form.findViewById(R.id.txtBirthDate), LocalDate.of(1995, 6, 15));
        ((EditText) form.findViewById(R.id.txtAddress)).setText("5 MG Road");
        ((EditText) form.findViewById(R.id.txtCity)).setText("Camp");
        ((EditText) form.findViewById(R.id.txtPincode)).setText("411001");
        // Entering the pincode triggers a lookup that fills the district field, so the test waits
        // for that reply before checking it.
        waitForReply();
        assertEquals("PUNE", ((EditText) form.findViewById(R.id.txtDistrict)).getText().toString());
        form.findViewById(R.id.btnRegister).performClick();
        waitForToast(form.getString(R.string.registration_successful));

        synchronized (backend.store()) {
            Customer member = backend.store().customerByMobile("9833011119");
            // parent_id is the signed-in distributor's id, and the first name is stored in upper
            // case even though it was typed in mixed case.
            assertEquals("110", member.str("parent_id"));
            assertEquals("1", member.str("package_id"));
            assertEquals("ROHIT", member.str("first_name"));
        }
        // The generated password is the word between "password " and " and" in the welcome
        // message.
        Matcher welcome = Pattern.compile("password (\\S+) and").matcher(lastMessageTo("9833011119"));
        assertTrue(welcome.find());
        // what the login screen sends
        String login = post(URLPaths.LOGIN_URL, "mobile_number", "9833011119", "password", welcome.group(1),
                "ip", "127.0.0.1", "latitude", "18.52", "longitude", "73.85", "device_name", "test");
        // Status "1" means the login with the mailed password was accepted.
        assertEquals("1", new JSONObject(login).getString("status"));
    }
}
