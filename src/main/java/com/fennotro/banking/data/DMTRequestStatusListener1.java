/*
 * Receives DMTRequestStatus1's four activation flags after a successful reply.
 */
package com.fennotro.banking.data;

public interface DMTRequestStatusListener1 {
    void onResponse(boolean dmtActivated, boolean aepsActivated, boolean dmt2Activated, boolean aeps2Activated);
}
