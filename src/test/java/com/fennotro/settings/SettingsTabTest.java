/*
 * Opens each entry of the settings tab from the home screen and checks where it leads: help
 * videos, the support number, FAQ answers, the transaction PIN switch, rewards, the policy pages
 * and the store rating link. The first test places a promo recharge before anything else, so that
 * the rewards screen has a cashback to show. The policy checks also fetch each page's address to
 * confirm that the served page has the expected heading.
 */
package com.fennotro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.fennotro.BuildConfig;
import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.WebViewActivity;
import com.fennotro.data.URLPaths;
import com.fennotro.reports.ReportsBase;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The settings tab's list (help, support, FAQ, policies, rating, app settings) and its rewards tile.
 */
public class SettingsTabTest extends ReportsBase {

    @Test
    public void helpSupportFaqAppSettingsAndRewards() {
        signIn("9876543210");
        // 5 % cashback with MOBILE5 on a recharge of 100
        post(URLPaths.RECHARGE_REQUEST_URL, "service_type", "1", "operator_id", "1", "promocode_id", "2",
                "checkToken", "", "number", "9876543210", "circle", "1", "amount", "100");
        HomeActivity home = home(R.id.navigation_settings);

        click(home, home.getString(R.string.help));
        Help help = next(home, Help.class);
        ListView videos = help.findViewById(R.id.lvHelp);
        waitForRows(videos, 3);
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        // A video row opens the API base address with "api/" replaced by "web/help/1", the first
        // video's help page.
        assertEquals(BuildConfig.API.replace("api/", "web/help/1"), shadowOf(help).getNextStartedActivity().getDataString());

        click(home, home.getString(R.string.support));
        Support support = next(home, Support.class);
        // The support details load asynchronously; the test waits for the text before tapping the
        // contact row.
        waitFor(() -> ((TextView) support.findViewById(R.id.tvCustomerSupport)).getText().length() > 0);
        support.findViewById(R.id.contact_layout).performClick();
        // Tapping the contact row starts a dial intent with a tel: address for the support number.
        assertEquals("tel:1800 000 0000", shadowOf(support).getNextStartedActivity().getDataString());

        click(home, home.getString(R.string.faq));
        FAQ faq = next(home, FAQ.class);
        View answer = ((ViewGroup) faq.findViewById(R.id.llFAQ)).getChildAt(0).findViewById(R.id.tvAnswer);
        // The starting visibility is recorded, so the check passes whether answers start shown or
        // hidden, as long as the tap toggles it.
        int shown = answer.getVisibility();
        click(faq, "How do I add money to my wallet?");
        assertTrue(answer.getVisibility() != shown);

        click(home, home.getString(R.string.app_settings));
        AppSettings settings = next(home, AppSettings.class);
        // Turning the switch off asks for the PIN before the setting is saved.
        settings.findViewById(R.id.swTransactionPIN).performClick();
        enterPin(settings, "1234");
        waitForToast(settings.getString(R.string.rpt_settings_saved));
        // The default passed to getBoolean is true, so reading false proves the app wrote the
        // setting.
        assertFalse(settings.getSharedPreferences("pin_pref", Context.MODE_PRIVATE).getBoolean("validate_pin", true));

        click(home, home.getString(R.string.rewards));
        Rewards rewards = next(home, Rewards.class);
        // The recharge of 100 at 5% cashback gives 5.00 in rewards.
        waitFor(() -> ((TextView) rewards.findViewById(R.id.tvTotalRewards)).getText().toString().equals("\u20B9 5.00"));
    }

    @Test
    public void policiesOpenInsideTheAppAndRatingOpensTheStore() throws Exception {
        signIn("9876543210");
        HomeActivity home = home(R.id.navigation_settings);

        click(home, home.getString(R.string.privacy_policy));
        WebViewActivity privacy = next(home, WebViewActivity.class);
        assertEquals(BuildConfig.PRIVACY_POLICY, shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
        // The WebView only records the address, so the page is fetched directly to check the
        // served content.
        assertTrue(page(BuildConfig.PRIVACY_POLICY).contains("<h1>Privacy"));

        click(home, home.getString(R.string.terms_and_conditions));
        WebViewActivity terms = next(home, WebViewActivity.class);
        assertEquals(BuildConfig.TERMS_AND_CONDITIONS, shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(page(BuildConfig.TERMS_AND_CONDITIONS).contains("<h1>Terms"));

        click(home, home.getString(R.string.rate_app));
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rating opens the market: URI built from the app's own package name.
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
    }

    /** The page the stand-in serves at this address. */
    private static String page(String url) throws Exception {
        // Reads the whole body as UTF-8; try-with-resources closes the stream even if reading
        // fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
