/*
 * Lets the user choose DMT or AEPS activation and submit an activation request after KYC checks.
 * onCreate hides options whose service is off in HomeActivity.service_status_list or is excluded
 * by the launching intent's DMTStatus/AEPSStatus extras, then loads activation charges into the
 * option labels. Proceed needs a selection, then verified KYC (else a dialog leading to Profile)
 * and verified eKYC (else EKYC opens for result 9999 and the profile is reloaded on return).
 * sendRequest posts one request type through DMTRequest, and success or an already submitted
 * request replaces this screen with MoneyTransferRequest.
 */
package com.fennotro.banking;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.BuildConfig;
import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.WebViewActivity;
import com.fennotro.banking.data.DMTRequest;
import com.fennotro.banking.data.DMTRequestListener;
import com.fennotro.banking.data.MoneyTransferRequestType;
import com.fennotro.banking.onboarding.pay2new.EKYC;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetUserData;
import com.fennotro.data.GetUserDataListener;
import com.fennotro.data.Global;
import com.fennotro.data.KYCStatus;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ServiceType;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.profile.Profile;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.util.HashMap;

import org.json.JSONObject;

public class MoneyTransferInstructions extends AppCompatActivity implements ServerResponseListener, DMTRequestListener, GetUserDataListener {

    private Button btnProceed;
    private RadioButton cbDMT, cbAEPS;
    private TextView text1, text2, text3;

