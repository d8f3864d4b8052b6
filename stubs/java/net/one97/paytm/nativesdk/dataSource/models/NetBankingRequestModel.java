// Stand-in for the Paytm native payment SDK (not served here): pay by net banking at one bank.
package net.one97.paytm.nativesdk.dataSource.models;

public class NetBankingRequestModel extends PaymentRequestModel {

    private final String channelCode;

    public NetBankingRequestModel(String paymentFlow, String channelCode) {
        super(paymentFlow);
        this.channelCode = channelCode;
    }

    @Override
    public String getPaymentMode() {
        return "NET_BANKING";
    }
}
