/*
 * Callback that receives the top products list built by GetTopProducts.
 */
package com.fennotro.ecommerce.data;

import java.util.ArrayList;

public interface GetTopProductsListener {
    void onTopProductsResponse(ArrayList<Product> topProducts);
}
