// Stand-in for the Paytm native payment SDK (not served here): pay by a debit or credit card.
package net.one97.paytm.nativesdk.dataSource.models;

public class CardRequestModel extends PaymentRequestModel {

    private final String paymentMode;
    private final String cardNumber, cardId, cvv, expiry, bankCode, channelCode, authMode, emiPlanId;
    private final boolean saveCard;

    public CardRequestModel(String paymentMode, String paymentFlow, String cardNumber, String cardId, String cvv,
                            String expiry, String bankCode, String channelCode, String authMode, String emiPlanId,
                            boolean saveCard) {
        super(paymentFlow);
        this.paymentMode = paymentMode;
        this.cardNumber = cardNumber;
        this.cardId = cardId;
        this.cvv = cvv;
        this.expiry = expiry;
        this.bankCode = bankCode;
        this.channelCode = channelCode;
        this.authMode = authMode;
        this.emiPlanId = emiPlanId;
        this.saveCard = saveCard;
    }

    /** The mode the BIN lookup gave (DEBIT_CARD / CREDIT_CARD); "CARD" when it gave none. */
    @Override
    public String getPaymentMode() {
        return paymentMode == null || paymentMode.isEmpty() ? "CARD" : paymentMode;
    }
}
