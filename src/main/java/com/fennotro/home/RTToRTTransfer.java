/*
 * Sends money from the recharge wallet to another retailer found by mobile number. Every edit to
 * the number field clears any found retailer. A 10-digit number that Global.validateMobileNumber
 * accepts starts GET_RETAILER_DETAILS, and onResponse then fills the retailer card and records the
 * number in retailerMobile. The transfer button runs checkInput, then a confirmation sheet, then
 * the EnterPIN screen, and onActivityResult sends RT_TO_RT_TRANSFER only when that screen returns
 * Status true. SERVER_REQUEST tells onResponse which of the two requests it is answering, and
 * GetBalance fills the balance that checkInput compares against.
 */
package com.fennotro.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.EnterPIN;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetBalance;
import com.fennotro.data.GetBalanceListener;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Retailer-to-retailer transfer from the recharge wallet. A valid 10-digit mobile number is looked
 * up with GET_RETAILER_DETAILS {mobile_number} ({status "1", name, business_name} or {status,
 * message}); once the retailer is found, the amount is confirmed, the PIN is checked and
 * RT_TO_RT_TRANSFER {mobile_number, amount, remark} sends it ({status, message}, "1" = done).
 */
public class RTToRTTransfer extends AppCompatActivity implements GetBalanceListener, ServerResponseListener {

    private TextView tvWalletBalance, tvRetailerName;
    private LinearLayout retailerLayout;
    private EditText txtMobileNumber, txtAmount, txtRemark;
    private Button btnTransfer;

    /**
     * The number the shown retailer belongs to; "" while no retailer is found for the typed one.
     */
    private String retailerMobile = "";
    /**
     * The number of the retailer lookup in flight.
     */
    private String requestedMobile = "";

