/*
 * Shows the customer's cart fetched from the server, lets the user change quantities or drop
 * items, and starts checkout. loadCartItems sends the request, and onResponse parses the JSON
 * array into Cart objects in list. It hands them to addCartItems, which inflates one row per item
 * and then calls calculateTotal to sum price times count from the rows' own text views. Each
 * quantity or delete tap sends a request, and a successful onCartResponse or onDeleteCartResponse
 * reloads the whole cart instead of editing rows in place. The checkout tap reads the shown total
 * back and, when it is above zero, passes list and that total to BillingInformation; a successful
 * result shows the order-placed dialog.
 */
package com.fennotro.ecommerce;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;
import com.fennotro.ecommerce.data.Cart;
import com.fennotro.ecommerce.data.CartRequest;
import com.fennotro.ecommerce.data.CartResponse;
import com.fennotro.ecommerce.data.DeleteCartRequest;
import com.fennotro.ecommerce.data.DeleteCartResponse;
import com.fennotro.ecommerce.data.MeasurementUnits;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity implements ServerResponseListener, CartResponse, DeleteCartResponse {

    private RoundRectView checkoutView;
    private LinearLayout llCart;
    private TextView tvTotalAmount;
    private ShimmerFrameLayout shimmer_cart_view;
    private RelativeLayout empty_view;
    private ScrollView scrollView;
    /**
     * Parsed cart items from the latest successful response; onResponse replaces the list object
     * rather than clearing it, and checkout sends it whole as the "CartList" extra.
     */
    ArrayList<Cart> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        getSupportActionBar().setTitle(R.string.my_cart);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        llCart = findViewById(R.id.llCart);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        checkoutView = findViewById(R.id.checkoutView);
        shimmer_cart_view = findViewById(R.id.shimmer_cart_view);
        scrollView = findViewById(R.id.scrollView);
        empty_view = findViewById(R.id.empty_view);

        checkoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDecimal total;
                try{
                    // The total is read back from the text that calculateTotal wrote, so an empty
                    // or unparsable text counts as zero and blocks checkout.
                    total = new BigDecimal(tvTotalAmount.getText().toString().trim());
                }catch (Exception e){
                    total = BigDecimal.ZERO;
                }
                // compareTo returns 1 only for a strictly positive total, so an empty cart, shown
                // as "0", never opens billing. Request code 1111 ties the billing result to
                // onActivityResult.
                if(total.compareTo(BigDecimal.ZERO) == 1){
                    Intent intent = new Intent(CartActivity.this, BillingInformation.class);
                    intent.putExtra("CartList", list);
                    intent.putExtra("CartTotal", tvTotalAmount.getText().toString().trim());
                    startActivityForResult(intent, 1111);
                }
            }
        });

        // Loading starts after the listeners are set, and the shimmer placeholder stays up until
        // onResponse renders the rows.
        loadCartItems();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the billing screen opened with code 1111 shows the order-placed
        // dialog; any other result leaves the cart screen as it was.
        if(requestCode == 1111){
            if(resultCode == RESULT_OK){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Back presses and outside taps do not dismiss the dialog, so the View Orders
                // button is its only exit.
                builder.setCancelable(false);
                LayoutInflater dialogLayout = LayoutInflater.from(this);
                View viewDialog = dialogLayout.inflate(R.layout.order_placed_dialog, null);
                Button btnViewOrders = viewDialog.findViewById(R.id.btnViewOrders);
                builder.setView(viewDialog);
                AlertDialog alert = builder.create();
                // A transparent window background shows the inflated layout without the default
                // dialog background behind it.
                Objects.requireNonNull(alert.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alert.show();

                btnViewOrders.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(CartActivity.this, OrdersActivity.class));
                        // Finishing removes the cart screen from the back stack, so going back
                        // from OrdersActivity skips it.
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Hides the rows behind the shimmer and asks ServerRequest for the cart with an empty
     * parameter map; the reply comes back through onResponse. Runs on start and after every
     * successful quantity change or delete.
     */
    private void loadCartItems(){
        shimmer_cart_view.setVisibility(View.VISIBLE);
        llCart.setVisibility(View.GONE);

        HashMap<String, String> request = new HashMap<>();
        new ServerRequest(this, CartActivity.this, URLPaths.CUSTOMER_CART, request, CartActivity.this, false).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Rebuilds every row and the total from the given list. Old rows are removed first, so a call
     * after a reload replaces them rather than adding to them.
     */
    private void addCartItems(ArrayList<Cart> list){
        llCart.removeAllViews();
        for (int i = 0; i < list.size(); i++){
            LayoutInflater cartInflater = LayoutInflater.from(CartActivity.this);
            @SuppressLint("InflateParams") View inflatedView = cartInflater.inflate(R.layout.cart_view, null);

            ImageView ivRemoveProduct = inflatedView.findViewById(R.id.ivRemoveProduct);
            ImageView ivProductImage = inflatedView.findViewById(R.id.ivProductImage);
            TextView tvProductName = inflatedView.findViewById(R.id.tvProductName);
            TextView tvProductVariant = inflatedView.findViewById(R.id.tvProductVariant);
            TextView tvAmount = inflatedView.findViewById(R.id.tvAmount);
            TextView tvQuantity = inflatedView.findViewById(R.id.tvQuantity);
            ImageView ivRemove = inflatedView.findViewById(R.id.ivRemove);
            TextView tvCount = inflatedView.findViewById(R.id.tvCount);
            ImageView ivAdd = inflatedView.findViewById(R.id.ivAdd);
            View divider = inflatedView.findViewById(R.id.divider);
            TextView tvProductDetailsID = inflatedView.findViewById(R.id.tvProductDetailsID);
            TextView tvProductID = inflatedView.findViewById(R.id.tvProductID);

            Cart cart = list.get(i);
            // The click handlers below read the product IDs back from these text views rather than
            // from cart.
            tvProductID.setText(cart.getProduct_id());
            tvProductDetailsID.setText(cart.getProduct_details_id());
            Global.loadImage(CartActivity.this, ivProductImage, URLPaths.PRODUCT_IMAGE_PATH + cart.getImage());
            tvProductName.setText(cart.getProduct_name());
            // Size was already normalised in onResponse, so "500.00" arrives here as "500".
            tvProductVariant.setText(cart.getSize() + " " + MeasurementUnits.getShortName(cart.getUnit_name()));

            BigDecimal unit_price, discount;
            // A missing or non-numeric price or discount falls back to zero, so the row still
            // renders; a zero discount takes the plain-price branch.
            try{
                unit_price = new BigDecimal(cart.getUnit_price());
            }catch (Exception e){
                unit_price = BigDecimal.ZERO;
            }
            try{
                discount = new BigDecimal(cart.getDiscount());
            }catch (Exception e){
                discount = BigDecimal.ZERO;
            }

            // Discount is a percentage of the unit price
            String price;
            // Worked example: unit price 99 and discount 15 give 15 × 99 / 100 = 14.85, then 99 −
            // 14.85 = 84.15, rounded half up to whole units as "84". Dividing by 100 always
            // terminates, so divide without a scale cannot throw here.
            if(discount.compareTo(BigDecimal.ZERO) == 1){
                price = unit_price.subtract(discount.multiply(unit_price).divide(new BigDecimal(100)))
                            .setScale(0, RoundingMode.HALF_UP)
                            .toPlainString();
            }else{
                // Without a discount the price keeps its decimals but drops trailing zeros, so
                // "120.00" becomes "120"; toPlainString keeps it from printing as "1.2E+2".
                price = unit_price.stripTrailingZeros().toPlainString();
            }
            // calculateTotal multiplies this shown text, so the total uses the rounded discounted
            // price.
            tvAmount.setText(price);

            Integer count;
            try{
                // Parsing through BigDecimal accepts a quantity like "3.00"; intValue drops any
                // fraction, so "2.5" shows as 2.
                count = new BigDecimal(cart.getQuantity()).intValue();
            }catch (Exception e){
                count = 0;
            }
            tvCount.setText(count.toString());
            tvQuantity.setText(count.toString());

            ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer add;
                    try{
                        add = Integer.parseInt(tvCount.getText().toString().trim());
                    }catch (Exception e){
                        add = 0;
                    }
                    add++;
                    // Sends the shown count plus one as the quantity. The row itself changes only
                    // when the reload after onCartResponse arrives.
                    new CartRequest(CartActivity.this, CartActivity.this, URLPaths.ADD_TO_CART,
                            tvProductID.getText().toString().trim(), tvProductDetailsID.getText().toString().trim(),
                            add.toString(), CartActivity.this, true, CartRequest.ADD_TO_CART).sendRequest();
                }
            });

            ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer remove;
                    try{
                        remove = Integer.parseInt(tvCount.getText().toString().trim());
                    }catch (Exception e){
                        remove = 0;
                    }
                    // Counts of 1 or less are ignored, so this button never takes an item below
                    // one; removing an item goes through ivRemoveProduct. It uses the same cart
                    // path as adding, with the lowered count and the REMOVE_FROM_CART mode.
                    if(remove > 1){
                        remove--;
                        new CartRequest(CartActivity.this, CartActivity.this, URLPaths.ADD_TO_CART,
                                tvProductID.getText().toString().trim(), tvProductDetailsID.getText().toString().trim(),
                                remove.toString(), CartActivity.this, true, CartRequest.REMOVE_FROM_CART).sendRequest();
                    }

                }
            });

            ivRemoveProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> request = new HashMap<>();
                    // Only the product details ID identifies the item to delete. It goes through
                    // Global.encrypt before sending, and a successful onDeleteCartResponse reloads
                    // the cart.
                    request.put("product_details_id", Global.encrypt(tvProductDetailsID.getText().toString().trim()));
                    new DeleteCartRequest(CartActivity.this, CartActivity.this, URLPaths.DELETE_FROM_CART, request, CartActivity.this, true).sendRequest();
                }
            });

            // Tapping anywhere else on the row opens the product page for that row's product ID.
            inflatedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CartActivity.this, ProductDetailsActivity.class);
                    intent.putExtra("ProductID", tvProductID.getText().toString().trim());
                    startActivity(intent);
                }
            });

            // The last row has no divider under it.
            if(i == list.size()-1){
                divider.setVisibility(View.GONE);
            }

            llCart.addView(inflatedView);
        }

        // The total must be computed after all rows are added, because it reads the counts and
        // prices from the rows in llCart.
        calculateTotal();

        shimmer_cart_view.setVisibility(View.GONE);
        llCart.setVisibility(View.VISIBLE);
        // With no rows, the scroll view is swapped for the empty-cart view.
        if(llCart.getChildCount() == 0){
            scrollView.setVisibility(View.GONE);
            empty_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Error replies change nothing. Otherwise list is replaced and filled from the JSON array.
        // getString throws on a missing key, so any exception ends the loop early and keeps the
        // items parsed before it. The partial or empty list is rendered either way.
        if(!error){
            list = new ArrayList<>();
            try{
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String productDetailsID = jsonObject.getString("product_details_id");
                    String quantity = jsonObject.getString("quantity");
                    String productID = jsonObject.getString("product_id");
                    String productName = jsonObject.getString("product_name");
                    String productImage = jsonObject.getString("image");
                    String size = jsonObject.getString("size");
                    String measurementUnit = jsonObject.getString("measurement_unit");
                    String unitName = jsonObject.getString("unit_name");
                    String price = jsonObject.getString("unit_price");
                    String discount = jsonObject.getString("discount");
                    String igst_rate = jsonObject.getString("igst_rate");
                    String cgst_rate = jsonObject.getString("cgst_rate");
                    String sgst_rate = jsonObject.getString("sgst_rate");
                    BigDecimal sizeValue;
                    try{
                        sizeValue = new BigDecimal(size);
                    }catch (Exception e){
                        sizeValue = BigDecimal.ZERO;
                    }
                    // Normalises the size for display, so "1.50" becomes "1.5"; a non-numeric size
                    // becomes "0".
                    size = sizeValue.stripTrailingZeros().toPlainString();
                    Cart cart = new Cart(productDetailsID, quantity, productID, productName, productImage, size, measurementUnit, unitName,
                            price, discount, igst_rate, cgst_rate, sgst_rate);
                    list.add(cart);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            addCartItems(list);
        }
    }

    @Override
    public void onCartResponse(Boolean updated, String productID, String productDetailsID, String quantity) {
        // A failed update leaves the screen as it is. A success refetches the whole cart instead
        // of patching one row.
        if(updated){
            loadCartItems();
        }
    }

    @Override
    public void onDeleteCartResponse(Boolean deleted) {
        // Same reload as after a quantity change, so the deleted row and the new total both come
        // from fresh server data.
        if(deleted){
            loadCartItems();
        }
    }

    /**
     * Sums shown price times shown count over every row: rows of 84 × 2 and 225 × 1 give 168 + 225
     * = 393. Unparsable text counts as zero, and an empty cart gives "0", which the checkout tap
     * treats as nothing to buy.
     */
    private void calculateTotal(){
        BigDecimal total = BigDecimal.ZERO;
        for(int i = 0; i < llCart.getChildCount(); i++){
            View view = llCart.getChildAt(i);
            TextView tvCount = view.findViewById(R.id.tvCount);
            TextView tvAmount = view.findViewById(R.id.tvAmount);

            BigDecimal count;
            try{
                count = new BigDecimal(tvCount.getText().toString().trim());
            }catch (Exception e){
                count = BigDecimal.ZERO;
            }
            BigDecimal amount;
            try{
                amount = new BigDecimal(tvAmount.getText().toString().trim());
            }catch (Exception e){
                amount = BigDecimal.ZERO;
            }
            total = total.add(amount.multiply(count));
        }
        tvTotalAmount.setText(total.stripTrailingZeros().toPlainString());
    }
}
