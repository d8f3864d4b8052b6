/*
 * Callback that receives the count parsed by GetOrderCount, which is 0 when the reply is unusable.
 */
package com.fennotro.ecommerce.data;

public interface GetOrderCountListener {
    void onOrderCountResponse(Integer count);
}
