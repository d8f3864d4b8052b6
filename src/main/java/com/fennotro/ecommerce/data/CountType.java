/*
 * Integer codes for three count kinds: cart, order and review.
 */
package com.fennotro.ecommerce.data;

public class CountType {

    public static final Integer CART = 1;
    public static final Integer ORDER = 2;
    public static final Integer REVIEW = 3;
}
