/*
 * Checks that sharing a referral carries the user's referral code, a dynamic link and a banner
 * image as a content URI. This holds both from the refer and earn screen and from the home
 * toolbar's share item. Both tests wait for a chooser intent and read the ACTION_SEND intent it
 * wraps. Before each test, the @Before step empties FileProvider's static folder cache, so the
 * banner's URI is resolved against this test's folders.
 */
package com.fennotro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.fennotro.BuildConfig;
import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.profile.ReferAndEarn;
import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Refer and earn. */
public class ReferTest extends AccountTest {

    /**
     * FileProvider keeps the folders it resolved in a static cache; each Robolectric test has new
     * temporary folders, where a phone keeps the same ones for the life of the app.
     */
    @Before
    public void forgetEarlierTestsFolders() throws Exception {
        // sCache is private, so it is reached by reflection; the map is cleared while holding its
        // own lock.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((Map<?, ?>) cache.get(null)).clear();
        }
    }

    @Test
    public void referAndEarnSharesTheCodeWithALinkAndTheBanner() {
        signIn("9876543210");
        // Opened directly rather than from the home screen, after signing in.
        ReferAndEarn refer = Robolectric.buildActivity(ReferAndEarn.class).setup().get();
        TextView code = refer.findViewById(R.id.tvReferCode);
        // The referral code is filled in asynchronously, so the test waits until it is not empty.
        waitFor(() -> code.getText().length() > 0);
        assertEquals("RAVI1001", code.getText().toString());

        refer.onReferNowClick(null);
        Intent[] chooser = {null};
        AppTestAccess.awaitInTime(() -> (chooser[0] = shadowOf(refer).getNextStartedActivity()) != null);
        // The started intent is a chooser; the share intent itself travels in its EXTRA_INTENT.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("REFERRAL CODE: RAVI1001"));
        // Takes the part after the text's last slash and checks that the text ends with the
        // dynamic link, a slash and that part. If the text ends in "/abc", the text must end with
        // DYNAMIC_LINK + "/abc".
        assertTrue(text, text.endsWith(BuildConfig.DYNAMIC_LINK + "/" + text.substring(text.lastIndexOf('/') + 1)));
        // A content scheme means the banner is shared through a content provider rather than as a
        // plain file path.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void theToolbarShareSendsTheSameInvitation() {
        signIn("9876543210");
        HomeActivity home = Screens.home();
        shadowOf(home).clickMenuItem(R.id.miShare);

        Intent[] chooser = {null};
        AppTestAccess.awaitInTime(() -> (chooser[0] = shadowOf(home).getNextStartedActivity()) != null);
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The toolbar text must start with the invitation words and have the code, a blank line
        // and then the dynamic link, in that order.
        assertTrue(text, text.startsWith("Join with my code") && text.contains("REFERRAL CODE: RAVI1001\n\n" + BuildConfig.DYNAMIC_LINK + "/"));
    }
}
