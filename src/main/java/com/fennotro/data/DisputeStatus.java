package com.fennotro.data;

/**
 * Dispute states as the server names them. Screens compare the status text with the constant
 * names, ignoring case, so "Processed" and "PROCESSED" both match PROCESSED.
 */
public enum DisputeStatus {
    PENDING,
    PROCESSING,
    PROCESSED
}
