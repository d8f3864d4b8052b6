/*
 * Callback that receives the product list parsed by GetProducts.
 */
package com.fennotro.ecommerce.data;

import java.util.ArrayList;

public interface GetProductsListener {
    void onProductsResponse(ArrayList<Product> products);
}
