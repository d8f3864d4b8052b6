/*
 * Callback that receives whether removing an item from the cart succeeded.
 */
package com.fennotro.ecommerce.data;

public interface DeleteCartResponse {

    void onDeleteCartResponse(Boolean status);
}
