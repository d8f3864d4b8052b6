/*
 * Checks the PIN screen as it is reached in two ways; the right PIN is 1234 and is typed on the
 * in-app keypad. When opened right after login with isLogin set, the right PIN opens home with a
 * cleared task. When home starts it because the backend reports an expired session, the right PIN
 * only finishes the screen, and home then resumes and reloads.
 */
package com.fennotro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.server.Ledger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** Unlocking with the security PIN. */
public class PinTest extends CoreTest {

    @Test
    public void theRightPinOpensHomeAfterAWrongOneIsRefused() {
        signIn("9876543210");
        // As data/Token opens it after the launcher's login.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterPIN.class).putExtra("isLogin", true);
        EnterPIN screen = Robolectric.buildActivity(EnterPIN.class, intent).setup().get();

        // A wrong PIN shows a toast and empties the field, so the next four digits start from
        // nothing.
        typeOnKeypad(screen, "4321");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.invalid_pin), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) screen.findViewById(R.id.txtPIN)).getText().toString());

        typeOnKeypad(screen, "1234");
        Intent home = nextScreen(screen, HomeActivity.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTimedOutSessionAsksForThePinAndTheScreenGoesOn() {
        signIn("9876543210");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        TextView balance = home.findViewById(R.id.tvWalletBalance);
        // The MAIN balance starts at 5000.00.
        waitFor(() -> balance.getText().toString().equals("5000.00"));
        synchronized (backend.store()) {
            // After the session expires, 250.00 is credited, so home must show 5000.00 + 250.00 =
            // 5250.00 once it has reloaded.
            backend.store().expireSession("101");
            backend.store().ledger("101", Ledger.MAIN).credit(new BigDecimal("250.00"), Ledger.MANUAL, "Fund request", "", "");
        }

        // Cycling home through stop and restart is what makes it notice the expired session.
        controller.pause().stop().restart().start().resume();

        Intent intent = nextScreen(home, EnterPIN.class);
        // Home is paused and stopped, as it would be while the PIN screen covers it.
        controller.pause().stop();
        EnterPIN screen = Robolectric.buildActivity(EnterPIN.class, intent).setup().get();
        assertEquals(screen.getString(R.string.please_enter_pin_to_continue),
                ((TextView) screen.findViewById(R.id.tvMessage)).getText().toString());
        String token = Global.TOKEN;
        typeOnKeypad(screen, "1234");
        waitFor(screen::isFinishing);
        // Global.TOKEN is unchanged, so unlocking with the PIN did not replace the session token.
        assertEquals(token, Global.TOKEN);

        controller.restart().start().resume();
        waitFor(() -> balance.getText().toString().equals("5250.00"));
    }
}
