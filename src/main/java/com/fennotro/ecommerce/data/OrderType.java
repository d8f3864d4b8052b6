/*
 * Integer codes 1 and 2 for the ONLINE and COD order types.
 */
package com.fennotro.ecommerce.data;

public class OrderType {
    public static final Integer ONLINE = 1;
    public static final Integer COD = 2;
}
