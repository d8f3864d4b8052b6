/*
 * Checks that plans and R-offers picked on their own screens come back into the prepaid form's
 * amount and plan text, and that the operator's plan sheet image loads. Both pickers are started
 * for a result, and deliver hands the choice back. The number is typed and settled first, so the
 * form has its operator before plans are asked for.
 */
package com.fennotro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennotro.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.time.Duration;

/** Plans, R-offers and the plan sheet, picked into the recharge form. */
public class PlansTest extends HomeScreens {

    @Test
    public void aPlanAndAnROfferArePickedIntoThePrepaidForm() {
        MobilePrepaid prepaid = openService("9876543210", MobilePrepaid.class, PREPAID);
        type(prepaid, R.id.txtMobileNumber, "9876543210");
        settle();

        prepaid.findViewById(R.id.btnViewPlan).performClick();
        ForResult<MobilePlansActivity> plans = nextForResult(prepaid, MobilePlansActivity.class, 5477);
        TabLayout tabs = plans.activity.findViewById(R.id.tabLayout);
        // This number gets three plan categories, with Unlimited first.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Unlimited", String.valueOf(tabs.getTabAt(0).getText()));
        tapItem((ListView) plans.activity.findViewById(R.id.lvPlans), "479");
        plans.deliver();
        // The picked plan fills both the amount and the plan description.
        assertEquals("479", text(prepaid, R.id.txtAmount));
        assertEquals("Unlimited calls, 1.5GB/day, 100 SMS/day", text(prepaid, R.id.tvPlan));

        prepaid.findViewById(R.id.btnROffer).performClick();
        // The R-offer screen is started with the same request code as the plans but is a different
        // activity; an offer's text ends with its commission.
        ForResult<PlansActivity> offers = nextForResult(prepaid, PlansActivity.class, 5477);
        tapItem((ListView) offers.activity.findViewById(R.id.lvPlans), "265");
        offers.deliver();
        assertEquals("265", text(prepaid, R.id.txtAmount));
        assertTrue(text(prepaid, R.id.tvPlan).endsWith("Commission: 6.63"));
    }

    @Test
    public void theOperatorsPlanSheetOpensFromTheForm() {
        Service service = openService("9876543210", Service.class, DTH, "11", "Dish TV");
        tapButton(service, "Plan sheet");
        PlanSheet sheet = next(service, PlanSheet.class);
        ImageView image = sheet.findViewById(R.id.imageView);
        // Picasso hands over its downloads in batches a moment apart: let the clock run.
        waitFor(() -> {
            // Each pass moves the main looper's clock on by 100 ms and runs whatever falls due,
            // until the image has a drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        });
    }
}
