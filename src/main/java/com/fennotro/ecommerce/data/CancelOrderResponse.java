/*
 * Callback that receives whether an order cancellation succeeded.
 */
package com.fennotro.ecommerce.data;

public interface CancelOrderResponse {

    void onCancelOrderResponse(Boolean status);
}
