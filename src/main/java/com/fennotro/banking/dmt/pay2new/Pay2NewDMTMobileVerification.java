/*
 * Collects a remitter mobile number on an in-app keyboard, validates it, and posts it encrypted to
 * the remitter profile endpoint through GetPay2NewDMTBeneficiaries, whose result comes back to
 * onBeneficiariesResponse on this activity. The reply status picks the next step: the beneficiary
 * list replaces this screen, while registration and code verification are started for a result
 * under request code 1234. When either of those returns RESULT_OK, the same lookup runs again with
 * the number still in the field, so the remitter is routed afresh. onCreate wires the field to the
 * keyboard, and every submit goes through that keyboard.
 */
package com.fennotro.banking.dmt.pay2new;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.banking.dmt.pay2new.data.GetPay2NewDMTBeneficiaries;
import com.fennotro.banking.dmt.pay2new.data.GetPay2NewDMTBeneficiariesResponse;
import com.fennotro.banking.dmt.pay2new.data.Pay2NewDMTBeneficiary;
import com.fennotro.data.Global;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.views.InAppKeyboard;
import com.fennotro.views.OnSubmitListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Entry screen of Pay2New money transfer. The user types the remitter's mobile number on the
 * in-app keyboard, the remitter profile is looked up, and the reply decides the next screen: the
 * beneficiary list, remitter registration, or mobile verification.
 */
public class Pay2NewDMTMobileVerification extends AppCompatActivity implements OnSubmitListener, GetPay2NewDMTBeneficiariesResponse {

    private TextInputEditText txtMobileNumber;
    private InAppKeyboard keyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay2_new_dmtmobile_verification);

        getSupportActionBar().setTitle(R.string.money_transfer);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        // Text comes only from InAppKeyboard through the input connection, so touches on the
        // field are consumed and the system keyboard never opens.
        txtMobileNumber.setRawInputType(InputType.TYPE_CLASS_TEXT);
        txtMobileNumber.setTextIsSelectable(true);
        txtMobileNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The input connection is created once from the field and handed to the keyboard, so keys
        // pressed on InAppKeyboard are written into txtMobileNumber, and its submit key reaches
        // onSubmitClick through setSubmitListener.
        InputConnection ic = txtMobileNumber.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onSubmitClick(Boolean isClick) {
        // Only a real click that also passes checkInput starts a lookup, so an empty or malformed
        // number never reaches the server.
        if (isClick && checkInput()) {
            getRemitterProfile();
        }
    }

    private void getRemitterProfile() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", Global.encrypt(txtMobileNumber.getText().toString().trim()));

        // This activity implements GetPay2NewDMTBeneficiariesResponse and is passed in, so the
        // lookup result arrives in onBeneficiariesResponse below.
        new GetPay2NewDMTBeneficiaries(this, this, URLPaths.PAY2NEW_DMT_REMITTER_PROFILE, params, this, true).sendRequest();
    }

    /**
     * There are three outcomes: empty text shows the "enter number" toast, and five digits such as
     * 98765 fail the length test and show the "valid number" toast. Only exactly ten characters
     * that Global.validateMobileNumber also accepts return true, because the length check runs
     * first and short-circuits.
     */
    private Boolean checkInput() {
        boolean valid = false;
        if (txtMobileNumber.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
        } else if (txtMobileNumber.getText().toString().trim().length() == 10 && Global.validateMobileNumber(txtMobileNumber.getText().toString().trim())) {
            valid = true;
        } else {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
        }
        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Registration and mobile verification both report back under 1234. After either
        // succeeds the profile is looked up again, so the remitter is routed to the next step.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            getRemitterProfile();
        }
    }

    @Override
    public void onBeneficiariesResponse(String status, String mobileNumber, String firstName, String lastName, String city, String pinCode, String limitConsumed, String limitAvailable, ArrayList<Pay2NewDMTBeneficiary> list, String referenceKey, String pidOptionWadh) {
        // A status other than 1, 3 or 4 leaves the user on this screen with no message.
        if (status.equals("1")) {
            // Registered and verified: the beneficiary list replaces this screen.
            Intent intent = new Intent(this, Pay2NewDMTBeneficiaries.class);
            // trim drops the joining space when a name part is empty, so a first name X with an
            // empty last name becomes "X", not "X ".
            intent.putExtra("name", (firstName + " " + lastName).trim());
            intent.putExtra("mobile", mobileNumber);
            intent.putExtra("limitConsumed", limitConsumed);
            intent.putExtra("limitAvailable", limitAvailable);
            intent.putExtra("beneficiaryList", list);
            intent.putExtra("referenceKey", referenceKey);
            startActivity(intent);
            // finish removes this screen, so going back from the beneficiary list does not return
            // here.
            finish();
        } else if (status.equals("3")) {
            // Not registered yet.
            Intent intent = new Intent(this, Pay2NewDMTRemitterRegistration.class);
            // The number is taken from the field rather than from the reply; the extra key is
            // capitalized here, unlike the mobileNumber key used for verification.
            intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
            intent.putExtra("referenceKey", referenceKey);
            intent.putExtra("pidwadh", pidOptionWadh);
            startActivityForResult(intent, 1234);
        } else if (status.equals("4")) {
            // Registered, but the mobile number still needs its verification code.
            Intent intent = new Intent(this, Pay2NewDMTVerificationCode.class);
            intent.putExtra("referenceKey", referenceKey);
            intent.putExtra("mobileNumber", txtMobileNumber.getText().toString().trim());
            // Both started screens report back under 1234, which onActivityResult uses to repeat
            // the lookup.
            intent.putExtra("isMobileVerification", true);
            intent.putExtra("pidwadh", pidOptionWadh);
            startActivityForResult(intent, 1234);
        }
    }
}
