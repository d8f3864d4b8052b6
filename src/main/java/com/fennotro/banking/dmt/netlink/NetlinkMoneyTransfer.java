/*
 * Screen that sends money to the beneficiary passed in the launching intent. It shows the
 * beneficiary's details and asks the server for the charges on the typed amount; only once charges
 * are shown does the transfer button appear. A transfer needs a confirmation dialog and then a PIN
 * screen, and a verified PIN result posts the transfer request. Both server calls share one
 * callback, so the SERVER_REQUEST field records which call is in flight and routes the response to
 * the matching parser. A successful or pending transfer opens a receipt screen and closes this
 * one, while any edit to the amount resets the charges so they must be fetched again.
 */
package com.fennotro.banking.dmt.netlink;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.R;
import com.fennotro.banking.dmt.DMTReceipt;
import com.fennotro.banking.dmt.netlink.data.NetlinkBeneficiary;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONObject;

public class NetlinkMoneyTransfer extends AppCompatActivity implements ServerResponseListener {

    /**
     * Filled from the intent in onCreate and read again for the beneficiary and sender ids in the
     * transfer request and for the bank name on the receipt.
     */
    private NetlinkBeneficiary bene;
    private String mobile_number;
    private RoundRectView chargesLayout;
    private Button btnViewCharges, btnTransfer;
    private TextInputEditText txtBank, txtBeneficiaryName, txtAccountNumber, txtIFSCCode, txtAmount;
    private TextView tvAmount, tvCharges;
    /**
     * SERVER_REQUEST holds the tag of the request most recently sent, and TRANSFER and
     * CALCULATE_CHARGES are the tags onResponse compares it against. It starts at 0, which matches
     * neither, so a response arriving before any request is ignored.
     */
    private Integer SERVER_REQUEST = 0, TRANSFER = 1, CALCULATE_CHARGES = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtBank = findViewById(R.id.txtBank);
        txtBeneficiaryName = findViewById(R.id.txtBeneficiaryName);
        txtAccountNumber = findViewById(R.id.txtAccountNumber);
        txtIFSCCode = findViewById(R.id.txtIFSCCode);
        btnTransfer = findViewById(R.id.btnTransfer);
        txtAmount = findViewById(R.id.txtAmount);
        btnViewCharges = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        tvAmount = findViewById(R.id.tvAmount);
        tvCharges = findViewById(R.id.tvCharges);

