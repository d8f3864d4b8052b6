/*
 * Fetches the review count for one product and gives it to a GetReviewCountListener. sendRequest
 * sends the encrypted REVIEW count type and the product id to the same count path that
 * GetOrderCount uses. onResponse parses the returned "count".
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

public class GetReviewCount implements ServerResponseListener {
    private Context context;
    private Activity activity;
    private GetReviewCountListener listener;
    private Boolean showDialog;
    private String product_id;

    public GetReviewCount(Context context, Activity activity, String product_id, GetReviewCountListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.showDialog = showDialog;
        this.product_id = product_id;
    }

    public void sendRequest() {
        HashMap<String, String> params = new HashMap<>();
        // The type value tells the shared count endpoint which count to return.
        params.put("type", Global.encrypt(CountType.REVIEW.toString()));
        params.put("product_id", Global.encrypt(product_id));
        ServerRequest sendRequest = new ServerRequest(context, activity, URLPaths.GET_CART_COUNT, params, this, showDialog);
        sendRequest.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // No callback is made on an error reply.
            parseJSON(response);
        }
    }

    private void parseJSON(String response) {
        // Falls back to 0 if the reply is not JSON, lacks "count" or holds a non-numeric count.
        // The listener is called in all of these cases.
        Integer count = 0;
        try {
            JSONObject jsonObject = new JSONObject(response);
            String cnt = jsonObject.getString("count");
            try {
                count = Integer.parseInt(cnt);
            } catch (Exception e) {
                count = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onReviewCountResponse(count);
    }
}
