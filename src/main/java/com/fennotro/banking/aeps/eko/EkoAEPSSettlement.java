/*
 * Sends a settlement transfer of an entered amount to one beneficiary passed in by
 * EkoAEPSBeneficiaries. The steps run in order: onTransferClick validates with checkInput, asks
 * for confirmation in a bottom sheet, then starts EnterPIN for a result. Only when EnterPIN
 * returns RESULT_OK with a true "Status" extra does onActivityResult post the amount, a mode code
 * and the beneficiary's stored JSON. onResponse shows the server message and closes the screen on
 * status "1" or "3".
 */
package com.fennotro.banking.aeps.eko;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.R;
import com.fennotro.banking.aeps.eko.data.EkoAEPSBeneficiary;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EkoAEPSSettlement extends AppCompatActivity implements ServerResponseListener {

    private TextInputEditText txtBeneficiaryName, txtAccountNumber, txtIFSCCode, txtAmount;
    private Button btnTransfer;
    private AutoCompleteTextView txtMode;

    /**
     * Set from the "Beneficiary" extra in onCreate. If the extra is absent it stays null, and
     * checkInput then blocks the transfer.
     */
    private EkoAEPSBeneficiary bene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_aepssettlement);

        getSupportActionBar().setTitle(R.string.transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtBeneficiaryName = findViewById(R.id.txtBeneficiaryName);
        txtIFSCCode = findViewById(R.id.txtIFSCCode);
        txtAccountNumber = findViewById(R.id.txtAccountNumber);
        btnTransfer = findViewById(R.id.btnTransfer);
        txtMode = findViewById(R.id.txtMode);
        txtAmount = findViewById(R.id.txtAmount);

        // Opens the mode choices on a tap, without waiting for typed text.
        txtMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtMode.showDropDown();
            }
        });

        // Only the IMPS and NEFT labels are offered. The chosen label is turned into a code in
        // onActivityResult.
        ArrayList<String> modeList = new ArrayList<>();
        modeList.add(getResources().getString(R.string.imps));
        modeList.add(getResources().getString(R.string.neft));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.txt, modeList);
        txtMode.setAdapter(arrayAdapter);

        Intent intent = getIntent();
        // These fields are filled only for display; the request later sends the stored JSON from
        // getBeneObject instead of these field values.
        if(intent.hasExtra("Beneficiary")) {
            bene = (EkoAEPSBeneficiary) intent.getSerializableExtra("Beneficiary");
            txtBeneficiaryName.setText(bene.getBeneficiary_name());
            txtIFSCCode.setText(bene.getIfsc_code());
            txtAccountNumber.setText(bene.getAccount_number());
        }

        ClickGuard.guard(btnTransfer);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private Boolean checkInput() {
        // Empty or unparseable amount text becomes zero, so it fails the amount check instead of
        // throwing.
        BigDecimal settlement_amount;
        try {
            settlement_amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            settlement_amount = BigDecimal.ZERO;
        }

        Boolean flag = false;
        if(bene == null) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_beneficiary));
        } else if(txtMode.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_mode));
        } else if(settlement_amount.compareTo(BigDecimal.ZERO) < 1) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else {
            flag = true;
        }
        return flag;
    }

    public void onTransferClick(View v) {
        if(checkInput()) {
            // Because the sheet is not cancelable, it closes only through Yes or No.
            BottomSheetMaterialDialog mBottomSheetDialog = new BottomSheetMaterialDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.transfer))
                    .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_transfer))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30,
                            new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                    Intent pinIntent = new Intent(EkoAEPSSettlement.this, EnterPIN.class);
                                    pinIntent.putExtra("isEkoAEPSSettlement", true);
                                    // Request code 9874 is matched in onActivityResult. The extra
                                    // passes isEkoAEPSSettlement as true to EnterPIN.
                                    startActivityForResult(pinIntent, 9874);
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24,
                            new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            }).build();

            mBottomSheetDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9874 && resultCode == RESULT_OK) {
            if (data != null) {
                // A missing "Status" extra defaults to false, so no request is sent.
                Boolean isPINCorrect = data.getBooleanExtra("Status", false);
                if (isPINCorrect) {
                    HashMap<String, String> jsonParams = new HashMap<>();

                    String url = URLPaths.EKO_AEPS_SETTLEMENT;
                    // The amount and mode are read from the fields when the PIN screen returns,
                    // not when the transfer was first confirmed.
                    jsonParams.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));
                    String mode = txtMode.getText().toString().trim();
                    // Maps the mode label to a code: IMPS to "5", NEFT to "4", the RTGS label to
                    // "13", and any other text to an empty string. Each comparison uses the
                    // localized string resources.
                    jsonParams.put("mode", Global.encrypt(mode.equals(getResources().getString(R.string.imps))?"5":mode.equals(getResources().getString(R.string.neft))?"4":mode.equals(getResources().getString(R.string.rtgs))?"13":""));
                    jsonParams.put("bene", Global.encrypt(bene.getBeneObject()));

                    new ServerRequest(this, EkoAEPSSettlement.this, url, jsonParams, this, true).execute();
                }
            }
        }
    }

    @Override
    public void onResponse(String resp, boolean isError) {
        if(!isError) {
            try {
                JSONObject jsonObj = new JSONObject(resp);
                String status = jsonObj.getString("status");
                String message = jsonObj.getString("message");
                Global.showToast(EkoAEPSSettlement.this, ToastType.INFORMATION, message);

                if(status.equals("1") || status.equals("3")) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
