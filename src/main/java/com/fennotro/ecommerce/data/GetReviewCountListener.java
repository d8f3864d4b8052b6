/*
 * Callback that receives the review count parsed by GetReviewCount.
 */
package com.fennotro.ecommerce.data;

public interface GetReviewCountListener {
    void onReviewCountResponse(Integer count);
}
