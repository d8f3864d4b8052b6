/*
 * Loads product categories from a URL and parameters chosen by the caller and delivers them as
 * Category objects to a GetCategoriesListener. sendRequest runs a ServerRequest with this object
 * as its listener. A successful reply passes through onResponse to parseJSON, which builds the
 * list and always reports it.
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

public class GetCategories implements ServerResponseListener {

    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> params;
    private GetCategoriesListener listener;
    private Boolean showDialog;

    public GetCategories(Context context, Activity activity, String url, HashMap<String, String> params, GetCategoriesListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    /**
     * The URL and params given to the constructor are passed to ServerRequest as they are.
     */
    public void sendRequest() {
        ServerRequest request = new ServerRequest(context, activity, url, params, this, showDialog);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {

        } else {
            parseJSON(response);
        }
    }

    /**
     * Unlike the product readers, this reply is a top-level JSON array, and each element needs
     * category_id, category_name and category_img. A parse failure keeps the categories built
     * before it, and the listener is still called with that list. The list is empty if the array
     * itself or its first element fails.
     */
    private void parseJSON(String response) {
        ArrayList<Category> categoryList = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject categoryObject = array.getJSONObject(i);
                String category_id = categoryObject.getString("category_id");
                String category_name = categoryObject.getString("category_name");
                String category_img = categoryObject.getString("category_img");
                categoryList.add(new Category(category_id, category_name, category_img));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        listener.onCategoriesResponse(categoryList);
    }

}
