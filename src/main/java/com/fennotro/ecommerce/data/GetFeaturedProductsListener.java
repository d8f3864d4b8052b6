/*
 * Callback that receives the parsed featured product list.
 */
package com.fennotro.ecommerce.data;

import java.util.ArrayList;

public interface GetFeaturedProductsListener {

    void onFeaturedProductsResponse(ArrayList<Product> productList);

}
