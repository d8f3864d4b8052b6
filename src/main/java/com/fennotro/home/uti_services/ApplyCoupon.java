/*
 * Coupon purchase screen. On creation it asks the server for a unit charge and a list of allowed
 * quantities, fills the quantity drop-down from that list, and recomputes the price whenever a
 * quantity is picked. SERVER_REQUEST records which of the two requests was sent last, so
 * onResponse can route the reply to the matching parser. Purchase checks quantity and price,
 * passes both through Global.encrypt, and on a success reply returns RESULT_OK to the caller and
 * closes.
 */
package com.fennotro.home.uti_services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyCoupon extends AppCompatActivity implements ServerResponseListener {

    /**
     * Holds COUPON_DATA or PURCHASE_COUPON. It is set just before each request executes and
     * compared in onResponse.
     */
    private Integer SERVER_REQUEST = 0;
    private Integer COUPON_DATA = 1;
    private Integer PURCHASE_COUPON = 2;
    private TextInputEditText txtPSAId;
    AutoCompleteTextView txtCouponQuantity;
    TextInputEditText txtPrice;
    private Button btnPurchase;
    private TextView tvUnitPrice;
    /**
     * Unit price from the coupon-data reply. It stays zero until that reply parses, so any total
     * computed earlier is 0. It is package-visible so CouponQuantityWatcher can read it.
     */
    BigDecimal unit_charge = BigDecimal.ZERO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_coupon);

        getSupportActionBar().setTitle(R.string.buy_coupon);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtPSAId = findViewById(R.id.txtPSAId);
        txtCouponQuantity = findViewById(R.id.txtCouponQuantity);
        txtPrice = findViewById(R.id.txtPrice);
        btnPurchase = findViewById(R.id.btnPurchase);
        tvUnitPrice = findViewById(R.id.tvUnitPrice);

        Intent intent = getIntent();
        // The PSA id is prefilled only when the caller supplied one.
        if(intent.hasExtra("psa_id")){
            txtPSAId.setText(intent.getStringExtra("psa_id"));
        }

        ClickGuard.guard(btnPurchase);

        // This must be set before execute so the asynchronous reply is parsed as coupon data. The
        // request body is empty.
        SERVER_REQUEST = COUPON_DATA;
        HashMap<String, String> data = new HashMap<String, String>();
        ServerRequest request = new ServerRequest(this, this, URLPaths.UTI_COUPON_DATA, data, this, true);
        request.execute();

        // Tapping the field opens the list, so a quantity can be chosen without typing.
        txtCouponQuantity.setOnClickListener(v -> txtCouponQuantity.showDropDown());

        txtCouponQuantity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Price is the chosen quantity times unit_charge, and an unparsable entry counts
                // as 0. For example, "3" at a unit charge of 10.50 gives 31.50, shown as "31.5".
                // toPlainString keeps a total such as 200 from showing as "2E+2" after
                // stripTrailingZeros.
                String coupon_quantity = txtCouponQuantity.getAdapter().getItem(i).toString();
                BigDecimal couponQuantity = BigDecimal.ZERO;
                try{
                    couponQuantity = new BigDecimal(coupon_quantity);
                }catch (Exception ignored){}

                BigDecimal charges = couponQuantity.multiply(unit_charge);
                txtPrice.setText(charges.stripTrailingZeros().toPlainString());
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }



    public void onPurchaseClick(View view){
        BigDecimal charges = BigDecimal.ZERO;
        try{
            charges = new BigDecimal(txtPrice.getText().toString().trim());
        }catch (Exception ignored){}

        int couponQuantity = 0;
        try{
            couponQuantity = Integer.parseInt(txtCouponQuantity.getText().toString().trim());
        }catch (Exception ignored){}

        // Quantity must be a positive integer. Text such as "abc" or "2.5" fails parseInt and
        // stays 0, so this toast shows first. A zero price is checked only after that.
        if (couponQuantity <= 0) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_coupon_quantity));
        } else if (charges.compareTo(BigDecimal.ZERO) == 0) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_charges));
        } else {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("quantity", Global.encrypt(txtCouponQuantity.getText().toString().trim()));
            data.put("charges", Global.encrypt(txtPrice.getText().toString().trim()));

            // Recorded before execute so the reply is routed to parsePurchaseJSON.
            SERVER_REQUEST = PURCHASE_COUPON;
            ServerRequest request = new ServerRequest(this, this, URLPaths.UTI_APPLY_COUPON, data, this, true);
            request.execute();
        }
    }


    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored here, and this class shows nothing for them.
        if (!isError) {
            if (SERVER_REQUEST.compareTo(COUPON_DATA) == 0){
                parseCouponDataJSON(response);
            } else if (SERVER_REQUEST.compareTo(PURCHASE_COUPON) == 0) {
                parsePurchaseJSON(response);
            }
        }
    }

    private void parsePurchaseJSON(String response){
        try{
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            String message = object.getString("message");

            if (status.equals(ResponseCodes.SUCCESS.toString())) {
                Global.showToast(this, ToastType.SUCCESS, message);

                // The caller gets RESULT_OK before finish closes the screen. Any other status
                // keeps the screen open and shows the server message.
                setResult(RESULT_OK, new Intent(this, UTIServices.class));

                finish();
            } else {
                Global.showToast(this, ToastType.ERROR, message);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    private void parseCouponDataJSON(String response) {
        try{
            JSONObject object = new JSONObject(response);
            String charges = object.getString("charges");
            tvUnitPrice.setText(charges);
            try{
                unit_charge = new BigDecimal(charges);
            }catch (Exception e){
                unit_charge = BigDecimal.ZERO;
            }

            // Each element of "quantity" becomes a drop-down string through toString, in server
            // order. A missing "charges" or "quantity" key throws and is only printed, so the
            // steps after the failing key, including setting the adapter, do not run.
            JSONArray jsonArray = object.getJSONArray("quantity");

            List<String> userArray = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                userArray.add(jsonArray.get(i).toString());
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ApplyCoupon.this, R.layout.list_item, R.id.txt, userArray);
            txtCouponQuantity.setAdapter(arrayAdapter);

        }catch (Exception e){e.printStackTrace();}

    }   
}
