/*
 * Drives the cart from a product page to the cart screen: adding items, changing the quantity,
 * switching variants, and removing lines. The shown totals are checked along with the shop_cart
 * rows stored for customer 101. Quantity controls on both screens stop at one instead of dropping
 * a line; only the remove button deletes a line.
 */
package com.fennotro.shop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.fennotro.R;
import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.google.android.material.chip.ChipGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class CartTest extends ShopTest {

    @Test
    public void addChangeTheQuantityNeverBelowOneRemoveAndSeeTheTotal() throws Exception {
        signIn(RAVI);
        ProductDetailsActivity product = open(ProductDetailsActivity.class, new Intent().putExtra("ProductID", "3"));

        click(product.findViewById(R.id.addToCartView));
        assertEquals("Added to cart successfully", ShadowToast.getTextOfLatestToast());
        click(product.findViewById(R.id.addView));
        assertEquals("2", text(product, R.id.tvCount));
        click(product.findViewById(R.id.removeView));
        // The count goes 1, 2 with add, then 1 and stays 1, because remove stops at one.
        click(product.findViewById(R.id.removeView));
        assertEquals("1", text(product, R.id.tvCount));
        assertEquals("1", cartQuantity("4"));
        ChipGroup variants = product.findViewById(R.id.chipGroup);
        // Selecting the second chip switches the variant, so the next add creates a separate cart
        // line.
        click(variants.getChildAt(1));
        click(product.findViewById(R.id.addToCartView));
        assertEquals("1", cartQuantity("5"));

        // The shop's cart icon (or the drawer's "Cart") opens the cart without extras.
        CartActivity cart = open(CartActivity.class);
        LinearLayout rows = cart.findViewById(R.id.llCart);
        assertEquals(Arrays.asList("Assam Tea", "Assam Tea"), texts(children(rows), R.id.tvProductName));
        // 250 g at 126 and 500 g at 243 (10 % off 140 and 270)
        assertEquals("369", text(cart, R.id.tvTotalAmount));

        click(rowWith(children(rows), R.id.tvProductVariant, "250 g").findViewById(R.id.ivAdd));
        // One more 250 g at 126 takes the total from 369 to 495.
        assertEquals("495", text(cart, R.id.tvTotalAmount));
        click(rowWith(children(rows), R.id.tvProductVariant, "500 g").findViewById(R.id.ivRemove));
        // Removing at quantity 1 leaves the line at 1.
        assertEquals("1", cartQuantity("5"));

        click(rowWith(children(rows), R.id.tvProductVariant, "500 g").findViewById(R.id.ivRemoveProduct));
        assertEquals("Removed from cart successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("250 g"), texts(children(rows), R.id.tvProductVariant));
        // Only the 250 g line is left, at quantity 2: 2 × 126 = 252.
        assertEquals("252", text(cart, R.id.tvTotalAmount));
        assertEquals(null, cartQuantity("5"));
        assertEquals("2", cartQuantity("4"));

        click(rows.getChildAt(0).findViewById(R.id.ivRemoveProduct));
        // Removing the last line shows the empty view.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_view).getVisibility());
    }

    private String cartQuantity(String productDetailsId) {
        // Returns the quantity of the first cart line for customer 101 with that details id, or
        // null if there is none.
        List<JSONObject> lines = rowsOf("shop_cart", "customer_id", "101");
        for (JSONObject line : lines) {
            if (line.optString("product_details_id").equals(productDetailsId)) {
                return line.optString("quantity");
            }
        }
        return null;
    }
}
