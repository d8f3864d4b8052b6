package com.fennotro.data;

/**
 * Receives whether the account is deactivated (true) and has to be activated before use.
 */
public interface GetAccountStatusListener {
    void onAccountStatusResponse(Boolean deactive);
}
