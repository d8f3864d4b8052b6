/*
 * Registration screen for UTI services. It hides all status-dependent views, then sends two
 * independent requests, one for the user's profile and one for the current registration status.
 * onUserResponse fills the form from Global.user. onUtiStatusResponse picks which views to reveal
 * from the status code, using checkInput to choose between the Register button and the
 * update-profile prompt. A RESULT_OK from the Profile screen resets the views and repeats both
 * requests, and a success reply to Register closes the screen.
 */
package com.fennotro.home.uti_services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetUserData;
import com.fennotro.data.GetUserDataListener;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.home.uti_services.data.UtiStatus;
import com.fennotro.home.uti_services.data.UtiStatusListener;
import com.fennotro.profile.Profile;

import java.util.HashMap;

import org.json.JSONObject;

public class UTIRegistration extends AppCompatActivity implements UtiStatusListener, GetUserDataListener, ServerResponseListener {

    /**
     * Each TextInputLayout wraps the TextInputEditText of the same field declared below, and shows
     * that field's validation message as helper text.
     */
    private TextInputLayout txtIpName, txtIpBusinessName, txtIpMobileNumber, txtIpEmailID, txtIpAddress;
    private TextInputLayout txtIpPincode, txtIpAadhaarNumber, txtIpPANNumber;
    private TextInputLayout txtIpPSAId;
    private TextInputEditText txtName, txtBusinessName, txtMobileNumber, txtEmailID, txtAddress;
    private TextInputEditText txtPinCode, txtAadharNumber, txtPANNumber;
    private TextInputEditText txtPSAId;
    private LinearLayout update_profile_layout;
    private Button btnRegister;
    private Button btnUpdateProfile;
    private TextView tvNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utiregistration);

        getSupportActionBar().setTitle(R.string.uti_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtIpName = findViewById(R.id.txtIpName);
        txtName = findViewById(R.id.txtName);
        txtIpBusinessName = findViewById(R.id.txtIpBusinessName);
        txtBusinessName = findViewById(R.id.txtBusinessName);
        txtIpMobileNumber = findViewById(R.id.txtIpMobileNumber);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        txtIpEmailID = findViewById(R.id.txtIpEmailID);
        txtEmailID = findViewById(R.id.txtEmailID);
        txtIpAddress = findViewById(R.id.txtIpAddress);
        txtAddress = findViewById(R.id.txtAddress);
        txtIpPincode = findViewById(R.id.txtIpPincode);
        txtPinCode = findViewById(R.id.txtPinCode);
        txtIpAadhaarNumber = findViewById(R.id.txtIpAadhaarNumber);
        txtAadharNumber = findViewById(R.id.txtAadharNumber);
        txtIpPANNumber = findViewById(R.id.txtIpPANNumber);
        txtPANNumber = findViewById(R.id.txtPANNumber);
        update_profile_layout = findViewById(R.id.update_profile_layout);
        btnRegister = findViewById(R.id.btnRegister);
        btnUpdateProfile = findViewById(R.id.btnUpdateProfile);

        txtIpPSAId = findViewById(R.id.txtIpPSAId);
        txtPSAId = findViewById(R.id.txtPSAId);
        tvNote = findViewById(R.id.tvNote);

        ClickGuard.guard(btnRegister, btnUpdateProfile);

        // Everything that depends on status starts hidden, and onUtiStatusResponse reveals only
        // the views that match the status received.
        update_profile_layout.setVisibility(View.GONE);
        btnRegister.setVisibility(View.GONE);

        txtIpPSAId.setVisibility(View.GONE);
        tvNote.setVisibility(View.GONE);

        // The two requests run independently. checkInput in onUtiStatusResponse reads the fields
        // that onUserResponse fills, so its outcome depends on the user data having been shown by
        // then.
        getUserData();
        new UtiStatus(this, this, new HashMap<String, String>(), this, true).sendRequest();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void getUserData() {
        new GetUserData(this, this, this, true).sendRequest();
    }

    public void onRegisterClick(View view) {

        // The request is sent only when every field passes checkInput, and its data map is empty.
        if (checkInput()) {
            HashMap<String, String> data = new HashMap<String, String>();
            ServerRequest request = new ServerRequest(this, this, URLPaths.UTI_REGISTRATION, data, this, true);
            request.execute();
        }
    }

    public void onUpdateProfileClick(View view) {
        Intent intent = new Intent(this, Profile.class);
        intent.putExtra("is_uti_view", true);
        // The code 1234 is matched in onActivityResult, and is_uti_view reaches Profile as a
        // boolean extra.
        startActivityForResult(intent, 1234);

    }

    @Override
    public void onUserResponse(Boolean isSuccess) {
        if (isSuccess) {
            // Name joins first and last name with a space. Address joins address, city, taluka,
            // district and state with single spaces. When isSuccess is false, the fields keep what
            // they already held.
            txtName.setText(Global.user.getFname() + " " + Global.user.getLname());
            txtBusinessName.setText(Global.user.getBusiness_name());
            txtMobileNumber.setText(Global.user.getMobile());
            txtEmailID.setText(Global.user.getEmail());
            txtAddress.setText(Global.user.getAddress() + " " + Global.user.getCity() + " " + Global.user.getTaluka() + " " + Global.user.getDist() + " " + Global.user.getState());
            txtPinCode.setText(Global.user.getPincode());
            txtAadharNumber.setText(Global.user.getAdhar_no());
            txtPANNumber.setText(Global.user.getPan_no());
        }

    }

    private Boolean checkInput() {
        // Every field is checked without stopping at the first failure. In one pass, each invalid
        // field gets its message and each valid field has its helper text cleared.
        Boolean isValid = true;

        if (txtName.getText().toString().trim().equals("")) {
            txtIpName.setHelperText(getResources().getString(R.string.please_enter_name));
            isValid = false;
        } else {
            txtIpName.setHelperText("");
        }

        if (txtBusinessName.getText().toString().trim().equals("")) {
            txtIpBusinessName.setHelperText(getResources().getString(R.string.please_enter_business_name));
            isValid = false;
        } else {
            txtIpBusinessName.setHelperText("");
        }

        if (txtMobileNumber.getText().toString().trim().equals("")) {
            txtIpMobileNumber.setHelperText(getResources().getString(R.string.please_enter_mobile_number));
            isValid = false;
        } else if (txtMobileNumber.getText().toString().trim().length() == 10) {
            txtIpMobileNumber.setHelperText("");
        } else {
            txtIpMobileNumber.setHelperText(getResources().getString(R.string.please_enter_valid_mobile_number));
            isValid = false;
        }

        if (txtEmailID.getText().toString().trim().equals("")) {
            txtIpEmailID.setHelperText(getResources().getString(R.string.please_enter_email_id));
            isValid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(txtEmailID.getText().toString().trim()).matches()) {
            txtIpEmailID.setHelperText(getResources().getString(R.string.please_enter_valid_email_id));
            isValid = false;
        } else {
            txtIpEmailID.setHelperText("");
        }

        if (txtAddress.getText().toString().trim().equals("")) {
            txtIpAddress.setHelperText(getResources().getString(R.string.please_enter_address));
            isValid = false;
        } else {
            txtIpAddress.setHelperText("");
        }

        if (txtPinCode.getText().toString().trim().equals("")) {
            txtIpPincode.setHelperText(getResources().getString(R.string.please_enter_pincode));
            isValid = false;
        } else if (txtPinCode.getText().toString().trim().length() == 6) {
            txtIpPincode.setHelperText("");
        } else {
            txtIpPincode.setHelperText(getResources().getString(R.string.please_enter_valid_pincode));
            isValid = false;
        }

        if (txtAadharNumber.getText().toString().trim().equals("")) {
            txtIpAadhaarNumber.setHelperText(getResources().getString(R.string.please_enter_aadhar_number));
            isValid = false;
        } else if (txtAadharNumber.getText().toString().trim().length() == 12) {
            txtIpAadhaarNumber.setHelperText("");
        } else {
            txtIpAadhaarNumber.setHelperText(getResources().getString(R.string.please_enter_valid_aadhar_number));
            isValid = false;
        }

        if (txtPANNumber.getText().toString().trim().equals("")) {
            txtIpPANNumber.setHelperText(getResources().getString(R.string.please_enter_pan_number));
            isValid = false;
        } else if (!Global.validatePanNumber(txtPANNumber.getText().toString().trim())) {
            txtIpPANNumber.setHelperText(getResources().getString(R.string.please_enter_valid_pan_number));
            isValid = false;
        } else {
            txtIpPANNumber.setHelperText("");
        }

        return isValid;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the Profile screen started with 1234 triggers a refresh. Hiding
        // the views first clears whatever the previous status branch revealed, so the new status
        // starts from the same state as onCreate.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            update_profile_layout.setVisibility(View.GONE);
            btnRegister.setVisibility(View.GONE);
            txtIpPSAId.setVisibility(View.GONE);
            tvNote.setVisibility(View.GONE);
            getUserData();
            new UtiStatus(this, this, new HashMap<String, String>(), this, true).sendRequest();
        }
    }

    private void parseRegisterJSON(String response) {
        try {
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            String message = object.getString("message");

            // Success closes the screen. Any other status keeps it open with the server's message,
            // and parse errors are only printed.
            if (status.equals(ResponseCodes.SUCCESS.toString())) {
                Global.showToast(this, ToastType.SUCCESS, message);
                finish();
            } else {
                Global.showToast(this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUtiStatusResponse(String status, String psa_id, String remark, String user_id) {

        // Status codes are compared as strings. Any value other than "0" to "3" leaves every
        // status view hidden.
        switch (status) {
            // "3" runs the same logic as "0" but also shows the rejection note. Valid profile data
            // reveals Register. Otherwise the update-profile layout appears so the data can be
            // corrected in Profile.
            case "3": {
                tvNote.setVisibility(View.VISIBLE);
                tvNote.setText(R.string.uti_registration_request_rejected);
                Boolean isValid = checkInput();
                if (isValid) {
                    btnRegister.setVisibility(View.VISIBLE);
                } else {
                    update_profile_layout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case "0": {
                Boolean isValid = checkInput();
                if (isValid) {
                    btnRegister.setVisibility(View.VISIBLE);
                } else {
                    update_profile_layout.setVisibility(View.VISIBLE);
                }
                break;
            }
            // For "1" only the note is shown, and neither Register nor the update-profile layout
            // appears.
            case "1": {
                tvNote.setVisibility(View.VISIBLE);
                tvNote.setText(R.string.uti_registration_request_is_already_submitted);
                break;
            }
            case "2": {
                // For "2" the PSA id field is revealed and filled with the server's value.
                txtIpPSAId.setVisibility(View.VISIBLE);
                txtPSAId.setText(psa_id);
                break;
            }
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // In this class only the registration request reports through onResponse, since status and
        // user data arrive through their own listeners. Error replies produce nothing.
        if (!isError) {
            parseRegisterJSON(response);
        }
    }
}
