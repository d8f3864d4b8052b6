/*
 * Requests the cart item count and delivers it as an Integer to a GetCartCountListener.
 * sendRequest sends the CART count type, passed through Global.encrypt, to the cart-count path. A
 * successful reply is parsed by parseJSON.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCartCount implements ServerResponseListener {

    private Context context;
    private Activity activity;
    private GetCartCountListener listener;
    private Boolean showDialog;

    public GetCartCount(Context context, Activity activity, GetCartCountListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", Global.encrypt(CountType.CART.toString()));

        ServerRequest request = new ServerRequest(context, activity, URLPaths.GET_CART_COUNT, params, this, showDialog);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {

        } else {
            parseJSON(response);
        }
    }

    /**
     * The listener is always called. A count that is not a plain integer, such as "3.0", makes
     * Integer.parseInt throw and yields 0. Malformed JSON or a missing count key also leaves the
     * starting value of 0.
     */
    private void parseJSON(String response) {
        Integer cart_count = 0;

        try {
            JSONObject obj = new JSONObject(response);
            String count = obj.getString("count");
            try {
                cart_count = Integer.parseInt(count);
            } catch (Exception e) {
                cart_count = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onCartCountResponse(cart_count);
    }

}
