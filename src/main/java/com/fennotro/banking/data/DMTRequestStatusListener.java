/*
 * Receives DMTRequestStatus's DMT and AEPS activation flags after a successful reply.
 */
package com.fennotro.banking.data;

public interface DMTRequestStatusListener {
    void onResponse(boolean dmtActivated, boolean aepsActivated);
}
