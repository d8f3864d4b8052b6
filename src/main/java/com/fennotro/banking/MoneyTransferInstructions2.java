/*
 * Lets the user pick one money transfer or AePS service to activate, showing each service's
 * activation charge. onCreate starts a server request for the charges. When the reply arrives, the
 * charge fields are filled and one radio button is built for each enabled DMT_AEPS service that is
 * not already active. Tapping proceed checks that a button is selected and that KYC is verified.
 * For the second-generation services it also requires eKYC, launching EKYC for a result if needed.
 * It then sends a DMTRequest, and on success, or when the request was already submitted, it moves
 * on to MoneyTransferRequest2.
 */
package com.fennotro.banking;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * Acts as the listener for three things: the charges request (onResponse with a String), the
 * activation request (onResponse with a boolean and code), and the user-data refresh.
 */
public class MoneyTransferInstructions2 extends AppCompatActivity implements ServerResponseListener, DMTRequestListener, GetUserDataListener {

    private TextView text1, text2, text3;
    private Button btnProceed;
    private RadioGroup radioGroup;

    /**
     * tag holds an optional service id passed in the intent; when it is non-empty only that
     * service's button stays visible. The four charge strings start at "0.00" and are overwritten
     * by parseActivationChargesResponse before any radio button reads them.
     */
    private String tag = "", dmt_charges = "0.00", aeps_charges = "0.00", dmt2_charges = "0.00", aeps2_charges = "0.00";

    /**
     * Records which server call is in flight so the shared onResponse callback knows how to parse
     * the reply; GET_ACTIVATION_CHARGES is the only kind used here.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer GET_ACTIVATION_CHARGES = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_instructions2);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        btnProceed = findViewById(R.id.btnProceed);
        radioGroup = findViewById(R.id.radioGroup);

        Global.makeLinks(text3, new Pair[]{
                new Pair<CharSequence, View.OnClickListener>("Terms & Conditions",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MoneyTransferInstructions2.this, WebViewActivity.class);
                                intent.putExtra("Title", MoneyTransferInstructions2.this.getResources().getString(R.string.terms_and_conditions));
                                intent.putExtra("Url", BuildConfig.TERMS_AND_CONDITIONS);
                                startActivity(intent);
                            }
                        }
                )
        });

        // Set before execute() so that the reply is routed to parseActivationChargesResponse.
        SERVER_REQUEST = GET_ACTIVATION_CHARGES;
        HashMap<String, String> data = new HashMap<>();
        // Sends an empty parameter map; the radio buttons are only built once this reply is
        // handled, so nothing is selectable before then.
        new ServerRequest(MoneyTransferInstructions2.this, MoneyTransferInstructions2.this, URLPaths.GET_ACTIVATION_CHARGES, data, MoneyTransferInstructions2.this, true).execute();

        ClickGuard.guard(btnProceed);

        // addRadioButton reads tag when it builds each button, so tag must be set before the
        // charges reply is handled.
        Intent intent = getIntent();
        if (intent.hasExtra("tag")) {
            tag = intent.getStringExtra("tag");
        }
    }

    /**
     * Builds one radio button for a service. It looks up the matching charge field by service id,
     * and any id outside the four known ones shows "0.00".
     */
    private void addRadioButton(ServiceStatus serviceStatus) {
        RadioButton rbtn = new RadioButton(this);
        String service_id = serviceStatus.getService_id();
        String amount;

        // Example: if the reply had dmt_activation "150", a MONEY_TRANSFER_ID service is labelled
        // "<name> (<charges>: <rupee> 150)".
        if (service_id.equals(ServiceType.MONEY_TRANSFER_ID.toString()))
            amount = dmt_charges;
        else if (service_id.equals(ServiceType.AEPS_ID.toString()))
            amount = aeps_charges;
        else if (service_id.equals(ServiceType.MONEY_TRANSFER_2_ID.toString()))
            amount = dmt2_charges;
        else if (service_id.equals(ServiceType.AEPS_2_ID.toString()))
            amount = aeps2_charges;
        else
            amount = "0.00";

        // The service id stored as the tag is what onProceedClick and sendRequest read back to
        // decide the flow and the request type.
        rbtn.setTag(service_id);
        rbtn.setText(serviceStatus.getService_name() + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + amount + ")");
        rbtn.setPadding(10, 0, 0, 0);

        // With an empty tag every button stays visible; otherwise only the button whose id equals
        // tag is shown, and the rest are GONE, so they cannot be checked.
        if (!tag.equals("")) {
            if (tag.equals(serviceStatus.getService_id())) {
                rbtn.setVisibility(View.VISIBLE);
            } else {
                rbtn.setVisibility(View.GONE);
            }
        }

        radioGroup.addView(rbtn);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored, so the screen shows no service buttons and proceed only gives
        // the "please select" toast.
        if (!isError) {
            if (SERVER_REQUEST.compareTo(GET_ACTIVATION_CHARGES) == 0) {
                parseActivationChargesResponse(response);
            }
        }
    }

