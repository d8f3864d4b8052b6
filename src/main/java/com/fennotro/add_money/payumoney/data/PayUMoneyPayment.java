/*
 * Posts the amount and numeric pay mode to GET_PAY_U_MONEY_PARAMS through ServerRequest with the
 * progress dialog always on. It then opens the returned checkout URL in a Custom Tab whose toolbar
 * uses color_1. The constructor fixes the amount and pay mode, startPayment sends them, and
 * onResponse reads the reply.
 */
package com.fennotro.add_money.payumoney.data;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Starts a PayUMoney payment: the server builds the PayU transaction for the amount and pay mode
 * (7 netbanking, 8 wallet, 9 UPI, 10 credit card, 11 debit card) and answers with the checkout
 * page's "url", which opens in a Custom Tab. Any other status shows the server's "message".
 */
public class PayUMoneyPayment implements ServerResponseListener {

    private Context context;
    private Activity activity;
    private String amount;
    private int pay_mode;

    public PayUMoneyPayment(Context context, Activity activity, String amount, int pay_mode) {
        this.context = context;
        this.activity = activity;
        this.amount = amount;
        this.pay_mode = pay_mode;
    }

    public void startPayment() {
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", Global.encrypt(amount));
        // The int mode is sent as its decimal string; for example 9 (UPI) becomes "9" before
        // Global.encrypt.
        params.put("payment_mode", Global.encrypt(String.valueOf(pay_mode)));

        new ServerRequest(context, activity, URLPaths.GET_PAY_U_MONEY_PARAMS, params, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // When the request reports an error, nothing is shown to the user here.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("1")) {
                    String url = jsonObject.getString("url");

                    int color = ContextCompat.getColor(context, R.color.color_1);
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                            .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().setToolbarColor(color).build())
                            .setShowTitle(true)
                            .build();
                    // The payment then continues in the browser tab; no callback in this class
                    // receives its outcome.
                    customTabsIntent.launchUrl(activity, Uri.parse(url));
                } else {
                    // A non-"1" reply without "message" throws here and ends in the catch, which
                    // only prints the trace.
                    String message = jsonObject.getString("message");
                    Global.showToast(context, ToastType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
