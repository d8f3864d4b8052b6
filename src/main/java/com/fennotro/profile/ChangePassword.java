/*
 * Lets a signed-in user replace their password: the local checks in checkInput gate a
 * ServerRequest that posts the encrypted old and new values to the change-password path. This
 * activity is handed to the request as its ServerResponseListener, and onResponse maps the reply
 * code to a toast. A successful change closes the screen and then calls Global.logout, so the user
 * has to sign in again with the new password. The three text fields are bound in onCreate and read
 * by every later step.
 */
package com.fennotro.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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

import java.util.HashMap;

public class ChangePassword extends AppCompatActivity implements ServerResponseListener {

    TextInputEditText txtExistingPassword, txtNewPassword, txtConfirmPassword;
    Button btnChangePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        txtExistingPassword = (TextInputEditText) findViewById(R.id.txtExistingPassword);
        txtNewPassword = (TextInputEditText) findViewById(R.id.txtNewPassword);
        txtConfirmPassword = (TextInputEditText) findViewById(R.id.txtConfirmPassword);
        btnChangePassword = (Button) findViewById(R.id.btnChangePassword);

        ClickGuard.guard(btnChangePassword);
    }

    public void onChangePasswordClick(View view){
        if(checkInput()) {
            HashMap<String, String> postData = new HashMap<String, String>();
            // Only the existing and new passwords are posted; the confirmation field exists only
            // for the local match check. Both values are trimmed before encryption, matching how
            // checkInput compared them.
            postData.put("old_password", Global.encrypt(txtExistingPassword.getText().toString().trim()));
            postData.put("new_password", Global.encrypt(txtNewPassword.getText().toString().trim()));
            ServerRequest sr = new ServerRequest(ChangePassword.this, ChangePassword.this, URLPaths.CHANGE_PASSWORD_URL, postData, ChangePassword.this, true);
            sr.execute();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure. Empty fields get an inline error
     * and focus, while the mismatch and same-as-old cases only show a toast. The length rule runs
     * last on the trimmed value: new and confirm "abc" with old "xyz" pass every earlier check,
     * then fail here because 3 is below 8.
     */
    private Boolean checkInput(){
        Boolean result = false;

        if(txtExistingPassword.getText().toString().trim().equals("")){
            txtExistingPassword.setError(getResources().getString(R.string.please_enter_existing_password));
            txtExistingPassword.requestFocus();
        } else if(txtNewPassword.getText().toString().trim().equals("")){
            txtNewPassword.setError(getResources().getString(R.string.please_enter_new_password));
            txtNewPassword.requestFocus();
        } else if(txtConfirmPassword.getText().toString().trim().equals("")){
            txtConfirmPassword.setError(getResources().getString(R.string.please_enter_confirm_password));
            txtConfirmPassword.requestFocus();
        } else if(!txtNewPassword.getText().toString().trim().equals(txtConfirmPassword.getText().toString().trim())){
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.new_password_and_confirm_password_do_not_match));
        } else if(txtNewPassword.getText().toString().trim().equals(txtExistingPassword.getText().toString().trim())){
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.same_password));
        } else if(txtNewPassword.getText().toString().trim().length() < 8){
            txtNewPassword.setError(getResources().getString(R.string.new_password_validation));
            txtNewPassword.requestFocus();
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            // Replies other than these four codes, and replies flagged as errors, show nothing.
            if(response.equals(ResponseCodes.INVALID_OLD_PASSWORD.toString())){
                //Invalid old password.
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.invalid_old_password));
            } else if(response.equals(ResponseCodes.PASSWORD_UPDATED.toString())){
                //Password changed successfully.
                Global.showToast(this, ToastType.SUCCESS, getResources().getString(R.string.password_changed_successfully));
                // finish only schedules the activity to close, so Global.logout still runs
                // afterwards with this activity as its context.
                finish();
                Global.logout(this);
            } else if(response.equals(ResponseCodes.CUSTOMER_NOT_FOUND.toString())){
                //Customer not found.
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.customer_not_found));
            } else if(response.equals(ResponseCodes.UNABLE_TO_UPDATE_PASSWORD.toString())){
                //Unable to change password.
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.unable_to_change_password));
            }
        }
    }

}
