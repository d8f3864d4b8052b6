/*
 * Fetches flash-sale products together with the sale's status and time window, and passes all four
 * to a GetFlashSaleProductsListener. sendRequest runs a ServerRequest with this object as its
 * listener, and a successful reply goes to parseJSON. parseJSON walks the products array one index
 * at a time and builds Product and ProductDetails entries with normalised rating, size and cart
 * quantity. Once past the last product, it reads the flash object for status and times. The
 * listener is called once, with false and the current time standing in for anything not parsed.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFlashSaleProducts implements ServerResponseListener {
    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> params;
    private GetFlashSaleProductsListener listener;
    private Boolean showDialog;

    public GetFlashSaleProducts(Context context, Activity activity, String url,
                                HashMap<String, String> params, GetFlashSaleProductsListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        ServerRequest request = new ServerRequest(context, activity, url, params, this, showDialog);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Only successful replies are parsed; otherwise the listener is not called.
        if (!isError) {
            parseJSON(response);
        }
    }

    private void parseJSON(String response) {
        ArrayList<Product> productList = new ArrayList<>();
        // Both dates start as the moment parseJSON begins and flash_status starts false. They keep
        // these values if the flash object is never reached.
        Date date = new Date(), end_date = new Date();
        Boolean flash_status = false;

        try {
            JSONObject obj = new JSONObject(response);
            JSONArray array = obj.getJSONArray("products");
            int index = 0;
            // Each pass either adds one product and advances index, or, once index reaches
            // array.length(), reads the flash block and breaks. Any exception inside a pass is
            // printed and breaks the loop. One bad product therefore keeps the earlier products
            // but leaves the flash block unread, with status false and both dates at their
            // defaults.
            while (true) {
                try {
                    if (index < array.length()) {
                        JSONObject productObject = array.getJSONObject(index);
                        String product_id = productObject.getString("product_id");
                        String product_name = productObject.getString("product_name");
                        String description = productObject.getString("description");
                        String brand_id = productObject.getString("brand_id");
                        String brand_name = productObject.getString("brand_name");
                        String image = productObject.getString("image");
                        // Any value but exactly "0" counts as wishlisted.
                        Boolean in_wishlist = !productObject.getString("in_wishlist").equals("0");
                        String rating = productObject.getString("rating");
                        try {
                            // One decimal place, half up, then trailing zeros are removed. For
                            // example "4.25" gives "4.3" and "4.0" gives "4".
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
                                // "250.00" gives "250"; toPlainString keeps values such as 100 out
                                // of exponent form.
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
                                // Normalised like size; a non-numeric quantity becomes zero.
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
                        index++;
                    } else {
                        // Reached only after every product was parsed. A missing flash object or
                        // key throws, which the inner catch turns into a break with the defaults
                        // kept.
                        JSONObject flashObject = obj.getJSONObject("flash");
                        String time = flashObject.getString("time");
                        String end_time = flashObject.getString("end_time");
                        // Only the exact status "1" marks the sale as active.
                        flash_status = flashObject.getString("status").equals("1");

                        try {
                            // Parsed in the device's default time zone. A time that does not match
                            // the pattern is replaced by the current moment instead of failing the
                            // whole reply.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            date = sdf.parse(time);
                        } catch (Exception e) {
                            date = new Date();
                        }
                        // end_time gets the same handling, so a bad value makes end_date the
                        // current moment.
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            end_date = sdf.parse(end_time);
                        } catch (Exception e) {
                            end_date = new Date();
                        }
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after both full and partial parses, so the listener always gets a list, a status
        // and two non-null dates.
        listener.onFlashSaleProductsResponse(productList, flash_status, date, end_date);
    }
}
