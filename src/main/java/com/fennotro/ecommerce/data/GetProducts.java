/*
 * Loads a product list from a URL and parameters given by the caller, and turns the JSON array
 * reply into Product objects, each with its list of ProductDetails variants. sendRequest starts a
 * ServerRequest that calls back onResponse. parseJSON builds the list and passes it to the
 * GetProductsListener on every non-error reply, even when the list is empty or only partly filled.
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

public class GetProducts implements ServerResponseListener {
    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> params;
    private GetProductsListener listener;
    private Boolean showDialog;

    /**
     * Unlike the count classes, this class adds no parameters of its own; the given map is stored
     * and sent as it is.
     */
    public GetProducts(Context context, Activity activity, String url, HashMap<String, String> params, GetProductsListener listener, Boolean showDialog) {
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
        // An error reply ends here without any listener call.
        if (!isError) {
            parseJSON(response);
        }
    }

    private void parseJSON(String response) {
        ArrayList<Product> productsList = new ArrayList<>();
        // Any failure inside, such as a missing key or a reply that is not an array, stops the
        // loop. Products already added stay in the list, which is still delivered below.
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                String product_id = object.getString("product_id");
                String product_name = object.getString("product_name");
                String description = object.getString("description");
                String brand_id = object.getString("brand_id");
                String brand_name = object.getString("brand_name");
                String image = object.getString("image");
                // Only the exact string "0" means not in the wishlist; "1" or any other value
                // counts as true.
                Boolean in_wishlist = !object.getString("in_wishlist").equals("0");
                String rating = object.getString("rating");
                BigDecimal bigDecimalRating;
                try {
                    bigDecimalRating = new BigDecimal(rating);
                } catch (Exception e) {
                    bigDecimalRating = BigDecimal.ZERO;
                }
                // The rating is rounded half up to one decimal, then trailing zeros are dropped:
                // "4.25" becomes "4.3", and "3.96" becomes 4.0 and then "4". A rating that is not
                // a number is treated as zero.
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
                    // toPlainString stops whole sizes from printing in exponent form: "1000.00"
                    // strips to 1E+3 but prints as "1000", and "1.50" prints as "1.5". A size that
                    // is not a number becomes zero.
                    size = bigDecimal.stripTrailingZeros().toPlainString();
                    String measurement_unit = productDetails.getString("measurement_unit");
                    String unit_name = productDetails.getString("unit_name");
                    // Unit price and discount are kept exactly as the server sends them, unlike
                    // size and cart quantity.
                    String unit_price = productDetails.getString("unit_price");
                    String discount = productDetails.getString("discount");
                    String cart_qty = productDetails.getString("cart_quantity");

                    BigDecimal bigDecimal1;
                    try {
                        bigDecimal1 = new BigDecimal(cart_qty);
                    } catch (Exception e) {
                        bigDecimal1 = BigDecimal.ZERO;
                    }
                    // Cart quantity is normalised the same way as size, so "2.00" becomes "2".
                    cart_qty = bigDecimal1.stripTrailingZeros().toPlainString();

                    productDetailsList.add(new ProductDetails(product_details_id, size, measurement_unit, unit_name, unit_price, discount, cart_qty));
                }

                Product product = new Product(product_id, product_name, description, brand_id, brand_name, image, rating, in_wishlist, productDetailsList);
                productsList.add(product);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onProductsResponse(productsList);
    }
}
