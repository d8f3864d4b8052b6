/*
 * Gives the localised label for a payment status string. Only "1" reads as paid; "2" and any other
 * value, known or not, read as pending.
 */
package com.fennotro.ecommerce.data;

import android.content.Context;

import com.fennotro.R;

public class PaymentStatus {
    public static final Integer PAID = 1;
    public static final Integer NOT_PAID = 2;

    public static String getPaymentStatus(Context context, String status) {
        int resID;
        if (status.equals(PAID.toString())) {
            resID = R.string.paid;
        } else {
            resID = R.string.pending;
        }
        return context.getResources().getString(resID);
    }
}
