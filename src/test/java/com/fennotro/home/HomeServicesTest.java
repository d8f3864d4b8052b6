/*
 * Checks that tiles for services the signed-in customer has not activated open the activation
 * screen instead of the service. It also checks that a customer registered for the UTI services
 * reaches coupon purchase, pays from the main wallet and gets the forms added to the registration.
 */
package com.fennotro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;

import com.fennotro.ActivateServices;
import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.home.uti_services.ApplyCoupon;
import com.fennotro.home.uti_services.UTIServices;
import com.fennotro.server.Json;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** The home screen's gate on services the customer has not activated, and the UTI services tile. */
public class HomeServicesTest extends HomeScreens {

    @Test
    public void aServiceWithoutItsAccessCodeOpensActivationInstead() {
        // For this customer, both the insurance tile and the UTI tile lead to ActivateServices.
        HomeActivity home = home("9876543210");
        tapTile(home, R.id.glBillPayment, "Insurance");
        next(home, ActivateServices.class);

        home.findViewById(R.id.uti_pan_layout).performClick();
        // next also asserts the started screen's class, so the UTI tile opening its own service
        // would fail here.
        next(home, ActivateServices.class);
    }

    @Test
    public void utiCouponsAreBoughtFromTheUtiTile() {
        // Kiran (108) is registered as PSA PSART1005 with 5 forms.
        HomeActivity home = home("9822012345");
        View tile = home.findViewById(R.id.uti_pan_layout);
        assertEquals(View.VISIBLE, tile.getVisibility());
        tile.performClick();
        UTIServices uti = next(home, UTIServices.class);
        assertEquals("PSART1005", text(uti, R.id.tvPSAID));
        assertEquals(View.VISIBLE, uti.findViewById(R.id.fabApplyCoupon).getVisibility());

        uti.findViewById(R.id.fabApplyCoupon).performClick();
        ForResult<ApplyCoupon> coupon = nextForResult(uti, ApplyCoupon.class, 1234);
        assertEquals("PSART1005", text(coupon.activity, R.id.txtPSAId));
        AutoCompleteTextView quantity = coupon.activity.findViewById(R.id.txtCouponQuantity);
        // Picking "2" from the drop-down: the field takes the row's text and the screen hears the pick.
        assertEquals("2", quantity.getAdapter().getItem(1));
        quantity.setText("2", false);
        // setText with false skips filtering, so the item click listener is called by hand with
        // position 1 to act as the pick.
        quantity.getOnItemClickListener().onItemClick(null, null, 1, 1);
        // Two coupons cost 214, that is 107 each.
        assertEquals("214", text(coupon.activity, R.id.txtPrice));
        BigDecimal before = balance("108");
        coupon.activity.findViewById(R.id.btnPurchase).performClick();
        settle();

        assertEquals("2 coupons purchased for PSA ID PSART1005", ShadowToast.getTextOfLatestToast());
        assertTrue(coupon.activity.isFinishing());
        coupon.deliver();
        // The wallet pays exactly the price, with nothing credited back: the balance after equals
        // the balance before minus 214.
        assertEquals(0, before.subtract(new BigDecimal("214")).compareTo(balance("108")));
        synchronized (backend.store()) {
            // The registration's physical forms rise from 5 to 7, one for each coupon bought.
            assertEquals("7", Json.str(backend.store().find("uti_registrations", "customer_id", "108"), "physical_forms"));
        }
    }
}
