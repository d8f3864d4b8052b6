/*
 * Collects a payee name, UPI ID and amount, fetches the charges for that amount from the server,
 * and after a confirmation dialog and a PIN check posts the UPI transfer and opens a receipt. The
 * screen must run in order: a valid amount, then View Charges, which reveals the Transfer button,
 * then the dialog, then the PIN screen, whose result sends the transfer request. Any edit to the
 * amount hides Transfer again, so charges must be fetched afresh. The SERVER_REQUEST field records
 * which request was last sent, and onResponse uses it to choose the parser. The UPI ID can also be
 * filled from a QR code scanned in UPIQRScanner once camera permission is granted.
 */
package com.fennotro.banking.dmt.netlink;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.R;
import com.fennotro.banking.dmt.DMTReceipt;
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
import java.util.HashMap;

import org.json.JSONObject;

public class NetlinkUPITransfer extends AppCompatActivity implements ServerResponseListener {

    /**
     * SERVER_REQUEST is set to TRANSFER or CALCULATE_CHARGES just before each request is sent, and
     * onResponse compares against it by value. It starts at 0, which matches neither, so a
     * response arriving before any request is set is ignored.
     */
    private Integer SERVER_REQUEST = 0, TRANSFER = 1, CALCULATE_CHARGES = 2;

    private TextInputEditText txtName, txtUPIID, txtAmount;
    private Button btnViewCharges, btnTransfer;
    private RoundRectView chargesLayout;
    private TextView tvAmount, tvCharges;

    /**
     * Both values come from the launching intent and are only sent with the transfer request; they
     * stay null if the intent lacks either extra.
     */
    private String mobile, sender_id;

    /**
     * The same constant is passed to requestPermissions and matched in onRequestPermissionsResult,
     * so the two must stay equal.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 6874;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_upitransfer);

        getSupportActionBar().setTitle(R.string.upi_transfer);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIID = findViewById(R.id.txtUPIID);
        txtAmount = findViewById(R.id.txtAmount);
        btnTransfer = findViewById(R.id.btnTransfer);
        btnViewCharges = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        tvAmount = findViewById(R.id.tvAmount);
        tvCharges = findViewById(R.id.tvCharges);
        txtName = findViewById(R.id.txtName);

        Intent intent = getIntent();
        if (intent.hasExtra("mobile") && intent.hasExtra("sender_id")) {
            mobile = intent.getStringExtra("mobile");
            sender_id = intent.getStringExtra("sender_id");
        }

        // Registered before the listeners, so both action buttons go through ClickGuard.
        ClickGuard.guard(btnTransfer, btnViewCharges);

        txtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Hides Transfer and the charges panel whenever the amount changes, so the amount
                // sent is always the one whose charges were last shown. Edits to the name or UPI
                // ID do not clear them.
                clearCharges();
            }
        });

        txtUPIID.setOnTouchListener((v, event) -> {
            // Index 2 in getCompoundDrawables is the right-hand drawable (left, top, right,
            // bottom). A release whose raw x is within that icon's width of the field's right edge
            // counts as a tap on the icon.
            final int DRAWABLE_RIGHT = 2;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getRawX() >= (txtUPIID.getRight() - txtUPIID.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    if (ContextCompat.checkSelfPermission(NetlinkUPITransfer.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(NetlinkUPITransfer.this,
                                Manifest.permission.CAMERA)) {
                            ActivityCompat.requestPermissions(NetlinkUPITransfer.this,
                                    new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                        } else {
                            ActivityCompat.requestPermissions(NetlinkUPITransfer.this,
                                    new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                        }
                    } else {
                        // Permission already granted, so the scanner opens at once; otherwise it
                        // opens from onRequestPermissionsResult.
                        openCamera();
                    }
                    // Returning true consumes the icon tap, so the field does not also act on it;
                    // any other touch returns false and is handled normally.
                    return true;
                }
            }
            return false;
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back, so the screen closes the same way either way.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onTransferClick(View view) {
        if (checkInput()) {
            new BottomSheetMaterialDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.dmt))
                    .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_transfer))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent(NetlinkUPITransfer.this, EnterPIN.class);
                            intent.putExtra("isNetlinkUPIDMT", true);
                            // Request code 9874 is what onActivityResult matches to send the
                            // transfer; the extra tells EnterPIN which flow called it.
                            startActivityForResult(intent, 9874);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .build().show();
        }
    }

    /**
     * Checks name, then UPI ID, then amount, and stops at the first failure, so only one field
     * shows an error and takes focus. An amount that does not parse counts as zero: "abc" becomes
     * 0 and compareTo gives 0, which is below 1, so it is rejected, as are "0.00" and "-5"; "10"
     * gives 1 and passes.
     */
    private Boolean checkInput() {
        Boolean valid = true;

        BigDecimal amount;
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        if (txtName.getText().toString().trim().equals("")) {
            valid = false;
            txtName.setError(getResources().getString(R.string.please_enter_name));
            txtName.requestFocus();
        } else if (txtUPIID.getText().toString().trim().equals("")) {
            valid = false;
            txtUPIID.setError(getResources().getString(R.string.please_enter_upi_id));
            txtUPIID.requestFocus();
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            valid = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        }

        return valid;
    }

