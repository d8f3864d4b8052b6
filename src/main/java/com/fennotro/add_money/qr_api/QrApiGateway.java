/*
 * Runs three requests in order: the minimum amount on start, then the QR order for a validated
 * amount, then UTR verification for that order. All three replies arrive in onResponse, which
 * reads SERVER_RESPONSE to tell them apart, so each sender sets it just before executing. order_id
 * links the last two steps: it is stored from the QR reply and sent with the UTR.
 */
package com.fennotro.add_money.qr_api;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.QRCodeHelper;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Adds money by a dynamic QR code: GET_QR_API_STRING creates an order for the amount and returns
 * its UPI string, shown as a QR code to scan with any UPI app. After paying, the user enters the
 * payment's UTR number, which VERIFY_UTR_NUMBER checks against the order.
 */
public class QrApiGateway extends AppCompatActivity implements ServerResponseListener {

    private EditText txtUPIAmount;
    private TextView text1;
    private Button btnCreateQr, btnUTRRequest;
    private ImageView ivQRCode;
    private LinearLayout layoutUTRForm;
    private TextInputEditText txtUTRNumber;

    /**
     * MINIMUM_AMOUNT is the display form of the server minimum and stays empty until it loads;
     * order_id stays empty until a QR order succeeds.
     */
    private String MINIMUM_AMOUNT = "", order_id = "";
    private Integer SERVER_RESPONSE = 0;
    private final Integer GET_MINIMUM_AMOUNT = 1, GET_QR_STRING = 2, VERIFY_UTR = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_api_gateway);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = findViewById(R.id.txtUPIAmount);
        text1 = findViewById(R.id.text1);
        btnCreateQr = findViewById(R.id.btnCreateQr);
        ivQRCode = findViewById(R.id.ivQRCode);
        layoutUTRForm = findViewById(R.id.layoutUTRForm);
        txtUTRNumber = findViewById(R.id.txtUTRNumber);
        btnUTRRequest = findViewById(R.id.btnUTRRequest);

        // Hidden at start so no QR or UTR form appears before an order exists.
        ivQRCode.setVisibility(View.GONE);
        layoutUTRForm.setVisibility(View.GONE);

        getMinimumAmount();

        ClickGuard.guard(btnCreateQr, btnUTRRequest);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onCreateQrClick(View view) {
        if (checkAmount()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("amount", Global.encrypt(txtUPIAmount.getText().toString().trim()));

            SERVER_RESPONSE = GET_QR_STRING;
            new ServerRequest(this, this, URLPaths.GET_QR_API_STRING, params, this, true).execute();
        }
    }

    public void onUTRRequestClick(View view) {
        // A null Editable is treated as empty, and spaces are trimmed before the empty check and
        // before sending.
        String utr = txtUTRNumber.getText() == null ? "" : txtUTRNumber.getText().toString().trim();
        if (utr.equals("")) {
            txtUTRNumber.setError(getResources().getString(R.string.please_enter_bank_utr_number));
            txtUTRNumber.requestFocus();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // This is the order_id stored from the QR reply, which pairs this UTR with the order shown
        // on screen.
        params.put("order_id", Global.encrypt(order_id));
        params.put("utr_number", Global.encrypt(utr));

        SERVER_RESPONSE = VERIFY_UTR;
        new ServerRequest(this, this, URLPaths.VERIFY_UTR_NUMBER, params, this, true).execute();
    }

    /**
     * A blank or non-numeric amount parses as 0 and fails the first test; an empty minimum parses
     * as 0, so only positivity is checked. With minimum "500", "499" is rejected with the minimum
     * in the message. "500" passes, because only strictly smaller amounts fail.
     */
    private Boolean checkAmount() {
        double amount, minimumAmount;
        try {
            amount = Double.parseDouble(txtUPIAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }
        try {
            minimumAmount = Double.parseDouble(MINIMUM_AMOUNT);
        } catch (Exception e) {
            minimumAmount = 0.0;
        }

        if (Double.compare(amount, 0.0) <= 0) {
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
            return false;
        } else if (Double.compare(amount, minimumAmount) < 0) {
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            txtUPIAmount.requestFocus();
            return false;
        }
        return true;
    }

    private void getMinimumAmount() {
        SERVER_RESPONSE = GET_MINIMUM_AMOUNT;
        new ServerRequest(this, this, URLPaths.GET_MIN_AMOUNT, new HashMap<>(), this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Errors from any of the three requests are ignored, so the screen stays at its current
        // step.
        if (isError) {
            return;
        }
        if (SERVER_RESPONSE.compareTo(GET_MINIMUM_AMOUNT) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                BigDecimal amount;
                try {
                    // A missing or unparseable fund_request_lock counts as zero.
                    // stripTrailingZeros with toPlainString then turns, for example, "200.00" into
                    // "200" for both the check and the label.
                    amount = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }
                MINIMUM_AMOUNT = amount.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the reply could not be parsed, in which case the label shows the
            // still-empty minimum.
            text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        } else if (SERVER_RESPONSE.compareTo(GET_QR_STRING) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("1")) {
                    // Stored before the QR is drawn so the later UTR request refers to this order.
                    order_id = jsonObject.getString("order_id");
                    String qr_string = jsonObject.getString("qr_string");

                    // Level Q lets the code be read with about a quarter of it damaged; the
                    // content is the server's UPI string unchanged.
                    ivQRCode.setImageBitmap(QRCodeHelper.newInstance(this)
                            .setContent(qr_string)
                            .setErrorCorrectionLevel(ErrorCorrectionLevel.Q)
                            .setMargin(2)
                            .getQRCode());
                    ivQRCode.setVisibility(View.VISIBLE);
                    layoutUTRForm.setVisibility(View.VISIBLE);
                    // The order is fixed once its QR is shown.
                    txtUPIAmount.setEnabled(false);
                    // Once hidden, this button can no longer trigger onCreateQrClick.
                    btnCreateQr.setVisibility(View.GONE);
                } else {
                    Global.showToast(this, ToastType.ERROR, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.error_msg));
            }
        } else if (SERVER_RESPONSE.compareTo(VERIFY_UTR) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("1")) {
                    Global.showToast(this, ToastType.SUCCESS, jsonObject.getString("message"));
                    // On success the screen closes; on a non-"1" status it stays open with the
                    // form filled, so the UTR can be corrected and resent.
                    finish();
                } else {
                    Global.showToast(this, ToastType.ERROR, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                // A reply that cannot be parsed here only prints the trace, with no toast, unlike
                // the QR branch.
                e.printStackTrace();
            }
        }
    }
}
