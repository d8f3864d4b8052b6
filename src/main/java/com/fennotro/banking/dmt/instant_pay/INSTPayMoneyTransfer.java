/*
 * Runs a money transfer to one beneficiary that the caller passes in the intent, with the caller's
 * mobile number. The beneficiary fields are filled in, the user picks IMPS or NEFT and enters an
 * amount, then fetches charges: onViewChargesClick posts to the server, and parseChargesJSON shows
 * the result and reveals the Transfer button. Transfer asks for confirmation, then opens EnterPIN;
 * onActivityResult posts the transfer and parseTransferJSON opens DMTReceipt. Both requests share
 * the single onResponse callback, so the SERVER_REQUEST field records which one was sent last.
 * Editing the mode or amount calls clearCharges, so charges must be fetched again before a
 * transfer.
 */
package com.fennotro.banking.dmt.instant_pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.R;
import com.fennotro.banking.dmt.DMTReceipt;
import com.fennotro.banking.dmt.instant_pay.data.INSTPayBeneficiary;
import com.fennotro.data.ClickGuard;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class INSTPayMoneyTransfer extends AppCompatActivity implements ServerResponseListener {

    private TextInputEditText txtBeneficiaryCode, txtBeneficiaryName, txtAccountNumber, txtIFSCCode,
            txtAmount, txtRemark;
    private AutoCompleteTextView txtMode;
    private Button btnViewCharges, btnTransfer;
    private TextView tvAmount, tvCharges;
    private RoundRectView chargesLayout;
    /**
     * SERVER_REQUEST holds the kind of request sent last, either TRANSFER or CALCULATE_CHARGES,
     * and onResponse compares it to choose a parser; its starting value of 0 matches neither, so a
     * reply that comes before any request is ignored.
     */
    private Integer SERVER_REQUEST = 0, TRANSFER = 1, CALCULATE_CHARGES = 2;
    private String mobile_number;
    /**
     * Supplies the beneficiary id and bank name for the transfer and the receipt, values that have
     * no input field on this screen.
     */
    private INSTPayBeneficiary bene;
    private TextInputLayout txtIpMode, txtIpAccountNumber, txtIpIFSCCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtBeneficiaryCode = findViewById(R.id.txtBeneficiaryCode);
        txtBeneficiaryName = findViewById(R.id.txtBeneficiaryName);
        txtAccountNumber = findViewById(R.id.txtAccountNumber);
        txtIFSCCode = findViewById(R.id.txtIFSCCode);
        btnTransfer = findViewById(R.id.btnTransfer);
        txtAmount = findViewById(R.id.txtAmount);
        btnViewCharges = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        tvAmount = findViewById(R.id.tvAmount);
        tvCharges = findViewById(R.id.tvCharges);
        txtMode = findViewById(R.id.txtMode);
        txtRemark = findViewById(R.id.txtRemark);
        txtIpMode = findViewById(R.id.txtIpMode);
        txtIpAccountNumber = findViewById(R.id.txtIpAccountNumber);
        txtIpIFSCCode = findViewById(com.fennotro.R.id.txtIpIFSCCode);

        Intent intent = getIntent();
        // Both extras must be present; otherwise the fields stay empty, bene stays null and the
        // mode field gets no list of choices.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            bene = (INSTPayBeneficiary) intent.getSerializableExtra("Beneficiary");
            txtBeneficiaryCode.setText(bene.getBeneficiary_id());
            txtBeneficiaryName.setText(bene.getBene_name());
            txtAccountNumber.setText(bene.getAccount());
            txtIFSCCode.setText(bene.getIfsc());

            mobile_number = intent.getStringExtra("MobileNumber");

            // The chosen entry's text is sent unchanged as the "mode" value and shown on the
            // receipt.
            List<String> modes = new ArrayList<>();
            modes.add(getResources().getString(R.string.imps));
            modes.add(getResources().getString(R.string.neft));
            ArrayAdapter<String> itemAdapter = new ArrayAdapter<>(INSTPayMoneyTransfer.this, R.layout.list_item, R.id.txt, modes);
            txtMode.setAdapter(itemAdapter);
            // A new mode can change the charges, so the charges already shown are discarded.
            txtMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    clearCharges();
                }
            });
        }

        // A plain tap opens the list, so the field behaves like a picker rather than waiting for
        // typed text.
        txtMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtMode.showDropDown();
            }
        });

        // Any edit to the amount, even a single character, resets the charges panel, so Transfer
        // is only visible for the amount whose charges were fetched.
        txtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearCharges();
            }
        });

        ClickGuard.guard(btnTransfer,btnViewCharges);
    }

    /**
     * Checks only the mode and amount, because charges depend on nothing else, and leaves the
     * beneficiary fields unchecked.
     */
    public void onViewChargesClick(View view) {
        if (checkChargesInput()) {
            // This must be set before execute so that onResponse sends the reply to
            // parseChargesJSON.
            SERVER_REQUEST = CALCULATE_CHARGES;
            HashMap<String, String> postData = new HashMap<>();
            // Values are the trimmed field texts, each passed through Global.encrypt before
            // posting.
            postData.put("mode", Global.encrypt(txtMode.getText().toString().trim()));
            postData.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));

            ServerRequest request = new ServerRequest(INSTPayMoneyTransfer.this, INSTPayMoneyTransfer.this, URLPaths.INST_PAY_DMT_CHARGES, postData, INSTPayMoneyTransfer.this, true);
            request.execute();
        }
    }

    /**
     * Runs the full checkInput first; the transfer request is never sent from here, only from
     * onActivityResult after the PIN screen succeeds.
     */
    public void onTransferClick(View view) {
        if (checkInput()) {
            BottomSheetMaterialDialog mBottomSheetDialog = new BottomSheetMaterialDialog.Builder(INSTPayMoneyTransfer.this)
                    .setTitle(getResources().getString(R.string.dmt))
                    .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_transfer))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent(INSTPayMoneyTransfer.this, EnterPIN.class);
                            intent.putExtra("isInstantPayDMT", true);
                            // The request code 9874 must match the check in onActivityResult,
                            // which reads the PIN screen's "Status" boolean.
                            startActivityForResult(intent,9874);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    })
                    .build();

            // Show Dialog
            mBottomSheetDialog.show();
        }
    }

    /**
     * Returns the screen to its state before charges were fetched: the charges button is shown,
     * while the charges summary and the Transfer button are hidden and emptied.
     */
    private void clearCharges() {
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
     * Checks the fields in a fixed order and stops at the first failure, so only one message
     * appears at a time; the IFSC field is not checked.
     */
    private Boolean checkInput() {
        Boolean valid = false;

        BigDecimal amount;
        try {
            // Empty or non-numeric text makes the BigDecimal constructor throw, and the amount
            // then falls back to zero and is rejected like zero.
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        if (txtBeneficiaryCode.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if (txtBeneficiaryName.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_beneficiary_name));
        }
        else if(txtAccountNumber.getText().toString().trim().equals(""))
        {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_account_number));
        } else if (txtMode.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else if (txtRemark.getText().toString().trim().equals("")) {
            txtRemark.setError(getResources().getString(R.string.please_enter_remark));
            txtRemark.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * This is the subset of checkInput used before fetching charges: it checks the mode and amount
     * only, parsing the amount the same way.
     */
    private Boolean checkChargesInput() {
        Boolean valid = false;

        BigDecimal amount;
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        if (txtMode.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_REQUEST.compareTo(CALCULATE_CHARGES) == 0) {
                parseChargesJSON(response);
            } else if (SERVER_REQUEST.compareTo(TRANSFER) == 0) {
                parseTransferJSON(response);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The transfer goes ahead only if the result is OK, the data is not null and "Status" is
        // true; in any other case the form stays as it was.
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Boolean isSuccess = data.getBooleanExtra("Status",false);
                    if (isSuccess)
                    {
                        DecimalFormat formatter = new DecimalFormat();
                        formatter.setMinimumFractionDigits(4);
                        formatter.setMaximumFractionDigits(4);
                        // Text fields are trimmed, while the mobile number, beneficiary id and
                        // bank name come from the intent extras rather than from the form.
                        HashMap<String, String> postData = new HashMap<>();
                        postData.put("mode", Global.encrypt(txtMode.getText().toString().trim()));
                        postData.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));
                        postData.put("remark", Global.encrypt(txtRemark.getText().toString().trim()));
                        postData.put("account_number", Global.encrypt(txtAccountNumber.getText().toString().trim()));
                        postData.put("bene_name", Global.encrypt(txtBeneficiaryName.getText().toString().trim()));
                        postData.put("mobile_number", Global.encrypt(mobile_number));
                        postData.put("bene_id", Global.encrypt(bene.getBeneficiary_id()));
                        postData.put("ifsc", Global.encrypt(txtIFSCCode.getText().toString().trim()));
                        postData.put("bank_name", Global.encrypt(bene.getBank()));

                        // This is set before execute so the reply is routed to parseTransferJSON.
                        SERVER_REQUEST = TRANSFER;
                        String URL = URLPaths.INST_PAY_FUND_TRANSFER;
                        ServerRequest request = new ServerRequest(INSTPayMoneyTransfer.this, INSTPayMoneyTransfer.this, URL, postData, INSTPayMoneyTransfer.this, true);
                        request.execute();
                    }
                }
            }
        }
    }

    /**
     * Status "1" shows the amount and charges rounded HALF_UP to two places, e.g. "100.125"
     * becomes "100.13" and "5" becomes "5.00", and a non-numeric value shows "0.00". Status "2"
     * shows the server's message after the error text, and any other status changes nothing. A
     * malformed reply or a missing key is printed and ignored, leaving the screen as it was.
     */
    private void parseChargesJSON(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            String status = responseObject.getString("status");
            if (status.equals("1")) {
                JSONObject message = responseObject.getJSONObject("message");

                String amount = message.getString("amount");
                BigDecimal bd_amount;
                try {
                    bd_amount = new BigDecimal(amount);
                } catch (Exception e) {
                    bd_amount = BigDecimal.ZERO;
                }
                tvAmount.setText(bd_amount.setScale(2, RoundingMode.HALF_UP).toPlainString());

                String charges = message.getString("charges");
                BigDecimal bd_charges;
                try {
                    bd_charges = new BigDecimal(charges);
                } catch (Exception e) {
                    bd_charges = BigDecimal.ZERO;
                }
                tvCharges.setText(bd_charges.setScale(2, RoundingMode.HALF_UP).toPlainString());

                // Only a successful charges reply reveals the Transfer step.
                btnViewCharges.setVisibility(View.GONE);
                chargesLayout.setVisibility(View.VISIBLE);
                btnTransfer.setVisibility(View.VISIBLE);
            } else if (status.equals("2")) {
                String message = responseObject.getString("message");
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The server message is shown whatever the status. For the success or complete codes, a
     * receipt is built from the form and the reply, with the whole amount reported as the success
     * amount and "0" as failed. Any other status leaves the form open. If "rrn" or "txn_id" is
     * missing, the JSONException is caught and no receipt opens, although the message has already
     * been shown.
     */
    private void parseTransferJSON(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            String status = responseObject.getString("status");
            String message = responseObject.getString("message");

            Global.showToast(this, ToastType.INFORMATION, message);

            if (status.equals(ResponseCodes.INST_PAY_TRANSFER_SUCCESS.toString()) || status.equals(ResponseCodes.INST_PAY_TRANSFER_COMPLETE.toString())) {
                String reference_id = responseObject.getString("rrn");
                String txn_id = responseObject.getString("txn_id");
                Intent intent = new Intent(this, DMTReceipt.class);
                intent.putExtra("BeneficiaryCode", txtBeneficiaryCode.getText().toString().trim());
                intent.putExtra("BeneficiaryName", txtBeneficiaryName.getText().toString().trim());
                intent.putExtra("AccountNumber", txtAccountNumber.getText().toString().trim());
                intent.putExtra("Bank", bene.getBank());
                intent.putExtra("IFSCode", txtIFSCCode.getText().toString().trim());
                intent.putExtra("Mode", txtMode.getText().toString().trim());
                intent.putExtra("Amount", txtAmount.getText().toString().trim());
                intent.putExtra("ReferenceNumber", reference_id);
                intent.putExtra("RequestID", txn_id);
                intent.putExtra("Message", message);
                intent.putExtra("SuccessAmount", txtAmount.getText().toString().trim());
                intent.putExtra("FailedAmount", "0");
                // This is the charges text from the last fetch, which still matches the current
                // mode and amount, because any change to them clears it and hides Transfer.
                intent.putExtra("CCF", tvCharges.getText().toString().trim());
                // The success code is labelled as success, and the complete code is labelled as
                // pending.
                intent.putExtra("Status", status.equals(ResponseCodes.INST_PAY_TRANSFER_SUCCESS.toString()) ? getResources().getString(R.string.success) : getResources().getString(R.string.pending));
                startActivity(intent);
                // Finishing removes the form, so going back from the receipt cannot resubmit the
                // same transfer.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
