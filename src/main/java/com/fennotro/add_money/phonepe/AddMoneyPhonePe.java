/*
 * Asks for an amount and sends it to the payment gateway. onCreate fetches the minimum amount
 * first, the pay button validates input against that minimum, and onResponse handles both replies.
 * Both requests share one callback, so SERVER_RESPONSE is set just before each request to tell
 * onResponse which reply it is reading. MINIMUM_AMOUNT starts empty and is filled only by the
 * minimum-amount reply.
 */
package com.fennotro.add_money.phonepe;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Adds money through the PhonePe payment gateway: the amount is checked against the server's
 * minimum, PHONEPE_REQUEST creates the payment and returns the PhonePe pay page "url", which
 * opens in a Custom Tab.
 */
public class AddMoneyPhonePe extends AppCompatActivity implements ServerResponseListener {

    private EditText txtUPIAmount;
    private Button btnPayAmount;
    private TextView text1;

    /**
     * Kept as the display string from the server, with trailing zeros removed; an empty value
     * parses as no minimum in checkUPIInput.
     */
    private String MINIMUM_AMOUNT = "";
    /**
     * Tag for the request in flight; onResponse routes on it, so it must be set before each
     * ServerRequest is executed.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer GET_MINIMUM_AMOUNT = 1, PHONEPE_REQUEST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_phone_pe);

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

    public void onPayAmountClick(View view) {
        if (checkUPIInput()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("amount", Global.encrypt(txtUPIAmount.getText().toString().trim()));

            // Set before execute so the reply is read as the payment response, not as the
            // minimum-amount one.
            SERVER_RESPONSE = PHONEPE_REQUEST;
            new ServerRequest(this, this, URLPaths.PHONEPE_REQUEST, params, this, true).execute();
        }
    }

    /**
     * Blank or non-numeric input parses as 0 and fails the first check; an unset minimum parses as
     * 0, so any positive amount passes. For example, with minimum "100" the input "99.5" fails the
     * second check and the error shows the minimum. Input "100" passes, because only strictly
     * smaller amounts are rejected.
     */
    private Boolean checkUPIInput() {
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
        // Request errors are ignored for both tags; the minimum label and MINIMUM_AMOUNT stay as
        // they were.
        if (isError) {
            return;
        }
        if (SERVER_RESPONSE.compareTo(GET_MINIMUM_AMOUNT) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                BigDecimal amount;
                try {
                    // A missing or non-numeric fund_request_lock becomes zero, so the screen then
                    // allows any positive amount.
                    amount = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }
                // stripTrailingZeros with toPlainString gives a short plain form without exponent
                // notation: "100.00" becomes "100" and "250.50" becomes "250.5".
                MINIMUM_AMOUNT = amount.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        } else if (SERVER_RESPONSE.compareTo(PHONEPE_REQUEST) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("1")) {
                    String url = jsonObject.getString("url");

                    int color = ContextCompat.getColor(this, R.color.color_1);
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                            .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().setToolbarColor(color).build())
                            .setShowTitle(true)
                            .build();
                    customTabsIntent.launchUrl(this, Uri.parse(url));
                    // The activity closes right after the tab is launched, so leaving the tab does
                    // not return to this amount form.
                    finish();
                } else {
                    Global.showToast(this, ToastType.ERROR, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.error_msg));
            }
        }
    }
}
