/*
 * Callback that receives the product count parsed by GetProductsCount.
 */
package com.fennotro.ecommerce.data;

public interface GetProductsCountListener {
    void onCountResponse(Integer count);
}
