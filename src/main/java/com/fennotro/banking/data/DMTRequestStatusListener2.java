/*
 * Receives DMTRequestStatus2's four activation flags through on2Response after a successful reply.
 */
package com.fennotro.banking.data;

public interface DMTRequestStatusListener2 {
    void on2Response(boolean dmtActivated, boolean aepsActivated, boolean dmt2Activated, boolean aeps2Activated);
}
