/*
 * Callback that receives the Razorpay order id from a successful server reply.
 */
package com.fennotro.add_money.razorpay.data;

public interface GetRazorpayOrderIDListener {
    void onROrderIDResponse(String r_order_id);
}
