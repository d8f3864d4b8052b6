/*
 * Shows one order's details and the actions the user can take on it. onCreate reads the OrderID
 * extra and requests the details, and parseJSON fills the header views and inflates one row per
 * product. The SERVER_REQUEST field is set before each ServerRequest, so the shared onResponse can
 * tell an order-details reply from a tracking timeline. Cancelling takes two steps: fetch the
 * charges, confirm in a bottom sheet, then send the cancel request. On success the activity
 * returns RESULT_OK and closes. Tracking uses order_date, expected_delivery_date and order_status,
 * which are filled only once parseJSON has run.
 */
package com.fennotro.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;
import com.fennotro.ecommerce.data.CancelOrderRequest;
import com.fennotro.ecommerce.data.CancelOrderResponse;
import com.fennotro.ecommerce.data.GetCancelOrderCharges;
import com.fennotro.ecommerce.data.GetCancelOrderChargesListener;
import com.fennotro.ecommerce.data.GetCustomerRating;
import com.fennotro.ecommerce.data.GetCustomerRatingListener;
import com.fennotro.ecommerce.data.MeasurementUnits;
import com.fennotro.ecommerce.data.OrderStatus;
import com.fennotro.ecommerce.data.PaymentStatus;
import com.fennotro.ecommerce.data.PaymentType;
import com.fennotro.ecommerce.data.ReturnDialog;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersDetailsActivity extends AppCompatActivity implements ServerResponseListener, GetCustomerRatingListener, CancelOrderResponse, GetCancelOrderChargesListener {

    private TextView tvStatus, tvOrderID, tvOrderDate, tvName, tvAddress, tvMobileNumber,
            tvOrderAmount, tvDeliveryCharges, tvDiscount, tvPaymentMode, tvPaymentStatus, tvTotalPayable;
    private AppCompatButton btnCancelOrder, btnTrackOrder;
    private LinearLayout products_layout;

    /**
     * order_id comes from the launching intent. The other three are set by parseJSON and stay
     * empty strings until a details reply has been parsed.
     */
    private String order_id = "", order_status = "", order_date = "", expected_delivery_date = "";

    /**
     * Records which request is in flight so onResponse can parse the reply. The initial -1 matches
     * neither constant, so any reply arriving in that state is ignored.
     */
    private Integer SERVER_REQUEST = -1;
    private final Integer ORDER_DETAILS = 1, TRACK_ORDER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_details);

        getSupportActionBar().setTitle(R.string.order_details);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvStatus = findViewById(R.id.tvStatus);
        tvOrderID = findViewById(R.id.tvOrderID);
        tvOrderDate = findViewById(R.id.tvOrderDate);
        tvName = findViewById(R.id.tvName);
        tvAddress = findViewById(R.id.tvAddress);
        tvMobileNumber = findViewById(R.id.tvMobileNumber);
        tvOrderAmount = findViewById(R.id.tvOrderAmount);
        tvDeliveryCharges = findViewById(R.id.tvDeliveryCharges);
        tvDiscount = findViewById(R.id.tvDiscount);
        tvPaymentMode = findViewById(R.id.tvPaymentMode);
        tvPaymentStatus = findViewById(R.id.tvPaymentStatus);
        products_layout = findViewById(R.id.products_layout);
        tvTotalPayable = findViewById(R.id.tvTotalPayable);

        btnCancelOrder = findViewById(R.id.btnCancelOrder);
        btnTrackOrder = findViewById(R.id.btnTrackOrder);

        Intent intent = getIntent();
        // Without an OrderID extra no request is sent and the views keep their layout defaults.
        if (intent.hasExtra("OrderID")) {
            order_id = intent.getStringExtra("OrderID");
            getOrderDetails();
        }
    }

    /**
     * Tags the request as ORDER_DETAILS before sending, because the reply comes back through the
     * shared onResponse callback rather than a per-request one.
     */
    public void getOrderDetails() {
        SERVER_REQUEST = ORDER_DETAILS;
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("order_id", Global.encrypt(order_id));

        ServerRequest request = new ServerRequest(this, this, URLPaths.GET_ORDER_DETAILS, parameters, this, true);
        request.execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up arrow acts like the back button, so it returns to whatever screen opened
        // this one.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onTrackOrderClick(View v) {
        // The tag must be set before execute so the reply is parsed as a timeline array instead of
        // an order object.
        SERVER_REQUEST = TRACK_ORDER;
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("order_id", Global.encrypt(order_id));

        ServerRequest request = new ServerRequest(this, this, URLPaths.GET_ORDER_STATUS, parameters, this, true);
        request.execute();
    }

    public void onCancelOrderClick(View v) {
        // Only fetches the cancellation charges here. The actual cancel is sent from the
        // confirmation dialog built in onCancelOrderChargesResponse.
        new GetCancelOrderCharges(this, this, this, true).sendRequest();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are dropped for both request kinds, so the screen stays as it was.
        if (!isError) {
            // compareTo compares the boxed Integer values numerically, matching the tag against
            // each constant.
            if (SERVER_REQUEST.compareTo(ORDER_DETAILS) == 0) {
                parseJSON(response);
            } else if (SERVER_REQUEST.compareTo(TRACK_ORDER) == 0) {
                JSONArray timeline_data = null;
                try {
                    // The tracking reply must be a top-level JSON array. If it is not, the
                    // JSONException is caught and no dialog appears.
                    timeline_data = new JSONArray(response);
                    // Passes the date and status fields stored by parseJSON. If tracking runs
                    // before the details have loaded, these are still empty strings.
                    TrackOrderLayout trackOrderLayout = new TrackOrderLayout(this, order_date, expected_delivery_date, order_status,
                            timeline_data);
                    trackOrderLayout.showDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the "order" object and the "order_details" array. getString throws when a key is
     * absent, so a missing key aborts the whole parse at that point through the outer catch. Views
     * already set and rows already added stay on screen.
     */
    private void parseJSON(String jsonString) {
        try {
            JSONObject mainObject = new JSONObject(jsonString);

            JSONObject order = mainObject.getJSONObject("order");
            // Order id as returned by the server; passed on to the return dialog
            String orderID = order.getString("order_id");
            String order_number = order.getString("order_number");
            order_date = order.getString("order_date");
            expected_delivery_date = order.getString("expected_delivery_date");
            String payment_type = order.getString("payment_type");
            order.getString("order_type");
            order_status = order.getString("order_status");
            order.getString("total_product_amount");
            String delivery_charges = order.getString("delivery_charges");
            String total_amount = order.getString("total_amount");
            String payment_status = order.getString("payment_status");
            String discount = order.getString("total_discount");
            String name = order.getString("name");
            String mobile_number = order.getString("mobile_number");
            String address = order.getString("address");
            String city = order.getString("city");
            String district = order.getString("district");
            order.getString("state");
            String pincode = order.getString("pincode");

            // Cancelling is offered only while the raw status equals PROCESSING's string form.
            // Every other status hides the button.
            if (order_status.equals(OrderStatus.PROCESSING.toString())) {
                btnCancelOrder.setVisibility(View.VISIBLE);
            } else {
                btnCancelOrder.setVisibility(View.GONE);
            }

            // Tracking is hidden once the order has reached a final state: delivered, cancelled or
            // returned.
            if (order_status.equals(OrderStatus.DELIVERED.toString()) || order_status.equals(OrderStatus.CANCELLED.toString()) || order_status.equals(OrderStatus.RETURN.toString())) {
                btnTrackOrder.setVisibility(View.GONE);
            } else {
                btnTrackOrder.setVisibility(View.VISIBLE);
            }

            tvStatus.setText(OrderStatus.getOrderStatus(this, order_status));

            tvOrderID.setText(order_number);

            String formattedDate = "";
            Date date = null;
            try {
                // Converts the server's yyyy-MM-dd date to dd-MM-yyyy. If parsing fails,
                // formattedDate stays empty and the date field shows blank.
                date = new SimpleDateFormat("yyyy-MM-dd").parse(order_date);
                formattedDate = new SimpleDateFormat("dd-MM-yyyy").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tvOrderDate.setText(formattedDate);

            tvName.setText(name);
            // Joins the address as "address, city, district - pincode".
            tvAddress.setText(address + ", " + city + ", " + district + " - " + pincode);
            tvMobileNumber.setText(mobile_number);

            // Delivery charges, discount and total payable are shown exactly as the server sent
            // them. Only the order amount below is recomputed on the device.
            tvDeliveryCharges.setText(delivery_charges);

            tvDiscount.setText(discount);

            tvPaymentMode.setText(PaymentType.getPaymentType(this, payment_type));

            tvPaymentStatus.setText(PaymentStatus.getPaymentStatus(this, payment_status));

            tvTotalPayable.setText(total_amount);

            BigDecimal orderAmount = BigDecimal.ZERO;
            // Clears earlier rows so that calling getOrderDetails again does not duplicate the
            // product list.
            products_layout.removeAllViews();
            JSONArray order_details = mainObject.getJSONArray("order_details");
            for (int i = 0; i < order_details.length(); i++) {
                JSONObject orderDetails = order_details.getJSONObject(i);

                String product_name = orderDetails.getString("product_name");
                orderDetails.getString("order_details_id");
                String product_details_id = orderDetails.getString("product_details_id");
                String quantity = orderDetails.getString("quantity");
                String unit_price = orderDetails.getString("unit_price");
                orderDetails.getString("discount_rate");
                String discount_amount = orderDetails.getString("discount_amount");
                orderDetails.getString("cgst_rate");
                orderDetails.getString("cgst_amount");
                orderDetails.getString("sgst_rate");
                orderDetails.getString("sgst_amount");
                orderDetails.getString("igst_rate");
                orderDetails.getString("igst_amount");
                String total_amount_1 = orderDetails.getString("total_amount");
                String size = orderDetails.getString("size");
                orderDetails.getString("measurement_unit");
                String unit_name = orderDetails.getString("unit_name");
                String product_id = orderDetails.getString("product_id");
                String image = orderDetails.getString("image");
                String is_product_returnable = orderDetails.getString("is_product_returnable");
                String is_returned = orderDetails.getString("is_returned");

                BigDecimal previousAmount, qty, discountAmount;
                // Each numeric field falls back to zero when its text is not a valid number, such
                // as an empty string. A bad value then adds nothing to the total instead of
                // stopping the parse.
                try {
                    previousAmount = new BigDecimal(unit_price);
                } catch (Exception e1) {
                    previousAmount =  BigDecimal.ZERO;
                }

                try {
                    qty = new BigDecimal(quantity);
                } catch (Exception e1) {
                    qty =  BigDecimal.ZERO;
                }

                try {
                    discountAmount = new BigDecimal(discount_amount);
                } catch (Exception e1) {
                    discountAmount =  BigDecimal.ZERO;
                }

                // Accumulates the gross amount, unit price times quantity, before discounts. For
                // example, 120.50 × 2 plus 30 × 1 gives 271.00.
                orderAmount = orderAmount.add(previousAmount.multiply(qty));

                BigDecimal size1;
                try {
                    size1 = new BigDecimal(size);
                } catch (Exception e) {
                    size1 = BigDecimal.ZERO;
                }
                // Formats the size without trailing zeros or exponent notation. For example,
                // "500.00" becomes "500" rather than "5E+2", and "0.50" becomes "0.5".
                String product_variant = size1.stripTrailingZeros().toPlainString();

                View product_view = LayoutInflater.from(this).inflate(R.layout.order_product_view, null);

                RoundRectView return_view = product_view.findViewById(R.id.return_view);
                RoundRectView review_view = product_view.findViewById(R.id.review_view);
                RoundRectView discount_view = product_view.findViewById(R.id.discount_view);
                TextView tvDiscountAmount = product_view.findViewById(R.id.tvDiscountAmount);
                ImageView ivProductImage = product_view.findViewById(R.id.ivProductImage);
                TextView tvProductName = product_view.findViewById(R.id.tvProductName);
                TextView tvProductVariant = product_view.findViewById(R.id.tvProductVariant);
                TextView tvUnitPrice = product_view.findViewById(R.id.tvUnitPrice);
                TextView tvQuantity = product_view.findViewById(R.id.tvQuantity);

                // Review appears on every row of a delivered order. Return appears only when
                // is_product_returnable is "1" and is_returned is not "1". Both are hidden for any
                // other status.
                if (order_status.equals(OrderStatus.DELIVERED.toString())) {
                    review_view.setVisibility(View.VISIBLE);
                    if (is_product_returnable.equals("1")) {
                        if (is_returned.equals("1")) {
                            return_view.setVisibility(View.GONE);
                        } else {
                            return_view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        return_view.setVisibility(View.GONE);
                    }
                } else {
                    review_view.setVisibility(View.GONE);
                    return_view.setVisibility(View.GONE);
                }

                // compareTo returns 1 only when the discount is strictly greater than zero, so
                // zero or unparseable discounts hide the badge. For example, "25.00" shows the
                // rupee string followed by "25 OFF".
                if (discountAmount.compareTo(BigDecimal.ZERO) == 1) {
                    discount_view.setVisibility(View.VISIBLE);
                    tvDiscountAmount.setText(getResources().getString(R.string.rupee) + discountAmount.stripTrailingZeros().toPlainString() + " OFF");
                } else {
                    discount_view.setVisibility(View.GONE);
                }

                // The image field holds a file name that is appended to the product image base
                // path.
                Global.loadImage(this, ivProductImage, URLPaths.PRODUCT_IMAGE_PATH + image);
                tvProductName.setText(product_name);
                tvProductVariant.setText(product_variant + " " + MeasurementUnits.getShortName(unit_name));
                tvUnitPrice.setText(unit_price);
                tvQuantity.setText(qty.stripTrailingZeros().toPlainString());

                // Each listener captures this iteration's locals, so every row acts on its own
                // product. The rating reply arrives in onRatingResponse.
                review_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new GetCustomerRating(OrdersDetailsActivity.this, OrdersDetailsActivity.this, URLPaths.GET_CUSTOMER_RATING_REVIEW, product_id,
                                OrdersDetailsActivity.this, true).sendRequest();
                    }
                });

                return_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the server order id and this row's values. The variant and
                        // quantity are read from the row's TextViews when the user clicks, not
                        // from the raw JSON.
                        new ReturnDialog(OrdersDetailsActivity.this, OrdersDetailsActivity.this, orderID, product_details_id, image, product_name,
                                tvProductVariant.getText().toString().trim(), tvQuantity.getText().toString().trim(), total_amount_1).showDialog();
                    }
                });

                product_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere else on the row opens that product's details page.
                        Intent intent = new Intent(OrdersDetailsActivity.this, ProductDetailsActivity.class);
                        intent.putExtra("ProductID", product_id);
                        startActivity(intent);
                    }
                });

                products_layout.addView(product_view);
            }

            // Rounds the summed gross amount to two places with HALF_UP. For example, 271.005
            // shows as "271.01" and 271 shows as "271.00".
            tvOrderAmount.setText(orderAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRatingResponse(String customer_rating, String customer_name, String message, String created_at) {
        Boolean isCustomerRatingPlaced = true;
        // An empty rating string means the customer has not rated yet. The dialog receives false
        // and is left to handle that case.
        if (customer_rating.equals("")) {
            isCustomerRatingPlaced = false;
        }
        ReviewDialog reviewDialog = new ReviewDialog(this, this, isCustomerRatingPlaced, customer_name, message, created_at, customer_rating);
        reviewDialog.showDialog();
    }

    @Override
    public void onCancelOrderResponse(Boolean status) {
        // On success the caller receives RESULT_OK and this screen closes. On failure nothing
        // changes and the user stays on the order.
        if (status) {
            setResult(Activity.RESULT_OK,new Intent(this, OrdersActivity.class));
            finish();
        }
    }

    @Override
    public void onCancelOrderChargesResponse(String charges) {
        // Inserts the charges string into the placeholder of the confirmation text resource.
        String confirmation = String.format(getResources().getString(R.string.are_you_sure_you_want_to_cancel_order), charges);
        // The sheet cannot be dismissed by tapping outside, so the user must choose Yes or No.
        new BottomSheetMaterialDialog.Builder(this)
                .setTitle(getResources().getString(R.string.cancel_order))
                .setMessage(confirmation)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_24, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        HashMap<String, String> parameters = new HashMap<>();
                        // Sends the same order id as the other requests, passed through
                        // Global.encrypt. The result comes back in onCancelOrderResponse.
                        parameters.put("order_id", Global.encrypt(order_id));
                        new CancelOrderRequest(OrdersDetailsActivity.this, OrdersDetailsActivity.this, URLPaths.CANCEL_ORDER, parameters,
                                OrdersDetailsActivity.this, true).sendRequest();
                    }
                }).setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // No only closes the sheet. No request is sent and the order stays
                        // unchanged.
                        dialogInterface.dismiss();
                    }
                }).build().show();
    }
}
