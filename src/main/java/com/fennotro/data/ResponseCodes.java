/*
 * Holds the integer status codes the server sends back. The negative values and 9 and 10 are
 * session-wide codes that ServerRequest.execute checks, as decimal strings, before any caller sees
 * a reply. The rest are per-feature results. Most of them are aliases of earlier constants, so
 * every one of them resolves to a number from 0 to 6. Because many aliases share a value, a code
 * only has meaning inside the reply of the request it belongs to.
 */
package com.fennotro.data;

/**
 * The values are boxed Integers. Compare them with equals or intValue. ServerRequest compares
 * their toString forms with the decrypted reply.
 */
public class ResponseCodes {
    /**
     * INVALID_API_KEY and INVALID_HASH both make ServerRequest show the invalid-request toast and
     * pass an empty failed reply to the listener.
     */
    public static final Integer INVALID_API_KEY = 10;
    public static final Integer SOMETHING_WENT_WRONG = 9;
    /**
     * A reply of "-10" makes ServerRequest notify the listener with a failure and then open
     * EnterPIN.
     */
    public static final Integer SESSION_TIMED_OUT = -10;
    public static final Integer INVALID_PASSWORD = -11;
    public static final Integer CUSTOMER_DEACTIVE = -12;
    public static final Integer INVALID_HASH = -14;
    /**
     * The three ledger codes share one warning toast in ServerRequest, and the listener is not
     * called for them.
     */
    public static final Integer LEDGER_BALANCE_LOW = -9;
    public static final Integer INVALID_BALANCE_TYPE = -8;
    public static final Integer LEDGER_NOT_FOUND = -7;
    /**
     * A reply of "-5" only runs Global.logout, with no toast and no listener call.
     */
    public static final Integer LOGOUT = -5;

    // Login
    public static final Integer LOGIN_SUCCESS = 1;
    /**
     * The login codes 1 to 6 are the only literal positive values apart from 9 and 10. Every group
     * below chains back to them, so changing one of these changes all of its aliases.
     */
    public static final Integer LOGIN_SOMETHING_WENT_WRONG = 2;
    public static final Integer ACCOUNT_DEACTIVE = 3;
    public static final Integer LOGIN_INVALID_PASSWORD = 4;
    public static final Integer INVALID_MOBILE_NUMBER = 5;
    public static final Integer SIGNATURE_NOT_VERIFIED = 6;


    // Register
    public static final Integer DOES_NOT_EXIST = LOGIN_SOMETHING_WENT_WRONG;
    public static final Integer EXISTS = LOGIN_SUCCESS;
    public static final Integer REGISTRATION_SUCCESSFUL = EXISTS;
    public static final Integer REGISTRATION_FAILED = DOES_NOT_EXIST;
    public static final Integer EMAIL_ALREADY_EXISTS = ACCOUNT_DEACTIVE;
    /**
     * INVALID_PINCODE is the literal 0. RECORD_NOT_FOUND reuses it.
     */
    public static final Integer INVALID_PINCODE = 0;

    // Status
    public static final Integer SUCCESS = REGISTRATION_SUCCESSFUL;
    public static final Integer SUCCESSFUL = SUCCESS;
    public static final Integer FAILED = REGISTRATION_FAILED;

    // Request Money
    public static final Integer UNABLE_TO_FETCH_REMARK = SUCCESSFUL;
    public static final Integer FUND_REQUEST_SENT = UNABLE_TO_FETCH_REMARK;
    public static final Integer UNABLE_TO_SEND_FUND_REQUEST = FAILED;
    public static final Integer FUND_REQUEST_ALREADY_EXISTS = EMAIL_ALREADY_EXISTS;

    // Dispute
    public static final Integer RECORD_NOT_FOUND = INVALID_PINCODE;
    /**
     * The value is traced through UNABLE_TO_SEND_FUND_REQUEST, then FAILED, then
     * REGISTRATION_FAILED, then DOES_NOT_EXIST, and ends at LOGIN_SOMETHING_WENT_WRONG, which is
     * 2.
     */
    public static final Integer RECHARGE_REQUEST_SUBMITTED = UNABLE_TO_SEND_FUND_REQUEST;
    public static final Integer DISPUTE_RAISED_SUCCESS = FUND_REQUEST_ALREADY_EXISTS;
    public static final Integer UNABLE_TO_RAISE_DISPUTE = RECHARGE_REQUEST_SUBMITTED;
    public static final Integer DISPUTE_ALREADY_RAISED = FUND_REQUEST_SENT;

