/*
 * Signs in, starts the home activity and checks what it shows against the backend's store: the
 * member name, the MAIN wallet balance, the enabled recharge services in order, the slider count,
 * the news text and the bottom-navigation tabs. openHome waits for both the name and the balance
 * to be filled before any test reads the screen. The back-button test walks the tabs from profile
 * down to home. One more back press there shows the exit dialog, and cancelling it leaves the
 * activity open.
 */
package com.fennotro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.server.Ledger;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The home dashboard and its tabs. */
public class HomeTest extends CoreTest {

    private HomeActivity openHome() {
        signIn("9876543210");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView name = home.findViewById(R.id.tvMemberName);
        // Waiting on both the name and the balance keeps a test from reading a half-filled
        // dashboard.
        waitFor(() -> name.getText().length() > 0 && ((TextView) home.findViewById(R.id.tvWalletBalance)).getText().length() > 0);
        return home;
    }

    private static List<String> texts(GridLayout grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each grid child is a tile whose label has the id textView. The list keeps grid
            // order, so the comparison below checks order as well as names.
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }
        return names;
    }

    @Test
    public void showsTheUsersDashboardFromTheServer() {
        HomeActivity home = openHome();

        assertEquals("Ravi Patil", ((TextView) home.findViewById(R.id.tvMemberName)).getText().toString());
        List<String> recharge = new ArrayList<>();
        synchronized (backend.store()) {
            // The screen is expected to show the ledger balance exactly as BigDecimal.toString
            // gives it, such as "5000.00".
            assertEquals(backend.store().ledger("101", Ledger.MAIN).balance().toString(),
                    ((TextView) home.findViewById(R.id.tvWalletBalance)).getText().toString());
            for (JSONObject service : backend.store().table("services")) {
                // Only services whose type and status are both "1" count as recharge tiles, taken
                // in table order.
                if (service.optString("type").equals("1") && service.optString("status").equals("1")) {
                    recharge.add(service.optString("service"));
                }
            }
        }
        assertEquals(recharge, texts(home.findViewById(R.id.glRecharge)));
        RecyclerView slides = (RecyclerView) ((ViewGroup) home.findViewById(R.id.carouselView)).getChildAt(0);
        // The carousel's first child is a RecyclerView holding one slide per row of the sliders
        // table.
        assertEquals(backend.store().table("sliders").size(), slides.getAdapter().getItemCount());
        // The address is not among the things openHome waits for, so it is polled here before
        // going on.
        waitFor(() -> "12 Station Road".equals(Global.user.getAddress()));
        String news = ((TextView) home.findViewById(R.id.tvNews)).getText().toString();
        assertTrue(news, news.contains("Earn extra commission on DTH recharges this month."));
        BottomNavigationView nav = home.findViewById(R.id.custom_nav_view);
        Menu menu = nav.getMenu();
        List<Integer> tabs = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            // Menu items with an empty title are left out, so only the four titled tabs are
            // compared.
            if (menu.getItem(i).getTitle().length() > 0) {
                tabs.add(menu.getItem(i).getItemId());
            }
        }
        assertEquals(List.of(R.id.navigation_home, R.id.navigation_settings, R.id.navigation_reports, R.id.navigation_profile), tabs);

        home.findViewById(R.id.tvNews).performClick();
        Intent newsList = nextScreen(home, NewsList.class);
        // The news screen receives the whole news list as a serializable extra, and two items are
        // expected.
        assertEquals(2, ((ArrayList<?>) newsList.getSerializableExtra("NewsList")).size());
    }

    @Test
    public void backMovesProfileToReportsToSettingsToHomeWhereItAsksToExit() {
        HomeActivity home = openHome();
        BottomNavigationView nav = home.findViewById(R.id.custom_nav_view);
        nav.setSelectedItemId(R.id.navigation_profile);
        waitFor(() -> true);

        // Each back press moves one tab toward home instead of leaving the activity.
        home.onBackPressed();
        assertEquals(R.id.navigation_reports, nav.getSelectedItemId());
        home.onBackPressed();
        assertEquals(R.id.navigation_settings, nav.getSelectedItemId());
        home.onBackPressed();
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());

        // On the home tab, back asks before exiting instead of finishing at once.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(home.getString(R.string.are_you_sure_you_want_to_exit),
                ((TextView) exit.findViewById(R.id.textView_message)).getText().toString());
        // The negative button cancels: the dialog closes and the activity keeps running.
        exit.findViewById(R.id.button_negative).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
    }
}
