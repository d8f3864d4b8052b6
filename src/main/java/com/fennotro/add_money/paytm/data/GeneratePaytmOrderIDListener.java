package com.fennotro.add_money.paytm.data;

public interface GeneratePaytmOrderIDListener {
    /**
     * Called only when the reply has status "1", with the order and the transaction token the
     * server created for it.
     */
    void onPaytmOrderIDResponse(String order_id, String mid, String token, String callback, String environment);
}
