package com.fennotro.data;

/**
 * Status codes of a package commission row, compared and sent through toString(). "0" is left
 * free for "not chosen".
 */
public class CommissionStatus {
    public static final Integer ACTIVE = 1;
    public static final Integer DEACTIVE = 2;
}
