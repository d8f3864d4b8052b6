/*
 * Drives the toolbar search end to end under Robolectric. The search menu item on a signed-in home
 * screen starts the all-services screen with a boolean extra, and `follow` launches that screen
 * from the recorded intent. Typed text fills the field's adapter through its filter, so every read
 * waits for the expected row count first. The test narrows the rows and widens them again through
 * the adapter's own Filter. A tap is simulated through the field's click listener, and the intent
 * it starts must name the prepaid screen with operator and service ID 1.
 */
package com.fennotro.account;

import static com.fennotro.account.Screens.follow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fennotro.AllServices;
import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.data.ServiceStatus;
import com.fennotro.home.MobilePrepaid;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The toolbar search finds operators and opens their service. */
public class SearchTest extends AccountTest {

    @Test
    public void findsTheOperatorsOfAllServicesAndOpensThePickedOne() {
        signIn("9876543210");
        HomeActivity home = Screens.home();
        shadowOf(home).clickMenuItem(R.id.miSearch);
        Intent search = shadowOf(home).getNextStartedActivity();
        // The extra defaults to false, so this fails if the intent lacks it; the visible search
        // view is checked once the screen is up.
        assertEquals(true, search.getBooleanExtra("isSearchView", false));
        AllServices services = follow(search, home);

        assertEquals(View.VISIBLE, services.findViewById(R.id.searchView).getVisibility());
        AutoCompleteTextView field = services.findViewById(R.id.txtSearch);
        field.setText("airtel");
        // Filtering runs on a worker thread, so the adapter can be missing or empty just after
        // setText; polling for a non-zero count avoids reading rows too early.
        waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        ListAdapter found = field.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < found.getCount(); i++) {
            names.add(found.getItem(i).toString());
        }
        // Typing "airtel" matches rows starting "Airtel", so the match ignores case; the list is
        // compared in order, so a change in sort order fails here.
        assertEquals(List.of("Airtel", "Airtel Digital TV", "Airtel Postpaid"), names);

        // Typing on narrows the shown rows; each row draws the operator that a tap on it opens.
        ((Filterable) found).getFilter().filter("airtel p");
        waitFor(() -> found.getCount() == 1);
        // A null convertView forces a freshly built row, and the FrameLayout gives it a parent to
        // inflate against.
        View row = found.getView(0, null, new FrameLayout(services));
        assertEquals("Airtel Postpaid", ((TextView) row.findViewById(R.id.tvOperatorName)).getText().toString());
        assertEquals("Airtel Postpaid", found.getItem(0).toString());
        ((Filterable) found).getFilter().filter("airtel");
        // Widening back to three rows puts the plain operator at position 0 again, which is why
        // the prepaid screen and operator 1 are expected after the tap.
        waitFor(() -> found.getCount() == 3);

        // The listener is called directly because the drop-down popup has no rows to tap here;
        // only the position, 0, carries meaning.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent prepaid = shadowOf(services).getNextStartedActivity();
        assertEquals(MobilePrepaid.class.getName(), prepaid.getComponent().getClassName());
        assertEquals("1", prepaid.getStringExtra("OperatorID"));
        assertEquals("1", ((ServiceStatus) prepaid.getSerializableExtra("ServiceStatus")).getService_id());
    }
}
