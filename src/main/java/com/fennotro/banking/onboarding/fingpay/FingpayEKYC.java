/*
 * Runs a fingerprint eKYC as two hand-offs to an external capture service chosen by chip, followed
 * by one server call. A click asks the selected service for device info (INFO_REQUEST).
 * onActivityResult stores that in deviceInfo and asks the same package for a capture
 * (CAPTURE_REQUEST). The capture result is parsed against that stored deviceInfo, copied into a
 * JSON object, encrypted and posted to FINGPAY_BIOMETRIC_EKYC with the encrypted ids from the
 * launching intent. On status "1" the activity returns RESULT_OK to its caller and finishes. The
 * target class of the result intent depends on isCMSView.
 */
package com.fennotro.banking.onboarding.fingpay;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.banking.MoneyTransferInstructions1;
import com.fennotro.banking.aeps.pay2new.data.CaptureResponse;
import com.fennotro.banking.aeps.pay2new.data.Constants;
import com.fennotro.banking.aeps.pay2new.data.DeviceInfo;
import com.fennotro.banking.aeps.pay2new.data.Utils;
import com.fennotro.data.GetUserData;
import com.fennotro.data.GetUserDataListener;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.home.fingpay_cms.FingpayCMS;

import java.util.HashMap;

import org.json.JSONObject;

public class FingpayEKYC extends AppCompatActivity implements GetUserDataListener, ServerResponseListener {

