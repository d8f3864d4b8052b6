/*
 * Checkout screen that lets the user pay for a cart from the wallet or by cash on delivery, and
 * sends the order to the server. onCreate reads the cart, delivery charges, order total and
 * address from the launching intent, wires the order button and starts a balance request; its
 * callback stores the wallet balance that the wallet check later compares against. placeOrder
 * works out discount and GST figures for each cart line, encrypts every parameter with
 * Global.encrypt and sends a single ServerRequest. onResponse closes the screen with RESULT_OK on
 * success or shows a toast for each known failure code.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.GetBalance;
import com.fennotro.data.GetBalanceListener;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.ecommerce.data.Cart;
import com.fennotro.ecommerce.data.OrderType;
import com.fennotro.ecommerce.data.PaymentType;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so that GetBalance reports to onBalanceResponse and
 * ServerRequest reports to onResponse on this activity.
 */
public class PaymentActivity extends AppCompatActivity implements GetBalanceListener, ServerResponseListener {

    private RadioButton rbWallet, rbOnline, rbCOD;
    private TextView tvTotalAmount;
    private RoundRectView orderNowView;

    private ArrayList<Cart> cartList = new ArrayList<>();
    /**
     * Kept as the strings received from the intent and parsed to BigDecimal only where a
     * comparison needs it; "0" remains if the extras are absent.
     */
    private String orderTotal = "0", deliveryCharges = "0";
    /**
     * Set only when all four extras are present; placeOrder reads its fields, including the state
     * used to choose the tax split.
     */
    private Address address;
    /**
     * Stays "0" until onBalanceResponse runs, so a wallet order tapped before the balance arrives
     * compares against zero and any positive total shows the low-balance toast.
     */
    private String wallet_balance = "0";
    private String payment_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        getSupportActionBar().setTitle(R.string.payment);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rbWallet = findViewById(R.id.rbWallet);
        rbOnline = findViewById(R.id.rbOnline);
        rbCOD = findViewById(R.id.rbCOD);

        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        orderNowView = findViewById(R.id.orderNowView);

        Intent intent = getIntent();
        // All four extras must be present; if any one is missing, nothing is read and the field
        // defaults and the layout's total text remain.
        if(intent.hasExtra("CartList") && intent.hasExtra("DeliveryCharges") && intent.hasExtra("OrderTotal") && intent.hasExtra("Address")) {
            cartList = (ArrayList<Cart>) intent.getSerializableExtra("CartList");
            deliveryCharges = intent.getStringExtra("DeliveryCharges");
            orderTotal = intent.getStringExtra("OrderTotal");
            address = (Address) intent.getSerializableExtra("Address");

            tvTotalAmount.setText(orderTotal);
        }

        orderNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderNowClick();
            }
        });

        // The balance arrives later through onBalanceResponse; the online option is hidden here.
        new GetBalance(this, this, this, true).sendRequest();
        rbOnline.setVisibility(View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void orderNowClick() {
        if (rbWallet.isChecked()) {
            BigDecimal bcUserBalance = BigDecimal.ZERO;
            BigDecimal bcOrderTotal = BigDecimal.ZERO;

            // An unparsable balance or total stays at zero instead of throwing, so an unparsable
            // total becomes 0 and any balance passes the check.
            try {
                bcUserBalance = new BigDecimal(wallet_balance);
            } catch (Exception e) {}

            try {
                bcOrderTotal = new BigDecimal(orderTotal);
            } catch (Exception e) {}

            // compareTo gives -1 only when the balance is strictly smaller, so a balance of 500
            // against a total of 500 places the order; wallet orders go out with order type
            // ONLINE, payment type WALLET and empty payment details.
            if (bcUserBalance.compareTo(bcOrderTotal) == -1) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.your_wallet_balance_is_low));
            }
            else {
                placeOrder(OrderType.ONLINE.toString(), PaymentType.WALLET.toString(), "");
            }
        }
        else if (rbOnline.isChecked()) {

        }
        else if (rbCOD.isChecked()) {
            placeOrder(OrderType.COD.toString(), PaymentType.CASH.toString(), "");
        }
    }

    /**
     * Order-level values come from the fields and the address, while per-line details are built
     * into a JSON array that is encrypted and sent as one string alongside the summed totals.
     */
    private void placeOrder(String order_type, String payment_type, String razorpay_payment_details) {
        String url = URLPaths.PLACE_ORDER;

        HashMap<String, String> params = new HashMap<>();
        params.put("order_type", Global.encrypt(order_type));
        params.put("payment_type", Global.encrypt(payment_type));
        params.put("total_amount", Global.encrypt(orderTotal));
        params.put("delivery_charges", Global.encrypt(deliveryCharges));
        params.put("razorpay_payment_details", Global.encrypt(razorpay_payment_details));
        params.put("name", Global.encrypt(address.getName()));
        params.put("mobile_number", Global.encrypt(address.getMobileNumber()));
        params.put("address", Global.encrypt(address.getAddress()));
        params.put("city", Global.encrypt(address.getCity()));
        params.put("district", Global.encrypt(address.getDistrict()));
        params.put("state", Global.encrypt(address.getState()));
        params.put("pincode", Global.encrypt(address.getPincode()));
        params.put("payment_id", Global.encrypt(payment_id));

        // Running sums over all lines: total_product_amount adds the discounted line totals and
        // total_discount adds each line's reduction.
        BigDecimal total_product_amount = BigDecimal.ZERO, total_discount = BigDecimal.ZERO;
        JSONArray jsonArray = new JSONArray();

        // An exception on any line is logged and ends the loop, so the request is still sent with
        // the lines processed so far and with totals that cover only those lines.
        for (int i = 0; i < cartList.size(); i++) {
            try {
                Cart cart = cartList.get(i);
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("product_details_id", cart.getProduct_details_id());
                jsonObject.put("quantity", cart.getQuantity());
                jsonObject.put("unit_price", cart.getUnit_price());
                jsonObject.put("discount_rate", cart.getDiscount());

                // Each unparsable field falls back to zero; an unparsable quantity, for example,
                // gives a line total of zero.
                BigDecimal originalPrice = BigDecimal.ZERO, discountRate = BigDecimal.ZERO, quantity = BigDecimal.ZERO, totalAmount = BigDecimal.ZERO;
                try {
                    originalPrice = new BigDecimal(cart.getUnit_price());
                } catch (Exception e) {}

                try {
                    discountRate = new BigDecimal(cart.getDiscount());
                } catch (Exception e) {}

                try {
                    quantity = new BigDecimal(cart.getQuantity());
                } catch (Exception e) {}

                totalAmount = originalPrice.multiply(quantity);

                BigDecimal discountAmount = BigDecimal.ZERO;

                // The discount is a percentage taken off each unit, and the discounted unit price
                // is rounded to a whole number. For example, a unit price of 199 at 10 percent is
                // 199 - 19.9 = 179.1, which rounds to 179; with quantity 2 the line is 358 against
                // 398, so the discount is 40.
                if (discountRate.compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal discount = discountRate.multiply(originalPrice).divide(new BigDecimal(100));
                    originalPrice = originalPrice.subtract(discount).setScale(0, RoundingMode.HALF_UP);
                }

                BigDecimal totalAfterDiscount = originalPrice.multiply(quantity);

                discountAmount = totalAmount.subtract(totalAfterDiscount);

                total_discount = total_discount.add(discountAmount);
                total_product_amount = total_product_amount.add(totalAfterDiscount);

                // Defaults ensure that the tax type not chosen below is reported as rate "0" and
                // amount 0.
                String cgst_rate = "0";
                String sgst_rate = "0";
                String igst_rate = "0";
                BigDecimal cgst_amount = BigDecimal.ZERO;
                BigDecimal sgst_amount = BigDecimal.ZERO;
                BigDecimal igst_amount = BigDecimal.ZERO;

                // Deliveries within Maharashtra carry CGST and SGST, all others IGST;
                // the tax is taken out of the tax-inclusive line total.
                if(address.getState().equalsIgnoreCase("Maharashtra")) {
                    cgst_rate = cart.getCgst_rate();
                    sgst_rate = cart.getSgst_rate();
                    BigDecimal cgstGSTRate = BigDecimal.ZERO, sgstGSTRate = BigDecimal.ZERO, baseAmount = BigDecimal.ZERO;
                    try {
                        cgstGSTRate = new BigDecimal(cart.getCgst_rate());
                    } catch (Exception e) {}
                    try {
                        sgstGSTRate = new BigDecimal(cart.getSgst_rate());
                    } catch (Exception e) {}

                    // The base is backed out of the inclusive total as total*100/(100+cgst+sgst),
                    // rounded to 2 places. For example, 358 at 9+9 gives 303.39, and each tax is
                    // 9*303.39/100 = 27.3051, which rounds to 27.31; because the taxes are rounded
                    // separately, base plus taxes can be off by a cent (358.01 here).
                    baseAmount = totalAfterDiscount.multiply(new BigDecimal(100)).divide(new BigDecimal(100).add(cgstGSTRate).add(sgstGSTRate), 2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);

                    // A zero or negative rate leaves the amount at zero; division by 100 always
                    // terminates, so no MathContext is needed.
                    if (cgstGSTRate.compareTo(BigDecimal.ZERO) == 1) {
                        BigDecimal amt = cgstGSTRate.multiply(baseAmount);
                        cgst_amount = amt.divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                    }

                    if (sgstGSTRate.compareTo(BigDecimal.ZERO) == 1) {
                        BigDecimal amt = sgstGSTRate.multiply(baseAmount);
                        sgst_amount = amt.divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                    }
                }
                else {
                    igst_rate = cart.getIgst_rate();

                    BigDecimal igstRate = BigDecimal.ZERO, baseAmount = BigDecimal.ZERO;
                    try {
                        igstRate = new BigDecimal(cart.getIgst_rate());
                    } catch (Exception e) {}
                    // Same extraction with a single rate. For example, 358 at 18 gives a base of
                    // 303.39 and IGST of 54.6102, which rounds to 54.61.
                    baseAmount = totalAfterDiscount.multiply(new BigDecimal(100)).divide(new BigDecimal(100).add(igstRate), 2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);

                    if (igstRate.compareTo(BigDecimal.ZERO) == 1) {
                        BigDecimal amt = igstRate.multiply(baseAmount);
                        igst_amount = amt.divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                    }
                }

                // Only the discount has trailing zeros stripped; tax amounts keep two decimals.
                // The rate strings are sent as the cart supplied them, even where parsing fell
                // back to zero.
                jsonObject.put("discount_amount", discountAmount.stripTrailingZeros().toPlainString());
                jsonObject.put("cgst_rate", cgst_rate);
                jsonObject.put("sgst_rate", sgst_rate);
                jsonObject.put("igst_rate", igst_rate);
                jsonObject.put("igst_amount", igst_amount.toPlainString());
                jsonObject.put("cgst_amount", cgst_amount.toPlainString());
                jsonObject.put("sgst_amount", sgst_amount.toPlainString());
                jsonObject.put("total_amount", totalAfterDiscount.toPlainString());

                jsonArray.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

        params.put("total_product_amount", Global.encrypt(total_product_amount.toPlainString()));
        params.put("total_discount", Global.encrypt(total_discount.toPlainString()));
        params.put("order_details_list", Global.encrypt(jsonArray.toString()));

        // The result comes back through onResponse.
        ServerRequest request = new ServerRequest(this, this, url, params, this, true);
        request.execute();
    }

    @Override
    public void onBalanceResponse(String wallet_balance, String message) {
        this.wallet_balance = wallet_balance;
        // Stores the balance for orderNowClick's comparison and shows it in the wallet option's
        // label.
        rbWallet.setText(getResources().getString(R.string.wallet) + " (" + getResources().getString(R.string.rupee) + wallet_balance + ")");
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error responses are not shown here, and a response matching none of the codes gives no
        // feedback.
        if (!isError) {
            if (response.equals(ResponseCodes.SUCCESSFUL.toString())) {
                // Returns RESULT_OK to the screen that started this one and closes; failure codes
                // leave the screen open so the user can retry.
                setResult(RESULT_OK, new Intent(this, BillingInformation.class));
                finish();
            } else if (response.equals(ResponseCodes.FAILED.toString())) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.failed_to_place_order));
            } else if (response.equals(ResponseCodes.WALLET_BALANCE_LOW.toString())) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.insufficient_balance_in_wallet));
            } else if (response.equals(ResponseCodes.RAZORPAY_API_DETAILS_EMPTY.toString())) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.razorpay_api_details_empty));
            } else if (response.equals(ResponseCodes.SIGNATURE_NOT_VERIFIED.toString())) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.payment_verification_failed));
            } else if (response.equals(ResponseCodes.PAYMENT_TYPE_EMPTY.toString())) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.payment_mode_not_found));
            }
        }
    }
}
