/*
 * Maps a payment type code string to its localised label: "1" gives the online text, "2" the
 * wallet text and "3" the cod text. Any other value is returned unchanged.
 */
package com.fennotro.ecommerce.data;

import android.content.Context;

import com.fennotro.R;

public class PaymentType {
    public static final Integer ONLINE = 1;
    public static final Integer WALLET = 2;
    public static final Integer CASH = 3;

    public static String getPaymentType(Context context, String paymentType) {
        int resID;
        if (paymentType.equals(ONLINE.toString())) {
            resID = R.string.online;
        } else if (paymentType.equals(WALLET.toString())) {
            resID = R.string.wallet;
        } else if (paymentType.equals(CASH.toString())) {
            resID = R.string.cod;
        } else {
            // -1 marks an unknown type, which skips the resource lookup and returns the input as
            // it is.
            resID = -1;
        }
        if (resID == -1) {
            return paymentType;
        }
        return context.getResources().getString(resID);
    }
}
