/*
 * Logs in as a customer whose account needs a one-time code, then finishes the login on the
 * verification screen that opens. By default the code goes by email; setting the customer's
 * otp_type to "1" sends it by text to the mobile instead. codeSentTo polls the store for the last
 * message sent to an address and pulls out its first standalone six-digit number. wrong builds a
 * code that always differs from the real one.
 */
package com.fennotro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fennotro.HomeActivity;
import com.fennotro.LoginActivity;
import com.fennotro.R;
import com.fennotro.VerifyLoginEmailOTP;
import com.fennotro.VerifyLoginOTP;
import com.fennotro.data.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Logging in with a second factor. */
public class SecondFactorTest extends CoreTest {

    /**
     * The word boundaries stop a match on six digits taken from inside a longer run of digits.
     */
    private static final Pattern CODE = Pattern.compile("\\b(\\d{6})\\b");

    private Intent logIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> true);
        ((EditText) login.findViewById(R.id.txtLoginID)).setText(mobile);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.cbTerms)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        // Which verification screen comes next depends on the customer's otp_type, so the raw
        // intent is returned for the caller to check.
        return nextScreen(login);
    }

    /** The code in the last message the stand-in sent to this address. */
    private String codeSentTo(String to) {
        String[] text = {null};
        waitFor(() -> {
            synchronized (backend.store()) {
                text[0] = backend.store().lastMessageTo(to);
            }
            return text[0] != null;
        });
        Matcher m = CODE.matcher(text[0]);
        // find must succeed before group is called; if the message holds no six-digit code, group
        // throws IllegalStateException.
        m.find();
        return m.group(1);
    }

    private static String wrong(String code) {
        // Returns 111111, or 222222 when the code is 111111, so the result never matches the real
        // code.
        return code.equals("111111") ? "222222" : "111111";
    }

    @Test
    public void theEmailedCodeLogsIn() {
        Intent intent = logIn("9876543211", "Distri@123");
        assertEquals(VerifyLoginEmailOTP.class.getName(), intent.getComponent().getClassName());
        assertEquals("sunita.deshmukh@example.com", intent.getStringExtra("Email"));

        VerifyLoginEmailOTP screen = Robolectric.buildActivity(VerifyLoginEmailOTP.class, intent).setup().get();
        String code = codeSentTo("sunita.deshmukh@example.com");
        // The code is typed only after the resend option has appeared.
        waitFor(() -> screen.findViewById(R.id.resend_layout).isShown());

        EditText otp = screen.findViewById(R.id.otp_view);
        // Six wrong digits set an error on the field and start no screen.
        typeOnKeypad(screen, wrong(code));
        assertEquals(screen.getString(R.string.please_enter_valid_otp), otp.getError().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The field is cleared so the right code is not added onto the wrong one.
        otp.setText("");
        typeOnKeypad(screen, code);
        nextScreen(screen, HomeActivity.class);
        assertEquals("9876543211", Global.decrypt(RuntimeEnvironment.getApplication()
                .getSharedPreferences("login_pref", 0).getString("username", null)));
    }

    @Test
    public void theTextedCodeLogsIn() {
        synchronized (backend.store()) {
            // An otp_type of "1" makes this customer's code go by text to the mobile.
            backend.store().customerByMobile("9876543211").put("otp_type", "1");
        }
        Intent intent = logIn("9876543211", "Distri@123");
        assertEquals(VerifyLoginOTP.class.getName(), intent.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(VerifyLoginOTP.class, intent).setup().get();
        String code = codeSentTo("9876543211");
        waitFor(() -> screen.findViewById(R.id.resend_layout).isShown());

        typeOnKeypad(screen, code);
        nextScreen(screen, HomeActivity.class);
        // The password is saved after a texted code as well.
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", 0).getString("password", null));
    }
}
