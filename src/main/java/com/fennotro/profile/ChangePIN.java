/*
 * Collects the current and a new PIN, checks them on the device and, only when the checks pass,
 * posts both through Global.encrypt to the change-PIN path with a ServerRequest. The activity
 * itself is passed to that request as its ServerResponseListener, and onResponse below turns the
 * server's reply code into a toast and, on success, closes the screen. onCreate must run first,
 * since it binds the fields that the click handler, checkInput and onResponse all read.
 */
package com.fennotro.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

public class ChangePIN extends AppCompatActivity implements ServerResponseListener {

    EditText txtExistingPIN, txtNewPIN;
    Button btnChangePIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);
        txtExistingPIN = (EditText) findViewById(R.id.txtExistingPIN);
        txtNewPIN = (EditText) findViewById(R.id.txtNewPIN);
        btnChangePIN = (Button) findViewById(R.id.btnChangePIN);

        ClickGuard.guard(btnChangePIN);
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onChangePINClick(View view){
        // Nothing is sent unless checkInput returns true, and each failed check marks its own
        // field instead.
        if(checkInput()) {
            HashMap<String, String> postData = new HashMap<String, String>();
            // Both values are trimmed before encryption, the same way checkInput compared them, so
            // " 1234 " is sent as the encryption of "1234".
            postData.put("old_pin", Global.encrypt(txtExistingPIN.getText().toString().trim()));
            postData.put("new_pin", Global.encrypt(txtNewPIN.getText().toString().trim()));
            ServerRequest sr = new ServerRequest(ChangePIN.this, ChangePIN.this, URLPaths.CHANGE_PIN_URL, postData, ChangePIN.this, true);
            sr.execute();
        }
    }

    /**
     * Checks run in order and stop at the first failure, which gets the error text and the focus.
     * Example: existing "1234" and new " 1234 " both trim to "1234", so the third branch rejects
     * them as the same PIN.
     */
    private Boolean checkInput(){
        Boolean result = false;

        if(txtExistingPIN.getText().toString().trim().equals("")){
            txtExistingPIN.setError(getResources().getString(R.string.please_enter_existing_PIN));
            txtExistingPIN.requestFocus();
        } else if(txtNewPIN.getText().toString().trim().equals("")){
            txtNewPIN.setError(getResources().getString(R.string.please_enter_new_PIN));
            txtNewPIN.requestFocus();
        } else if (txtExistingPIN.getText().toString().trim().equals(txtNewPIN.getText().toString().trim())){
            txtNewPIN.setError(getResources().getString(R.string.old_and_new_security_access_pin_cannot_be_same));
            txtNewPIN.requestFocus();
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError){
            // Only the three listed codes produce feedback; any other reply string, or any reply
            // flagged as an error, leaves the screen as it is.
            if(response.equals(ResponseCodes.PIN_UPDATED.toString())){
                //PIN changed successfully.
                Global.showToast(this, ToastType.SUCCESS, getResources().getString(R.string.PIN_changed_successfully));
                finish();
            } else if(response.equals(ResponseCodes.UNABLE_TO_UPDATE_PIN.toString())){
                //Failed to change the security access PIN.
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.failed_to_change_security_access_pin));
            } else if(response.equals(ResponseCodes.INVALID_OLD_PIN.toString())){
                //Invalid old PIN.
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.invalid_old_PIN));
            }
        }
    }
}
