/*
 * Fetches a list of products from a URL chosen by the caller and hands them to a
 * GetBestSellingProductsListener. The caller supplies the URL, the request parameters and the
 * listener, then calls sendRequest, which runs a ServerRequest with this object as its response
 * listener. A successful reply reaches onResponse and is parsed into Product objects, each with
 * its ProductDetails variants. Rating, size and cart quantity are normalised into decimal strings
 * along the way. The listener gets whatever list was built, even if parsing stops early.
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

public class GetBestSellingProducts implements ServerResponseListener {

    /**
     * Context, activity and showDialog are used only by being handed to ServerRequest on each
     * send.
     */
    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> params;
    private GetBestSellingProductsListener listener;
    private Boolean showDialog;

    public GetBestSellingProducts(Context context, Activity activity, String url, HashMap<String, String> params, GetBestSellingProductsListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    /**
     * Each call builds a new ServerRequest, and the reply comes back through onResponse.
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
     * Expects a JSON object with a products array, where every product carries each key read below
     * plus a varients array. Malformed JSON or any missing key throws to the outer catch. That
     * leaves productList holding only the products finished before the failure, and the listener
     * is still called once with that list, which may be empty.
     */
    private void parseJSON(String response) {
        ArrayList<Product> productList = new ArrayList<>();

        try {
            JSONObject obj = new JSONObject(response);
            JSONArray array = obj.getJSONArray("products");
            for (int i = 0; i < array.length(); i++) {
                JSONObject productObject = array.getJSONObject(i);
                String product_id = productObject.getString("product_id");
                String product_name = productObject.getString("product_name");
                String description = productObject.getString("description");
                String brand_id = productObject.getString("brand_id");
                String brand_name = productObject.getString("brand_name");
                String image = productObject.getString("image");
                // Any value other than exactly "0" marks the product as wishlisted, so both "1"
                // and "" give true.
                Boolean in_wishlist = !productObject.getString("in_wishlist").equals("0");
                String rating = productObject.getString("rating");
                try {
                    // Rounds to one decimal place, half up, then drops trailing zeros. For example
                    // "4.25" becomes 4.3 and gives "4.3", and "3.96" becomes 4.0 and gives "4". A
                    // non-numeric rating falls back to zero formatted the same way.
                    BigDecimal decimal = new BigDecimal(rating);
                    decimal = decimal.setScale(1, RoundingMode.HALF_UP);
                    rating = decimal.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    rating = BigDecimal.ZERO.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                }

                ArrayList<ProductDetails> productDetailsList = new ArrayList<>();
                JSONArray variantsArray = productObject.getJSONArray("varients");
                for (int j = 0; j < variantsArray.length(); j++) {
                    JSONObject variantsObject = variantsArray.getJSONObject(j);
                    String product_details_id = variantsObject.getString("product_details_id");
                    String size = variantsObject.getString("size");
                    try {
                        // Drops trailing zeros without rounding. toPlainString avoids exponent
                        // form, so "1.50" gives "1.5" and "100.00" gives "100" rather than "1E+2".
                        BigDecimal decimal = new BigDecimal(size);
                        size = decimal.stripTrailingZeros().toPlainString();
                    } catch (Exception e) {
                        size = BigDecimal.ZERO.stripTrailingZeros().toPlainString();
                    }
                    String measurement_unit = variantsObject.getString("measurement_unit");
                    String unit_name = variantsObject.getString("unit_name");
                    String unit_price = variantsObject.getString("unit_price");
                    String discount = variantsObject.getString("discount");
                    String cart_quantity = variantsObject.getString("cart_quantity");
                    try {
                        // Normalised like size, so "2.000" gives "2"; a non-numeric quantity
                        // becomes zero.
                        BigDecimal decimal = new BigDecimal(cart_quantity);
                        cart_quantity = decimal.stripTrailingZeros().toPlainString();
                    } catch (Exception e) {
                        cart_quantity = BigDecimal.ZERO.stripTrailingZeros().toPlainString();
                    }

                    productDetailsList.add(new ProductDetails(product_details_id, size,
                            measurement_unit, unit_name, unit_price, discount, cart_quantity));
                }
                productList.add(new Product(product_id, product_name, description, brand_id,
                        brand_name, image, rating, in_wishlist, productDetailsList));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        listener.onBestSellingProductsResponse(productList);
    }

}
