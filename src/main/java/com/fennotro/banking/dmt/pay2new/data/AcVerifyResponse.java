package com.fennotro.banking.dmt.pay2new.data;

public interface AcVerifyResponse {
    /**
     * Called only when the account was verified, with the holder name the bank returned.
     */
    void onAcVerifyResponse(String accountHolderName);
}
