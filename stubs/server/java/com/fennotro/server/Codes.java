/*
 * Stand-in for the app maker's backend (which cannot be had here): the bare reply codes.
 */
package com.fennotro.server;

/**
 * The codes the app compares whole replies with (its data/ResponseCodes). The global ones are
 * handled by the app's ServerRequest for every endpoint; the others mean what each screen reads.
 */
public final class Codes {

    private Codes() {
    }

    // Global: ServerRequest intercepts these before any screen sees the reply.
    public static final String INVALID_API_KEY = "10";
    public static final String SOMETHING_WENT_WRONG = "9";
    public static final String SESSION_TIMED_OUT = "-10";
    public static final String INVALID_PASSWORD = "-11";
    public static final String CUSTOMER_DEACTIVE = "-12";
    public static final String INVALID_HASH = "-14";
    public static final String LEDGER_BALANCE_LOW = "-9";
    public static final String INVALID_BALANCE_TYPE = "-8";
    public static final String LEDGER_NOT_FOUND = "-7";
    public static final String LOGOUT = "-5";

    // Login
    public static final String LOGIN_SOMETHING_WENT_WRONG = "2";
    public static final String ACCOUNT_DEACTIVE = "3";
    public static final String LOGIN_INVALID_PASSWORD = "4";
    public static final String INVALID_MOBILE_NUMBER = "5";

    // Generic
    public static final String SUCCESS = "1";
    public static final String FAILED = "2";
    public static final String EXISTS = "1";
    public static final String DOES_NOT_EXIST = "2";
    public static final String EMAIL_ALREADY_EXISTS = "3";
    public static final String INVALID_PINCODE = "0";

    // Change password
    public static final String CUSTOMER_NOT_FOUND = "1";
    public static final String INVALID_OLD_PASSWORD = "2";
    public static final String PASSWORD_UPDATED = "3";
    public static final String UNABLE_TO_UPDATE_PASSWORD = "4";

    // Change PIN
    public static final String INVALID_OLD_PIN = "1";
    public static final String PIN_UPDATED = "2";
    public static final String UNABLE_TO_UPDATE_PIN = "3";

    // GENERATE_EMAIL_OTP: any other reply is the OTP itself
    public static final String EMAIL_OTP_REGENERATE = "0";
    public static final String EMAIL_OTP_INVALID_EMAIL = "1";
    public static final String EMAIL_OTP_EMPTY_EMAIL = "2";
    public static final String EMAIL_OTP_NO_COMPANY_EMAIL = "3";
}
