/*
 * Fetches account activation charges and hands one value per member type to a listener.
 * sendRequest posts an empty parameter map through ServerRequest and passes this object as the
 * response listener, so the reply comes back in onResponse. onResponse parses a JSON array of
 * {customer_type, account} rows and calls the listener once, after all rows are read.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAcActivationCharges implements ServerResponseListener {
    private Context ctx;
    private Activity activity;
    private GetAcActivationChargesListener listener;
    private Boolean showDialog;

    public GetAcActivationCharges(Context ctx, Activity activity, GetAcActivationChargesListener listener, Boolean showDialog) {
        this.ctx = ctx;
        this.activity = activity;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        HashMap<String, String> data = new HashMap<>();
        // No parameters are sent, and the dialog flag given to the constructor is passed on
        // unchanged.
        new ServerRequest(ctx, activity, URLPaths.GET_AC_ACTIVATION_CHARGES, data, this, showDialog)
                .execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The body is parsed whatever isError says. A body that is not a JSON array throws
        // JSONException inside the parser, so the listener is never called.
        parseBalanceJSON(response);
    }

    private void parseBalanceJSON(String json) {
        String distributorActivationCharges = null;
        String masterDistributorActivationCharges = null;
        String superStockistActivationCharges = null;
        String retailerActivationCharges = null;

        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                // Both keys are read with getString, so one row missing either key throws, aborts
                // the whole parse and skips the callback.
                String customerType = object.getString("customer_type");
                String acCharges = object.getString("account");

                // Code "6" fills the distributor slot, "5" master distributor, "4" super stockist
                // and "3" retailer. Any other code is ignored. A later row with the same code
                // overwrites an earlier one.
                if (customerType.equals(String.valueOf(6))) {
                    distributorActivationCharges = acCharges;
                } else if (customerType.equals(String.valueOf(5))) {
                    masterDistributorActivationCharges = acCharges;
                } else if (customerType.equals(String.valueOf(4))) {
                    superStockistActivationCharges = acCharges;
                } else if (customerType.equals(String.valueOf(3))) {
                    retailerActivationCharges = acCharges;
                }
            }

            // A type that never appeared in the array reaches the listener as null.
            listener.onAcActivationChargesResponse(
                    distributorActivationCharges,
                    masterDistributorActivationCharges,
                    superStockistActivationCharges,
                    retailerActivationCharges
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
