package com.fennotro.banking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.AppTest;
import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.banking.aeps.pay2new.data.Constants;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTBeneficiaries;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTMobileVerification;
import com.fennotro.data.Global;
import com.fennotro.server.Ledger;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The banking tests: a signed-in customer on the home screen, and the devices the screens
 * talk to besides the backend - the fused location provider's fix and the RD-service fingerprint
 * app - answered as the device would.
 */
public abstract class BankingTest extends AppTest {

    /** The RD service app the tests "install" (the Mantra chip's package). */
    static final String RD_PACKAGE = "com.mantra.rdservice";

    /** The device's notification sound, which the fingerprint screens play after a capture. */
    @Before
    public void notificationSound() {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound),
                new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    /** The home screen after a login, its customer details and profile loaded. */
    protected HomeActivity home(String mobile) {
        signIn(mobile);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Global.user = null;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> Global.user != null && Global.user.getKyc_status() != null);
        return home;
    }

    /**
     * Opens the screen the given one starts next, once it has started it.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, started(from, expected).intent).setup().get();
    }

    /**
     * Waits for the screen to start the expected one (Robolectric keeps every start, with or
     * without a request code, in one queue; starts of other screens before it are passed over).
     */
    protected static ShadowActivity.IntentForResult started(Activity from, Class<? extends Activity> expected) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult s;
            while (found[0] == null && (s = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (s.intent.getComponent() != null && s.intent.getComponent().getClassName().equals(expected.getName())) {
                    found[0] = s;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the next start of a screen outside the app (a viewer, a chooser). */
    protected static Intent startedOutside(Activity from) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult s;
            while (found[0] == null && (s = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (s.intent.getComponent() == null) {
                    found[0] = s.intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits until the progress dialog of the request in flight is gone. */
    protected static void waitForReply() {
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The screen started for a result, opened. */
    protected static <T extends Activity> T nextForResult(Activity from, Class<T> expected) {
        return next(from, expected);
    }

    /** Hands the finished screen's result to the one that started it for a result. */
    protected static void returnResult(Activity caller, Activity finished) {
        assertTrue("the screen is still open", finished.isFinishing());
        ShadowActivity result = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
    }

    /** The banking hub as the home screen's banking button opens it for an activated customer. */
    protected MoneyTransferAEPS hub(String mobile) {
        HomeActivity home = home(mobile);
        HomeActivity.fabBanking.performClick();
        MoneyTransferAEPS hub = next(home, MoneyTransferAEPS.class);
        TextView balance = hub.findViewById(R.id.tvDMTWalletBalance);
        waitFor(() -> balance.getText().toString().startsWith("\u20b9"));
        return hub;
    }

    /** The remitter's beneficiary list, as the customer reaches it from the hub's money transfer tile. */
    protected Pay2NewDMTBeneficiaries beneficiaries(String mobile, String remitter) {
        MoneyTransferAEPS hub = hub(mobile);
        tile(hub, R.id.glDMT, R.string.money_transfer);
        Pay2NewDMTMobileVerification search = next(hub, Pay2NewDMTMobileVerification.class);
        keyIn(search, remitter);
        return next(search, Pay2NewDMTBeneficiaries.class);
    }

    /** A row of a list screen, as its adapter shows it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the hub's tile with this label in the given grid (R.id.glDMT or R.id.glAEPS). */
    protected static void tile(Activity hub, int grid, int label) {
        GridLayout tiles = hub.findViewById(grid);
        String text = hub.getString(label);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (text.equals(((TextView) tile.findViewById(R.id.textView)).getText().toString())) {
                tile.performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + text);
    }

    protected static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the row with this text in a drop-down field, as a tap on the suggestion does. */
    protected static void pick(AutoCompleteTextView field, String row) {
        waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (row.equals(String.valueOf(field.getAdapter().getItem(i)))) {
                field.setText(row, false);
                if (field.getOnItemClickListener() != null) {
                    field.getOnItemClickListener().onItemClick(null, null, i, i);
                }
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    /** Taps the positive button of the bottom sheet on top. */
    protected static void confirmSheet() {
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
    }

    /** The PIN screen the given one opened for a result: the customer's PIN, then its result back. */
    protected static void enterPin(Activity caller, String pin) {
        EnterPIN enterPin = next(caller, EnterPIN.class);
        keyIn(enterPin, pin);
        waitFor(enterPin::isFinishing);
        returnResult(caller, enterPin);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** Types digits on the screen's in-app keyboard, then its enter key. */
    protected static void keyIn(Activity activity, String digits) {
        int[] keys = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5,
                R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};
        for (char c : digits.toCharArray()) {
            click(activity, keys[c - '0']);
        }
        click(activity, R.id.button_enter);
    }

    protected static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** The OTP of the last SMS the backend sent to this mobile. */
    protected String otpSentTo(String mobile) {
        synchronized (backend.store()) {
            Matcher m = Pattern.compile("(\\d{6})").matcher(backend.store().lastMessageTo(mobile));
            assertNotNull(m.find() ? m.group(1) : null);
            return m.group(1);
        }
    }

    protected BigDecimal balance(String customerId, String wallet) {
        synchronized (backend.store()) {
            return backend.store().ledger(customerId, wallet).balance();
        }
    }

    protected BigDecimal dmt(String customerId) {
        return balance(customerId, Ledger.DMT);
    }

    /** The fused location provider's first fix, as it reaches the screen's LocationCallback. */
    protected static void deliverLocation(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            LocationCallback callback = null;
            for (Field f : activity.getClass().getDeclaredFields()) {
                if (LocationCallback.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    callback = (LocationCallback) f.get(activity);
                }
            }
            assertNotNull("the screen asked for no location", callback);
            Location location = new Location("fused");
            location.setLatitude(18.520430);
            location.setLongitude(73.856744);
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Makes the RD service app look installed on the device. */
    protected static void installRdService() {
        PackageInfo info = new PackageInfo();
        info.packageName = RD_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Answers the screen's two RD-service requests as the device app does: INFO with the device
     * info, then CAPTURE (checked to carry PID options) with the PID block of one finger.
     */
    protected static void answerFingerprintCapture(AppCompatActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult info = shadow.getNextStartedActivityForResult();
        assertNotNull("no RD service INFO request", info);
        assertEquals(Constants.CUSTOM_ACTION_INFO_FINGERPRINT, info.intent.getAction());
        assertEquals(RD_PACKAGE, info.intent.getPackage());
        Intent infoData = new Intent();
        infoData.putExtra(Constants.RD_SERVICE_INFO, "<RDService status=\"READY\" info=\"Mantra Authentication Vendor Device Manager\">"
                + "<Interface id=\"CAPTURE\" path=\"in.gov.uidai.rdservice.fp.CAPTURE\"/></RDService>");
        infoData.putExtra(Constants.DEVICE_INFO, DEVICE_INFO);
        shadow.receiveResult(info.intent, Activity.RESULT_OK, infoData);

        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertNotNull("no RD service CAPTURE request", capture);
        assertEquals(Constants.CUSTOM_ACTION_CAPTURE_FINGERPRINT, capture.intent.getAction());
        assertNotNull(capture.intent.getStringExtra(Constants.PID_OPTIONS));
        Intent pid = new Intent();
        pid.putExtra(Constants.PID_DATA, "<PidData>"
                + "<Resp errCode=\"0\" errInfo=\"Success\" fCount=\"1\" fType=\"2\" nmPoints=\"38\" qScore=\"76\"/>"
                + DEVICE_INFO
                + "<Skey ci=\"20250929\">c2Vzc2lvbi1rZXktb2YtdGhlLWNhcHR1cmU=</Skey>"
                + "<Hmac>aG1hYy1vZi10aGUtcGlkLWJsb2Nr</Hmac>"
                + "<Data type=\"X\">ZW5jcnlwdGVkLXBpZC1ibG9jay1vZi1vbmUtZmluZ2Vy</Data>"
                + "</PidData>");
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, pid);
    }

    private static final String DEVICE_INFO = "<DeviceInfo dpId=\"MANTRA.MSIPL\" rdsId=\"MANTRA.WIN.001\" rdsVer=\"1.0.8\""
            + " dc=\"4f6a1c2e-9b1d-4c55-8a0e-2d7f3b9e6a10\" mi=\"MFS100\" mc=\"MIIEGDCCAwCgAwIBAgIEAQ\">"
            + "<additional_info><Param name=\"srno\" value=\"2281337\"/><Param name=\"ts\" value=\"2025-09-29T10:15:00+05:30\"/>"
            + "</additional_info></DeviceInfo>";
}
