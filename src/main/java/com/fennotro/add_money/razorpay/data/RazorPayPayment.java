/*
 * Opens Razorpay Checkout for an order that already exists. startPayment first asks the server for
 * the Razorpay key through GetRazorPayKey, with this object as the listener. When the key arrives,
 * onKeyResponse builds the checkout options from the stored amount, order id, description and the
 * four method flags. It prefills the customer from Global.user and opens Checkout on the stored
 * activity. The constructor only stores its arguments, so nothing happens until startPayment is
 * called.
 */
package com.fennotro.add_money.razorpay.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.razorpay.Checkout;

import java.util.HashMap;

import org.json.JSONObject;

public class RazorPayPayment implements GetRazorpayKeyListener {

    private Activity activity;
    private Context context;
    private String amount_paise;
    private String description;
    private String order_id;
    private Boolean netbanking;
    private Boolean card;
    private Boolean upi;
    private Boolean wallet;

    public RazorPayPayment(Context context, Activity activity, String amount_paise, String order_id, String description, Boolean netbanking, Boolean card, Boolean upi, Boolean wallet) {
        this.context = context;
        this.activity = activity;
        this.amount_paise = amount_paise;
        this.order_id = order_id;
        this.description = description;
        this.netbanking = netbanking;
        this.card = card;
        this.upi = upi;
        this.wallet = wallet;
    }

    public void startPayment(){
        HashMap<String, String> params = new HashMap<>();

        // Checkout opens only if the key request succeeds and yields a key; otherwise
        // GetRazorPayKey reports the failure and nothing further runs here.
        GetRazorPayKey getRazorPayKey = new GetRazorPayKey(context, activity, URLPaths.GET_RAZOR_PAY_KEY, params, this, true);
        getRazorPayKey.sendRequest();
    }

    @Override
    public void onKeyResponse(String key) {
        final Checkout co = new Checkout();
        co.setKeyID(key);
        co.setImage(R.drawable.logo);

        try {
            JSONObject options = new JSONObject();
            options.put("name", context.getResources().getString(R.string.app_name));
            options.put("description", this.description);
            options.put("currency", "INR");
            // The amount is the constructor's string, passed in paise as Razorpay expects, so 100
            // rupees is sent as "10000".
            options.put("amount", this.amount_paise);
            options.put("order_id", this.order_id);

            JSONObject prefill = new JSONObject();
            prefill.put("name", Global.user.getFname() + " " + Global.user.getLname());
            prefill.put("email", Global.user.getEmail());
            prefill.put("contact", Global.user.getMobile());
            options.put("prefill", prefill);

            JSONObject theme = new JSONObject();
            theme.put("color", context.getResources().getString(R.string.theme_color));
            options.put("theme", theme);

            // Email and contact come from the prefilled user and are locked, so the payer cannot
            // change them in the checkout form.
            JSONObject readOnly = new JSONObject();
            readOnly.put("email", true);
            readOnly.put("contact", true);
            options.put("readonly", readOnly);

            JSONObject method = new JSONObject();
            method.put("netbanking", this.netbanking);
            method.put("card", this.card);
            method.put("upi", this.upi);
            method.put("wallet", this.wallet);
            // EMI is always turned off, whatever the constructor flags are.
            method.put("emi", false);
            options.put("method", method);

            JSONObject config = new JSONObject();
            JSONObject display = new JSONObject();

            String currentLang = Global.getCurrentLocale(context);
            // The Marathi locale code "mr" is mapped to "mar" for Checkout, and every other locale
            // code is passed on as it is.
            if (currentLang.equals("mr")) {
                display.put("language", "mar");
            } else {
                display.put("language", currentLang);
            }

            config.put("display", display);
            options.put("config", config);

            options.put("send_sms_hash", true);
            co.open(activity, options);

        } catch (Exception e) {
            e.printStackTrace();
            Global.showToast(context, ToastType.ERROR, e.getMessage());
        }
    }
}
