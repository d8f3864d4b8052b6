/*
 * Callback that receives flash-sale products, sale status, and start and end times.
 */
package com.fennotro.ecommerce.data;

import java.util.ArrayList;
import java.util.Date;

public interface GetFlashSaleProductsListener {

    void onFlashSaleProductsResponse(ArrayList<Product> productList, Boolean status, Date date, Date end_date);

}
