/*
 * Screen that registers a sender by mobile number and name, with the mobile number filled in when
 * the launching intent carries one. After validation it posts both encrypted values to the
 * registration endpoint. On status "1" it shows the server's message, returns RESULT_OK to its
 * caller and closes. Any other status keeps the screen open and shows the message as an
 * information toast.
 */
package com.fennotro.banking.dmt.netlink;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

import org.json.JSONObject;

public class NetlinkSenderRegistration extends AppCompatActivity implements ServerResponseListener {

    private TextInputEditText txtMobileNumber, txtName;
    private Button btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_sender_registration);

        getSupportActionBar().setTitle(R.string.sender_registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        txtName = findViewById(R.id.txtName);
        btnRegister = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            txtMobileNumber.setText(intent.getStringExtra("MobileNumber"));
        }

        ClickGuard.guard(btnRegister);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onRegisterClick(View view) {
        if (checkInput()) {
            HashMap<String, String> request = new HashMap<>();
            request.put("mobile_number", Global.encrypt(txtMobileNumber.getText().toString().trim()));
            request.put("name", Global.encrypt(txtName.getText().toString().trim()));
            new ServerRequest(NetlinkSenderRegistration.this, this, URLPaths.NETLINK_SENDER_REGISTRATION, request,
                    NetlinkSenderRegistration.this, true).execute();
        }
    }

    /**
     * The checks run in order and stop at the first failure. The mobile number must be exactly 10
     * characters after trimming, so "98765" is rejected; only its length is checked here. An empty
     * name is flagged on the field itself and focused, while mobile errors appear as toasts.
     */
    private Boolean checkInput() {
        if (txtMobileNumber.getText().toString().trim().equals("")) {
            Global.showToast(NetlinkSenderRegistration.this, ToastType.ERROR,
                    getResources().getString(R.string.please_enter_mobile_number));
            return false;
        } else if (txtMobileNumber.getText().toString().trim().length() != 10) {
            Global.showToast(NetlinkSenderRegistration.this, ToastType.ERROR,
                    getResources().getString(R.string.please_enter_valid_mobile_number));
            return false;
        } else if (txtName.getText().toString().trim().equals("")) {
            txtName.setError(getResources().getString(R.string.please_enter_name));
            txtName.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Replies flagged as errors are ignored, and JSON parse failures are only printed.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals("1")) {
                    Global.showToast(NetlinkSenderRegistration.this, ToastType.SUCCESS, message);
                    // This intent is returned as result data to the caller rather than started, so
                    // the caller decides whether to go on to verification.
                    Intent mobileVerificationActivity = new Intent(this, NetlinkMobileVerification.class);
                    setResult(RESULT_OK, mobileVerificationActivity);
                    finish();
                } else {
                    Global.showToast(NetlinkSenderRegistration.this, ToastType.INFORMATION, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request code 1111 closes this screen with RESULT_OK, as a successful
        // registration does. Other codes or results leave the screen open.
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                Intent mobileVerificationActivity = new Intent(this, NetlinkMobileVerification.class);
                setResult(RESULT_OK, mobileVerificationActivity);
                finish();
            }
        }
    }
}