    /**
     * Tag of the last request sent, read by onResponse to pick the parser; while it is still 0 a
     * response matches neither branch and is ignored.
     */
    private Integer SERVER_REQUEST = 0;
    /**
     * Boxed values; onResponse compares them by value with compareTo.
     */
    private final Integer RETAILER_DETAILS = 1, TRANSFER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtto_rttransfer);

        getSupportActionBar().setTitle(R.string.internal_payment_transfer);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvRetailerName = findViewById(R.id.tvRetailerName);
        retailerLayout = findViewById(R.id.retailerLayout);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        txtAmount = findViewById(R.id.txtAmount);
        txtRemark = findViewById(R.id.txtRemark);
        btnTransfer = findViewById(R.id.btnTransfer);

        retailerLayout.setVisibility(View.GONE);

        txtMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String number = s.toString().trim();
                // Any edit forgets the retailer found for the previous number.
                retailerMobile = "";
                tvRetailerName.setText("");
                retailerLayout.setVisibility(View.GONE);

                // Shorter or longer input never triggers a lookup. For example, typing the 10th
                // digit sends the request, and deleting one clears the card again.
                if (number.length() == 10 && Global.validateMobileNumber(number)) {
                    // The response copies this into retailerMobile, so the retailer is recorded
                    // for the number that was asked about, not whatever the field holds when the
                    // answer arrives; checkInput then requires the two to match.
                    requestedMobile = number;
                    SERVER_REQUEST = RETAILER_DETAILS;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("mobile_number", Global.encrypt(number));
                    new ServerRequest(RTToRTTransfer.this, RTToRTTransfer.this, URLPaths.GET_RETAILER_DETAILS, params, RTToRTTransfer.this, true).execute();
                }
            }
        });

        ClickGuard.guard(btnTransfer);

        new GetBalance(this, this, this, true).sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBalanceResponse(String balance, String utility) {
        tvWalletBalance.setText(balance);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // In the lookup branch, status "1" shows the retailer. Any other status warns with the
            // server message, or with the not-found string when there is none, and retailerMobile
            // stays "", so checkInput refuses the transfer.
            if (SERVER_REQUEST.compareTo(RETAILER_DETAILS) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("1")) {
                        String name = jsonObject.getString("name");
                        String business_name = jsonObject.has("business_name") ? jsonObject.getString("business_name") : "";

                        retailerMobile = requestedMobile;
                        // Two lines when a business name is present; the confirmation message
                        // later joins them with ", ".
                        tvRetailerName.setText(business_name.equals("") ? name : name + "\n" + business_name);
                        retailerLayout.setVisibility(View.VISIBLE);
                    } else {
                        String message = jsonObject.has("message") ? jsonObject.getString("message") : getResources().getString(R.string.mobile_number_not_found);
                        Global.showToast(this, ToastType.WARNING, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SERVER_REQUEST.compareTo(TRANSFER) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        Global.showToast(this, ToastType.SUCCESS, message);
                        // Closes only on success; a failed status keeps the screen and its inputs
                        // so the user can change them.
                        finish();
                    } else {
                        Global.showToast(this, ToastType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unreadable reply comes after the transfer request was already sent, so
                    // the screen does not retry; it warns and refreshes the balance for the user
                    // to check.
                    Global.showToast(this, ToastType.WARNING, "Transfer status unknown. Please check your wallet balance before trying again.");
                    new GetBalance(this, this, this, true).sendRequest();
                }
            }
        }
    }

    public void onTransferClick(View view) {
        // Nothing starts unless checkInput passes; setCancelable(false) means the sheet closes
        // only through yes or no.
        if (checkInput()) {
            new BottomSheetMaterialDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.internal_payment_transfer))
                    .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_transfer) + " " + getResources().getString(R.string.rupee) + txtAmount.getText().toString().trim() + " (" + tvRetailerName.getText().toString().trim().replace("\n", ", ") + ")?")
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, (dialogInterface, which) -> {
                        dialogInterface.dismiss();
                        // The PIN screen returns "Status" true once the PIN is validated.
                        startActivityForResult(new Intent(RTToRTTransfer.this, EnterPIN.class), 9874);
                    })
                    .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, (dialogInterface, which) -> {
                        dialogInterface.dismiss();
                    })
                    .build().show();
        }
    }

    /**
     * A retailer must be found for the typed number, and the amount must be above zero and no more
     * than the shown wallet balance. The remark is optional.
     */
    private Boolean checkInput() {
        // Checks run in order and stop at the first failure, so at most one field error or toast
        // shows per tap.
        Boolean flag = false;
        String number = txtMobileNumber.getText().toString().trim();
        BigDecimal amount;
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            // Empty or non-numeric amount text becomes zero, which the positive-amount check below
            // then rejects.
            amount = BigDecimal.ZERO;
        }
        BigDecimal walletBalance;
        try {
            walletBalance = new BigDecimal(tvWalletBalance.getText().toString().trim());
        } catch (Exception e) {
            // Balance text that does not parse counts as zero, so every positive amount then fails
            // the balance check.
            walletBalance = BigDecimal.ZERO;
        }

        if (number.equals("")) {
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            txtMobileNumber.requestFocus();
        } else if (number.length() != 10 || !Global.validateMobileNumber(number)) {
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            txtMobileNumber.requestFocus();
        } else if (!retailerMobile.equals(number)) {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.mobile_number_not_found));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else if (amount.compareTo(walletBalance) > 0) {
            txtAmount.setError(getResources().getString(R.string.amount_should_be_less_than_or_equal_to_balance));
            txtAmount.requestFocus();
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code matches the one used in onTransferClick; a cancelled PIN screen or a
        // false Status returns without sending anything.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("Status", false)) {
                HashMap<String, String> params = new HashMap<>();
                // Uses retailerMobile rather than the field, so the transfer goes to the number
                // whose retailer was shown; amount and remark are read from their fields again at
                // this point.
                params.put("mobile_number", Global.encrypt(retailerMobile));
                params.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));
                params.put("remark", Global.encrypt(txtRemark.getText().toString().trim()));
                // Set before execute so that onResponse parses the transfer answer, not a lookup.
                SERVER_REQUEST = TRANSFER;
                new ServerRequest(this, this, URLPaths.RT_TO_RT_TRANSFER, params, this, true).execute();
            }
        }
    }
}
