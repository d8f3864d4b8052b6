/*
 * Receives the raw reply text from RechargeRequest2, exactly as ServerRequest delivered it.
 */
package com.fennotro.data;

public interface RechargeRequest2Listener {
    void onRechargeRequest2Response(String response);
}
