/*
 * Covers reading and writing product reviews as RAVI. The first test reads the review shown on
 * product 5, opens the full list, then edits the customer's own review in its sheet. The second
 * test writes a first review from a delivered order's product row. The sheet starts from the
 * stored rating and text and refuses a save with no rating. After each save, ownReview reads the
 * stored row back from the backend store to prove the change reached it.
 */
package com.fennotro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.fennotro.R;
import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ecommerce.ReviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ReviewTest extends ShopTest {

    @Test
    public void readAProductsReviewsAndEditOnesOwn() {
        signIn(RAVI);
        ProductDetailsActivity product = open(ProductDetailsActivity.class, new Intent().putExtra("ProductID", "5"));
        // The details screen shows the customer's own review of product 5.
        assertEquals("Charges my phone in an hour.", text(product, R.id.tvReview));

        // View all opens the review list screen from the product screen.
        click(product.findViewById(R.id.viewAll));
        ReviewActivity reviews = next(product, ReviewActivity.class);
        assertEquals(Arrays.asList("Ravi Patil", "Neha Joshi", "Sunita Deshmukh"),
                texts(rows(reviews.findViewById(R.id.rvReview)), R.id.tvCustomerName));
        // The list runs newest first, by review date.
        assertEquals(Arrays.asList("06 May 2024", "28 Apr 2024", "21 Apr 2024"),
                texts(rows(reviews.findViewById(R.id.rvReview)), R.id.tvReviewDate));

        // Editing opens a sheet prefilled from the stored review: four stars and the old text.
        click(product.findViewById(R.id.editReview));
        Dialog sheet = ShadowDialog.getLatestDialog();
        RatingBar stars = sheet.findViewById(R.id.ratingBar);
        EditText review = sheet.findViewById(R.id.txtReview);
        assertEquals(4f, stars.getRating(), 0f);
        assertEquals("Charges my phone in an hour.", review.getText().toString());
        stars.setRating(5);
        review.setText("Still charging fast after a month.");
        // Saving submits the new rating and text, then closes the sheet.
        click(sheet.findViewById(R.id.saveView));

        assertEquals("Submitted", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
        JSONObject own = ownReview("5");
        assertEquals("5", own.optString("rating"));
        assertEquals("Still charging fast after a month.", own.optString("review"));
    }

    @Test
    public void reviewAProductOfADeliveredOrder() {
        signIn(RAVI);
        // Orders -> a delivered order (order 1: a T-shirt and basmati rice)
        OrdersDetailsActivity order = open(OrdersDetailsActivity.class, new Intent().putExtra("OrderID", "1"));
        LinearLayout products = order.findViewById(R.id.products_layout);

        // Each product row of a delivered order has its own review button.
        click(rowWith(children(products), R.id.tvProductName, "Basmati Rice").findViewById(R.id.review_view));
        Dialog sheet = ShadowDialog.getLatestDialog();
        RatingBar stars = sheet.findViewById(R.id.ratingBar);
        EditText review = sheet.findViewById(R.id.txtReview);
        // No stored review exists for this product, so the sheet starts at zero stars.
        assertEquals(0f, stars.getRating(), 0f);

        review.setText("Fragrant and cooks evenly.");
        // The text alone is not enough; with zero stars the save is refused and the sheet stays
        // open.
        click(sheet.findViewById(R.id.saveView));
        assertEquals("Please give rating", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());

        stars.setRating(4);
        click(sheet.findViewById(R.id.saveView));
        assertEquals("Submitted", ShadowToast.getTextOfLatestToast());
        JSONObject own = ownReview("1");
        assertEquals("4", own.optString("rating"));
        assertEquals("Fragrant and cooks evenly.", own.optString("review"));
    }

    /**
     * Returns the first review row of customer 101 for this product. When there is none it throws
     * an AssertionError with the product id, so the failure names what is missing.
     */
    private JSONObject ownReview(String productId) {
        List<JSONObject> reviews = rowsOf("shop_reviews", "customer_id", "101");
        for (JSONObject r : reviews) {
            if (r.optString("product_id").equals(productId)) {
                return r;
            }
        }
        throw new AssertionError("no review of product " + productId);
    }
}
