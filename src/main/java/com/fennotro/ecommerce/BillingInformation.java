/*
 * Shows the order summary before payment: the shipping address, a home delivery label with its
 * charge, and the total. onCreate reads the cart list and total from the intent and asks the
 * server for the delivery charge on that amount, and separately requests the user's address
 * through GetAddress; the replies arrive in onResponse and onAddressResponse. The user can switch
 * address through DeliveryAddressList (request 1234) and go on to PaymentActivity (request 2222),
 * which receives the cart, the charge, the shown total and the current address. A RESULT_OK from
 * payment is passed back to this screen's caller, and this screen closes.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.ecommerce.data.Cart;
import com.fennotro.ecommerce.data.GetAddress;
import com.fennotro.ecommerce.data.GetAddressListener;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class BillingInformation extends AppCompatActivity implements GetAddressListener, ServerResponseListener {

    private TextView tvName, tvMobileNumber, tvShippingAddress, tvTotalAmount;
    private RoundRectView editView, payView;
    private RadioButton rbStorePickup, rbHomeDelivery;
    private Address address;

    /**
     * These defaults are what PaymentActivity receives if the intent lacked the cart extras or the
     * charge reply has not arrived yet.
     */
    private ArrayList<Cart> cartList = new ArrayList<>();
    private String cartTotal = "0";
    private String deliveryCharges = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_information);

        getSupportActionBar().setTitle(R.string.billing_information);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvName = findViewById(R.id.tvName);
        tvMobileNumber = findViewById(R.id.tvMobileNumber);
        tvShippingAddress = findViewById(R.id.tvShippingAddress);
        editView = findViewById(R.id.editView);
        rbStorePickup = findViewById(R.id.rbStorePickup);
        rbHomeDelivery = findViewById(R.id.rbHomeDelivery);
        payView = findViewById(R.id.payView);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);

        Intent intent = getIntent();
        // Only when both extras exist is the charge request sent; otherwise the total text is not
        // set here.
        if (intent.hasExtra("CartList") && intent.hasExtra("CartTotal")) {
            cartList = (ArrayList) intent.getSerializableExtra("CartList");
            cartTotal = intent.getStringExtra("CartTotal");
            tvTotalAmount.setText(cartTotal);

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("amount", Global.encrypt(cartTotal));
            // The amount sent is the cart total before delivery; the reply is parsed in
            // onResponse.
            new ServerRequest(this, this, URLPaths.GET_DELIVERY_CHARGES, hashMap, this, true).execute();
        }

        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BillingInformation.this, DeliveryAddressList.class);
                intent.putExtra("isBillingView", true);
                startActivityForResult(intent, 1234);
            }
        });

        payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BillingInformation.this, PaymentActivity.class);
                intent.putExtra("CartList", cartList);
                intent.putExtra("DeliveryCharges", deliveryCharges);
                // Taken from the displayed text, so it includes the delivery charge only after
                // onResponse has updated it; before that it equals the cart total.
                intent.putExtra("OrderTotal", tvTotalAmount.getText().toString().trim());
                // address is null until onAddressResponse runs or an address is picked from the
                // list.
                intent.putExtra("Address", address);
                startActivityForResult(intent, 2222);
            }
        });

        // The label shows a zero charge until the server's reply replaces it.
        rbHomeDelivery.setText(getResources().getString(R.string.home_delivery) + " (" + getResources().getString(R.string.rupee) + "0)");
        new GetAddress(this, this, URLPaths.GET_ADDRESS, new HashMap<>(), this, true).sendRequest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 2222 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent(this, CartActivity.class));
            finish();
        } else if (requestCode == 1234 && resultCode == RESULT_OK) {
            // A RESULT_OK without data leaves the current address unchanged.
            if (data != null) {
                address = (Address) data.getSerializableExtra("address");
                tvName.setText(address.getName());
                tvMobileNumber.setText(address.getMobileNumber());
                // Shown as "address, city, district - pincode"; the state is not shown.
                tvShippingAddress.setText(address.getAddress() + ", " + address.getCity() + ", " + address.getDistrict() + " - " + address.getPincode());
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onAddressResponse(Address address) {
        // Whichever of this reply and a pick from the address list comes last decides the address
        // passed to payment.
        this.address = address;

        tvName.setText(address.getName());
        tvMobileNumber.setText(address.getMobileNumber());
        tvShippingAddress.setText(address.getAddress() + ", " + address.getCity() + ", " + address.getDistrict() + " - " + address.getPincode());
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // A reply of "2" is handled as failure: the charge stays "0" and the total stays the
            // cart total.
            if (response.equals("2")) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.failed_to_get_delivery_charges));
            } else {
                BigDecimal delivery_charges_decimal;
                // An unparseable charge reply or cart total falls back to zero rather than
                // failing. Example: reply "40.00" and cart total "250.50" give 290.50, shown as
                // "290.5", with the charge kept as "40".
                try {
                    delivery_charges_decimal = new BigDecimal(response);
                } catch (Exception e) {
                    delivery_charges_decimal = BigDecimal.ZERO;
                }

                BigDecimal cart_total_decimal;
                try {
                    cart_total_decimal = new BigDecimal(cartTotal);
                } catch (Exception e) {
                    cart_total_decimal = BigDecimal.ZERO;
                }

                BigDecimal order_total = delivery_charges_decimal.add(cart_total_decimal);
                // stripTrailingZeros alone can turn 40 into 4E+1; toPlainString renders it back as
                // "40", so both the label and the total read as plain numbers.
                deliveryCharges = delivery_charges_decimal.stripTrailingZeros().toPlainString();
                rbHomeDelivery.setText(getResources().getString(R.string.home_delivery) + " (" + getResources().getString(R.string.rupee) + deliveryCharges + ")");
                tvTotalAmount.setText(order_total.stripTrailingZeros().toPlainString());
            }
        }
    }
}
