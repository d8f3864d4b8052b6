/*
 * Loads the list of circles and returns them as Circle objects. sendRequest always shows the
 * progress dialog and sends no parameters. onResponse maps each {circle_id, circle_name} row to a
 * Circle, keeping array order.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCircle implements ServerResponseListener {
    private Context context;
    private GetCircleListener listener;
    private Activity activity;

    public GetCircle(Context context, Activity activity, GetCircleListener listener) {
        this.context = context;
        this.listener = listener;
        this.activity = activity;
    }

    public void sendRequest() {
        HashMap<String, String> data = new HashMap<>();
        // The dialog flag is hard-wired to true here, unlike the sibling loaders that take it from
        // their constructor.
        new ServerRequest(context, activity, URLPaths.GET_CIRCLE, data, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error responses produce no callback.
        if (!isError) {
            ArrayList<Circle> circleList = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String circle_id = object.getString("circle_id");
                    String circle_name = object.getString("circle_name");
                    Circle circle = new Circle(circle_id, circle_name);
                    circleList.add(circle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onResponse(circleList);
        }
    }
}
