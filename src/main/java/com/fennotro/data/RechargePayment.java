/*
 * Starts a payment in an external app and reports back when that app says it went through.
 * sendRequest posts through ServerRequest with a progress dialog. On status "1", the returned
 * qr_string becomes an ACTION_VIEW intent shown in a chooser and started for result with request
 * code 0. The hosting activity must forward its onActivityResult to the static one here, which
 * parses the app's reply and calls the listener saved just before launch.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fennotro.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class RechargePayment implements ServerResponseListener {

    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> parameters;
    /**
     * Static because the result arrives through the static onActivityResult, which has no
     * instance. It holds one pending listener at a time, so a second launch before the first
     * returns replaces it.
     */
    private static RechargePaymentListener listener;
    private RechargePaymentListener paymentListener;

    public RechargePayment(Context context, Activity activity, String url, HashMap<String, String> parameters, RechargePaymentListener listener) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.parameters = parameters;
        this.paymentListener = listener;
    }

    public void sendRequest() {
        new ServerRequest(context, activity, url, parameters, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            parseJSON(response);
        }
    }

    private void parseJSON(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String status = jsonObject.getString("status");
            if (status.equals("1")) {
                String qr = jsonObject.getString("qr_string");

                Uri uri = Uri.parse(qr);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);

                Intent chooser = Intent.createChooser(intent, context.getResources().getString(R.string.pay_with));

                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    // Stored only on an actual launch, so the toast branches leave any earlier
                    // listener untouched.
                    RechargePayment.listener = paymentListener;
                    activity.startActivityForResult(chooser, 0);
                } else {
                    Global.showToast(context, ToastType.WARNING, context.getResources().getString(R.string.no_upi_app_found));
                }
            } else {
                String message = jsonObject.getString("message");
                Global.showToast(context, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (Activity.RESULT_OK == resultCode || resultCode == 11) {
                if (data != null) {
                    String trxt = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<String>();
                    dataList.add(trxt);
                    upiPaymentDataOperation(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<String>();
                    dataList.add("nothing");
                    upiPaymentDataOperation(dataList);
                }
            }
            // Cleared for every result with request code 0, including cancellations, so one launch
            // notifies at most once.
            listener = null;
        }
    }

    private static void upiPaymentDataOperation(ArrayList<String> data) {
        String str = data.get(0);
        if (str == null) {
            str = "discard";
        }
        String Status = "";
        // Parses an ampersand-separated reply: "txnId=9&Status=SUCCESS" splits into two pairs and
        // gives Status "success". Keys match case-insensitively, pieces without "=" are skipped,
        // and a later Status pair overrides an earlier one.
        String[] response = str.split("&");
        for (int i = 0; i < response.length; i++) {
            String[] equalStr = response[i].split("=");
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    Status = equalStr[1].toLowerCase();
                }
            }
        }

        if ((Status.equals("success") || Status.equals("submitted")) && listener != null) {
            listener.onRechargeSubmitResponse(ResponseCodes.RECHARGE_REQUEST_SUBMITTED.toString());
        }
    }
}
