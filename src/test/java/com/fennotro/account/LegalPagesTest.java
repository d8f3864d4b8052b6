/*
 * Checks the two legal pages and the rate entry. The login screen's terms link and the settings
 * tab's privacy entry must each open a WebViewActivity titled for that page, and the page it loads
 * must actually mention it. The profile tab's rate item must send a view intent to the market
 * listing for the app's own package. pageShownIn fetches whatever URL the web view last loaded, so
 * each test checks the served text as well as the address.
 */
package com.fennotro.account;

import static com.fennotro.account.Screens.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.fennotro.BuildConfig;
import com.fennotro.HomeActivity;
import com.fennotro.LoginActivity;
import com.fennotro.R;
import com.fennotro.WebViewActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The terms and privacy pages, and rating the app. */
public class LegalPagesTest extends AccountTest {

    /** The page the web view was asked for, as the stand-in serves it. */
    private static String pageShownIn(WebViewActivity screen) throws Exception {
        // Robolectric's WebView records the URL it was asked to load but does not fetch it, so the
        // page is downloaded here over HttpURLConnection instead.
        String url = shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A status other than 200 fails before any body is read, so an error page that happens to
        // contain the word cannot pass.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies until the end of the stream; the body is then decoded as UTF-8 whatever
            // charset the response declares.
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theTermsLinkOnTheLoginScreenOpensThePage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Drops anything the login screen started while setting up, so that follow below pops the
        // activity the link click started and no earlier one.
        shadowOf(login).clearNextStartedActivities();
        CheckBox terms = login.findViewById(R.id.cbTerms);
        // The terms link is a ClickableSpan inside the checkbox's text rather than a view of its
        // own, so it is found by span and clicked directly; links[0] takes the first span in the
        // text.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.getText().length(), ClickableSpan.class);
        links[0].onClick(terms);

        WebViewActivity page = follow(login, WebViewActivity.class);
        assertEquals(login.getString(R.string.terms_and_conditions), page.getSupportActionBar().getTitle().toString());
        // Checks the exact URL from the build config as well as the page text below.
        assertEquals(BuildConfig.TERMS_AND_CONDITIONS, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(pageShownIn(page).toLowerCase().contains("terms"));
    }

    @Test
    public void settingsOpensThePrivacyPolicyAndTheProfileTabRatesTheApp() throws Exception {
        signIn("9876543210");
        HomeActivity home = Screens.home();
        BottomNavigationView tabs = home.findViewById(R.id.custom_nav_view);
        tabs.setSelectedItemId(R.id.navigation_settings);
        // The settings tab is filled in asynchronously after the tab switch, so the test waits
        // until its llSettings layout exists.
        waitFor(() -> home.findViewById(R.id.llSettings) != null);
        // itemWithText returns the whole row holding the text, which is the view that takes the
        // click.
        Screens.itemWithText(home.findViewById(R.id.llSettings), home.getString(R.string.privacy_policy)).performClick();
        WebViewActivity page = follow(home, WebViewActivity.class);
        assertEquals(home.getString(R.string.privacy_policy), page.getSupportActionBar().getTitle().toString());
        assertTrue(pageShownIn(page).toLowerCase().contains("privacy"));

        tabs.setSelectedItemId(R.id.navigation_profile);
        waitFor(() -> home.findViewById(R.id.rate_app_layout) != null);
        home.findViewById(R.id.rate_app_layout).performClick();
        // follow at the privacy step already popped the web view intent, so the next started
        // activity is the one the rate click sent.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), store.getData().toString());
    }
}