    // Verify Recharge
    public static final Integer TXN_ID_AVAILABLE = DISPUTE_ALREADY_RAISED;
    public static final Integer TXN_ID_NOT_AVAILABLE = UNABLE_TO_RAISE_DISPUTE;

    // Verify Promocode
    public static final Integer VALID_PROMOCODE = TXN_ID_AVAILABLE;
    public static final Integer INVALID_PROMOCODE = TXN_ID_NOT_AVAILABLE;

    // B2B Transfer
    public static final Integer FUND_TRANSFER_SUCCESSFUL = DISPUTE_RAISED_SUCCESS;
    public static final Integer INSUFFICIENT_BALANCE = VALID_PROMOCODE;
    public static final Integer FAILED_TO_TRANSFER_FUND = INVALID_PROMOCODE;
    public static final Integer PACKAGE_LIMIT_ERROR = FUND_TRANSFER_SUCCESSFUL;
    public static final Integer CUSTOMER_NOT_FOUND = INSUFFICIENT_BALANCE;

    // Change Password
    public static final Integer INVALID_OLD_PASSWORD = FAILED_TO_TRANSFER_FUND;
    public static final Integer PASSWORD_UPDATED = PACKAGE_LIMIT_ERROR;
    /**
     * This takes 4 from LOGIN_INVALID_PASSWORD. WALLET_BALANCE_LOW, CHARGES_NOT_FOUND and
     * INST_PAY_OTP then inherit that 4.
     */
    public static final Integer UNABLE_TO_UPDATE_PASSWORD = LOGIN_INVALID_PASSWORD;

    // Change PIN
    public static final Integer PIN_UPDATED = INVALID_OLD_PASSWORD;
    public static final Integer UNABLE_TO_UPDATE_PIN = PASSWORD_UPDATED;
    public static final Integer INVALID_OLD_PIN = CUSTOMER_NOT_FOUND;

    public static final Integer PAYMENT_TYPE_EMPTY = UNABLE_TO_UPDATE_PIN;

    public static final Integer WALLET_BALANCE_LOW = UNABLE_TO_UPDATE_PASSWORD;

    /**
     * This takes 5 from INVALID_MOBILE_NUMBER, and LOW_WALLET_BALANCE reuses it.
     */
    public static final Integer RAZORPAY_API_DETAILS_EMPTY = INVALID_MOBILE_NUMBER;

    // DMT Customer Registration
    public static final Integer DMT_REQUEST_ALREADY_SUBMITTED = PAYMENT_TYPE_EMPTY;

    public static final Integer CHARGES_NOT_FOUND = WALLET_BALANCE_LOW;
    public static final Integer LOW_WALLET_BALANCE = RAZORPAY_API_DETAILS_EMPTY;
    public static final Integer INST_PAY_REMITTER_FOUND = INVALID_OLD_PIN;
    public static final Integer INST_PAY_ERROR = PIN_UPDATED;
    public static final Integer INST_PAY_REGISTER = DMT_REQUEST_ALREADY_SUBMITTED;
    public static final Integer INST_PAY_OTP = CHARGES_NOT_FOUND;
    public static final Integer INST_PAY_TRANSFER_SUCCESS = INST_PAY_REMITTER_FOUND;
    public static final Integer INST_PAY_TRANSFER_ERROR = INST_PAY_ERROR;
    public static final Integer INST_PAY_TRANSFER_COMPLETE = INST_PAY_REGISTER;

    public static final Integer DMT_CHARGES_SUCCESS = INST_PAY_TRANSFER_SUCCESS;
    public static final Integer DMT_CHARGES_FAILED = INST_PAY_TRANSFER_ERROR;

    /**
     * Followed back through the chain, RCH_SUCCESS is 1, RCH_FAILED is 2 and RCH_PENDING is 3.
     */
    public static final Integer RCH_SUCCESS = DMT_CHARGES_SUCCESS;
    public static final Integer RCH_FAILED = DMT_CHARGES_FAILED;
    public static final Integer RCH_PENDING = INST_PAY_TRANSFER_COMPLETE;
}
