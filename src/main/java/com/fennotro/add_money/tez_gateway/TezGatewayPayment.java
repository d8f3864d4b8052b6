/*
 * Screen where the user enters an amount to add through the Tez gateway. On create it asks the
 * server for the minimum amount and shows it. Tapping pay checks the amount against that minimum
 * and sends it encrypted to the order endpoint. It then opens the returned URL in a Custom Tab and
 * closes the screen. Both requests report back to the single onResponse. It tells them apart by
 * the SERVER_RESPONSE field, which is set just before each request, so only one request may be in
 * flight at a time.
 */
package com.fennotro.add_money.tez_gateway;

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

public class TezGatewayPayment extends AppCompatActivity implements ServerResponseListener {

    private EditText txtUPIAmount;
    private Button btnPayAmount;
    private TextView text1;

    /**
     * Holds the minimum as a plain decimal string. It stays empty until the minimum-amount reply
     * arrives, and while it is empty the check treats the minimum as 0.
     */
    private String MINIMUM_AMOUNT = "";
    /**
     * Records which request was sent last, so onResponse knows how to parse the reply.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer GET_MINIMUM_AMOUNT = 1, TEZ_GATEWAY_ORDER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tez_gateway_payment);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = findViewById(R.id.txtUPIAmount);
        btnPayAmount = findViewById(R.id.btnPayAmount);
        text1 = findViewById(R.id.text1);

        getMinimumAmount();

        ClickGuard.guard(btnPayAmount);
    }

    public void onPayAmountClick(View view) {
        if (checkUPIInput()) {
            HashMap<String, String> params = new HashMap<>();
            // The trimmed amount is sent through Global.encrypt, not as plain text.
            params.put("amount", Global.encrypt(txtUPIAmount.getText().toString().trim()));

            // This is set before execute so the reply goes to the order branch of onResponse.
            SERVER_RESPONSE = TEZ_GATEWAY_ORDER;
            ServerRequest request = new ServerRequest(TezGatewayPayment.this, this, URLPaths.TEZ_GATEWAY_ORDER, params, this, true);
            request.execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private Boolean checkUPIInput() {
        String amountStr = txtUPIAmount.getText().toString().trim();

        double paymentAmount;
        double minimumAmount;

        try {
            // An empty or non-numeric entry parses as 0, and the first check below rejects it
            // along with any negative value.
            paymentAmount = Double.parseDouble(amountStr);
        } catch (Exception e) {
            paymentAmount = 0.0;
        }

        try {
            minimumAmount = Double.parseDouble(MINIMUM_AMOUNT);
        } catch (Exception e) {
            minimumAmount = 0.0;
        }

        Boolean status = true;
        if (Double.compare(paymentAmount, 0.0) <= 0) {
            status = false;
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
        } else if (Double.compare(paymentAmount, minimumAmount) < 0) {
            status = false;
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            txtUPIAmount.requestFocus();
        }
        return status;
    }

    private void getMinimumAmount() {
        SERVER_RESPONSE = GET_MINIMUM_AMOUNT;
        HashMap<String, String> params = new HashMap<>();
        ServerRequest request = new ServerRequest(TezGatewayPayment.this, TezGatewayPayment.this, URLPaths.GET_MIN_AMOUNT, params, TezGatewayPayment.this, true);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (SERVER_RESPONSE.compareTo(GET_MINIMUM_AMOUNT) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                BigDecimal amount;
                try {
                    // A missing or non-numeric "fund_request_lock" falls back to zero.
                    // stripTrailingZeros with toPlainString turns "500.00" into "500".
                    amount = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }
                MINIMUM_AMOUNT = amount.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even if the body was not JSON, and then shows whatever MINIMUM_AMOUNT
            // already held, which is empty the first time.
            text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        } else if (SERVER_RESPONSE.compareTo(TEZ_GATEWAY_ORDER) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("1")) {
                    String url = jsonObject.getString("url");

                    int color = ContextCompat.getColor(TezGatewayPayment.this, R.color.color_1);
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                            .setDefaultColorSchemeParams(
                                    new CustomTabColorSchemeParams.Builder()
                                            .setToolbarColor(color)
                                            .build()
                            )
                            .setUrlBarHidingEnabled(true)
                            .setShowTitle(true)
                            .build();
                    customTabsIntent.launchUrl(TezGatewayPayment.this, Uri.parse(url));
                    // The activity finishes right after launching the tab, so leaving the browser
                    // does not return to this screen.
                    TezGatewayPayment.this.finish();
                } else {
                    String message = jsonObject.getString("message");
                    Global.showToast(TezGatewayPayment.this, ToastType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // This toast is shown only when the reply was not flagged as an error.
                if (!isError) {
                    Global.showToast(TezGatewayPayment.this, ToastType.ERROR, "Unable to process the payment. Please try again.");
                }
            }
        }
    }
}
