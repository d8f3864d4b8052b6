/*
 * Fetches the signed-in customer's profile and gives the listener a display name and a photo file
 * value. sendRequest posts an empty parameter map to the customer-profile path, and onResponse
 * parses a successful reply directly.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

import org.json.JSONObject;

public class GetCustProfile implements ServerResponseListener {

    private Context ctx;
    private Activity activity;
    private GetCustProfileListener listener;
    private Boolean showDialog;

    public GetCustProfile(Context ctx, Activity activity, GetCustProfileListener listener, Boolean showDialog) {
        this.ctx = ctx;
        this.activity = activity;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        HashMap<String, String> params = new HashMap<>();
        ServerRequest request = new ServerRequest(ctx, activity, URLPaths.GET_CUSTOMER_PROFILE, params, this, showDialog);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {

        } else {
            // Joins first and last name with one space, so an empty last name leaves a trailing
            // space. The listener is called only when all three keys are present. Otherwise the
            // exception is printed and nothing is delivered.
            try {
                JSONObject obj = new JSONObject(response);
                String fname = obj.getString("first_name");
                String lname = obj.getString("last_name");
                String cust_name = fname + " " + lname;
                String photo_file = obj.getString("photo_file");
                listener.onCustProfileResponse(cust_name, photo_file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
