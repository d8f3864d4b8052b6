/*
 * Lets the user add money by paying a server-supplied UPI address through any installed UPI app.
 * Start-up first asks the server for the address (VPA). When it arrives, the screen either takes a
 * preset amount from the launching intent or makes a second request for the minimum amount.
 * SERVER_RESPONSE records which of these requests is pending, so onResponse can send each reply to
 * the right parser. Paying builds a UPI deep link and opens it in a chooser, and the app's
 * returned response string decides whether the screen closes.
 */
package com.fennotro.add_money.razorpay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class RazorpayAddMoneyUPI extends AppCompatActivity implements ServerResponseListener {

    private EditText txtUPIAmount;
    private Button btnPayAmount;
    private TextView text1, tvVPA;
    private LinearLayout minLimitLayout;

    /**
     * Holds the minimum as plain text for the error and hint strings. It stays empty until the
     * minimum arrives; an empty value fails to parse in checkUPIInput and counts as 0, so only a
     * positive amount is then required.
     */
    private String MINIMUM_AMOUNT = "";

    /**
     * Tag of the request in flight, set just before each execute(). The two requests are chained
     * (minimum only after the VPA reply), so one tag is enough to route replies.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer GET_MINIMUM_AMOUNT = 1, GET_RAZORPAY_VPA = 2;

    /**
     * Request code for the UPI chooser, matched in onActivityResult.
     */
    private final int UPI_PAYMENT = 0;

    private Boolean is_dmt = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay_add_money_upi);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = findViewById(R.id.txtUPIAmount);
        btnPayAmount = findViewById(R.id.btnPayAmount);
        text1 = findViewById(R.id.text1);
        tvVPA = findViewById(R.id.tvVPA);
        minLimitLayout = findViewById(R.id.minLimitLayout);

        ClickGuard.guard(btnPayAmount);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            is_dmt = intent.getBooleanExtra("isDMT", false);
        }

        // The tag must be set before execute so the reply reaches parseVpaJSON.
        SERVER_RESPONSE = GET_RAZORPAY_VPA;
        HashMap<String, String> data = new HashMap<>();
        ServerRequest request = new ServerRequest(this, this, URLPaths.GET_RAZORPAY_VPA, data, this, true);
        request.execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onPayAmountClick(View view) {
        if (checkUPIInput()) {
            Uri uri = Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", tvVPA.getText().toString().trim())
                    .appendQueryParameter("pn", Global.user.getFname() + " " + Global.user.getLname())
                    .appendQueryParameter("am", txtUPIAmount.getText().toString().trim())
                    .build();
            Intent upiPayIntent = new Intent();
            upiPayIntent.setAction(Intent.ACTION_VIEW);
            upiPayIntent.setData(uri);
            Intent chooser = Intent.createChooser(upiPayIntent, getResources().getString(R.string.pay_with));
            // The check uses the raw UPI intent, not the chooser, because a chooser intent
            // resolves to the system chooser even when no UPI app exists.
            if (upiPayIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser, UPI_PAYMENT);
            } else {
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.no_upi_app_found));
            }
        }
    }

    /**
     * Runs the checks in order and reports only the first failure: a non-positive or unparsable
     * amount, then an amount below the minimum, then an empty VPA. With minimum "100", an entry of
     * "50" fails the second check and shows inst_1 with "100"; an entry of "abc" parses to 0 and
     * fails the first.
     */
    private Boolean checkUPIInput() {
        Boolean InputValid = true;
        Double Amount, minimumAmount;
        String strAmount = txtUPIAmount.getText().toString().trim();
        try {
            Amount = Double.parseDouble(strAmount);
        } catch (Exception e) {
            Amount = 0.0;
        }
        try {
            minimumAmount = Double.parseDouble(MINIMUM_AMOUNT);
        } catch (Exception e) {
            minimumAmount = 0.0;
        }
        if (Amount.compareTo(0.0) <= 0) {
            InputValid = false;
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
        } else if (Amount.compareTo(minimumAmount) < 0) {
            InputValid = false;
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            txtUPIAmount.requestFocus();
        } else if (tvVPA.getText().toString().trim().equals("")) {
            InputValid = false;
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.vpa_not_found));
        }
        return InputValid;
    }

    private void getMinimumAmount() {
        SERVER_RESPONSE = GET_MINIMUM_AMOUNT;
        HashMap<String, String> data = new HashMap<>();
        ServerRequest request = new ServerRequest(this, this, URLPaths.GET_MIN_AMOUNT, data, this, true);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are dropped, so the VPA or minimum simply stays unset.
        if (!isError) {
            if (SERVER_RESPONSE.compareTo(GET_MINIMUM_AMOUNT) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    BigDecimal amount;
                    try {
                        // A missing or non-numeric fund_request_lock falls back to zero, which
                        // disables the minimum check.
                        amount = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception ex) {
                        amount = BigDecimal.ZERO;
                    }
                    // Normalises the server value for display, e.g. "100.00" becomes "100" and
                    // "1E+2" becomes "100".
                    MINIMUM_AMOUNT = amount.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even if the JSON failed to parse, in which case the hint shows the earlier
                // value, initially empty.
                text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            } else if (SERVER_RESPONSE.compareTo(GET_RAZORPAY_VPA) == 0) {
                parseVpaJSON(response);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UPI_PAYMENT: {
                // Only RESULT_OK and result code 11 are handled; any other result leaves the
                // screen open so the user can retry.
                if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                    // With no result data, "nothing" is passed on. It holds no Status pair, so the
                    // screen stays open.
                    if (data != null) {
                        String trxt = data.getStringExtra("response");
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add(trxt);
                        upiPaymentDataOperation(dataList);
                    } else {
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add("nothing");
                        upiPaymentDataOperation(dataList);
                    }
                }
                break;
            }
        }
    }

    /**
     * Splits the app's response on '&' and then '=', matching the key "status" in any case. The
     * last Status pair wins. A null response becomes "discard" and is ignored. Example:
     * "txnId=7&Status=SUCCESS" yields "success" and closes the screen; "Status=FAILURE" keeps it
     * open.
     */
    private void upiPaymentDataOperation(ArrayList<String> data) {
        String str = data.get(0);

        if (str == null)
            str = "discard";
        String paymentCancel = "";
        String[] response = str.split("&");
        for (String s : response) {
            String[] equalStr = s.split("=");
            // Pairs with no value, such as "Status=" or a bare token, are skipped.
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    paymentCancel = equalStr[1].toLowerCase();
                }
            }
        }
        if (paymentCancel.equals("success") || paymentCancel.equals("submitted")) {
            finish();
        }
    }

    /**
     * On status "1", shows the VPA. If the intent has an "Amount" extra, it presets that amount;
     * otherwise it requests the minimum. Any other status shows the server message in a
     * non-cancelable dialog whose buttons only dismiss it. Parse errors are only logged.
     */
    private void parseVpaJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equals("1")) {
                String VPA = jsonObject.getString("vpa");
                tvVPA.setText(VPA);

                Intent intent = getIntent();
                // A preset amount skips getMinimumAmount, so MINIMUM_AMOUNT stays empty and
                // checkUPIInput only requires a positive amount. The field is locked so the preset
                // cannot be changed.
                if (intent.hasExtra("Amount")) {
                    String amount = intent.getStringExtra("Amount");
                    txtUPIAmount.setText(amount);
                    minLimitLayout.setVisibility(View.GONE);
                    txtUPIAmount.setEnabled(false);
                } else {
                    getMinimumAmount();
                }
            } else {
                String message = jsonObject.getString("message");
                BottomSheetMaterialDialog mBottomSheetDialog = new BottomSheetMaterialDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.error))
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        })
                        .build();
                mBottomSheetDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
