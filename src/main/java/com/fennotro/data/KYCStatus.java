package com.fennotro.data;

/**
 * KYC states as the server sends them in kyc_status and ekyc_status. Compared through toString().
 */
public class KYCStatus {
    public static final Integer VERIFIED = 1;
}