    /**
     * Reads the four activation charges and the PAN verification charge from the JSON reply, then
     * adds buttons for eligible services.
     */
    private void parseActivationChargesResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing "pan_verification" key shows 0 in the instruction text rather than
            // failing.
            String verification_charge = "0";
            if (jsonObject.has("pan_verification")) {
                verification_charge = jsonObject.getString("pan_verification");
            }
            text2.setText(getResources().getString(R.string.dmt_inst_2, verification_charge));

            // Each missing key sets its charge to "0"; this replaces the initial "0.00" default,
            // so a key that is merely absent shows "0" in its label.
            if (jsonObject.has("dmt_activation")) {
                dmt_charges = jsonObject.getString("dmt_activation");
            } else {
                dmt_charges = "0";
            }

            if (jsonObject.has("dmt2_activation")) {
                dmt2_charges = jsonObject.getString("dmt2_activation");
            } else {
                dmt2_charges = "0";
            }

            if (jsonObject.has("aeps_activation")) {
                aeps_charges = jsonObject.getString("aeps_activation");
            } else {
                aeps_charges = "0";
            }

            if (jsonObject.has("aeps2_activation")) {
                aeps2_charges = jsonObject.getString("aeps2_activation");
            } else {
                aeps2_charges = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only enabled services of type DMT_AEPS are considered. Each of the four known ids is
        // skipped when getServiceStatus reports true for its name ("DMT", "DMT2", "AePS",
        // "AePS2"). Any other id gets no button.
        for (ServiceStatus serviceStatus : HomeActivity.service_status_list) {
            if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.DMT_AEPS)) {
                if (serviceStatus.getService_id().equals(ServiceType.MONEY_TRANSFER_ID.toString())) {
                    if (ServiceStatus.getServiceStatus("DMT", HomeActivity.service_status_list)) {
                        continue;
                    } else {
                        addRadioButton(serviceStatus);
                    }
                } else if (serviceStatus.getService_id().equals(ServiceType.MONEY_TRANSFER_2_ID.toString())) {
                    if (ServiceStatus.getServiceStatus("DMT2", HomeActivity.service_status_list)) {
                        continue;
                    } else {
                        addRadioButton(serviceStatus);
                    }
                } else if (serviceStatus.getService_id().equals(ServiceType.AEPS_ID.toString())) {
                    if (ServiceStatus.getServiceStatus("AePS", HomeActivity.service_status_list)) {
                        continue;
                    } else {
                        addRadioButton(serviceStatus);
                    }
                } else if (serviceStatus.getService_id().equals(ServiceType.AEPS_2_ID.toString())) {
                    if (ServiceStatus.getServiceStatus("AePS2", HomeActivity.service_status_list)) {
                        continue;
                    } else {
                        addRadioButton(serviceStatus);
                    }
                }
            }
        }
    }

    /**
     * Handler for the proceed button. The checks run in this order: a service is selected, then
     * KYC is verified, then for DMT2/AePS2 eKYC is verified.
     */
    public void onProceedClick(View view) {
        if (checkInput()) {
            if (Global.user.getKyc_status().equals(KYCStatus.VERIFIED.toString())) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = radioGroup.findViewById(selectedId);
                // Safe to cast because every child comes from addRadioButton, which tags it with
                // the service id string.
                String selectedService = (String) radioButton.getTag();

                if (selectedService.equals(ServiceType.MONEY_TRANSFER_ID.toString()) || selectedService.equals(ServiceType.AEPS_ID.toString())) {
                    sendRequest();
                } else if (selectedService.equals(ServiceType.MONEY_TRANSFER_2_ID.toString()) || selectedService.equals(ServiceType.AEPS_2_ID.toString())) {
                    // The first-generation services only need KYC, while the "2" services also
                    // need eKYC. Without eKYC the user is sent to EKYC instead of a request being
                    // sent.
                    if (Global.user.getEkyc_status().equals(KYCStatus.VERIFIED.toString())) {
                        sendRequest();
                    } else {
                        Intent intent = new Intent(this, EKYC.class);
                        intent.putExtra("isInstructions2", true);
                        // The code 9999 must match the one checked in onActivityResult.
                        startActivityForResult(intent, 9999);
                    }
                }
            } else {
                showKYCDialog();
            }
        } else {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_the_services_you_want_to_activate));
        }
    }

    /**
     * Returns true as soon as any child radio button is checked; an empty group returns false.
     */
    private Boolean checkInput() {
        Boolean isSelected = false;

        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            if (((RadioButton) radioGroup.getChildAt(i)).isChecked()) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    private void showKYCDialog() {
        // The dialog is not cancelable, so it is dismissed only through its two buttons.
        BottomSheetMaterialDialog mBottomSheetDialog = (BottomSheetMaterialDialog) new BottomSheetMaterialDialog.Builder(MoneyTransferInstructions2.this)
                .setTitle(getResources().getString(R.string.kyc_not_verified))
                .setMessage(getResources().getString(R.string.kyc_not_verified_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // This screen is finished before Profile is opened with is_kyc_view set,
                        // so back from Profile does not return here.
                        finish();

                        Intent intent = new Intent(MoneyTransferInstructions2.this, Profile.class);
                        intent.putExtra("is_kyc_view", true);
                        startActivity(intent);
                    }

                }).setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .build();

        mBottomSheetDialog.show();
    }

    /**
     * Maps the checked button's service id to a MoneyTransferRequestType and sends it as an
     * encrypted "request_type" through DMTRequest. The result comes back in onResponse(boolean,
     * String).
     */
    private void sendRequest() {
        HashMap<String, String> request = new HashMap<>();

        int selectedId = radioGroup.getCheckedRadioButtonId();
        RadioButton radioButton = radioGroup.findViewById(selectedId);

        // This local tag hides the tag field; it is the selected service id, not the intent extra.
        String tag = (String) radioButton.getTag();
        // Stays 0 only if the tag matches none of the four ids, which cannot happen through
        // onProceedClick.
        Integer request_type = 0;

        if (tag.equals(ServiceType.MONEY_TRANSFER_ID.toString())) {
            request_type = MoneyTransferRequestType.DMT;
        } else if (tag.equals(ServiceType.AEPS_ID.toString())) {
            request_type = MoneyTransferRequestType.AEPS;
        } else if (tag.equals(ServiceType.MONEY_TRANSFER_2_ID.toString())) {
            request_type = MoneyTransferRequestType.DMT_2;
        } else if (tag.equals(ServiceType.AEPS_2_ID.toString())) {
            request_type = MoneyTransferRequestType.AEPS_2;
        }

        // The value is passed through Global.encrypt as its decimal string, for example the DMT
        // constant's toString().
        request.put("request_type", Global.encrypt(request_type.toString()));

        DMTRequest dmtRequest = new DMTRequest(this, this, request, this, true);
        dmtRequest.sendRequest();
    }

    @Override
    public void onResponse(boolean isSuccess, String responseCode) {
        if (isSuccess) {
            finish();
            startActivity(new Intent(MoneyTransferInstructions2.this, MoneyTransferRequest2.class));
        } else {
            if (responseCode.equals(ResponseCodes.DMT_REQUEST_ALREADY_SUBMITTED.toString())) {
                finish();
                startActivity(new Intent(MoneyTransferInstructions2.this, MoneyTransferRequest2.class));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from EKYC triggers a user-data refresh. Because onUserResponse is
        // empty, the user has to tap proceed again for the eKYC check to run.
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            GetUserData getUserData = new GetUserData(this, this, this, true);
            getUserData.sendRequest();
        }
    }

    /**
     * Nothing is done with the refresh result; the next proceed tap reads Global.user again.
     */
    @Override
    public void onUserResponse(Boolean userDataFound) {

    }
}
