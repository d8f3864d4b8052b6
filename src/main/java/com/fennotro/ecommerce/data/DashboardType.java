/*
 * Integer codes for the four dashboard product lists: top, featured, best-selling and flash-sale.
 */
package com.fennotro.ecommerce.data;

public class DashboardType {

    public static final Integer TOP_PRODUCTS = 1;
    public static final Integer FEATURED_PRODUCTS = 2;
    public static final Integer BEST_SELLING_PRODUCTS = 3;
    public static final Integer FLASH_SALE_PRODUCTS = 4;
}
