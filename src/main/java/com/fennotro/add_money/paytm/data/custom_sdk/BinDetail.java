package com.fennotro.add_money.paytm.data.custom_sdk;

/**
 * Gson model of the Paytm BIN lookup reply, {"head":{...},"body":{"binDetail":{...},...}}. Only
 * the card details the card payment needs are mapped; each getter returns null when the reply
 * lacks them.
 */
public class BinDetail {

    private Body body;

    public String getIssuingBankCode() {
        return (body == null || body.binDetail == null) ? null : body.binDetail.issuingBankCode;
    }

    public String getChannelCode() {
        return (body == null || body.binDetail == null) ? null : body.binDetail.channelCode;
    }

    public String getPaymentMode() {
        return (body == null || body.binDetail == null) ? null : body.binDetail.paymentMode;
    }

    private static class Body {
        private Card binDetail;
    }

    private static class Card {
        private String issuingBankCode;
        private String channelCode;
        private String paymentMode;
    }
}
