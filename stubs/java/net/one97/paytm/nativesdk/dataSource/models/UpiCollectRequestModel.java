// Stand-in for the Paytm native payment SDK (not served here): pay by a collect request to a UPI id.
package net.one97.paytm.nativesdk.dataSource.models;

public class UpiCollectRequestModel extends PaymentRequestModel {

    private final String vpa;
    private final boolean saveVpa;

    public UpiCollectRequestModel(String paymentFlow, String vpa, boolean saveVpa) {
        super(paymentFlow);
        this.vpa = vpa;
        this.saveVpa = saveVpa;
    }

    @Override
    public String getPaymentMode() {
        return "UPI";
    }
}
