/*
 * Callback that receives the parsed best-selling product list.
 */
package com.fennotro.ecommerce.data;

import java.util.ArrayList;

public interface GetBestSellingProductsListener {

    void onBestSellingProductsResponse(ArrayList<Product> productList);

}
