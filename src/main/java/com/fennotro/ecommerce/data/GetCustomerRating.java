/*
 * Fetches the customer's own rating and review for one product and reports them to a
 * GetCustomerRatingListener. sendRequest sends the product id through Global.encrypt to a URL
 * chosen by the caller. A successful reply is parsed by parseJSON, which always includes the
 * product id in its callback.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomerRating implements ServerResponseListener {

    private Context context;
    private Activity activity;
    private String url;
    /**
     * Sent in encrypted form and also echoed back unchanged to the listener, so one listener can
     * tell replies for different products apart.
     */
    private String product_id;
    private GetCustomerRatingListener listener;
    private Boolean showDialog;

    public GetCustomerRating(Context context, Activity activity, String url, String product_id, GetCustomerRatingListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.product_id = product_id;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", Global.encrypt(product_id));

        ServerRequest request = new ServerRequest(context, activity, url, params, this, showDialog);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {

        } else {
            parseJSON(response);
        }
    }

    private void parseJSON(String response) {
        // A bare "1" reply is reported as having no rating: an empty rating_id and review, with a
        // rating of "0".
        if (response.equals("1")) {
            listener.onRatingResponse("", "0", "", product_id);
        } else {
            // If the JSON is malformed or rating, review or rating_id is missing, the exception is
            // printed and the listener is not called.
            try {
                JSONObject obj = new JSONObject(response);
                String rating = obj.getString("rating");
                String review = obj.getString("review");
                String rating_id = obj.getString("rating_id");

                listener.onRatingResponse(rating_id, rating, review, product_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
