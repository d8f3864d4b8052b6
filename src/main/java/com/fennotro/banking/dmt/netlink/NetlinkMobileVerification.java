/*
 * Reads a sender's mobile number from an in-app keypad, checks it, and looks the sender up on the
 * server. A found sender (status "1") opens either the UPI transfer screen or the beneficiary list
 * with the mobile and sender id, and this screen then finishes. Status "2" opens sender
 * registration with request code 1234, and a RESULT_OK return repeats the lookup for the same
 * number. Any other status shows the server's message.
 */
package com.fennotro.banking.dmt.netlink;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.views.InAppKeyboard;
import com.fennotro.views.OnSubmitListener;

import java.util.HashMap;

import org.json.JSONObject;

public class NetlinkMobileVerification extends AppCompatActivity implements OnSubmitListener, ServerResponseListener {

    private InAppKeyboard keyboard;
    private TextInputEditText txtMobileNumber;

    /**
     * Set from the "isUPITransfer" extra; the default false sends a found sender to the
     * beneficiary list.
     */
    private Boolean isUPITransfer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_mobile_verification);

        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        Intent intent = getIntent();
        if (intent.hasExtra("isUPITransfer")) {
            isUPITransfer = intent.getBooleanExtra("isUPITransfer", false);
        }

        txtMobileNumber.setRawInputType(InputType.TYPE_CLASS_TEXT);
        txtMobileNumber.setTextIsSelectable(true);
        // Touch events are consumed, so the field never opens the system keyboard and text comes
        // only from the in-app keypad.
        txtMobileNumber.setOnTouchListener((v, event) -> true);

        // The keypad writes into the field through an input connection created from it.
        InputConnection ic = txtMobileNumber.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);
    }

    @Override
    public void onSubmitClick(Boolean next) {
        if (checkInput()) {
            getSenderInformation();
        }
    }

    /**
     * The trimmed text must be non-empty, exactly 10 characters long, and pass
     * Global.validateMobileNumber. For example, "98765" fails the length check and shows the
     * valid-number toast. Each failure shows one error toast and returns false.
     */
    private Boolean checkInput() {
        Boolean value = false;
        if (txtMobileNumber.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
        } else if (txtMobileNumber.getText().toString().trim().length() != 10 || !Global.validateMobileNumber(txtMobileNumber.getText().toString().trim())) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else {
            value = true;
        }
        return value;
    }

    private void getSenderInformation() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", Global.encrypt(txtMobileNumber.getText().toString().trim()));

        ServerRequest request = new ServerRequest(NetlinkMobileVerification.this, NetlinkMobileVerification.this, URLPaths.NETLINK_GET_SENDER_INFO, params, NetlinkMobileVerification.this, true);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Failed requests are ignored here.
        if (!isError) {
            try {
                JSONObject responseObj = new JSONObject(response);
                String status = responseObj.getString("status");
                // The message is read before the status is checked, so a response without it falls
                // into the catch even when the status is "1".
                String message = responseObj.getString("message");
                if (status.equals("1")) {
                    String name = responseObj.getString("name");
                    String mobile = responseObj.getString("mobile");
                    String senderID = responseObj.getString("senderID");

                    Intent intent;
                    if (isUPITransfer) {
                        intent = new Intent(NetlinkMobileVerification.this, NetlinkUPITransfer.class);
                    } else {
                        intent = new Intent(NetlinkMobileVerification.this, NetlinkBeneficiaries.class);
                        // Only the beneficiary screen gets the name, and it needs name, mobile and
                        // sender_id together before it loads anything.
                        intent.putExtra("name", name);
                    }

                    intent.putExtra("mobile", mobile);
                    intent.putExtra("sender_id", senderID);
                    startActivity(intent);
                    // Finishing removes this screen, so going back from the next screen does not
                    // return here.
                    finish();
                } else if (status.equals("2")) {
                    // Sender not registered yet: open registration with the entered number
                    Global.showToast(NetlinkMobileVerification.this, ToastType.ERROR, message);
                    Intent intent = new Intent(NetlinkMobileVerification.this, NetlinkSenderRegistration.class);
                    intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
                    // 1234 must match the request code checked in onActivityResult.
                    startActivityForResult(intent, 1234);
                } else {
                    Global.showToast(NetlinkMobileVerification.this, ToastType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Unlike the other handlers, a response that cannot be read here also shows an
                // error toast.
                Global.showToast(NetlinkMobileVerification.this, ToastType.ERROR, "Unable to read the server response. Please try again.");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            // Repeats the lookup with the number still in the field, so a newly registered sender
            // continues straight on.
            getSenderInformation();
        }
    }
}
