package com.fennotro;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.core.PlayServices;
import com.fennotro.server.Customer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The program's start command: the backend stand-in and the app under Robolectric, on a phone with
 * Play services (a location fix and an FCM token). It opens MainActivity as the launcher does and
 * prints every screen it reaches (the activity and the text it shows): it logs in as a seeded user
 * (-Dfennotro.user=mobile number, default 9876543210; the password, the PIN and any one-time code
 * the stand-in sends are taken from the stand-in), starts the app again, which restores the saved
 * login and asks for the PIN, and logs out from the profile tab. Its name is not a test's, so the
 * build's test run leaves it out:
 *
 *   unshare --net sh -c 'ip link set lo up && mvn -B -o -q test -Dtest=StartApp -Dfennotro.user=9876543210'
 *
 * (-Dfennotro.server.log=true also prints each call the stand-in answers.)
 */
@Config(shadows = {PlayServices.ShadowLocationServices.class, PlayServices.ShadowFirebaseMessaging.class})
public class StartApp extends AppTest {

    private static final Pattern CODE = Pattern.compile("\\b(\\d{6})\\b");
    private static final int[] KEYS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
            R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

    private final PrintStream out = System.out;
    private int toasts;
    private Dialog shownDialog;
    private Customer user;

    @Test
    public void run() {
        String mobile = System.getProperty("fennotro.user", "9876543210");
        synchronized (backend.store()) {
            user = backend.store().customerByMobile(mobile);
        }
        assertNotNull("no seeded user with mobile number " + mobile, user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.POST_NOTIFICATIONS);
        out.println("Backend stand-in on http://127.0.0.1:" + backend.port() + "/; user " + user.fullName() + " ("
                + user.mobile() + ")");

        out.println("\n##### Start: the launcher opens MainActivity");
        Activity screen = open(launcher());
        screen = until(screen, HomeActivity.class);
        if (screen == null) {
            return;
        }

        out.println("\n##### Start again: the saved login is restored");
        screen = until(open(launcher()), HomeActivity.class);
        if (screen == null) {
            return;
        }

        out.println("\n##### Log out from the profile tab");
        ((BottomNavigationView) screen.findViewById(R.id.custom_nav_view)).setSelectedItemId(R.id.navigation_profile);
        print(screen);
        screen.findViewById(R.id.logout_layout).performClick();
        news();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        screen = next(screen);
        if (screen != null) {
            print(screen);
        }
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    /** Acts on each screen as the user would, and follows the app from screen to screen, up to target. */
    private Activity until(Activity screen, Class<? extends Activity> target) {
        while (screen != null) {
            print(screen);
            if (target.isInstance(screen)) {
                return screen;
            }
            if (screen instanceof LoginActivity) {
                out.println("> log in with " + user.mobile() + " and the password, terms ticked");
                ((EditText) screen.findViewById(R.id.txtLoginID)).setText(user.mobile());
                ((EditText) screen.findViewById(R.id.txtPassword)).setText(user.password());
                ((CheckBox) screen.findViewById(R.id.cbTerms)).setChecked(true);
                screen.findViewById(R.id.btnLogin).performClick();
            } else if (screen instanceof VerifyLoginEmailOTP || screen instanceof VerifyLoginOTP) {
                String to = screen instanceof VerifyLoginOTP ? user.mobile() : user.email();
                String code = codeSentTo(to);
                out.println("> type the code " + code + " sent to " + to);
                type(screen, code);
            } else if (screen instanceof EnterPIN) {
                out.println("> type the PIN");
                type(screen, user.pin());
            }
            screen = next(screen);
        }
        return null;
    }

    private Activity open(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) classOf(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen the app opens next, or null when it opens none (what it shows instead is printed). */
    private Activity next(Activity from) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(from.getPackageName())) {
                return open(intent);
            }
            if (intent != null) {
                out.println("(outside the app: " + intent + ")");
            }
            settle(300);
            if (news()) {
                end = Math.min(end, System.currentTimeMillis() + 2000);
            }
        }
        out.println("(no further screen)");
        return null;
    }

    private String codeSentTo(String to) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            String text;
            synchronized (backend.store()) {
                text = backend.store().lastMessageTo(to);
            }
            if (text != null) {
                Matcher m = CODE.matcher(text);
                if (m.find()) {
                    return m.group(1);
                }
            }
            settle(100);
        }
        throw new IllegalStateException("no code was sent to " + to);
    }

    private static void type(Activity screen, String digits) {
        for (char c : digits.toCharArray()) {
            screen.findViewById(KEYS[c - '0']).performClick();
        }
    }

    /** Runs the main looper until the screen's text has stayed the same for a moment. */
    private void print(Activity screen) {
        String text = text(screen);
        long end = System.currentTimeMillis() + 10000;
        long stableSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - stableSince < 700) {
            settle(50);
            String now = text(screen);
            if (!now.equals(text)) {
                text = now;
                stableSince = System.currentTimeMillis();
            }
        }
        out.println("\n=== " + screen.getClass().getSimpleName() + " ===");
        out.print(text);
        news();
    }

    /** Prints toasts and dialogs shown since the last look; true when there were any. */
    private boolean news() {
        boolean any = false;
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            any = true;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            String text = texts(dialog.getWindow().getDecorView());
            if (!text.isEmpty()) {
                out.print("[dialog]\n" + text);
                any = true;
            }
        }
        return any;
    }

    private static String text(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    private static String texts(View root) {
        StringBuilder s = new StringBuilder();
        collect(root, s);
        return s.toString();
    }

    private static void collect(View view, StringBuilder s) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            String text = t.getText().toString().trim();
            if (text.isEmpty() && t instanceof EditText && t.getHint() != null) {
                text = "[" + t.getHint() + "]";
            }
            if (t instanceof CheckBox) {
                text = (((CheckBox) t).isChecked() ? "[x] " : "[ ] ") + text;
            }
            if (!text.isEmpty()) {
                s.append("  ").append(text.replaceAll("\\s+", " ")).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), s);
            }
        }
    }

    private static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }
}
