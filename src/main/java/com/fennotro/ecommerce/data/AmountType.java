/*
 * Integer codes that tell a percentage amount from a flat amount.
 */
package com.fennotro.ecommerce.data;

public class AmountType {

    public static final Integer PERCENT = 1;
    public static final Integer FLAT = 2;
}
