package com.fennotro.data;

/**
 * Receives the wallet balances loaded by GetBalance.
 */
public interface GetBalanceListener {
    void onBalanceResponse(String balance, String utility);
}
