/*
 * Signs in and opens ChangePassword or ChangePIN directly. Each test first submits a wrong old
 * value, which must give the matching toast and leave the screen open. It then submits the right
 * old value, which finishes the screen with a success toast and changes the value in the backend
 * store. A password change also leads to LoginActivity and leaves no saved password in login_pref.
 */
package com.fennotro.account;

import static com.fennotro.account.Screens.follow;
import static com.fennotro.account.Screens.toastIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.fennotro.LoginActivity;
import com.fennotro.R;
import com.fennotro.profile.ChangePIN;
import com.fennotro.profile.ChangePassword;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The profile tab's change password and change PIN screens. */
public class CredentialsTest extends AccountTest {

    @Test
    public void aNewPasswordNeedsTheOldOneAndThenLogsOut() {
        signIn("9876543214");
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        // The old-value field is kept so both attempts reuse the same screen and differ only in
        // this field.
        EditText old = screen.findViewById(R.id.txtExistingPassword);
        ((EditText) screen.findViewById(R.id.txtNewPassword)).setText("Kiran@2025");
        ((EditText) screen.findViewById(R.id.txtConfirmPassword)).setText("Kiran@2025");

        // New and confirm already match, so the wrong old password is the only cause left for a
        // refusal.
        old.setText("Kiran@9999");
        screen.findViewById(R.id.btnChangePassword).performClick();
        waitFor(() -> toastIs(screen.getString(R.string.invalid_old_password)));
        assertFalse(screen.isFinishing());

        old.setText("Kiran@1234");
        screen.findViewById(R.id.btnChangePassword).performClick();
        // Finishing is the success signal; the refusal above left the screen open.
        waitFor(screen::isFinishing);

        assertTrue(toastIs(screen.getString(R.string.password_changed_successfully)));
        follow(screen, LoginActivity.class);
        // After the change, the saved login must not hold a password, so the old one cannot be
        // reused from preferences.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).contains("password"));
        synchronized (backend.store()) {
            assertEquals("Kiran@2025", backend.store().customerByMobile("9876543214").password());
        }
    }

    @Test
    public void aNewPinNeedsTheOldOne() {
        signIn("9876543214");
        ChangePIN screen = Robolectric.buildActivity(ChangePIN.class).setup().get();
        EditText old = screen.findViewById(R.id.txtExistingPIN);
        ((EditText) screen.findViewById(R.id.txtNewPIN)).setText("9753");

        // Only the old PIN is wrong, so the refusal comes from it and not from the new PIN.
        old.setText("1111");
        screen.findViewById(R.id.btnChangePIN).performClick();
        waitFor(() -> toastIs(screen.getString(R.string.invalid_old_PIN)));
        assertFalse(screen.isFinishing());

        old.setText("5678");
        screen.findViewById(R.id.btnChangePIN).performClick();
        waitFor(screen::isFinishing);

        assertTrue(toastIs(screen.getString(R.string.PIN_changed_successfully)));
        synchronized (backend.store()) {
            // The store now holds the new PIN, so the change reached the backend and not just the
            // screen.
            assertEquals("9753", backend.store().customerByMobile("9876543214").pin());
        }
    }
}
