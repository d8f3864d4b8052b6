/*
 * Integer codes for payment modes, kept as public constants so callers can compare them against
 * plain ints. The values are distinct and run from 1 to 12, with 4 not assigned.
 */
package com.fennotro.add_money.razorpay.data;

public class PaymentModes {
    public static final int UPI_OPEN = 1;
    public static final int UPI_APP = 2;
    public static final int ICICI_INTENT = 3;
    public static final int ICICI_COLLECT_PAY_REQUEST = 5;
    public static final int FUND_REQUEST = 6;
    public static final int NETBANKING = 7;
    public static final int WALLET = 8;
    public static final int UPI = 9;
    public static final int CREDIT_CARD = 10;
    public static final int DEBIT_CARD = 11;
    public static final int VPA = 12;
}
