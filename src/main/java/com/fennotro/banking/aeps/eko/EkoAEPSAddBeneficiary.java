/*
 * Collects a new beneficiary's name, bank, IFSC code and account number, and posts them to the
 * AEPS add-beneficiary endpoint. On creation it requests the bank list through GetEkoBanks. When
 * onEkoBankResponse delivers that list, it is stored in bankList and fed to the bank autocomplete;
 * picking a bank writes its id into txtBankID and its short code into the IFSC field. onAddClick
 * runs checkInput, which checks the bank id against the stored list, so an add can only pass after
 * the list has arrived. A reply with status "1" returns RESULT_OK to the caller and closes the
 * screen.
 */
package com.fennotro.banking.aeps.eko;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.banking.dmt.eko.data.EkoBank;
import com.fennotro.banking.dmt.eko.data.GetEkoBanks;
import com.fennotro.banking.dmt.eko.data.GetEkoBanksListener;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EkoAEPSAddBeneficiary extends AppCompatActivity implements GetEkoBanksListener, ServerResponseListener {

    private TextInputEditText txtBeneficiaryName, txtAccountNumber, txtIFSCCode;
    private AutoCompleteTextView txtBeneficiaryBank;
    private Button btnAdd;
    private TextView txtBankID;

    /**
     * Holds the banks from the last onEkoBankResponse. It stays empty until that callback runs, so
     * isBankExists rejects every bank id before the list loads.
     */
    ArrayList<EkoBank> bankList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_aepsadd_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtBeneficiaryName = findViewById(R.id.txtBeneficiaryName);
        txtIFSCCode = findViewById(R.id.txtIFSCCode);
        txtAccountNumber = findViewById(R.id.txtAccountNumber);
        txtBeneficiaryBank = findViewById(R.id.txtBeneficiaryBank);
        btnAdd = findViewById(R.id.btnAdd);
        txtBankID = findViewById(R.id.txtBankID);

        // Forces IFSC input to upper case and caps it at 11 characters. Together with the length
        // check in checkInput, only exactly 11 characters get through.
        txtIFSCCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // The bank list arrives later in onEkoBankResponse, because this activity is passed in as
        // the listener.
        new GetEkoBanks(this, this, URLPaths.EKO_BANKS, new HashMap<>(), this, true).sendRequest();

        ClickGuard.guard(btnAdd);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onAddClick(View v) {
        if(checkInput()) {
            HashMap<String, String> jsonParams = new HashMap<>();
            // Each value is trimmed and then passed through Global.encrypt before it goes into the
            // request map.
            jsonParams.put("name", Global.encrypt(txtBeneficiaryName.getText().toString().trim()));
            jsonParams.put("BankID", Global.encrypt(txtBankID.getText().toString().trim()));
            jsonParams.put("account_number", Global.encrypt(txtAccountNumber.getText().toString().trim()));
            jsonParams.put("ifsc", Global.encrypt(txtIFSCCode.getText().toString().trim()));

            // The reply comes back in onResponse, because this activity is passed in as the
            // listener.
            new ServerRequest(this, EkoAEPSAddBeneficiary.this, URLPaths.EKO_AEPS_ADD_BENEFICIARY, jsonParams, this, true).execute();
        }
    }

    /**
     * Checks the fields top to bottom and stops at the first failure, setting an error on that
     * field and focusing it. Returns true only when every check passes.
     */
    private Boolean checkInput() {
        Boolean flag = false;
        if(txtBeneficiaryName.getText().toString().trim().equals("")) {
            txtBeneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            txtBeneficiaryName.requestFocus();
        } else if(txtBankID.getText().toString().trim().equals("0") || txtBeneficiaryBank.getText().toString().trim().equals("")) {
            txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_bank));
            txtBeneficiaryBank.requestFocus();
        } else if(!isBankExists(txtBankID.getText().toString().trim(), bankList)) {
            txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_valid_bank));
            txtBeneficiaryBank.requestFocus();
        } else if(txtIFSCCode.getText().toString().trim().equals("")) {
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
            txtIFSCCode.requestFocus();
        } else if(txtIFSCCode.getText().toString().trim().length() < 11) {
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            txtIFSCCode.requestFocus();
        } else if(txtAccountNumber.getText().toString().trim().equals("")) {
            txtAccountNumber.setError(getResources().getString(R.string.please_enter_account_number));
            txtAccountNumber.requestFocus();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Matches four capital letters followed by seven digits. For example, "ABCD0123456" passes,
     * while "ABCD012345" (six digits) fails.
     */
    private Boolean isValidIFSCCode(String code) {
        return code.matches("[A-Z]{4}[0-9]{7}");
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                String status = jsonObj.getString("status");
                String message = jsonObj.getString("message");

                if (status.equals("1")) {
                    Global.showToast(EkoAEPSAddBeneficiary.this, ToastType.SUCCESS, message);

                    Intent returnIntent = new Intent(EkoAEPSAddBeneficiary.this, EkoAEPSBeneficiaries.class);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    Global.showToast(EkoAEPSAddBeneficiary.this, ToastType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onEkoBankResponse(ArrayList<EkoBank> banks) {
        // Replaces the stored list, so isBankExists now validates against these banks.
        bankList = banks;
        ArrayAdapter<EkoBank> arrayAdapter = new ArrayAdapter<>(EkoAEPSAddBeneficiary.this, R.layout.list_item, R.id.txt, banks);
        txtBeneficiaryBank.setAdapter(arrayAdapter);
        // Suggestions appear only after three characters have been typed.
        txtBeneficiaryBank.setThreshold(3);
        txtBeneficiaryBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // Reads the item from the adapter rather than from banks, because position refers
                // to the filtered suggestions, not to the full list.
                EkoBank bank = (EkoBank) txtBeneficiaryBank.getAdapter().getItem(position);
                txtBankID.setText(bank.getBank_id());
                // Pre-fills the IFSC field with the bank's short code, which the user can still
                // edit under the 11-character filter.
                txtIFSCCode.setText(bank.getShort_code());
            }
        });
    }

    /**
     * Linear scan that compares each trimmed bank id with bankID, which the caller has already
     * trimmed. Returns false for an empty list.
     */
    private Boolean isBankExists(String bankID, ArrayList<EkoBank> list) {
        Boolean flag = false;
        for(int i = 0; i < list.size(); i++) {
            if(list.get(i).getBank_id().trim().equals(bankID)) {
                flag = true;
            }
        }
        return flag;
    }
}
