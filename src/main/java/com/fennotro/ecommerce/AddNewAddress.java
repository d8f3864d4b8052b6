/*
 * Collects a delivery address in seven text fields, validates them, and sends them to the server
 * either as a new address or as an edit of an existing one. When the launching intent carries both
 * an "address" and an "isEdit" extra, onCreate pre-fills the fields, and saving adds the address
 * id and uses the edit URL; otherwise the add URL is used. The save button runs checkInput first,
 * then encrypts each trimmed field into a request map and hands it to ServerRequest with this
 * activity as listener. onResponse uses the isEdit flag set in onCreate to pick its messages, and
 * on success returns RESULT_OK to the caller and closes.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.ecommerce.data.Address;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.util.HashMap;

public class AddNewAddress extends AppCompatActivity implements ServerResponseListener {

    private EditText txtName, txtMobileNumber, txtAddress, txtPincode, txtTaluka, txtDistrict, txtState;
    private RoundRectView saveView;
    private TextView saveAddress;
    private Address address;

    /**
     * Stays false unless the intent supplies both extras. It picks the request URL and the
     * messages in onResponse, so it must be settled before the first save.
     */
    Boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_address);

        getSupportActionBar().setTitle(R.string.add_new_address);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtName = findViewById(R.id.txtName);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        saveView = findViewById(R.id.saveView);
        txtAddress = findViewById(R.id.txtAddress);
        txtState = findViewById(R.id.txtState);
        txtDistrict = findViewById(R.id.txtDistrict);
        txtPincode = findViewById(R.id.txtPincode);
        txtTaluka = findViewById(R.id.txtTaluka);
        saveAddress = findViewById(R.id.saveAddress);

        Intent intent = getIntent();
        // Both extras are required; an intent with only "address" leaves the screen in add mode
        // with empty fields. If isEdit arrives as false, the fields are still pre-filled but
        // saving adds a new address.
        if (intent.hasExtra("address") && intent.hasExtra("isEdit")) {
            address = (Address) intent.getSerializableExtra("address");
            isEdit = intent.getBooleanExtra("isEdit", false);

            getSupportActionBar().setTitle(R.string.update_address);
            saveAddress.setText(R.string.update_address);
            txtName.setText(address.getName());
            txtMobileNumber.setText(address.getMobileNumber());
            txtAddress.setText(address.getAddress());
            txtPincode.setText(address.getPincode());
            // The taluka field is filled from the address's city value and is sent back under the
            // "city" key.
            txtTaluka.setText(address.getCity());
            txtDistrict.setText(address.getDistrict());
            txtState.setText(address.getState());
        }

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkInput()) {
                    String url;
                    HashMap<String, String> hashMap = new HashMap<>();

                    // address_id is added only in edit mode, the only mode in which address was
                    // read from the intent.
                    if (isEdit) {
                        hashMap.put("address_id", Global.encrypt(address.getAddressId().trim()));
                        url = URLPaths.EDIT_ADDRESS;
                    } else {
                        url = URLPaths.ADD_ADDRESS;
                    }

                    // Values are trimmed before encryption, matching the trimmed checks in
                    // checkInput, so surrounding spaces are never sent.
                    hashMap.put("name", Global.encrypt(txtName.getText().toString().trim()));
                    hashMap.put("mobile_number", Global.encrypt(txtMobileNumber.getText().toString().trim()));
                    hashMap.put("address", Global.encrypt(txtAddress.getText().toString().trim()));
                    hashMap.put("pincode", Global.encrypt(txtPincode.getText().toString().trim()));
                    hashMap.put("city", Global.encrypt(txtTaluka.getText().toString().trim()));
                    hashMap.put("district", Global.encrypt(txtDistrict.getText().toString().trim()));
                    hashMap.put("state", Global.encrypt(txtState.getText().toString().trim()));
                    // This activity is passed as the listener, so the server's reply comes back
                    // through onResponse.
                    new ServerRequest(getApplicationContext(), AddNewAddress.this, url, hashMap, AddNewAddress.this, false).execute();
                }
            }
        });
    }

    /**
     * Checks the fields top to bottom and stops at the first problem, setting an error on that
     * field and focusing it; returns true only when every check passes. Example: name filled and
     * mobile "98765" (5 characters) fails the length check, so the mobile field gets the
     * invalid-number error and the later fields are not checked.
     */
    private Boolean checkInput() {
        Boolean flag = false;
        if (txtName.getText().toString().trim().equals("")) {
            txtName.setError(getResources().getString(R.string.please_enter_name));
            txtName.requestFocus();
        } else if (txtMobileNumber.getText().toString().trim().equals("")) {
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            txtMobileNumber.requestFocus();
        } else if (!txtMobileNumber.getText().toString().trim().equals("") && txtMobileNumber.getText().toString().trim().length() != 10) {
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            txtMobileNumber.requestFocus();
        } else if (txtAddress.getText().toString().trim().equals("")) {
            txtAddress.setError(getResources().getString(R.string.please_enter_address));
            txtAddress.requestFocus();
        } else if (txtPincode.getText().toString().trim().equals("")) {
            txtPincode.setError(getResources().getString(R.string.please_enter_pincode));
            txtPincode.requestFocus();
        } else if (!txtPincode.getText().toString().trim().equals("") && txtPincode.getText().toString().trim().length() != 6) {
            txtPincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            txtPincode.requestFocus();
        } else if (txtTaluka.getText().toString().trim().equals("")) {
            txtTaluka.setError(getResources().getString(R.string.please_enter_taluka_or_city));
            txtTaluka.requestFocus();
        } else if (txtDistrict.getText().toString().trim().equals("")) {
            txtDistrict.setError(getResources().getString(R.string.please_enter_district));
            txtDistrict.requestFocus();
        } else if (txtState.getText().toString().trim().equals("")) {
            txtState.setError(getResources().getString(R.string.please_enter_state));
            txtState.requestFocus();
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like back, so this path closes the screen without setting a
        // result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // When isError is true nothing is shown here. A reply matching neither SUCCESSFUL nor
        // FAILED is ignored and the screen stays open.
        if (!isError) {
            if (!isEdit) {
                if (response.equals(ResponseCodes.SUCCESSFUL.toString())) {
                    Global.showToast(this, ToastType.SUCCESS, getResources().getString(R.string.address_saved_successfully));
                    // RESULT_OK plus an intent addressed to DeliveryAddressList is handed to
                    // whichever activity started this one for a result, before finishing.
                    setResult(RESULT_OK, new Intent(this, DeliveryAddressList.class));
                    finish();
                } else if (response.equals(ResponseCodes.FAILED.toString())) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.address_saved_failed));
                }
            } else {
                if (response.equals(ResponseCodes.SUCCESSFUL.toString())) {
                    Global.showToast(this, ToastType.SUCCESS, getResources().getString(R.string.address_updated_successfully));
                    setResult(RESULT_OK, new Intent(this, DeliveryAddressList.class));
                    finish();
                } else if (response.equals(ResponseCodes.FAILED.toString())) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.failed_to_update_address));
                }
            }
        }
    }
}
