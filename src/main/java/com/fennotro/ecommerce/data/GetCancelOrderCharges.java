/*
 * Fetches the order cancellation charge and passes it to a GetCancelOrderChargesListener as a
 * display string. sendRequest posts an empty parameter map to the fixed cancellation-charges path.
 * onResponse turns a successful reply into text with a percent or rupee sign.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCancelOrderCharges implements ServerResponseListener {

    private Context context;
    private Activity activity;
    private GetCancelOrderChargesListener listener;
    private Boolean showDialog;

    public GetCancelOrderCharges(Context context, Activity activity, GetCancelOrderChargesListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        HashMap<String, String> params = new HashMap<>();

        ServerRequest request = new ServerRequest(context, activity, URLPaths.CANCEL_ORDER_CHARGES, params, this, showDialog);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {

        } else {
            // A bare "1" reply is reported as a charge of "₹0.00" without parsing any JSON.
            if (response.equals("1")) {
                listener.onCancelOrderChargesResponse("₹0.00");
            } else {
                parseJSON(response);
            }
        }
    }

    /**
     * A charge whose is_flat_percent equals AmountType.PERCENT gets a trailing "%"; any other type
     * gets a leading rupee sign. For example, charges "10" gives "10%" or "₹10". If the JSON is
     * malformed or a key is missing, the listener is not called.
     */
    private void parseJSON(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            String charges = obj.getString("charges");
            String is_flat_percent = obj.getString("is_flat_percent");
            if (is_flat_percent.equals(AmountType.PERCENT.toString())) {
                charges = charges + "%";
            } else {
                charges = "₹" + charges;
            }

            listener.onCancelOrderChargesResponse(charges);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