    private ChipGroup chip_group;
    private TextInputEditText txtAadharNumber;
    /**
     * Stay empty when the launching intent lacks either extra, and are then sent encrypted as
     * empty values.
     */
    private String primaryKeyId = "", encodeFPTxnId = "";
    /**
     * Written in the info step and read in the capture step, so the capture step depends on the
     * info step having run in this activity instance.
     */
    private DeviceInfo deviceInfo;
    private CaptureResponse captureResponse;
    private boolean isCMSView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingpay_ekyc);
        getSupportActionBar().setTitle(R.string.ekyc);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtAadharNumber = findViewById(R.id.txtAadharNumber);
        chip_group = findViewById(R.id.chip_group);

        Intent intent = getIntent();
        // Both ids must be present; isCMSView is only read when they are, so it stays false
        // otherwise.
        if (intent.hasExtra("primaryKeyId") && intent.hasExtra("encodeFPTxnId")) {
            primaryKeyId = intent.getStringExtra("primaryKeyId");
            encodeFPTxnId = intent.getStringExtra("encodeFPTxnId");
            if (intent.hasExtra("isCMSView")) {
                isCMSView = intent.getBooleanExtra("isCMSView", false);
            }
        }

        // The Aadhaar field is filled later, when the user data arrives in onUserResponse.
        new GetUserData(this, this, this, true).sendRequest();

        // Picking a chip whose service is not installed sends the user straight to its store page;
        // an unmapped or cleared selection yields "" and does nothing.
        chip_group.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                String packageName = getCheckedPackage(checkedId);
                if (!packageName.equals("") && !Global.isAppInstalled(FingpayEKYC.this, packageName)) {
                    openPlayStore(packageName);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back navigation is performed first, then the default result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onUserResponse(Boolean isUserFound) {
        // isUserFound is not checked; the field is always filled from Global.user.
        txtAadharNumber.setText(Global.user.getAdhar_no());
    }

    /**
     * Starts the chain by asking the chosen service for device info; its reply arrives in
     * onActivityResult under INFO_REQUEST.
     */
    public void onCaptureFingerprintClick(View view) {
        String packageName = getCheckedPackage(chip_group.getCheckedChipId());
        if (Global.isAppInstalled(this, packageName)) {
            try {
                Intent intent = new Intent();
                intent.setAction(Constants.CUSTOM_ACTION_INFO_FINGERPRINT);
                intent.setPackage(packageName);
                startActivityForResult(intent, Constants.INFO_REQUEST);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.no_application_found_to_perform_this_action));
            }
        } else {
            openPlayStore(packageName);
        }
    }

    /**
     * Maps the nine chip ids to service package names; any other id, including no selection,
     * returns "".
     */
    private String getCheckedPackage(int checkedId) {
        String packageName = "";
        if (checkedId == R.id.chipMantra) {
            packageName = "com.mantra.rdservice";
        } else if (checkedId == R.id.chipMorpho) {
            packageName = "com.scl.rdservice";
        } else if (checkedId == R.id.chipStartek) {
            packageName = "com.acpl.registersdk";
        } else if (checkedId == R.id.chipTatvik) {
            packageName = "com.tatvik.bio.tmf20";
        } else if (checkedId == R.id.chipEvolute) {
            packageName = "com.evolute.rdservice";
        } else if (checkedId == R.id.chipSecuGen) {
            packageName = "com.secugen.rdservice";
        } else if (checkedId == R.id.chipAratek) {
            packageName = "co.aratek.asix_gms.rdservice";
        } else if (checkedId == R.id.chipPrecision) {
            packageName = "com.precision.pb510.rdservice";
        } else if (checkedId == R.id.chipNext) {
            packageName = "com.nextbiometrics.onetouchrdservice";
        }
        return packageName;
    }

    private void openPlayStore(String packageName) {
        try {
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            playStoreIntent.setData(Uri.parse("market://details?id=" + packageName));
            startActivity(playStoreIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked; the returned data is handed to Utils whatever the result.
        if (requestCode == Constants.INFO_REQUEST) {
            try {
                // A null device info ends the chain here without any message to the user.
                deviceInfo = new Utils().getDeviceInfo(this, data);
                if (deviceInfo != null) {
                    Intent intent = new Intent();
                    intent.setAction(Constants.CUSTOM_ACTION_CAPTURE_FINGERPRINT);
                    // The options request one finger capture (fCount 1), no iris (iCount 0) and a
                    // timeout value of 15000, and are passed to the capture service as-is.
                    String pidOptions = "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"2\" iCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"15000\" wadh=\"E0jzJ/P8UopUHAieZn8CKqS4WPMi5ZSYXgfnlfkWjrc=\" posh=\"UNKNOWN\" /></PidOptions>";
                    intent.putExtra(Constants.PID_OPTIONS, pidOptions);
                    // The package is re-read from the current chip, so the capture goes to
                    // whatever chip is selected now, not necessarily the one that gave the device
                    // info.
                    intent.setPackage(getCheckedPackage(chip_group.getCheckedChipId()));
                    startActivityForResult(intent, Constants.CAPTURE_REQUEST);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == Constants.CAPTURE_REQUEST) {
            try {
                // Parsing uses the deviceInfo saved from the info step.
                captureResponse = new Utils().getCaptureResponse(this, data, deviceInfo);
                if (captureResponse != null) {
                    HashMap<String, String> parameters = new HashMap<>();
                    parameters.put("primaryKeyId", Global.encrypt(primaryKeyId));
                    parameters.put("encodeFPTxnId", Global.encrypt(encodeFPTxnId));

                    // Every CaptureResponse value is copied under its own key; the whole object
                    // then travels as a single encrypted parameter, biometricData.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("errCode", captureResponse.getErrCode());
                    jsonObject.put("errInfo", captureResponse.getErrInfo());
                    jsonObject.put("fCount", captureResponse.getfCount());
                    jsonObject.put("fType", captureResponse.getfType());
                    jsonObject.put("iCount", captureResponse.getiCount());
                    jsonObject.put("iType", captureResponse.getiType());
                    jsonObject.put("pCount", captureResponse.getpCount());
                    jsonObject.put("pType", captureResponse.getpType());
                    jsonObject.put("nmPoints", captureResponse.getNmPoints());
                    jsonObject.put("qScore", captureResponse.getqScore());
                    jsonObject.put("dpID", captureResponse.getDpId());
                    jsonObject.put("rdsID", captureResponse.getRdsId());
                    jsonObject.put("rdsVer", captureResponse.getRdsVer());
                    jsonObject.put("dc", captureResponse.getDc());
                    jsonObject.put("mi", captureResponse.getMi());
                    jsonObject.put("mc", captureResponse.getMc());
                    jsonObject.put("ci", captureResponse.getCi());
                    jsonObject.put("sessionKey", captureResponse.getSessionKey());
                    jsonObject.put("hmac", captureResponse.getHmac());
                    jsonObject.put("PidDatatype", captureResponse.getPidDatatype());
                    jsonObject.put("Piddata", captureResponse.getPiddata());

                    parameters.put("biometricData", Global.encrypt(jsonObject.toString()));

                    // The server reply comes back to onResponse on this activity.
                    new ServerRequest(this, this, URLPaths.FINGPAY_BIOMETRIC_EKYC, parameters, this, true).execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Global.showToast(this, ToastType.ERROR, "Fingerprint capture failed. Please try again.");
            }
        }
    }
    
    @Override
    public void onResponse(String response, boolean isError) {
        // On a transport error nothing is shown or changed here.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                if (status.equals("1")) {
                    Global.showToast(this, ToastType.SUCCESS, message);

                    Intent intent;
                    // The intent is returned as result data rather than started, and carries no
                    // extras; only its target class differs.
                    if (isCMSView) {
                        intent = new Intent(this, FingpayCMS.class);
                    } else {
                        intent = new Intent(this, MoneyTransferInstructions1.class);
                    }

                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Global.showToast(this, ToastType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Covers missing status or message keys and non-JSON replies.
                Global.showToast(this, ToastType.ERROR, "Unable to read the eKYC response. Please try again.");
            }
        }
    }

}
