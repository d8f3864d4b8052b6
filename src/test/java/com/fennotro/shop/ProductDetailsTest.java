/*
 * Checks the product details screen as RAVI sees it. One test reads the name, brand, rating count,
 * description, variant chips, prices and reviews of product 11, and switches to its second
 * variant. The other taps add-to-cart on an out-of-stock product and checks that the store stays
 * empty and the button comes back. Prices are checked as the discounted amount next to the list
 * price.
 */
package com.fennotro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.fennotro.R;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.google.android.material.chip.ChipGroup;

import org.junit.Test;

import java.util.Arrays;

public class ProductDetailsTest extends ShopTest {

    @Test
    public void aProductShowsItsBrandRatingDescriptionVariantsDiscountAndReviews() {
        signIn(RAVI);
        // Every product card starts the details with the product's id.
        ProductDetailsActivity details = open(ProductDetailsActivity.class,
                new Intent().putExtra("ProductID", "11"));

        // All of these are filled from the product's details once opening has settled.
        assertEquals("Pressure Cooker", text(details, R.id.tvProductName));
        assertEquals("KitchenPro", text(details, R.id.tvBrandName));
        assertEquals("4 Ratings", text(details, R.id.tvRating));
        assertTrue(text(details, R.id.tvDescription).contains("Aluminium pressure cooker with a safety valve."));
        ChipGroup variants = details.findViewById(R.id.chipGroup);
        // Each variant is a chip, labelled in the order the product lists them.
        assertEquals(Arrays.asList("3 L", "5 L"), labels(variants));
        // 3 L: 1650 less 10 %
        assertEquals("1485", text(details, R.id.tvAmount));
        assertEquals("1650", text(details, R.id.tvPreviousAmount));
        assertEquals("-10%", text(details, R.id.tvDiscount));

        // Choosing the 5 L variant reprices the screen: 2150 less 10 % is 1935.
        click(variants.getChildAt(1));
        assertEquals("1935", text(details, R.id.tvAmount));
        assertEquals("2150", text(details, R.id.tvPreviousAmount));

        LinearLayout reviews = details.findViewById(R.id.reviewView);
        // Only other customers' reviews are listed here; the customer's own review has its own
        // view.
        assertEquals(Arrays.asList("Sunita Deshmukh"), texts(children(reviews), R.id.tvCustomerName));
        assertEquals(Arrays.asList("Sturdy cooker, whistles well."), texts(children(reviews), R.id.tvReview));
        // Ravi has not reviewed it.
        assertEquals(View.GONE, details.findViewById(R.id.yourReviewView).getVisibility());
    }

    @Test
    public void addingAnOutOfStockVariantBringsTheAddToCartButtonBack() {
        signIn(RAVI);
        // Wired Earphones: its only variant has no stock, so the stand-in refuses the line.
        ProductDetailsActivity details = open(ProductDetailsActivity.class,
                new Intent().putExtra("ProductID", "8"));

        // The refused line leaves no row in the cart table for customer 101.
        click(details.findViewById(R.id.addToCartView));
        assertTrue(rowsOf("shop_cart", "customer_id", "101").isEmpty());
        // The add button is shown again and the quantity stepper stays hidden, because nothing was
        // added.
        assertEquals(View.VISIBLE, details.findViewById(R.id.addToCartView).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.countLayout).getVisibility());
    }
}
