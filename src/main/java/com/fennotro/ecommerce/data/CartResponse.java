/*
 * Callback for a cart change that receives the success flag and the product, variant and quantity
 * that were sent.
 */
package com.fennotro.ecommerce.data;

public interface CartResponse {

    void onCartResponse(Boolean status, String product_id, String product_details_id, String quantity);
}
