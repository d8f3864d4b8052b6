/*
 * Fetches a VPA value from a server URL and gives it to a listener. The constructor just keeps the
 * request inputs, and sendRequest builds a ServerRequest whose callback is this object. When the
 * reply arrives, onResponse reads it as JSON. If "status" equals "1", the "vpa" field goes to the
 * listener. Otherwise the reply's "message" appears as an error toast.
 */
package com.fennotro.add_money.cashfree.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;

import java.util.HashMap;

import org.json.JSONObject;

public class GenerateCFVPA implements ServerResponseListener {

    private Context context;
    private Activity activity;
    private String url;
    private HashMap<String, String> params;
    private GenerateCFVPAListener listener;
    private Boolean showDialog;

    public GenerateCFVPA(Context context, Activity activity, String url, HashMap<String, String> params,
                         GenerateCFVPAListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    /**
     * Must be called to start the exchange, since the constructor sends nothing. The reply comes
     * back through onResponse below.
     */
    public void sendRequest() {
        ServerRequest request = new ServerRequest(context,
                activity,
                url,
                params,
                this,
                showDialog
        );

        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Only a reply without error is parsed. On error the reply is ignored, and neither the
        // listener nor a toast is triggered.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Any status other than the exact text "1" takes the toast branch. A missing
                // "status", "vpa" or "message" key throws, and the catch shows the generic error
                // string.
                if (jsonObject.getString("status").equals("1")) {
                    String vpa = jsonObject.getString("vpa");
                    listener.onCFVPAResponse(vpa);
                } else {
                    String message = jsonObject.getString("message");
                    Global.showToast(context,
                            ToastType.ERROR,
                            message
                    );
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.error_msg));
            }
        }
    }
}
