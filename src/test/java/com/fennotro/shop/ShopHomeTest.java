/*
 * Opens the shop from the home screen's tile and checks each home section: the customer's name,
 * the banner carousel, the category grid, the flash sale with its countdown, the top, best-selling
 * and featured products, and the cart badge count. One cart row is put in the backend store before
 * opening so the badge has something to count. The badge is read from a private field of the shop
 * fragment by reflection.
 */
package com.fennotro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.ecommerce.EcommerceFragmentNew;
import com.jama.carouselview.CarouselView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;

public class ShopHomeTest extends ShopTest {

    @Test
    public void shopHomeShowsBannersCategoriesFlashSaleProductSectionsAndTheCartBadge() throws Exception {
        signIn(RAVI);
        // The store is locked around the insert, as the ShopTest helpers lock it around each read.
        synchronized (backend.store()) {
            // A single cart row holding two units of product details 4.
            backend.store().table("shop_cart").add(new org.json.JSONObject()
                    .put("customer_id", "101").put("product_details_id", "4").put("quantity", "2"));
        }

        // The home screen's shop tile opens the shop.
        HomeActivity home = open(HomeActivity.class);
        // The tile starts the shop activity, which next() then runs as the app would.
        click(home.findViewById(R.id.ecommerce_layout));
        EcommerceActivity shop = next(home, EcommerceActivity.class);

        // The name is read through a static view on the shop activity.
        assertEquals("Ravi Patil", EcommerceActivity.tvCustomerName.getText().toString());
        CarouselView banners = shop.findViewById(R.id.carouselView);
        assertEquals(View.VISIBLE, banners.getVisibility());
        GridLayout categories = shop.findViewById(R.id.glCategories);
        assertEquals(Arrays.asList("Groceries", "Mobile Accessories", "Clothing", "Home and Kitchen"),
                texts(children(categories), R.id.tvCategoryName));

        CountdownView countdown = shop.findViewById(R.id.countdownView);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // More than five hours remain: 5 * 3600 * 1000 = 18,000,000 ms.
        assertTrue(countdown.getRemainTime() > 5 * 3600 * 1000L);
        LinearLayout flash = shop.findViewById(R.id.llFlashSale);
        assertEquals(Arrays.asList("Assam Tea", "20W Fast Charger", "Cotton Round-Neck T-Shirt"),
                texts(children(flash), R.id.tvProductName));
        // Assam Tea 250 g: 140 less 10 %
        assertEquals("126", ((TextView) children(flash).get(0).findViewById(R.id.tvAmount)).getText().toString());

        GridLayout top = shop.findViewById(R.id.glTopProducts);
        assertEquals("Basmati Rice", ((TextView) top.getChildAt(0).findViewById(R.id.tvProductName)).getText().toString());
        LinearLayout best = shop.findViewById(R.id.llBestSellers);
        // 20W Fast Charger: 4 sold this week (orders 6 and 7), the most
        assertEquals(4, best.getChildCount());
        assertEquals("20W Fast Charger", texts(children(best), R.id.tvProductName).get(0));
        GridLayout featured = shop.findViewById(R.id.glFeaturedProducts);
        assertEquals(Arrays.asList("Basmati Rice", "20W Fast Charger", "Wireless Earbuds", "Pressure Cooker"),
                texts(children(featured), R.id.tvProductName));

        EcommerceFragmentNew fragment = (EcommerceFragmentNew) shop.getSupportFragmentManager()
                .findFragmentByTag(EcommerceFragmentNew.class.getSimpleName());
        // cart_count is private, so reflection opens it.
        Field count = EcommerceFragmentNew.class.getDeclaredField("cart_count");
        count.setAccessible(true);
        // The badge counts cart rows, not units: one row of quantity 2 gives 1.
        assertEquals(1, count.getInt(fragment));
    }
}
