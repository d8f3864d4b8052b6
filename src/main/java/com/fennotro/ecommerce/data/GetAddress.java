/*
 * Fetches a default address and hands it to a GetAddressListener as an Address. sendRequest posts
 * the caller's parameters through ServerRequest with this object as the listener. onResponse
 * parses the reply only when there was no transport error, and parseJSON builds the Address from
 * the default_address object.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

public class GetAddress implements ServerResponseListener {

    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> params;
    private GetAddressListener listener;
    private Boolean showDialog;

    public GetAddress(Context context, Activity activity, String url, HashMap<String, String> params, GetAddressListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        new ServerRequest(context, activity, url, params, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            parseJSON(response);
        }
    }

    private void parseJSON(String json) {
        try {
            JSONObject jObj = new JSONObject(json);

            JSONObject object = jObj.getJSONObject("default_address");

            String first_name = object.getString("first_name");
            String last_name = object.getString("last_name");
            String address = object.getString("address");
            String village = object.getString("village");
            String taluka = object.getString("taluka");
            String district = object.getString("district");
            String state = object.getString("state");
            String pincode = object.getString("pincode");
            String mobile = object.getString("mobile");

            // The Address gets an empty first argument, the first and last names joined by a
            // space, and the street line joined to the village with a comma, so "A" and "B" give
            // "A, B".
            Address addressObj = new Address("", first_name+" "+last_name, mobile, address+", "+village, taluka, district, state, pincode);
            listener.onAddressResponse(addressObj);

        } catch (Exception e) {
            // A missing key or malformed JSON throws into this catch, so the listener is not
            // called and the caller gets no address.
            e.printStackTrace();
        }
    }
}
