/*
 * Callback that receives the formatted cancellation charge text.
 */
package com.fennotro.ecommerce.data;

public interface GetCancelOrderChargesListener {

    void onCancelOrderChargesResponse(String message);

}
