/*
 * Callback that receives a product's rating id, rating and review.
 */
package com.fennotro.ecommerce.data;

public interface GetCustomerRatingListener {

    void onRatingResponse(String rating_id, String rating, String review, String product_id);

}
