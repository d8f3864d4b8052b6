/*
 * Loads the bank list and delivers it as Bank objects. sendRequest posts the caller-supplied
 * params and registers this object as the response listener. onResponse then turns a JSON array of
 * {id, name} rows into Bank instances, in array order.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAllBanks implements ServerResponseListener {

    private Context context;
    private String url;
    private HashMap<String, String> params;
    private GetAllBanksListener listener;
    private Boolean showDialog;
    private Activity activity;

    public GetAllBanks(Context context, Activity activity, String url, HashMap<String, String> params, GetAllBanksListener listener, Boolean showDialog) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
        this.activity = activity;
    }

    public void sendRequest() {
        new ServerRequest(context, activity, URLPaths.GET_ALL_BANKS, params, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error response the listener is never called, so callers waiting for a list get no
        // reply at all.
        if (!isError)
            parseAllBanksJSON(response);
    }

    private void parseAllBanksJSON(String json) {
        ArrayList<Bank> allBanks = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String id = object.getString("id");
                String name = object.getString("name");
                Bank bank = new Bank(id, name);
                allBanks.add(bank);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onAllBanksResponse(allBanks);
    }
}
