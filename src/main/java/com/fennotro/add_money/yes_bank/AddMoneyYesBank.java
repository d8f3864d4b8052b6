/*
 * Lets the user enter an amount and pay it through a UPI app picked from a system chooser. On
 * creation it asks the server for a minimum amount, stores it as plain text and shows it. The pay
 * click checks the entered amount against that minimum and posts it to get a payment link. The
 * single onResponse callback tells the two replies apart by SERVER_RESPONSE, which each request
 * sets just before it runs. The link opens in a chooser, and the UPI app's result string is
 * scanned for a Status key; success or submitted closes the screen.
 */
package com.fennotro.add_money.yes_bank;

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

public class AddMoneyYesBank extends AppCompatActivity implements ServerResponseListener {

    private EditText txtUPIAmount;
    private Button btnPayAmount;
    private TextView text1;
    /**
     * Minimum amount as text shown to the user; it stays empty until the server reply arrives, and
     * checkUPIInput then treats it as zero.
     */
    private String MINIMUM_AMOUNT = "";
    /**
     * Which request is outstanding, GET_MINIMUM_AMOUNT or YES_BANK_INTENT; onResponse reads it to
     * decide how to parse the reply.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer GET_MINIMUM_AMOUNT = 1, YES_BANK_INTENT = 2;

    /**
     * Request code for the chooser started in onResponse and matched again in onActivityResult.
     */
    private final int UPI_PAYMENT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_yes_bank);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = (EditText) findViewById(R.id.txtUPIAmount);
        btnPayAmount = (Button) findViewById(R.id.btnPayAmount);
        text1 = (TextView) findViewById(R.id.text1);

        // Fetched at creation so the instruction text and the minimum check have a value.
        getMinimumAmount();

        ClickGuard.guard(btnPayAmount);
    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onPayAmountClick(View v) {
        if (checkUPIInput()) {
            // Set before execute so that the reply is routed to the payment-link branch of
            // onResponse.
            SERVER_RESPONSE = YES_BANK_INTENT;
            HashMap<String, String> postData = new HashMap<>();
            postData.put("amount", Global.encrypt(txtUPIAmount.getText().toString().trim()));
            ServerRequest request = new ServerRequest(this, this, URLPaths.YES_BANK_INTENT, postData, this, true);
            request.execute();
        }
    }

    /**
     * Returns true only if the amount parses, is above zero and is not below the minimum; on
     * failure it sets an error on the field and focuses it. Example: minimum "100" and input "50"
     * gives 50 < 100, so the inst_1 error naming 100 and false; input "abc" becomes 0.0 and gets
     * please_enter_amount.
     */
    private Boolean checkUPIInput() {
        Boolean flag;
        Double amount;
        try {
            amount = Double.parseDouble(txtUPIAmount.getText().toString().trim());
        } catch (Exception e) {
            // Empty or unparsable input counts as 0, which the first check below rejects.
            amount = 0.0;
        }
        Double minimum;
        try {
            minimum = Double.parseDouble(MINIMUM_AMOUNT);
        } catch (Exception e) {
            // A missing or malformed minimum, such as before the reply arrives, turns the minimum
            // check off.
            minimum = 0.0;
        }
        if (amount.compareTo(0.0) <= 0) {
            flag = false;
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
        } else if (amount.compareTo(minimum) < 0) {
            flag = false;
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            txtUPIAmount.requestFocus();
        } else {
            flag = true;
        }
        return flag;
    }

    private void getMinimumAmount() {
        SERVER_RESPONSE = GET_MINIMUM_AMOUNT;
        HashMap<String, String> postData = new HashMap<String, String>();
        ServerRequest request = new ServerRequest(this, this, URLPaths.GET_MIN_AMOUNT, postData, this, true);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_RESPONSE.compareTo(GET_MINIMUM_AMOUNT) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    BigDecimal amount;
                    try {
                        // fund_request_lock holds the minimum; if it is missing or not numeric the
                        // minimum falls back to zero.
                        amount = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    // stripTrailingZeros plus toPlainString turns "100.00" into "100" without
                    // exponent form such as "1E+2".
                    MINIMUM_AMOUNT = amount.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when the JSON parse failed, showing whatever MINIMUM_AMOUNT already
                // holds.
                text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            } else if (SERVER_RESPONSE.compareTo(YES_BANK_INTENT) == 0) {

                // The whole reply body is used directly as the payment URI.
                Uri upi = Uri.parse(response);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(upi);

                Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.pay_with));

                // check if intent resolves
                if (null != intent.resolveActivity(getPackageManager())) {
                    startActivityForResult(chooser, UPI_PAYMENT);
                } else {
                    Global.showToast(
                            AddMoneyYesBank.this,
                            ToastType.WARNING,
                            getResources().getString(R.string.no_upi_app_found)
                    );
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UPI_PAYMENT:
                // Both RESULT_OK and 11 lead to parsing; any other result is ignored and the
                // screen stays open.
                if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                    if (data != null) {
                        // The UPI app's reply is read from the "response" extra; with no data,
                        // "nothing" is passed, which has no Status key and keeps the screen open.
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

    /**
     * Parses the first list entry as &-separated key=value pairs, matching the key Status in any
     * case; the last match wins. Example: "txnId=9&Status=SUCCESS&ApprovalRefNo=1" gives status
     * "success", so the screen closes. A null entry becomes "discard", which leaves status empty.
     */
    private void upiPaymentDataOperation(ArrayList<String> data) {
        String str = data.get(0);
        if (str == null) str = "discard";
        String status = "";
        String[] response = str.split("&");
        for (int i = 0; i < response.length; i++) {
            String[] equalStr = response[i].split("=");
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = equalStr[1].toLowerCase();
                }
            }
        }

        // Any other status, including an empty one, leaves the user here to try again.
        if (status.equals("success") || status.equals("submitted")) {
            finish();
        }
    }
}
