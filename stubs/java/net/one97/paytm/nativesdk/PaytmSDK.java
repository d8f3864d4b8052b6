// Stand-in for the Paytm native payment SDK (not served here), a billing service: no payment can be
// made through it, so every transaction is answered to the listener as failed (TXN_FAILURE, not paid).
package net.one97.paytm.nativesdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.one97.paytm.nativesdk.app.PaytmSDKCallbackListener;
import net.one97.paytm.nativesdk.dataSource.PaymentsDataImpl;
import net.one97.paytm.nativesdk.dataSource.models.PaymentRequestModel;
import net.one97.paytm.nativesdk.transcation.model.TransactionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the real SDK, which processes the payment, startTransaction here ignores its context, the
 * transaction token and the callback URL. It builds the failure JSON from the order id, the
 * merchant id, the amount with two decimals and the request's payment mode, then posts it to the
 * main looper. Builder.build keeps the new instance in a static field, which clearPaytmSDKData
 * resets.
 */
public class PaytmSDK {

    private static Context applicationContext;
    private static PaytmSDK current;

    private final String mid, orderId, txnToken;
    private final double amount;
    private final PaytmSDKCallbackListener listener;
    private final String merchantCallbackUrl;

    private PaytmSDK(Builder builder) {
        this.mid = builder.mid;
        this.orderId = builder.orderId;
        this.txnToken = builder.txnToken;
        this.amount = builder.amount;
        this.listener = builder.listener;
        this.merchantCallbackUrl = builder.merchantCallbackUrl;
    }

    public static void init(Application application) {
        applicationContext = application.getApplicationContext();
    }

    public static PaymentsDataImpl getPaymentsHelper() {
        return PaymentsDataImpl.INSTANCE;
    }

    /** Forgets the transaction set up by the last Builder. */
    public static void clearPaytmSDKData() {
        current = null;
    }

    /** Answers the listener, on the main thread, with this order's failed transaction. */
    public void startTransaction(Context context, PaymentRequestModel paymentRequestModel) {
        final TransactionInfo info;
        try {
            JSONObject txn = new JSONObject();
            txn.put("STATUS", "TXN_FAILURE");
            txn.put("RESPCODE", "501");
            txn.put("RESPMSG", "Payment failed: the Paytm payment service is not available.");
            txn.put("ORDERID", orderId);
            txn.put("MID", mid);
            txn.put("TXNAMOUNT", String.format(java.util.Locale.US, "%.2f", amount));
            txn.put("PAYMENTMODE", paymentRequestModel == null ? "" : paymentRequestModel.getPaymentMode());
            info = new TransactionInfo(txn);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onTransactionResponse(info);
            }
        });
    }

    public static class Builder {

        private final String mid, orderId, txnToken;
        private final double amount;
        private final PaytmSDKCallbackListener listener;
        private String merchantCallbackUrl;

        public Builder(Context context, String mid, String orderId, String txnToken, double amount,
                       PaytmSDKCallbackListener listener) {
            this.mid = mid;
            this.orderId = orderId;
            this.txnToken = txnToken;
            this.amount = amount;
            this.listener = listener;
        }

        public Builder setMerchantCallbackUrl(String merchantCallbackUrl) {
            this.merchantCallbackUrl = merchantCallbackUrl;
            return this;
        }

        public PaytmSDK build() {
            current = new PaytmSDK(this);
            return current;
        }
    }
}
