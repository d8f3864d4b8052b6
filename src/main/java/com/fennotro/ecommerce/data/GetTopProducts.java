/*
 * Loads the top products list from a URL and parameters given by the caller, and builds Product
 * objects with their ProductDetails variants for a GetTopProductsListener. sendRequest starts a
 * ServerRequest that calls back onResponse. parseJSON reads the products and delivers the list
 * even when it is empty or partial.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTopProducts implements ServerResponseListener {
    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> params;
    private GetTopProductsListener listener;
    private Boolean showDialog;

    public GetTopProducts(Context context, Activity activity, String url, HashMap<String, String> params, GetTopProductsListener listener, Boolean showDialog) {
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
        // An error reply gets no callback.
        if (!isError) {
            parseJSON(response);
        }
    }

    private void parseJSON(String response) {
        ArrayList<Product> topProducts = new ArrayList<>();
        try {
            // Unlike GetProducts, the reply is an object whose "products" member holds the array.
            // A bare array reply fails here and gives an empty list.
            JSONArray jsonArray = new JSONObject(response).getJSONArray("products");
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                String product_id = object.getString("product_id");
                String product_name = object.getString("product_name");
                String description = object.getString("description");
                String brand_id = object.getString("brand_id");
                String brand_name = object.getString("brand_name");
                String image = object.getString("image");
                // Any in_wishlist value other than the exact string "0" counts as true.
                Boolean in_wishlist = !object.getString("in_wishlist").equals("0");
                String rating = object.getString("rating");
                BigDecimal bigDecimalRating;
                try {
                    bigDecimalRating = new BigDecimal(rating);
                } catch (Exception e) {
                    bigDecimalRating = BigDecimal.ZERO;
                }
                // Rounds half up to one decimal and drops trailing zeros: "4.25" gives "4.3" and
                // "3.96" gives "4". A rating that is not a number counts as zero.
                rating = bigDecimalRating.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();

                ArrayList<ProductDetails> productDetailsList = new ArrayList<>();
                JSONArray varients = object.getJSONArray("varients");
                for (int j=0; j<varients.length(); j++) {
                    JSONObject productDetails = varients.getJSONObject(j);
                    String product_details_id = productDetails.getString("product_details_id");
                    String size = productDetails.getString("size");
                    BigDecimal bigDecimal;
                    try {
                        bigDecimal = new BigDecimal(size);
                    } catch (Exception e) {
                        bigDecimal = BigDecimal.ZERO;
                    }
                    // Drops trailing zeros without exponent form: "1000.00" gives "1000" and
                    // "0.50" gives "0.5". A size that is not a number becomes zero.
                    size = bigDecimal.stripTrailingZeros().toPlainString();
                    String measurement_unit = productDetails.getString("measurement_unit");
                    String unit_name = productDetails.getString("unit_name");
                    // Price and discount are passed on unchanged as strings.
                    String unit_price = productDetails.getString("unit_price");
                    String discount = productDetails.getString("discount");
                    String cart_qty = productDetails.getString("cart_quantity");

                    BigDecimal bigDecimal1;
                    try {
                        bigDecimal1 = new BigDecimal(cart_qty);
                    } catch (Exception e) {
                        bigDecimal1 = BigDecimal.ZERO;
                    }
                    // Cart quantity is normalised like size, so "3.0" gives "3".
                    cart_qty = bigDecimal1.stripTrailingZeros().toPlainString();

                    productDetailsList.add(new ProductDetails(product_details_id, size, measurement_unit, unit_name, unit_price, discount, cart_qty));
                }

                Product product = new Product(product_id, product_name, description, brand_id, brand_name, image, rating, in_wishlist, productDetailsList);
                topProducts.add(product);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onTopProductsResponse(topProducts);
    }
}
