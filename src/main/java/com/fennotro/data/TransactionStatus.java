package com.fennotro.data;

/**
 * Transaction states as the server sends them in status. Compared through toString(), so
 * CONST_SUCCESS matches "1".
 */
public class TransactionStatus {
    public static final Integer CONST_SUCCESS = 1;
    public static final Integer CONST_FAILED = 2;
    public static final Integer CONST_PENDING = 3;
    public static final Integer CONST_REFUND = 4;
    public static final Integer CONST_REQUEST = 5;
}
