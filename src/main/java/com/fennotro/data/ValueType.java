package com.fennotro.data;

/**
 * Whether a cashback, coupon or charge value is a flat amount or a percentage. Compared through
 * toString() with the server's value.
 */
public class ValueType {
    public static final Integer FLAT = 1;
    public static final Integer PERCENT = 2;
}
