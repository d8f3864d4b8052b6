package com.fennotro.banking.aeps.pay2new.data;

/**
 * AePS services a transaction screen can run. Passed under the "AEPSService" extra and compared
 * with compareTo, so the values are boxed Integers with distinct values.
 */
public class AEPSService {
    public static final Integer BALANCE_ENQUIRY = 1;
    public static final Integer CASH_WITHDRAWAL = 2;
    public static final Integer MINI_STATEMENT = 3;
    public static final Integer AADHAAR_PAY = 4;
}
