/*
 * Loads the signed-in user's profile and publishes it as the shared Global.user. sendRequest posts
 * empty data with this object as the listener. A successful reply goes to parseJSON, which builds
 * a fresh User and assigns it to Global.user only after every required field is read. It then
 * reports the outcome to the listener as true or false.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserData implements ServerResponseListener {

    /**
     * These fields are package-private rather than private, so same-package code can reach them.
     */
    Context ctx;
    GetUserDataListener listener;
    Boolean showDialog;
    Activity activity;

    public GetUserData(Context ctx, Activity activity, GetUserDataListener listener, Boolean showDialog) {
        this.ctx = ctx;
        this.listener = listener;
        this.showDialog = showDialog;
        this.activity = activity;
    }

    public void sendRequest() {
        HashMap<String, String> postData = new HashMap<>();
        // The profile request sends no parameters.
        new ServerRequest(ctx, activity, URLPaths.GET_PROFILE, postData, this, showDialog).execute();
    }

    /**
     * Builds a User from the profile JSON. The plain getString fields are required, and one
     * missing key aborts before Global.user changes, and the listener then receives false.
     */
    private void parseJSON(String json) {
        try {
            JSONObject object = new JSONObject(json);
            User user = new User();

            user.setId(object.getString("customer_display_id"));
            user.setType(object.getString("customer_type"));
            user.setFname(object.getString("first_name"));
            user.setLname(object.getString("last_name"));
            user.setAddress(object.getString("address"));

            try {
                // A missing or badly formatted birth date is caught here, so it leaves dob unset
                // without stopping the rest of the parse. A valid value is rewritten from
                // "yyyy-MM-dd" to "dd/MM/yyyy".
                Date dateParsed = new SimpleDateFormat("yyyy-MM-dd").parse(object.getString("date_of_birth"));
                SimpleDateFormat dateFormatted = new SimpleDateFormat("dd/MM/yyyy");
                user.setDob(dateFormatted.format(dateParsed));
            } catch (Exception e) {
                e.printStackTrace();
            }

            user.setPincode(object.getString("pincode"));
            // The "village" key is stored as the city.
            user.setCity(object.getString("village"));
            user.setDist(object.getString("district"));
            user.setState(object.getString("state"));
            user.setEmail(object.getString("email"));
            user.setMobile(object.getString("mobile"));
            user.setAdhar_no(object.getString("aadhaar_number"));
            user.setPan_no(object.getString("pan_number"));
            user.setTaluka(object.getString("taluka"));
            user.setBusiness_name(object.getString("business_name"));
            user.setGst_number(object.getString("gst_number"));
            user.setAdhar_file(object.getString("aadhaar_file"));
            user.setPan_file(object.getString("pan_file"));
            user.setPhoto_file(object.getString("photo_file"));
            user.setKyc_status(object.getString("kyc_status"));
            user.setAdhar_file_back(object.getString("aadhaar_back_file"));

            // ekyc_status, middle_name and fk_ekyc are each skipped when absent or when they read
            // as the text "null". aadhaar_name, icici_qr and kyc_alert are copied whenever the key
            // exists, even if the value is "null".
            if (object.has("ekyc_status")) {
                if(!object.getString("ekyc_status").equals("null")){
                    user.setEkyc_status(object.getString("ekyc_status"));
                }
            }

            if (object.has("aadhaar_name")) {
                user.setAadhaar_name(object.getString("aadhaar_name"));
            }

            if (object.has("middle_name")) {
                if(!object.getString("middle_name").equals("null")){
                    user.setMiddle_name(object.getString("middle_name"));
                }
            }

            if(object.has("icici_qr")) {
                user.setIcici_qr(object.getString("icici_qr"));
            }

            if(object.has("kyc_alert")) {
                user.setKyc_alert(object.getString("kyc_alert"));
            }

            if (object.has("fk_ekyc")) {
                if(!object.getString("fk_ekyc").equals("null")){
                    user.setFk_ekyc(object.getString("fk_ekyc"));
                }
            }

            // The User is fully built before this single assignment, so Global.user never points
            // at a partly filled object.
            Global.user = user;

            listener.onUserResponse(true);
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSONException reaches this branch. The previous Global.user stays in place when
            // the listener hears false.
            listener.onUserResponse(false);
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // An error response skips parsing entirely, so the listener receives neither true nor
        // false.
        if (!isError)
            parseJSON(response);
    }
}
