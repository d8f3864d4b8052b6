/*
 * Lets a user set a new password for the mobile number passed in the launching intent. The button
 * handler validates the two fields, then sends the encrypted number and trimmed password through
 * ServerRequest. onResponse handles the reply. A reply of "1" shows a success toast, then calls
 * Global.logout if either login preference file holds saved credentials, or closes the screen
 * otherwise. A reply of "2" shows an error toast, and error replies or any other code are ignored.
 */
package com.fennotro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

public class ForgotPassword extends AppCompatActivity implements ServerResponseListener {

    EditText txtNewPassword, txtConfirmPassword;
    Button btnSetPassword;
    /**
     * Stays empty when the intent lacks the "MobileNumber" extra, and is then posted as that empty
     * string after encryption.
     */
    private String MobileNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        txtNewPassword = findViewById(R.id.txtNewPassword);
        txtConfirmPassword = findViewById(R.id.txtConfirmPassword);
        btnSetPassword = findViewById(R.id.btnSetPassword);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            MobileNumber = intent.getStringExtra("MobileNumber");
        }

        ClickGuard.guard(btnSetPassword);
    }

    /**
     * Checks run in order and stop at the first failure, so only one problem is reported per tap.
     * Every comparison uses trimmed text, so "abc12345" and " abc12345 " match and pass the
     * 8-character minimum. The length check comes after the match check, so typing "abc" in both
     * fields gives the length error on the new-password field, not a mismatch.
     */
    private Boolean checkInput() {
        Boolean valid = false;
        if (txtNewPassword.getText().toString().trim().equals("")) {
            txtNewPassword.setError(getResources().getString(R.string.please_enter_new_password));
            txtNewPassword.requestFocus();
        } else if (txtConfirmPassword.getText().toString().trim().equals("")) {
            txtConfirmPassword.setError(getResources().getString(R.string.please_enter_confirm_password));
            txtConfirmPassword.requestFocus();
        } else if (!txtNewPassword.getText().toString().trim().equals(txtConfirmPassword.getText().toString().trim())) {
            // A mismatch is reported as a toast rather than a field error, so neither field takes
            // focus.
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.new_password_and_confirm_password_do_not_match));
        } else if (txtNewPassword.getText().toString().trim().length() < 8) {
            txtNewPassword.setError(getResources().getString(R.string.new_password_validation));
            txtNewPassword.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // Replies are compared with literal codes. Any value other than "1" or "2" falls
            // through with no feedback.
            if (response.equals("1")) {
                Global.showToast(this, ToastType.SUCCESS, getResources().getString(R.string.password_set_successfully));

                SharedPreferences sharedPreferences = getSharedPreferences("login_pref", MODE_PRIVATE);
                SharedPreferences googleLogin = getSharedPreferences("google_login_pref", MODE_PRIVATE);
                // Saved credentials in either the password login file or the Google login file
                // lead to Global.logout. With neither, the screen just finishes.
                if (sharedPreferences.contains("username") && sharedPreferences.contains("password")) {
                    Global.logout(this);
                } else if (googleLogin.contains("email") && googleLogin.contains("pass")) {
                    Global.logout(this);
                } else {
                    finish();
                }
            } else if (response.equals("2")) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.unable_to_set_password));
            }
        }
    }

    /**
     * Nothing is sent when checkInput fails. The password posted is the same trimmed text that was
     * validated.
     */
    public void onSetPasswordClick(View v) {
        if (checkInput()) {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("mobile_number", Global.encrypt(MobileNumber));
            postData.put("new_password", Global.encrypt(txtNewPassword.getText().toString().trim()));

            ServerRequest request = new ServerRequest(this, this, URLPaths.SET_PASSWORD, postData, this, true);
            request.execute();
        }
    }
}
