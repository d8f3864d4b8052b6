/*
 * Checks the profile tab. The first test reads the signed-in user's name and ID from the tab, then
 * edits address, Aadhaar and PAN on Profile. It picks four images through the gallery dialog and
 * checks what the backend store then holds. The second test runs eKYC from the tab. PublicIp
 * answers the public-IP request, the test enters the OTP the backend sent, and the customer must
 * end up with ekyc_status "1". profileTab and chooseFromGallery are shared steps.
 */
package com.fennotro.account;

import static com.fennotro.account.Screens.follow;
import static com.fennotro.account.Screens.toastIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.banking.onboarding.pay2new.EKYC;
import com.fennotro.profile.Profile;
import com.fennotro.server.Customer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileTest extends AccountTest {

    /**
     * Puts the app's original request queue back after each test, so the answering queue from the
     * eKYC test does not carry into later tests; forget does nothing when answer was never called.
     */
    @After
    public void forgetThePublicIp() throws Exception {
        PublicIp.forget();
    }

    /** The home screen after a login, on its profile tab. */
    static HomeActivity profileTab() {
        HomeActivity home = Screens.home();
        ((BottomNavigationView) home.findViewById(R.id.custom_nav_view)).setSelectedItemId(R.id.navigation_profile);
        // The profile fragment appears only after the tab switch is handled, so the test waits for
        // its edit button.
        waitFor(() -> home.findViewById(R.id.fabEdit) != null);
        return home;
    }

    @Test
    public void theProfileTabShowsTheUserAndEditingItUploadsTheKycDocuments() throws Exception {
        signIn("9833011112");
        HomeActivity home = profileTab();
        assertEquals("Anita Jagtap", ((TextView) home.findViewById(R.id.tvCustomerName)).getText().toString());
        assertEquals("RT1012", ((TextView) home.findViewById(R.id.tvUserID)).getText().toString());

        home.findViewById(R.id.fabEdit).performClick();
        Profile profile = follow(home, Profile.class);
        EditText address = profile.findViewById(R.id.txtAddress);
        // Waits for the address the screen loads, so that the text typed below comes after it and
        // is not replaced.
        waitFor(() -> address.getText().length() > 0);
        assertEquals(profile.getString(R.string.kyc_not_verified), ((TextView) profile.findViewById(R.id.tvKYCStatus)).getText().toString());

        address.setText("41 Prabhat Road");
        ((EditText) profile.findViewById(R.id.txtAadharNumber)).setText("901234567812");
        ((EditText) profile.findViewById(R.id.txtPANNumber)).setText("HIJKL8901M");
        // Allows reading images, so the select image choice goes on to the picker intent that
        // chooseFromGallery expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Each document gets its own colour, so the four picked files are different images.
        chooseFromGallery(profile, R.id.ivUploadAadhar, Color.BLUE);
        chooseFromGallery(profile, R.id.ivUploadAadharBack, Color.CYAN);
        chooseFromGallery(profile, R.id.ivUploadPAN, Color.GREEN);
        chooseFromGallery(profile, R.id.ivUploadPhoto, Color.RED);
        profile.findViewById(R.id.btnUpdate).performClick();
        waitFor(profile::isFinishing);

        assertTrue(toastIs(profile.getString(R.string.profile_updated_successfully)));
        // The backend store is read while holding its lock, as Screens.codeSentTo does.
        synchronized (backend.store()) {
            Customer anita = backend.store().customerByMobile("9833011112");
            // Compared in upper case, so the check holds whether or not the backend changes the
            // letter case of the address.
            assertEquals("41 PRABHAT ROAD", anita.str("address").toUpperCase());
            assertEquals("901234567812", anita.str("aadhaar_number"));
            assertEquals("HIJKL8901M", anita.str("pan_number"));
            for (String file : new String[]{"aadhaar_file", "aadhaar_back_file", "pan_file", "photo_file"}) {
                // Each of the four file columns must hold a path with this prefix, showing that
                // every image was uploaded, not only the text fields.
                assertTrue(file, anita.str(file).startsWith("kyc/112_"));
            }
        }
    }

    @Test
    public void theProfileTabsEkycVerifiesTheAadhaarWithAnOtp() throws Exception {
        signIn("9876543214");
        HomeActivity home = profileTab();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.findViewById(R.id.ekyc_layout).performClick();
        EKYC ekyc = follow(home, EKYC.class);
        AutoCompleteTextView bank = ekyc.findViewById(R.id.txtBank);
        // The bank list arrives asynchronously; selecting before it has entries would have nothing
        // to pick.
        waitFor(() -> bank.getAdapter() != null && bank.getAdapter().getCount() > 0);
        assertEquals("456789012345", ((TextView) ekyc.findViewById(R.id.txtAadharNumber)).getText().toString());
        // Runs the dropdown's item listener for position 0 directly, passing null for the parent
        // and view.
        bank.getOnItemClickListener().onItemClick(null, null, 0, 0);

        // From here on the public-IP request the verify step makes is answered with this address
        // inside the app's request queue.
        PublicIp.answer("203.0.113.25");
        ekyc.findViewById(R.id.btnVerify).performClick();
        View otp = ekyc.findViewById(R.id.otp_layout);
        waitFor(() -> otp.getVisibility() == View.VISIBLE);
        ((TextView) ekyc.findViewById(R.id.otp_view)).setText(Screens.codeSentTo(backend.store(), "9876543214", 6));
        ekyc.findViewById(R.id.btnVerifyOTP).performClick();
        waitFor(ekyc::isFinishing);

        // The success toast is checked exactly, as the last toast shown.
        assertEquals("Your eKYC is verified", Screens.lastToast());
        synchronized (backend.store()) {
            assertEquals("1", backend.store().customerByMobile("9876543214").str("ekyc_status"));
        }
    }

    /** Taps a document, picks "select image" and returns a picture from the gallery. */
    static void chooseFromGallery(Activity profile, int document, int color) throws Exception {
        // Clicking the document opens a chooser dialog, taken as the latest dialog shown.
        profile.findViewById(document).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.tvSelectImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        // The select image choice must start an ACTION_PICK for a result, which is answered below.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File picture = File.createTempFile("document", ".png");
        // A 320 by 200 picture filled with one colour; PNG is lossless, so the quality argument of
        // 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picked file's URI to the screen as an OK result for the same intent, as the
        // gallery would.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }
}
