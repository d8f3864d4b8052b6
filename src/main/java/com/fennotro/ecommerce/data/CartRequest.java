/*
 * Sends one cart change for a product variant and reports the outcome to a CartResponse.
 * sendRequest builds the parameters and hands them to ServerRequest with this object as the
 * listener. onResponse shows a toast chosen by the request code and passes back the stored product
 * id, variant id and quantity, so the callback knows which card changed.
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

public class CartRequest implements ServerResponseListener {

    /**
     * Compared only in onResponse to pick the toast text; neither value is sent to the server.
     */
    public static final Integer ADD_TO_CART = 4576;
    public static final Integer REMOVE_FROM_CART = 3127;

    private Context context;
    private Activity activity;
    private String url;
    private String product_id;
    private String product_details_id;
    private String quantity;
    private CartResponse listener;
    private Boolean showDialog;
    private Integer requestCode;

    public CartRequest(Context context, Activity activity, String url, String product_id, String product_details_id, String quantity, CartResponse listener, Boolean showDialog, Integer requestCode) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.product_id = product_id;
        this.product_details_id = product_details_id;
        this.quantity = quantity;
        this.listener = listener;
        this.showDialog = showDialog;
        this.requestCode = requestCode;
    }

    public void sendRequest() {
        HashMap<String, String> params = new HashMap<>();
        // Only the variant id and the quantity go to the server, each passed through
        // Global.encrypt; product_id is kept only to echo back to the listener.
        params.put("product_details_id", Global.encrypt(product_details_id));
        params.put("quantity", Global.encrypt(quantity));

        new ServerRequest(context, activity, url, params, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            if (response.equals(ResponseCodes.SUCCESS.toString())) {
                if (requestCode.compareTo(ADD_TO_CART) == 0) {
                    Global.showToast(context, ToastType.SUCCESS, context.getResources().getString(R.string.added_to_cart_successfully));
                } else if (requestCode.compareTo(REMOVE_FROM_CART) == 0) {
                    Global.showToast(context, ToastType.SUCCESS, context.getResources().getString(R.string.removed_from_cart_successfully));
                }
                listener.onCartResponse(true, product_id, product_details_id, quantity);
            } else if (response.equals(ResponseCodes.FAILED.toString())) {
                if (requestCode.compareTo(ADD_TO_CART) == 0) {
                    Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.failed_to_add_to_cart));
                } else if (requestCode.compareTo(REMOVE_FROM_CART) == 0) {
                    Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.failed_to_remove_from_cart));
                }
                listener.onCartResponse(false, product_id, product_details_id, quantity);
            }
        } else {
            // A transport error reports failure with no toast, while a reply other than SUCCESS or
            // FAILED calls nothing at all.
            listener.onCartResponse(false, product_id, product_details_id, quantity);
        }
    }
}