    public void onViewChargesClick(View view) {
        if (checkChargesInput()) {
            // Set before execute so onResponse sends the reply to parseChargesJSON.
            SERVER_REQUEST = CALCULATE_CHARGES;

            HashMap<String, String> getData = new HashMap<>();
            getData.put("mode", Global.encrypt("2"));
            getData.put("dmt2", Global.encrypt("1"));
            getData.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));

            ServerRequest request = new ServerRequest(this, this, URLPaths.NETLINK_CALCULATE_DMT_CHARGES, getData, this, true);
            request.execute();
        }
    }

    /**
     * Puts the screen back to its pre-charges state: only View Charges is shown and the displayed
     * amount and charges are blanked.
     */
    private void clearCharges() {
        btnViewCharges.setVisibility(View.VISIBLE);
        chargesLayout.setVisibility(View.GONE);
        btnTransfer.setVisibility(View.GONE);

        tvAmount.setText("");
        tvCharges.setText("");
    }

    /**
     * Same amount check as checkInput, without the name or UPI ID, because charges depend only on
     * the amount.
     */
    private Boolean checkChargesInput() {
        Boolean valid = true;

        BigDecimal amount;
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        if (amount.compareTo(BigDecimal.ZERO) < 1) {
            valid = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        }

        return valid;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error responses are dropped here without a message.
        if (!isError) {
            if (SERVER_REQUEST.compareTo(CALCULATE_CHARGES) == 0) {
                parseChargesJSON(response);
            } else if (SERVER_REQUEST.compareTo(TRANSFER) == 0) {
                parseTransferJSON(response);
            }
        }
    }

    /**
     * Missing keys or malformed JSON throw, which is caught and printed, leaving the screen
     * unchanged; a status matching neither code also does nothing.
     */
    private void parseChargesJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            String status = jsonObject.getString("status");
            if(status.equals(ResponseCodes.DMT_CHARGES_SUCCESS.toString())){
                JSONObject object = jsonObject.getJSONObject("message");

                String amount = object.getString("amount");
                BigDecimal a;
                try {
                    a = new BigDecimal(amount);
                } catch (Exception e) {
                    a = BigDecimal.ZERO;
                }
                // Each server value is shown rounded to two places, half up: "100.005" shows as
                // 100.01, and a value that does not parse shows as 0.00.
                tvAmount.setText(a.setScale(2, RoundingMode.HALF_UP).toPlainString());

                String charges = object.getString("charges");
                BigDecimal c;
                try {
                    c = new BigDecimal(charges);
                } catch (Exception e) {
                    c = BigDecimal.ZERO;
                }
                tvCharges.setText(c.setScale(2, RoundingMode.HALF_UP).toPlainString());

                // Only a successful charges reply reveals Transfer, which enforces viewing charges
                // before transferring.
                btnViewCharges.setVisibility(View.GONE);
                chargesLayout.setVisibility(View.VISIBLE);
                btnTransfer.setVisibility(View.VISIBLE);
            }else if(status.equals(ResponseCodes.DMT_CHARGES_FAILED.toString())){
                String message = jsonObject.getString("message");
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without RESULT_OK, or a PIN result whose Status extra is false or absent, sends
        // nothing.
        if (requestCode == 9874 && resultCode == RESULT_OK) {            // EnterPIN
            // Get Intent Data
            if (data != null) {
                Boolean Status = data.getBooleanExtra("Status", false);
                if (Status) {
                    // Your Transaction
                    HashMap<String, String> getData = new HashMap<>();
                    // The payload is read from the fields as they are now, and each value passes
                    // through Global.encrypt.
                    getData.put("name", Global.encrypt(txtName.getText().toString().trim()));
                    getData.put("vpa", Global.encrypt(txtUPIID.getText().toString().trim()));
                    getData.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));
                    getData.put("mobile_number", Global.encrypt(mobile));
                    getData.put("sender_id", Global.encrypt(sender_id));

                    // Set before execute so onResponse sends the reply to parseTransferJSON.
                    SERVER_REQUEST = TRANSFER;
                    ServerRequest request = new ServerRequest(this, this, URLPaths.NETLINK_UPI_TRANSFER, getData, this, true);
                    request.execute();
                }
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK) {
            if (data != null) {
                String VPA = data.getStringExtra("VPA");
                txtUPIID.setText(VPA);
            }
        }
    }

    private void parseTransferJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            String status = jsonObject.getString("status");
            // Read before the status check, so a reply without "message" throws and shows neither
            // toast nor receipt.
            String message = jsonObject.getString("message");
            // Status "3" takes the same path as SUCCESS, but the receipt's Status field then shows
            // the pending string instead of success.
            if (status.equals(ResponseCodes.SUCCESS.toString()) || status.equals("3")) {
                Global.showToast(this, ToastType.SUCCESS, message);
                JSONObject res = jsonObject.getJSONObject("res");
                String ref_no = res.getString("ref_no");
                String txn_id = res.getString("txn_id");
                Intent intent = new Intent(this, DMTReceipt.class);
                // Bank-account fields are sent blank and the UPI ID goes in AccountNumber, because
                // the receipt screen is shared with account transfers.
                intent.putExtra("BeneficiaryCode", "");
                intent.putExtra("BeneficiaryName", txtName.getText().toString().trim());
                intent.putExtra("AccountNumber", txtUPIID.getText().toString().trim());
                intent.putExtra("Bank", "");
                intent.putExtra("IFSCode", "");
                intent.putExtra("Mode", "UPI");
                intent.putExtra("Amount", txtAmount.getText().toString().trim());
                intent.putExtra("ReferenceNumber", ref_no);
                intent.putExtra("RequestID", txn_id);
                intent.putExtra("Message", message);
                intent.putExtra("SuccessAmount", txtAmount.getText().toString().trim());
                intent.putExtra("FailedAmount", "0");
                // CCF is the charges text as last displayed, for example "5.00", not a fresh
                // server value.
                intent.putExtra("CCF", tvCharges.getText().toString().trim());
                intent.putExtra("Status", status.equals(ResponseCodes.SUCCESS.toString()) ? getResources().getString(R.string.success) : getResources().getString(R.string.pending));
                startActivity(intent);
                // Finishing means Back from the receipt does not return to a filled form that
                // could be sent again.
                finish();
            } else {
                Global.showToast(this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCamera() {
        Intent scanQRCode = new Intent(NetlinkUPITransfer.this, UPIQRScanner.class);
        // Request code 1234 is matched in onActivityResult to copy the scanned VPA into the UPI ID
        // field.
        startActivityForResult(scanQRCode, 1234);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // grantResults can be empty when the request is interrupted, so length is checked
                // before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

}
