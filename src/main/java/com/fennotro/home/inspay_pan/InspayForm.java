/*
 * Collects a mobile number and a verification mode for the PAN application type chosen on the
 * previous screen, asks the server for a link, and opens that link in InspayWebview. onCreate
 * reads the ServiceStatus and PanType extras and binds the views. onStartClick runs checkInput,
 * shows a yes/no bottom sheet, and builds the request only when the user taps Yes. onResponse
 * parses the JSON reply: status "1" passes data.url to InspayWebview and closes this screen, and
 * any other status shows the server message as an error toast.
 */
package com.fennotro.home.inspay_pan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.util.HashMap;

import org.json.JSONObject;

public class InspayForm extends AppCompatActivity implements ServerResponseListener {

    private TextInputEditText txtMobileNumber;
    private RadioButton rbEKYC, rbEsign;

    /**
     * Set only when the launching intent carries a "ServiceStatus" extra. Its service name becomes
     * the action bar title, and onStartClick reuses that title for the dialog.
     */
    private ServiceStatus serviceStatus;
    /**
     * Application type code from the "PanType" extra, which InspayMenu sets to "INSPAYNEWPAN" or
     * "INSPAYPANCOR". It stays null when the extra is absent and is sent as app_type.
     */
    private String PanType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspay_form);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent.hasExtra("ServiceStatus")) {
            serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            getSupportActionBar().setTitle(serviceStatus.getService_name());
        }

        if (intent.hasExtra("PanType")) {
            PanType = intent.getStringExtra("PanType");
        }

        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        rbEKYC = findViewById(R.id.rbEKYC);
        rbEsign = findViewById(R.id.rbEsign);
    }

    /**
     * The Up arrow is routed to onBackPressed, so it leaves the screen the same way the Back key
     * does.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Returns true only when the trimmed mobile number is exactly 10 characters long. Only the
     * length is checked here. For example, an empty field gets the enter-number error, while
     * "987654321" (9 characters) gets the invalid-number error; in both cases the field is
     * focused.
     */
    private Boolean checkInput() {
        Boolean status = false;

        if (txtMobileNumber.getText().toString().trim().equals("")) {
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            txtMobileNumber.requestFocus();
        } else if (!txtMobileNumber.getText().toString().trim().equals("") && txtMobileNumber.getText().toString().trim().length() != 10) {
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            txtMobileNumber.requestFocus();
        } else {
            status = true;
        }

        return  status;
    }

    /**
     * Nothing is sent until the user confirms. The sheet is not cancelable, so it closes only
     * through Yes or No.
     */
    public void onStartClick(View view) {
        if (checkInput()) {
            BottomSheetMaterialDialog dialog = new BottomSheetMaterialDialog.Builder(this)
                    .setTitle(getSupportActionBar().getTitle().toString())
                    .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_proceed))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30,
                            new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();

                                    // Every value goes through Global.encrypt before it is put in
                                    // the map. mode is "EKYC" only when the eKYC radio is checked;
                                    // in every other case, including when neither radio is
                                    // checked, it is "ESIGN".
                                    HashMap<String, String> param = new HashMap<>();
                                    param.put("app_type", Global.encrypt(PanType));
                                    param.put("number", Global.encrypt(txtMobileNumber.getText().toString().trim()));
                                    param.put("mode", Global.encrypt(rbEKYC.isChecked() ? "EKYC" : "ESIGN"));

                                    // Posts the parameters to INSPAY_GENERATE_URL with this
                                    // activity as the ServerResponseListener, so the reply comes
                                    // back in onResponse.
                                    ServerRequest request = new ServerRequest(InspayForm.this, InspayForm.this,
                                            URLPaths.INSPAY_GENERATE_URL, param, InspayForm.this, true);
                                    request.execute();
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24,
                            new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            }).build();
            dialog.show();
        }
    }

    /**
     * Replies flagged as errors are ignored. A reply like
     * {"status":"1","message":"...","data":{"url":"..."}} opens InspayWebview with data.url and
     * then finishes this activity, so Back does not return to the form.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject json = new JSONObject(response);
                String status = json.getString("status");
                // message is read before status is tested, for both outcomes. A reply without
                // "message" therefore throws here and ends in the catch, which only prints the
                // stack trace.
                String message = json.getString("message");

                if (status.equals("1")) {
                    JSONObject jsonObject = json.getJSONObject("data");
                    String URL = jsonObject.getString("url");

                    Intent intent = new Intent(this, InspayWebview.class);
                    intent.putExtra("url", URL);
                    startActivity(intent);
                    finish();
                } else {
                    Global.showToast(this, ToastType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
