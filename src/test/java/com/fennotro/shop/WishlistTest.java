/*
 * Robolectric test of the wishlist flow: a signed-in customer adds product 9 from its details
 * page, then removes "Wireless Earbuds" from the wishlist screen. Each step is checked through
 * toasts and views, and finally against the stored shop_wishlist rows.
 */
package com.fennotro.shop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.R;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ecommerce.WishlistActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WishlistTest extends ShopTest {

    @Test
    public void addToTheWishlistViewItAndRemoveFromIt() {
        signIn(RAVI);
        ProductDetailsActivity product = open(ProductDetailsActivity.class, new Intent().putExtra("ProductID", "9"));
        click(product.findViewById(R.id.ivAddWishlist));
        assertEquals("Added to wishlist successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, product.findViewById(R.id.ivRemoveWishlist).getVisibility());

        // The drawer's "Wishlist" opens it without extras: the latest first.
        WishlistActivity wishlist = open(WishlistActivity.class);
        RecyclerView list = wishlist.findViewById(R.id.rvProducts);
        assertEquals(Arrays.asList("Cotton Round-Neck T-Shirt", "Wireless Earbuds"), texts(rows(list), R.id.tvProductName));

        // The row is found by its product name rather than its position.
        click(rowWith(rows(list), R.id.tvProductName, "Wireless Earbuds").findViewById(R.id.ivRemoveWishlist));
        assertEquals("Removed from wishlist successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Cotton Round-Neck T-Shirt"), texts(rows(list), R.id.tvProductName));
        // Only product 9, added above, remains for customer 101, so the removal reached the stored
        // rows as well as the list.
        assertEquals(Arrays.asList("9"), wishlisted());
    }

    /**
     * Lists the product_id of each shop_wishlist row with customer_id 101; optString gives an
     * empty string for a row without that field.
     */
    private List<String> wishlisted() {
        List<String> out = new ArrayList<>();
        for (JSONObject row : rowsOf("shop_wishlist", "customer_id", "101")) {
            out.add(row.optString("product_id"));
        }
        return out;
    }
}
