// Stand-in for the Paytm native payment SDK (not served here): receives the outcome of a transaction.
package net.one97.paytm.nativesdk.app;

import net.one97.paytm.nativesdk.transcation.model.TransactionInfo;

public interface PaytmSDKCallbackListener {

    void onTransactionResponse(TransactionInfo transactionInfo);

    void onBackPressedCancelTransaction();

    void onGenericError(int code, String message);

    void networkError();
}
