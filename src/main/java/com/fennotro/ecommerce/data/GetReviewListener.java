/*
 * Callback that receives the review list built by GetReview.
 */
package com.fennotro.ecommerce.data;

import java.util.ArrayList;

public interface GetReviewListener {
    void onReviewResponse(ArrayList<Review> reviewArrayList);
}
