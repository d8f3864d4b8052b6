// Stand-in for the Paytm native payment SDK (not served here), a billing service: the gateway's
// look-ups (net banking banks, card BIN, UPI id) have no gateway to ask, so each answers its
// callback with an error; the installed UPI apps are read from the device itself.
package net.one97.paytm.nativesdk.dataSource;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import net.one97.paytm.nativesdk.dataSource.models.VPAValidateResponse;
import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;
import net.one97.paytm.nativesdk.paymethods.datasource.PaymentMethodDataSource;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsDataImpl {

    public static final PaymentsDataImpl INSTANCE = new PaymentsDataImpl();

    private static final String UNAVAILABLE = "The Paytm payment service is not available.";

    private PaymentsDataImpl() {
    }

    /** The apps on this device that open upi://pay links. */
    public ArrayList<UpiOptionsModel> getUpiAppsInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent upi = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay"));
        List<ResolveInfo> apps = packageManager.queryIntentActivities(upi, 0);
        ArrayList<UpiOptionsModel> result = new ArrayList<>();
        for (ResolveInfo app : apps) {
            result.add(new UpiOptionsModel(app.loadLabel(packageManager).toString(), app));
        }
        return result;
    }

    public void getNBList(PaymentMethodDataSource.Callback<JSONObject> callback) {
        fail(callback, failureBody());
    }

    public void fetchBinDetails(String bin, String token, String tokenType, String mid, String referenceId,
                                PaymentMethodDataSource.Callback<JSONObject> callback) {
        fail(callback, failureBody());
    }

    public void validateVPA(String vpa, String mid, String tokenType, String token, String orderId,
                            PaymentMethodDataSource.Callback<VPAValidateResponse> callback) {
        fail(callback, null);
    }

    /** The gateway's failure answer: body.resultInfo with status F and the message. */
    private static JSONObject failureBody() {
        try {
            JSONObject resultInfo = new JSONObject();
            resultInfo.put("resultStatus", "F");
            resultInfo.put("resultMsg", UNAVAILABLE);
            JSONObject body = new JSONObject();
            body.put("resultInfo", resultInfo);
            return new JSONObject().put("body", body);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> void fail(final PaymentMethodDataSource.Callback<T> callback, final T response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onErrorResponse(new VolleyError(UNAVAILABLE), response);
            }
        });
    }
}
