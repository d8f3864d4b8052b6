/*
 * Integer codes for four entry kinds: category, subcategory, brand, product.
 */
package com.fennotro.ecommerce.data;

public class ProductType {

    public static final Integer CATEGORY = 1;
    public static final Integer SUB_CATEGORY = 2;
    public static final Integer BRAND = 3;
    public static final Integer PRODUCT = 4;

}