        Intent intent = getIntent();
        // The form fields and mobile_number are filled only when both extras are present.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            bene = (NetlinkBeneficiary) intent.getSerializableExtra("Beneficiary");
            txtBank.setText(bene.getBank_name());
            txtBeneficiaryName.setText(bene.getName());
            txtAccountNumber.setText(bene.getAccount_no());
            txtIFSCCode.setText(bene.getIfsc());
            mobile_number = intent.getStringExtra("MobileNumber");
        }

        txtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hiding the charges and the transfer button on every edit stops a transfer from
                // going ahead with charges computed for an earlier amount; the user must press
                // View Charges again.
                clearCharges();
            }
        });
    }

    public void onViewChargesClick(View view) {
        if (checkChargesInput()) {
            // Set before the request so that onResponse sends the reply to parseChargesJSON.
            SERVER_REQUEST = CALCULATE_CHARGES;

            HashMap<String, String> request = new HashMap<>();
            request.put("mode", Global.encrypt("1"));
            request.put("dmt2", Global.encrypt("1"));
            // Each value, including the fixed flags above, is passed through Global.encrypt before
            // it is sent.
            request.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));
            new ServerRequest(NetlinkMoneyTransfer.this, this, URLPaths.NETLINK_CALCULATE_DMT_CHARGES, request,
                    NetlinkMoneyTransfer.this, true).execute();
        }
    }

    /**
     * The flow is validation, then the confirmation dialog, then EnterPIN started with request
     * code 9874; the actual request is sent from onActivityResult.
     */
    public void onTransferClick(View view) {
        if (checkInput()) {
            new BottomSheetMaterialDialog.Builder(NetlinkMoneyTransfer.this)
                    .setTitle(getResources().getString(R.string.dmt))
                    .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_transfer))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();

                            Intent pinIntent = new Intent(NetlinkMoneyTransfer.this, EnterPIN.class);
                            pinIntent.putExtra("isNetlinkDMT", true);
                            startActivityForResult(pinIntent, 9874);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    })
                    .build().show();
        }
    }

    /**
     * Puts the screen back in its pre-charges state: only the View Charges button is visible and
     * the shown amount and charges are blank.
     */
    private  void clearCharges() {
        btnViewCharges.setVisibility(View.VISIBLE);
        chargesLayout.setVisibility(View.GONE);
        btnTransfer.setVisibility(View.GONE);
        tvAmount.setText("");
        tvCharges.setText("");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Text that does not parse, such as "" or "abc", becomes zero. The check compareTo < 1 means
     * amount <= 0, so "0" and "-5" are rejected and "0.01" passes. Name and account errors appear
     * as toasts, while the amount error is set on the field and focuses it.
     */
    private Boolean checkInput() {
        BigDecimal amount;
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        if (txtBeneficiaryName.getText().toString().trim().equals("")) {
            Global.showToast(NetlinkMoneyTransfer.this, ToastType.ERROR, getResources().getString(R.string.please_enter_beneficiary_name));
            return false;
        } else if (txtAccountNumber.getText().toString().trim().equals("")) {
            Global.showToast(NetlinkMoneyTransfer.this, ToastType.ERROR, getResources().getString(R.string.please_enter_account_number));
            return false;
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Uses the same amount rule as checkInput without the name and account checks, because
     * fetching charges needs only the amount.
     */
    private Boolean checkChargesInput() {
        BigDecimal amount;
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        if (amount.compareTo(BigDecimal.ZERO) < 1) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Responses flagged as errors are dropped here with no message.
        if (!isError) {
            if (SERVER_REQUEST.compareTo(CALCULATE_CHARGES) == 0) {
                parseChargesJSON(response);
            } else if (SERVER_REQUEST.compareTo(TRANSFER) == 0) {
                parseTransferJSON(response);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 matches the request code used in onTransferClick. A cancelled PIN screen, null data
        // or an unverified PIN sends nothing.
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // A missing Status extra defaults to false, which counts as not verified.
                    Boolean isTxnPINVerified = data.getBooleanExtra("Status", false);

                    if (isTxnPINVerified) {
                        HashMap<String, String> request = new HashMap<>();
                        request.put("mobile_number", Global.encrypt(mobile_number));
                        request.put("bank_name", Global.encrypt(txtBank.getText().toString().trim()));
                        request.put("account_number", Global.encrypt(txtAccountNumber.getText().toString().trim()));
                        request.put("ifsc", Global.encrypt(txtIFSCCode.getText().toString().trim()));
                        // The beneficiary and sender ids come from the object passed in the
                        // intent, not from the editable form.
                        request.put("beneficiary_id", Global.encrypt(bene.getBeneficiary_id()));
                        request.put("sender_id", Global.encrypt(bene.getSender_id()));
                        request.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));
                        request.put("name", Global.encrypt(txtBeneficiaryName.getText().toString().trim()));

                        // Set before execute so that the reply is routed to parseTransferJSON.
                        SERVER_REQUEST = TRANSFER;
                        new ServerRequest(NetlinkMoneyTransfer.this, this, URLPaths.NETLINK_MONEY_TRANSFER, request,
                                NetlinkMoneyTransfer.this, true).execute();
                    }
                }
            }
        }
    }

    /**
     * A status equal to DMT_CHARGES_SUCCESS carries a "message" object holding the amount and
     * charges. DMT_CHARGES_FAILED carries a message string that is appended to the toast. Any
     * other status is ignored, and JSON errors are only printed.
     */
    private void parseChargesJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            if (status.equals(ResponseCodes.DMT_CHARGES_SUCCESS.toString())) {
                JSONObject message = jsonObject.getJSONObject("message");

                BigDecimal amount, charges;

                // This local String shadows the txtAmount field, so within this method txtAmount
                // is the server's value, not the input box.
                String txtAmount = message.getString("amount");
                try {
                    amount = new BigDecimal(txtAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }
                // Shown with two decimals rounded half up, so "12.345" displays as "12.35" and
                // "10" as "10.00"; a non-numeric value displays as "0.00".
                tvAmount.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());

                String txtCharges = message.getString("charges");
                try {
                    charges = new BigDecimal(txtCharges);
                } catch (Exception e) {
                    charges = BigDecimal.ZERO;
                }
                tvCharges.setText(charges.setScale(2, RoundingMode.HALF_UP).toPlainString());

                btnViewCharges.setVisibility(View.GONE);
                chargesLayout.setVisibility(View.VISIBLE);
                // Only after charges are shown can the user reach onTransferClick.
                btnTransfer.setVisibility(View.VISIBLE);
            } else if (status.equals(ResponseCodes.DMT_CHARGES_FAILED.toString())) {
                String message = jsonObject.getString("message");
                Global.showToast(NetlinkMoneyTransfer.this, ToastType.ERROR, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseTransferJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            // "message" is read before the status is checked, so a reply without it throws and
            // shows nothing.
            String message = jsonObject.getString("message");

            // Status "3" is a pending transfer; it also gets a receipt
            if (status.equals(ResponseCodes.SUCCESS.toString()) || status.equals("3")) {
                Global.showToast(NetlinkMoneyTransfer.this, ToastType.SUCCESS, message);

                // If "res" or its keys are missing, the exception is caught after the success
                // toast has already appeared, and no receipt opens.
                JSONObject res = jsonObject.getJSONObject("res");
                String ref_no = res.getString("ref_no");
                String txn_id = res.getString("txn_id");

                Intent mainActivity = new Intent(NetlinkMoneyTransfer.this, DMTReceipt.class);
                mainActivity.putExtra("BeneficiaryCode", bene.getBeneficiary_id());
                mainActivity.putExtra("BeneficiaryName", txtBeneficiaryName.getText().toString().trim());
                mainActivity.putExtra("AccountNumber", txtAccountNumber.getText().toString().trim());
                mainActivity.putExtra("Bank", bene.getBank_name());
                mainActivity.putExtra("IFSCode", txtIFSCCode.getText().toString().trim());
                // The mode is fixed to IMPS. The whole entered amount is reported as succeeded and
                // nothing as failed.
                mainActivity.putExtra("Mode", "IMPS");
                mainActivity.putExtra("Amount", txtAmount.getText().toString().trim());
                mainActivity.putExtra("ReferenceNumber", ref_no);
                mainActivity.putExtra("RequestID", txn_id);
                mainActivity.putExtra("Message", message);
                mainActivity.putExtra("SuccessAmount", txtAmount.getText().toString().trim());
                mainActivity.putExtra("FailedAmount", "0");
                // Takes the charges text as displayed, meaning the two-decimal value formatted in
                // parseChargesJSON.
                mainActivity.putExtra("CCF", tvCharges.getText().toString().trim());
                // The receipt shows "success" for a SUCCESS code and "pending" for status "3".
                mainActivity.putExtra("Status", status.equals(ResponseCodes.SUCCESS.toString()) ? getResources().getString(R.string.success) : getResources().getString(R.string.pending));
                startActivity(mainActivity);
                // Finishing means Back from the receipt does not return to this filled form.
                finish();
            } else {
                Global.showToast(NetlinkMoneyTransfer.this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
