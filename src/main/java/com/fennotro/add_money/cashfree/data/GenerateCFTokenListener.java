/*
 * Callback through which GenerateCFToken delivers the token read from a successful reply.
 */
package com.fennotro.add_money.cashfree.data;

public interface GenerateCFTokenListener {
    void onCFTokenResponse(String token);
}
