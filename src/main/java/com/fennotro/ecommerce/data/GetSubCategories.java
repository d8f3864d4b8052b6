/*
 * Loads sub-categories from a URL and parameters given by the caller, and passes them to a
 * GetSubCategoriesListener. sendRequest starts a ServerRequest bound to this object. onResponse
 * parses the JSON array reply into SubCategory objects, each carrying the id and name of its
 * parent category.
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

public class GetSubCategories implements ServerResponseListener {
    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> params;
    private GetSubCategoriesListener listener;
    private Boolean showDialog;

    public GetSubCategories(Context context, Activity activity, String url, HashMap<String, String> params, GetSubCategoriesListener listener, Boolean showDialog) {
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
        // An error reply ends here and the listener is never called.
        if (!isError) {
            parseJSON(response);
        }
    }

    private void parseJSON(String response) {
        ArrayList<SubCategory> subCategoryList = new ArrayList<>();
        // A reply that is not an array, or an entry missing any of the five keys, stops parsing.
        // Entries already read are still delivered, so the listener may get a partial or empty
        // list.
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                String sub_category_id = object.getString("sub_category_id");
                String sub_category_name = object.getString("sub_category_name");
                String sub_category_img = object.getString("sub_category_img");
                String category_id = object.getString("category_id");
                String category_name = object.getString("category_name");

                SubCategory subCategory = new SubCategory(sub_category_id, sub_category_name, sub_category_img, category_id, category_name);
                subCategoryList.add(subCategory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called once for each non-error reply, whatever parsing produced.
        listener.onSubCategoriesResponse(subCategoryList);
    }
}
