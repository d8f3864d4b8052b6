// Stand-in for the Paytm native payment SDK (not served here): pay from the Paytm wallet balance.
package net.one97.paytm.nativesdk.dataSource.models;

public class WalletRequestModel extends PaymentRequestModel {

    public WalletRequestModel(String paymentFlow) {
        super(paymentFlow);
    }

    @Override
    public String getPaymentMode() {
        return "BALANCE";
    }
}
