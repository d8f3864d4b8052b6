/*
 * Fetches the number of orders in one status from the server and hands it to a
 * GetOrderCountListener. sendRequest builds encrypted parameters and starts a ServerRequest with
 * this object as its listener. That request calls back onResponse, which parses the reply and
 * reports the count.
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

public class GetOrderCount implements ServerResponseListener {
    private Context context;
    private Activity activity;
    private GetOrderCountListener listener;
    private Boolean showDialog;
    private Integer orderStatusType;

    /**
     * orderStatusType must not be null, because sendRequest calls toString on it.
     */
    public GetOrderCount(Context context, Activity activity, GetOrderCountListener listener, Boolean showDialog, Integer orderStatusType) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.showDialog = showDialog;
        this.orderStatusType = orderStatusType;
    }

    public void sendRequest() {
        HashMap<String, String> params = new HashMap<>();
        // Both values pass through Global.encrypt before sending. The ORDER type tells the count
        // endpoint which count to return.
        params.put("type", Global.encrypt(CountType.ORDER.toString()));
        params.put("status", Global.encrypt(orderStatusType.toString()));
        ServerRequest sendRequest = new ServerRequest(context, activity, URLPaths.GET_CART_COUNT, params, this, showDialog);
        sendRequest.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error reply the listener is never called.
        if (!isError) {
            parseJSON(response);
        }
    }

    private void parseJSON(String response) {
        // Starts at 0, so a reply that is not valid JSON or has no "count" still reports 0 to the
        // listener.
        Integer count = 0;
        try {
            JSONObject jsonObject = new JSONObject(response);
            String cnt = jsonObject.getString("count");
            try {
                // A non-numeric count such as "abc" falls back to 0.
                count = Integer.parseInt(cnt);
            } catch (Exception e) {
                count = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onOrderCountResponse(count);
    }
}
