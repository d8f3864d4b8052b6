/*
 * Posts the stored params to the UTI registration validation endpoint and reports the parsed reply
 * to a UtiStatusListener. The caller builds an instance and calls sendRequest, and ServerRequest
 * later calls back onResponse with this object as its listener.
 */
package com.fennotro.home.uti_services.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

import org.json.JSONObject;

public class UtiStatus implements ServerResponseListener {

    UtiStatusListener listener;
    Activity activity;
    Context ctx;
    HashMap<String, String> params;
    Boolean showDialog;

    public UtiStatus(Context ctx, Activity activity, HashMap<String, String> params, UtiStatusListener listener, Boolean showDialog) {
        this.ctx = ctx;
        this.listener = listener;
        this.showDialog = showDialog;
        this.activity = activity;
        this.params = params;
    }

    /**
     * Each call starts a new request, reusing the fields set in the constructor unchanged.
     */
    public void sendRequest() {
        new ServerRequest(ctx, activity, URLPaths.VALIDATE_UTI_REGISTRATION, params, this, showDialog).execute();
    }

    @Override
    public void onResponse(String resp, boolean isError) {
        if (!isError) {
            try {
                JSONObject object = new JSONObject(resp);

                String status = object.getString("status");

                if (status.equals("2")) {

                    JSONObject data = object.getJSONObject("data");

                    String uti_psa_id = data.getString("psa");
                    String uti_physical_forms_id = data.getString("physical_forms");
                    String uti_submitted_physical_forms_id = data.getString("submitted_phyisical_forms");

                    listener.onUtiStatusResponse(status, uti_psa_id, uti_physical_forms_id, uti_submitted_physical_forms_id);
                } else {
                    listener.onUtiStatusResponse(status, "", "0", "0");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
