/*
 * Takes a remitter's mobile number from an in-app keyboard and opens the next screen according to
 * the response code of a remitter lookup. Submit validates the number, then getRemitterDetails
 * sends the lookup, whose result arrives in onBeneficiariesResponse. A found remitter with status
 * "1" opens the beneficiary list with all nine extras that screen checks for. The registration and
 * code-verification codes open those screens under request 1234, and a RESULT_OK from either
 * repeats the lookup.
 */
package com.fennotro.banking.dmt.instant_pay;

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
import com.fennotro.banking.dmt.instant_pay.data.GetINSTPayBeneficiaries;
import com.fennotro.banking.dmt.instant_pay.data.GetINSTPayBeneficiariesResponse;
import com.fennotro.banking.dmt.instant_pay.data.INSTPayBeneficiary;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.views.InAppKeyboard;
import com.fennotro.views.OnSubmitListener;

import java.util.ArrayList;
import java.util.HashMap;

public class INSTPayMobileVerification extends AppCompatActivity implements OnSubmitListener, GetINSTPayBeneficiariesResponse {

    private TextInputEditText txtMobileNumber;
    private InAppKeyboard keyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_mobile_verification);

        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        // Only InAppKeyboard edits this field. Touches are consumed so the system keyboard never
        // appears, and the keyboard writes through the field's own InputConnection.
        txtMobileNumber.setRawInputType(InputType.TYPE_CLASS_TEXT);
        txtMobileNumber.setTextIsSelectable(true);
        txtMobileNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        InputConnection ic = txtMobileNumber.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);
    }

    @Override
    public void onSubmitClick(Boolean isClick) {
        // A request is sent only when isClick is true and the number passes checkInput.
        if (isClick && checkInput()) {
            getRemitterDetails();
        }
    }

    private void getRemitterDetails() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", Global.encrypt(txtMobileNumber.getText().toString().trim()));

        GetINSTPayBeneficiaries getINSTPayBeneficiaries = new GetINSTPayBeneficiaries(this, this, URLPaths.INST_PAY_REMITTER_DETAILS, params, this, true);
        getINSTPayBeneficiaries.sendRequest();
    }

    private Boolean checkInput() {
        boolean valid = false;
        // Empty input and invalid input get separate messages. A valid number must be exactly 10
        // characters after trimming and must also pass Global.validateMobileNumber.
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

        // After registration or code verification succeeds, the lookup runs again with the number
        // still in the field.
        if(requestCode == 1234 && resultCode== RESULT_OK) {
            getRemitterDetails();
        }
    }

    @Override
    public void onBeneficiariesResponse(String responseCode, String remitterId, String status, String name, String mobile, String total, String consumed, String remaining, ArrayList<INSTPayBeneficiary> list, String imps, String neft) {

        // A found remitter opens the list only when status is "1". With any other status, this
        // screen stays open.
        if(responseCode.equals(ResponseCodes.INST_PAY_REMITTER_FOUND.toString())) {

            // Proceed Further
            if (status.equals("1")) {
                Intent intent = new Intent(this, INSTPayBeneficiaries.class);
                intent.putExtra("name", name);
                intent.putExtra("mobile", mobile);
                intent.putExtra("total", total);
                intent.putExtra("consumed", consumed);
                intent.putExtra("remaining", remaining);
                intent.putExtra("beneficiaryList", list);
                intent.putExtra("imps", imps);
                intent.putExtra("neft", neft);
                intent.putExtra("remitter_id", remitterId);
                startActivity(intent);

                // finish removes this screen, so going back from the list skips number entry.
                finish();
            }
            // INST Pay Error
        } else if (responseCode.equals(ResponseCodes.INST_PAY_ERROR.toString())) {
            // Add Sender
        } else if (responseCode.equals(ResponseCodes.INST_PAY_REGISTER.toString())) {
            // Registration and code verification share request code 1234, so both lead to the same
            // repeated lookup in onActivityResult.
            Intent intent = new Intent(this, INSTPayRemitterRegistration.class);
            intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
            startActivityForResult(intent, 1234);
            // Verify Sender
        } else if (responseCode.equals(ResponseCodes.INST_PAY_OTP.toString())) {
            Intent intent = new Intent(this, INSTPayRemitterVerificationCode.class);
            intent.putExtra("RemitterID", remitterId);
            intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
            startActivityForResult(intent, 1234);
        }
    }
}
