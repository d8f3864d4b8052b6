/*
 * Receives one parsed recharge outcome from RechargeRequest1, with every value as text.
 */
package com.fennotro.data;

public interface RechargeRequest1Listener {
    void onRechargeRequest1Response(String status, String txn_id, String op_ref, String message, String bal_amt);
}
