/*
 * Maps a numeric order status code, sent as a string, to its localised label. Codes 1 to 6 match
 * the constants; any other value is returned unchanged, so "4" gives the delivered text while "7"
 * stays "7".
 */
package com.fennotro.ecommerce.data;

import android.content.Context;

import com.fennotro.R;

public class OrderStatus {
    public static final Integer PROCESSING = 1;
    public static final Integer PACKAGED = 2;
    public static final Integer PICKED_UP = 3;
    public static final Integer DELIVERED = 4;
    public static final Integer CANCELLED = 5;
    public static final Integer RETURN = 6;

    public static String getOrderStatus(Context context, String status) {
        int resID;
        // status must not be null, because equals is called on it. Comparison is by string, so
        // "04" matches nothing and is returned as is.
        if (status.equals(PROCESSING.toString())) {
            resID = R.string.processing;
        } else if (status.equals(PACKAGED.toString())) {
            resID = R.string.packaged;
        } else if (status.equals(PICKED_UP.toString())) {
            resID = R.string.picked_up;
        } else if (status.equals(DELIVERED.toString())) {
            resID = R.string.delivered;
        } else if (status.equals(CANCELLED.toString())) {
            resID = R.string.cancelled;
        } else if (status.equals(RETURN.toString())) {
            resID = R.string.return1;
        } else {
            return status;
        }
        return context.getResources().getString(resID);
    }
}
