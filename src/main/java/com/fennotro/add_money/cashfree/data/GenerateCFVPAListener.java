/*
 * Callback through which GenerateCFVPA passes the VPA read from a successful reply.
 */
package com.fennotro.add_money.cashfree.data;

public interface GenerateCFVPAListener {
    void onCFVPAResponse(String vpa);
}
