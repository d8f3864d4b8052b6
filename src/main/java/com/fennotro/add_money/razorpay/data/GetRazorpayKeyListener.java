/*
 * Callback that receives the Razorpay key string from the server.
 */
package com.fennotro.add_money.razorpay.data;

public interface GetRazorpayKeyListener {
    void onKeyResponse(String key);
}
