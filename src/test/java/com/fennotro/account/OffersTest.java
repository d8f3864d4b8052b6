/*
 * Opens the offers screen from the home toolbar and checks the cards it lists, in order: two
 * wallet cashback offers, the refer scheme and four promocodes. It then checks that the refer
 * card's terms and click lead to ReferAndEarn. titles reads every card's tvPromocode text, so a
 * card without that view would fail the test.
 */
package com.fennotro.account;

import static com.fennotro.account.Screens.follow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.OffersActivity;
import com.fennotro.R;
import com.fennotro.profile.ReferAndEarn;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The toolbar's offers screen. */
public class OffersTest extends AccountTest {

    @Test
    public void listsTheRunningCashbackOffersTheReferSchemeAndThePromocodes() {
        signIn("9876543210");
        HomeActivity home = Screens.home();
        // clickMenuItem runs the activity's options-item handling just as a tap on the toolbar
        // item would.
        shadowOf(home).clickMenuItem(R.id.miOffers);

        OffersActivity offers = follow(home, OffersActivity.class);
        LinearLayout cards = offers.findViewById(R.id.offerLayout);
        // The promocode cards are added after the others, so the test waits until FIRST50 is
        // listed before comparing the whole list.
        waitFor(() -> titles(cards).contains("FIRST50"));

        assertEquals(List.of("Add minimum ₹ 1000 in wallet", "Add minimum ₹ 5000 in wallet",
                offers.getString(R.string.refer_and_earn), "FIRST50", "MOBILE5", "BILL2", "DTH25"), titles(cards));
        // Child 2 is the refer card, third in the expected order above.
        assertEquals("Valid upto 10 referrals.", ((TextView) cards.getChildAt(2).findViewById(R.id.tvTerms)).getText().toString());

        cards.getChildAt(2).performClick();
        follow(offers, ReferAndEarn.class);
    }

    /**
     * Assumes every child has a tvPromocode view; a card without one throws a NullPointerException
     * here.
     */
    static List<String> titles(LinearLayout cards) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            titles.add(((TextView) card.findViewById(R.id.tvPromocode)).getText().toString());
        }
        return titles;
    }
}
