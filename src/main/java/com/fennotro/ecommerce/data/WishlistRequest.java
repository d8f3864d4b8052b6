/*
 * Sends one add or remove wishlist request for a single product and turns the server's reply into
 * a toast and a callback. The caller builds it with a request code, ADD_TO_WISHLIST or
 * REMOVE_FROM_WISHLIST, then calls sendRequest. The ServerRequest created there reports back
 * through onResponse on this same object, which uses the stored product id and code to pick the
 * message and inform the WishlistResponse listener.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;

import java.util.HashMap;

public class WishlistRequest implements ServerResponseListener {

    /**
     * The request code is sent to the server as the "type" field, and onResponse compares it again
     * to choose which toast to show.
     */
    public static final Integer ADD_TO_WISHLIST = 1;
    public static final Integer REMOVE_FROM_WISHLIST = 2;

    private Context context;
    private Activity activity;
    private String url, product_id;
    private WishlistResponse listener;
    private Boolean showDialog;
    private Integer requestCode;

    public WishlistRequest(Context context, Activity activity, String url, String product_id, WishlistResponse listener, Boolean showDialog, Integer requestCode) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.product_id = product_id;
        this.listener = listener;
        this.showDialog = showDialog;
        this.requestCode = requestCode;
    }

    public void sendRequest() {
        HashMap<String, String> data = new HashMap<>();
        // Both values are encrypted before sending. The code goes as its decimal string, so
        // ADD_TO_WISHLIST is sent as the encryption of "1".
        data.put("product_id", Global.encrypt(product_id));
        data.put("type", Global.encrypt(requestCode.toString()));

        ServerRequest request = new ServerRequest(context, activity, url, data, WishlistRequest.this, showDialog);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Only replies with isError false are handled. An error, or a reply matching none of the
        // four cases, shows no toast and never calls the listener.
        if (!isError) {
            if (response.equals(ResponseCodes.SUCCESS.toString())) {
                // A request code other than the two constants skips the toast but still reaches
                // the listener with the result.
                if (requestCode.compareTo(ADD_TO_WISHLIST) == 0)
                    Global.showToast(context, ToastType.SUCCESS, context.getResources().getString(R.string.added_to_wishlist_successfully));
                else if (requestCode.compareTo(REMOVE_FROM_WISHLIST) == 0)
                    Global.showToast(context, ToastType.SUCCESS, context.getResources().getString(R.string.removed_from_wishlist_successfully));
                listener.onWishlistResponse(true, product_id, requestCode);
            } else if (response.equals(ResponseCodes.FAILED.toString())) {
                if (requestCode.compareTo(ADD_TO_WISHLIST) == 0)
                    Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.failed_to_add_to_wishlist));
                else if (requestCode.compareTo(REMOVE_FROM_WISHLIST) == 0)
                    Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.failed_to_remove_from_wishlist));
                listener.onWishlistResponse(false, product_id, requestCode);
            } else if (response.equals("3")) {
                // The literal replies "3" and "4" show their own messages whatever the request
                // code, and both report failure to the listener.
                Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.already_in_wishlist));
                listener.onWishlistResponse(false, product_id, requestCode);
            } else if (response.equals("4")) {
                Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.invalid_type));
                listener.onWishlistResponse(false, product_id, requestCode);
            }
        }
    }
}
