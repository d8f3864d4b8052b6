// Stand-in for the Paytm native payment SDK (not served here): what a transaction pays with.
package net.one97.paytm.nativesdk.dataSource.models;

public abstract class PaymentRequestModel {

    private final String paymentFlow;

    protected PaymentRequestModel(String paymentFlow) {
        this.paymentFlow = paymentFlow;
    }

    public String getPaymentFlow() {
        return paymentFlow;
    }

    /** The gateway's name for the instrument (UPI, NET_BANKING, CREDIT_CARD ...). */
    public abstract String getPaymentMode();
}
