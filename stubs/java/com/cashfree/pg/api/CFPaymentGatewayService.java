// Stand-in for the Cashfree payment SDK (not served here), a billing service: no payment can be
// made through it, so every checkout is reported to the registered callback as failed (not paid).
package com.cashfree.pg.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.ui.api.CFDropCheckoutPayment;

public class CFPaymentGatewayService {

    private static CFPaymentGatewayService instance;

    private CFCheckoutResponseCallback callback;

    private CFPaymentGatewayService() {
    }

    public static synchronized CFPaymentGatewayService getInstance() {
        if (instance == null) {
            instance = new CFPaymentGatewayService();
        }
        return instance;
    }

    public void setCheckoutCallback(CFCheckoutResponseCallback callback) throws CFException {
        if (callback == null) {
            throw new CFException("The checkout callback cannot be null");
        }
        this.callback = callback;
    }

    /** Reports the payment as failed, on the main thread, to the callback registered before. */
    public void doPayment(Context context, CFDropCheckoutPayment payment) {
        final CFCheckoutResponseCallback target = callback;
        if (target == null) {
            return;
        }
        final String orderId = payment == null || payment.getCfSession() == null ? null : payment.getCfSession().getOrderId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onPaymentFailure(new CFErrorResponse("Payment failed: the Cashfree payment service is not available."), orderId);
            }
        });
    }
}
