package com.fennotro.data;

/**
 * States of a fund request or offline transfer. The server sends the state as the constant's
 * name ("APPROVED", "REJECTED", "PROCESSING", "FAILED"), and screens compare it with toString().
 */
public enum FundRequestStatus {
    PROCESSING,
    APPROVED,
    REJECTED,
    FAILED
}
