/*
 * Checks the support contact paths under Robolectric. The home test opens the support popup from
 * the floating button and finds it as the application's latest popup window. It then taps each
 * link span and the chat entry and reads the intent each one starts on the home activity's shadow.
 * The toolbar chat item must start the same link, and the help popup must lead to the Support
 * screen. The login test taps three login entries in turn, launches each started screen with
 * `follow`, and waits on the Support screens' own asynchronous results.
 */
package com.fennotro.account;

import static com.fennotro.account.Screens.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.LoginActivity;
import com.fennotro.R;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.Support;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Contacting support from the home screen and from the login screen. */
public class SupportTest extends AccountTest {

    @Test
    public void theHomeSupportButtonOffersACallWhatsAppAndAnEmail() {
        signIn("9876543210");
        HomeActivity home = Screens.home();
        home.findViewById(R.id.fabSupport).performClick();
        // Polling covers a popup shown by work queued from the click rather than during it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View card = popup.getContentView();
        TextView call = card.findViewById(R.id.tvCustomerSupport);
        TextView email = card.findViewById(R.id.tvSupportEmail);
        assertEquals("1800 000 0000", call.getText().toString());
        assertEquals("support@example.com", email.getText().toString());

        tapLink(call);
        // The shown number contains spaces; stripping them from the URI string lets one expected
        // value match whether or not the link kept them.
        assertEquals("tel:18000000000", shadowOf(home).getNextStartedActivity().getData().toString().replace(" ", ""));
        tapLink(email);
        assertEquals("mailto:support@example.com", shadowOf(home).getNextStartedActivity().getData().toString());
        card.findViewById(R.id.tvWhatsAppSupport).performClick();
        // The chat entry starts a chooser, so its link sits in the wrapped intent under
        // EXTRA_INTENT, not in the started intent's own data.
        Intent whatsApp = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://api.whatsapp.com/send?phone=919000000000", whatsApp.getData().toString());

        shadowOf(home).clickMenuItem(R.id.miWhatsappSupport);
        // The one-element array lets the lambda keep the intent it polled; getNextStartedActivity
        // removes what it returns, so the poll's result must be kept.
        Intent[] chat = {null};
        waitFor(() -> (chat[0] = shadowOf(home).getNextStartedActivity()) != null);
        // Comparing with the popup button's link means both entry points must build the same chat
        // link.
        assertEquals(whatsApp.getData(), ((Intent) chat[0].getParcelableExtra(Intent.EXTRA_INTENT)).getData());

        home.findViewById(R.id.tvHelpAndShop).performClick();
        // Read without waiting, so the help popup must already be showing when performClick
        // returns.
        View help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        help.findViewById(R.id.rrvSupport).performClick();
        follow(home, Support.class);
    }

    /** Taps the link the view shows (a phone number or an address). */
    private static void tapLink(TextView view) {
        // Exactly one URLSpan must cover the text. Its onClick starts a view intent for the span's
        // URL, which the caller reads from the shadow of the activity that owns the view.
        URLSpan[] links = ((Spanned) view.getText()).getSpans(0, view.getText().length(), URLSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(view);
    }

    @Test
    public void theLoginScreenOpensTheFaqAndTheSupportPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clears intents started during setup so they can't be mistaken for the one the FAQ tap
        // starts.
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(R.id.faq_layout).performClick();
        follow(login, FAQ.class);

        login.findViewById(R.id.email_layout).performClick();
        Support support = follow(login, Support.class);
        Intent[] mail = {null};
        // The mail intent is started by the Support screen itself some time after it opens, so its
        // shadow is polled.
        waitFor(() -> (mail[0] = shadowOf(support).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SENDTO, mail[0].getAction());
        assertEquals("mailto:support@example.com", mail[0].getData().toString());

        login.findViewById(R.id.contact_layout).performClick();
        Support contact = follow(login, Support.class);
        TextView number = contact.findViewById(R.id.tvCustomerSupport);
        // Tapping before the number arrives would build the dial intent from empty text; waiting
        // for it keeps the tel: prefix check meaningful.
        waitFor(() -> number.getText().length() > 0);
        contact.findViewById(R.id.contact_layout).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The URI is passed as the message so a failed prefix check shows the actual value.
        assertTrue(dial.getData().toString(), dial.getData().toString().startsWith("tel:1800"));
    }
}
