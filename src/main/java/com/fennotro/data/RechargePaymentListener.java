/*
 * Notified by RechargePayment when the payment app reports success or submitted.
 */
package com.fennotro.data;

public interface RechargePaymentListener {
    void onRechargeSubmitResponse(String response);
}
