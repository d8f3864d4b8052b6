/*
 * Asks the server how many products match a type and an id, and reports the count to a
 * GetProductsCountListener. sendRequest encrypts both values and starts a ServerRequest bound to
 * this object. onResponse then either shows an error toast or parses the count.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProductsCount implements ServerResponseListener {
    private Context context;
    private Activity activity;
    private String type;
    private String id;
    private GetProductsCountListener listener;
    private Boolean showDialog;

    public GetProductsCount(Context context, Activity activity, String type, String id, GetProductsCountListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.type = type;
        this.id = id;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", Global.encrypt(type));
        params.put("id", Global.encrypt(id));
        ServerRequest sendRequest = new ServerRequest(context, activity, URLPaths.GET_PRODUCTS_COUNT, params, this, showDialog);
        sendRequest.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // An error reply produces neither a toast nor a callback.
        if (!isError) {
            parseJSON(response);
        }
    }

    private void parseJSON(String response) {
        // A bare "1" reply means the server rejected the type. A toast shows the invalid_type text
        // and the listener is not called at all, so callers waiting on a count hear nothing.
        if (response.equals("1")) {
            Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.invalid_type));
        } else {
            // Stays 0 when the reply is not JSON or has no "count". A non-numeric count also gives
            // 0, and the listener is still called in each of these cases.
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
            listener.onCountResponse(count);
        }
    }
}
