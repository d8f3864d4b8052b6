package com.fennotro.add_money.icici_bank.data;

public interface GetQRStringListener {
    /**
     * success true: qrString is the UPI string ("upi://pay?...") from the reply's "qr_string".
     * success false: qrString is the server's "message", or a generic failure text when there is
     * none.
     */
    void onQRResponse(Boolean success, String qrString);
}
