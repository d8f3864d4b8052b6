package com.fennotro.data;

/**
 * What a home offer banner leads to, as the server sends it in offer_type. Compared through
 * toString().
 */
public class OfferType {
    public static final Integer ADD_MONEY = 1;
    public static final Integer SERVICE = 2;
}
