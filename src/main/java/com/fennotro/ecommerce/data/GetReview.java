/*
 * Loads reviews from a URL and parameters given by the caller, and delivers them as Review objects
 * to a GetReviewListener. sendRequest starts a ServerRequest that calls back onResponse. A reply
 * of "1" yields an empty list; any other reply goes through parseJSON.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetReview implements ServerResponseListener {
    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> params;
    private GetReviewListener listener;
    private Boolean showDialog;

    public GetReview(Context context, Activity activity, String url, HashMap<String, String> params, GetReviewListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        ServerRequest sendRequest = new ServerRequest(context, activity, url, params, this, showDialog);
        sendRequest.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // The server's "1" reply is mapped to an empty list, so the listener still hears back.
            // An error reply, by contrast, gets no callback.
            if (response.equals("1")) {
                listener.onReviewResponse(new ArrayList<Review>());
            } else {
                parseJSON(response);
            }
        }
    }

    private void parseJSON(String response) {
        ArrayList<Review> reviewList = new ArrayList<>();
        // A reply that is not an array, or an entry missing a field, stops parsing. Reviews read
        // before that point are still delivered.
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // The display name joins the first and last name with a single space.
                String name = object.getString("first_name") + " " + object.getString("last_name");
                String date = object.getString("updated_at");
                String rating = object.getString("rating");
                String comment = object.getString("review");

                Review review = new Review(name, date, rating, comment);
                reviewList.add(review);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onReviewResponse(reviewList);
    }
}