    /**
     * Set from the launching intent and read only in onCreate, where a true value hides the other
     * service's option.
     */
    private Boolean dmt_request_status = false, aeps_request_status = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_instructions);
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        btnProceed = (Button) findViewById(R.id.btnProceed);
        cbDMT = (RadioButton) findViewById(R.id.cbDMT);
        cbAEPS = (RadioButton) findViewById(R.id.cbAEPS);

        // A disabled service is unchecked as well as hidden, so it cannot be submitted.
        if (ServiceStatus.getServiceStatus(ServiceType.MONEY_TRANSFER_ID, HomeActivity.service_status_list)) {
            cbDMT.setVisibility(View.VISIBLE);
        } else {
            cbDMT.setChecked(false);
            cbDMT.setVisibility(View.GONE);
        }

        if (ServiceStatus.getServiceStatus(ServiceType.AEPS_ID, HomeActivity.service_status_list)) {
            cbAEPS.setVisibility(View.VISIBLE);
        } else {
            cbAEPS.setChecked(false);
            cbAEPS.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        // Only one extra is read: when DMTStatus is present, AEPSStatus is ignored. DMTStatus true
        // leaves only the DMT option, if that service is enabled.
        if (intent.hasExtra("DMTStatus")) {
            dmt_request_status = intent.getBooleanExtra("DMTStatus", false);
            if (dmt_request_status) {
                cbAEPS.setChecked(false);
                cbAEPS.setVisibility(View.GONE);
            }
        } else if (intent.hasExtra("AEPSStatus")) {
            aeps_request_status = intent.getBooleanExtra("AEPSStatus", false);
            if (aeps_request_status) {
                cbDMT.setChecked(false);
                cbDMT.setVisibility(View.GONE);
            }
        }

        // "Terms & Conditions" in text3 is passed to Global.makeLinks with a handler that opens
        // WebViewActivity on the terms URL from BuildConfig.
        Global.makeLinks(text3, new Pair[]{
                new Pair<String, View.OnClickListener>("Terms & Conditions", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MoneyTransferInstructions.this, WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                        intent.putExtra("Url", BuildConfig.TERMS_AND_CONDITIONS);
                        startActivity(intent);
                    }
                })
        });

        // Charges are fetched with empty post data; the reply fills the labels in onResponse.
        HashMap<String, String> postData = new HashMap<>();
        ServerRequest request = new ServerRequest(this, this, URLPaths.GET_ACTIVATION_CHARGES, postData, this, true);
        request.execute();

        ClickGuard.guard(btnProceed);
    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Handles only the charges reply. dmt_activation and pan_verification are read before any
     * label is set, so if either is missing getString throws and no label changes; aeps_activation
     * is optional, and without it the AEPS label keeps its layout text. Example: dmt_activation
     * "100" makes the DMT label the service name followed by the charges word, rupee string and
     * 100 in brackets.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String dmt_activation_amount = jsonObject.getString("dmt_activation");
                String pan_activation_amount = jsonObject.getString("pan_verification");
                if (jsonObject.has("aeps_activation")) {
                    String aeps_activation_amount = jsonObject.getString("aeps_activation");
                    cbAEPS.setText(getResources().getString(R.string.aadhaar_enabled_payment_system) +
                            " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + aeps_activation_amount + ")");
                }
                cbDMT.setText(getResources().getString(R.string.domestic_money_transfer) +
                        " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + dmt_activation_amount + ")");
                text2.setText(getResources().getString(R.string.dmt_inst_2, pan_activation_amount));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks run in order: a selection, then KYC, then eKYC; a request is sent only when all three
     * pass.
     */
    public void onProceedClick(View v) {
        if (!cbDMT.isChecked() && !cbAEPS.isChecked()) {
            Global.showToast(
                    MoneyTransferInstructions.this,
                    ToastType.ERROR,
                    getResources().getString(R.string.please_select_the_services_you_want_to_activate)
            );
            cbDMT.requestFocus();
        } else {
            // Statuses are compared as text with the string form of KYCStatus.VERIFIED.
            if (Global.user.getKyc_status().equals(KYCStatus.VERIFIED.toString())) {
                if (Global.user.getEkyc_status().equals(KYCStatus.VERIFIED.toString())) {
                    sendRequest();
                } else {
                    Intent intent = new Intent(this, EKYC.class);
                    intent.putExtra("isInstructions", true);
                    // 9999 is matched in onActivityResult to reload the profile after eKYC.
                    startActivityForResult(intent, 9999);
                }
            } else {
                showKYCDialog();
            }
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside; the positive button closes this screen
     * and opens Profile with is_kyc_view, while the negative one only dismisses and stays here.
     */
    private void showKYCDialog() {
        BottomSheetMaterialDialog mBuilder = new BottomSheetMaterialDialog.Builder(this)
                .setTitle(getResources().getString(R.string.kyc_not_verified))
                .setMessage(getResources().getString(R.string.kyc_not_verified_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        finish();
                        Intent intent = new Intent(MoneyTransferInstructions.this, Profile.class);
                        intent.putExtra("is_kyc_view", true);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .build();

        // Show Dialog
        mBuilder.show();
    }

    /**
     * DMT takes precedence when checked; request_type stays 0 only if neither option is checked,
     * which onProceedClick rules out before calling this.
     */
    private void sendRequest() {
        HashMap<String, String> requestData = new HashMap<>();
        Integer request_type = 0;
        if (cbDMT.isChecked()) {
            request_type = MoneyTransferRequestType.DMT;
        } else if (cbAEPS.isChecked()) {
            request_type = MoneyTransferRequestType.AEPS;
        }
        // The request type's text passes through Global.encrypt before being sent.
        requestData.put("request_type", Global.encrypt(request_type.toString()));
        DMTRequest request = new DMTRequest(this, this, requestData, this, true);
        request.sendRequest();
    }

    /**
     * Callback from DMTRequest: an already submitted request is handled like success, opening
     * MoneyTransferRequest instead of this screen; any other failure leaves the screen unchanged.
     */
    @Override
    public void onResponse(boolean status, String response_code) {
        if (status) {
            finish();
            startActivity(new Intent(this, MoneyTransferRequest.class));
        } else if (response_code.equals(ResponseCodes.DMT_REQUEST_ALREADY_SUBMITTED.toString())) {
            finish();
            startActivity(new Intent(this, MoneyTransferRequest.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After EKYC returns RESULT_OK the profile is reloaded through GetUserData; onUserResponse
        // has an empty body, so the user must press Proceed again to send the request.
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            // Load User Profile
            GetUserData getUserData = new GetUserData(this, this, this, true);
            getUserData.sendRequest();
        }
    }

    @Override
    public void onUserResponse(Boolean status) {

    }
}
