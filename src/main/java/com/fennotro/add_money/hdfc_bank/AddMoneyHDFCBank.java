/*
 * Screen where the user enters an amount and pays it through a UPI app. On creation it asks the
 * server for a minimum amount and displays it. Tapping pay checks the entry against that minimum,
 * sends the amount to a second endpoint, and opens an app chooser for the UPI URI in the reply.
 * Both requests report to the same onResponse, so SERVER_RESPONSE records which request was sent
 * last and picks how the reply is parsed. When the UPI app returns, its result text is scanned for
 * a status, and the screen closes on success or submitted.
 */
package com.fennotro.add_money.hdfc_bank;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AddMoneyHDFCBank extends AppCompatActivity implements ServerResponseListener {

    /**
     * Holds the server's minimum as plain text. It stays empty until that reply is parsed, and
     * checkUPIInput then treats it as 0.
     */
    private String MINIMUM_AMOUNT = "";

    private EditText txtUPIAmount;
    private Button btnPayAmount;

    /**
     * Set just before each request so the shared onResponse knows which reply format to expect.
     * Its starting value 0 matches neither branch there.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer GET_MINIMUM_AMOUNT = 1;
    private final Integer HDFC_BANK_INTENT = 2;

    /**
     * Request code for the chooser, matched again in onActivityResult.
     */
    private final int UPI_PAYMENT = 0;
    private TextView text1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_hdfcbank);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = findViewById(R.id.txtUPIAmount);
        btnPayAmount = findViewById(R.id.btnPayAmount);
        text1 = findViewById(R.id.text1);

        getMinimumAmount();

        ClickGuard.guard(btnPayAmount);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Sends nothing unless checkUPIInput passes. The trimmed amount goes through Global.encrypt
     * before sending, and the reply is handled by the HDFC_BANK_INTENT branch of onResponse.
     */
    public void onPayAmountClick(View view) {
        if (checkUPIInput()) {
            SERVER_RESPONSE = HDFC_BANK_INTENT;
            HashMap<String, String> params = new HashMap<>();
            params.put("amount", Global.encrypt(txtUPIAmount.getText().toString().trim()));

            ServerRequest request =
                    new ServerRequest(AddMoneyHDFCBank.this,
                            AddMoneyHDFCBank.this,
                            URLPaths.HDFC_BANK_INTENT,
                            params,
                            AddMoneyHDFCBank.this,
                            true);

            request.execute();
        }
    }

    /**
     * Empty or non-numeric input parses as 0 and gets the "enter amount" error. Only amounts
     * strictly below the minimum are rejected. For example, with a minimum of "100", entering 50
     * shows the minimum message and 100 passes.
     */
    private Boolean checkUPIInput() {
        Boolean valid;
        String amount = txtUPIAmount.getText().toString().trim();

        Double enteredAmount;

        try {
            enteredAmount = Double.parseDouble(amount);
        } catch (Exception e) {
            enteredAmount = 0.0;
        }

        Double fundRequestLock;

        try {
            fundRequestLock = Double.parseDouble(MINIMUM_AMOUNT);
        } catch (Exception e) {
            fundRequestLock = 0.0;
        }

        if (enteredAmount.compareTo(0.0) <= 0) {
            valid = false;
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
        } else if (enteredAmount.compareTo(fundRequestLock) < 0) {
            valid = false;
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            txtUPIAmount.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Sent once from onCreate with an empty parameter map. Its reply sets MINIMUM_AMOUNT and the
     * instruction text.
     */
    private void getMinimumAmount() {
        SERVER_RESPONSE = GET_MINIMUM_AMOUNT;

        HashMap<String, String> params = new HashMap<>();
        ServerRequest request =
                new ServerRequest(AddMoneyHDFCBank.this,
                        AddMoneyHDFCBank.this,
                        URLPaths.GET_MIN_AMOUNT,
                        params,
                        this,
                        true);

        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_RESPONSE.compareTo(GET_MINIMUM_AMOUNT) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    BigDecimal fundRequestLock;
                    try {
                        // A missing or non-numeric "fund_request_lock" falls back to zero. For
                        // "500.00", stripTrailingZeros gives 5E+2, and toPlainString turns that
                        // back into "500" for display.
                        fundRequestLock = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception ex) {
                        fundRequestLock = BigDecimal.ZERO;
                    }
                    MINIMUM_AMOUNT = fundRequestLock.stripTrailingZeros().toPlainString();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs even if the JSON failed to parse, in which case the text shows
                // whatever MINIMUM_AMOUNT already held.
                text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            } else if (SERVER_RESPONSE.compareTo(HDFC_BANK_INTENT) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("1")) {
                        // The "string" field is parsed as a URI and opened with ACTION_VIEW.
                        // resolveActivity is checked on the plain intent rather than the chooser,
                        // so the warning toast appears when no installed app can handle that URI.
                        String upItext = jsonObject.getString("string");
                        Uri uri = Uri.parse(upItext);

                        Intent upiPayIntent = new Intent();
                        upiPayIntent.setAction(Intent.ACTION_VIEW);
                        upiPayIntent.setData(uri);

                        Intent chooser = Intent.createChooser(upiPayIntent, getResources().getString(R.string.pay_with));

                        if (null != upiPayIntent.resolveActivity(getPackageManager())) {
                            startActivityForResult(chooser, UPI_PAYMENT);
                        } else {
                            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.no_upi_app_found));
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Global.showToast(this, ToastType.ERROR, message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.error_msg));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case UPI_PAYMENT:
                // Only RESULT_OK or a result code of 11 lead to parsing. Any other code is
                // ignored, and the screen stays open.
                if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                    if (data != null) {
                        String trxt = data.getStringExtra("response");
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add(trxt);
                        upiPaymentDataOperation(dataList);
                    } else {
                        // Without returned data, the placeholder "nothing" is parsed. It contains
                        // no status, so the screen stays open.
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add("nothing");
                        upiPaymentDataOperation(dataList);
                    }
                }
                break;
        }

    }

    private void upiPaymentDataOperation(ArrayList<String> data) {
        String str = data.get(0);

        // A missing "response" extra becomes "discard". It holds no status pair, so the screen
        // likewise stays open.
        if (str == null) str = "discard";
        String status = "";
        // UPI apps return the result as key=value pairs joined by '&'
        String[] response = str.split("&");
        for (int i = 0; i < response.length; i++) {
            // Keys are compared case-insensitively, and a later Status pair overwrites an earlier
            // one. For example, "txnId=A1&Status=SUCCESS" yields "success". A pair like "Status="
            // splits into one element, because split drops trailing empty strings, so it is
            // skipped.
            String[] equalStr = response[i].split("=");
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = equalStr[1].toLowerCase();
                }
            }
        }

        // Any other status, including an empty one, leaves the user on this screen.
        if (status.equals("success") || status.equals("submitted"))
            finish();
    }

}
