/*
 * Collects a beneficiary's name, bank, IFSC code, account number and mobile for the customer whose
 * mobile arrives in the MobileNumber extra. It then either registers that beneficiary or asks the
 * server to verify the account. onCreate starts a GetEkoBanks request, and the banks delivered to
 * onEkoBankResponse fill the bank autocomplete and the list field that checkInput later searches.
 * Both buttons run the same checkInput, pass each field through Global.encrypt and send a
 * ServerRequest; SERVER_REQUEST records which request went out so that onResponse hands the reply
 * to the matching parser. A successful add returns RESULT_OK and closes, and a successful
 * verification fills in and locks the beneficiary name.
 */
package com.fennotro.banking.dmt.eko;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

public class EkoAddRecipient extends AppCompatActivity implements GetEkoBanksListener, ServerResponseListener {

    private String mobile_number;
    private TextInputEditText txtBeneficiaryName, txtIFSCCode, txtAccountNumber, txtBeneficiaryMobile;
    private AutoCompleteTextView txtBeneficiaryBank;
    /**
     * Holds the id of the bank picked from the autocomplete. Only an item click sets it, so typing
     * a bank name without picking a suggestion leaves it empty.
     */
    private TextView tvBankID;
    private Button btnAdd, btnVerify;
    /**
     * Banks delivered to onEkoBankResponse; checkInput looks up the chosen bank id in this list.
     */
    private ArrayList<EkoBank> list;

    private TextInputLayout txtIpBeneficiaryName;

    /**
     * Tag of the last request sent. onResponse compares against it, so any reply is parsed as
     * whichever request was sent most recently.
     */
    private Integer SERVER_REQUEST = 0;
    /**
     * Request tags; the starting value 0 matches neither, so a reply that arrives before any
     * tagged request is ignored.
     */
    private final Integer ADD_BENEFICIARY = 2, ACCOUNT_VERIFICATION = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_add_recipient);
        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtBeneficiaryName = findViewById(R.id.txtBeneficiaryName);
        txtIFSCCode = findViewById(R.id.txtIFSCCode);
        txtAccountNumber = findViewById(R.id.txtAccountNumber);
        txtBeneficiaryMobile = findViewById(R.id.txtBeneficiaryMobile);
        txtBeneficiaryBank = findViewById(R.id.txtBeneficiaryBank);
        btnAdd = findViewById(R.id.btnAdd);
        tvBankID = findViewById(R.id.tvBankID);
        btnVerify = findViewById(R.id.btnVerify);
        txtIpBeneficiaryName = findViewById(R.id.txtIpBeneficiaryName);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobile_number = intent.getStringExtra("MobileNumber");
        }

        // Typed IFSC text is upper-cased and capped at 11 characters, so typing abcd0123456 yields
        // ABCD0123456; checkInput then rejects anything shorter than 11.
        txtIFSCCode.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(11) });

        // Fetches the bank list with an empty parameter map; the autocomplete has no suggestions
        // until onEkoBankResponse runs.
        new GetEkoBanks(EkoAddRecipient.this, this, URLPaths.EKO_BANKS, new HashMap<>(), this, true).sendRequest();

        ClickGuard.guard(btnAdd, btnVerify);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like back, and the screen closes without setting a result, so the caller never
        // receives RESULT_OK this way.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onAddClick(View view) {
        if (checkInput()) {
            HashMap<String, String> map = new HashMap<>();
            // Here mobile_number is the customer's number from the intent and bene_mobile is the
            // beneficiary's own number.
            map.put("mobile_number", Global.encrypt(mobile_number));
            // The bank is sent as its id from tvBankID, not as the name shown in
            // txtBeneficiaryBank.
            map.put("bank", Global.encrypt(tvBankID.getText().toString().trim()));
            map.put("bene_name", Global.encrypt(txtBeneficiaryName.getText().toString().trim()));
            map.put("bene_mobile", Global.encrypt(txtBeneficiaryMobile.getText().toString().trim()));
            map.put("ifsc", Global.encrypt(txtIFSCCode.getText().toString().trim()));
            map.put("account_number", Global.encrypt(txtAccountNumber.getText().toString().trim()));

            // Set before execute so the reply is routed to parseJSON.
            SERVER_REQUEST = ADD_BENEFICIARY;
            new ServerRequest(EkoAddRecipient.this, EkoAddRecipient.this, URLPaths.EKO_ADD_RECIPIENT, map, this, true).execute();
        }
    }

    /**
     * Checks fields from top to bottom and stops at the first failure, putting the error and focus
     * on that field; it returns true only when every check passes. An empty tvBankID means no
     * suggestion was picked, and a non-empty id must still match a bank in list. With the length
     * filter the IFSC code must be exactly 11 characters, and the beneficiary mobile must be
     * exactly 10 characters and pass Global.validateMobileNumber.
     */
    private Boolean checkInput() {
        Boolean valid = false;

        if (txtBeneficiaryName.getText().toString().trim().equals("")){
            txtBeneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            txtBeneficiaryName.requestFocus();
        } else if(tvBankID.getText().toString().trim().equals("")){
            txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_bank));
            txtBeneficiaryBank.requestFocus();
        } else if(!isBankExists(tvBankID.getText().toString().trim(), list)){
            txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_valid_bank));
            txtBeneficiaryBank.requestFocus();
        } else if(txtIFSCCode.getText().toString().trim().equals("")){
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
            txtIFSCCode.requestFocus();
        } else if (txtIFSCCode.getText().toString().trim().length() < 11){
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            txtIFSCCode.requestFocus();
        } else if (txtAccountNumber.getText().toString().trim().equals("")){
            txtAccountNumber.setError(getResources().getString(R.string.please_enter_account_number));
            txtAccountNumber.requestFocus();
        }  else if(txtBeneficiaryMobile.getText().toString().trim().equals("")) {
            txtBeneficiaryMobile.setError(getResources().getString(R.string.please_enter_beneficiary_mobile_number));
            txtBeneficiaryMobile.requestFocus();
        } else if(txtBeneficiaryMobile.getText().toString().trim().length() != 10 || !Global.validateMobileNumber(txtBeneficiaryMobile.getText().toString().trim())) {
            txtBeneficiaryMobile.setError(getResources().getString(R.string.please_enter_valid_beneficiary_mobile_number));
            txtBeneficiaryMobile.requestFocus();
        } else {
            valid = true;
        }

        return valid;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // compareTo compares the Integer values rather than the object references.
            if (SERVER_REQUEST.compareTo(ADD_BENEFICIARY) == 0) {

                parseJSON(response);

            } else if (SERVER_REQUEST.compareTo(ACCOUNT_VERIFICATION) == 0) {

                parseAccountVerificationJSON(response);
            }
        }
    }

    /**
     * Returns true when any bank's trimmed id equals bank_id; the loop keeps going after a match,
     * so duplicate ids change nothing. Callers pass bank_id already trimmed.
     */
    private Boolean isBankExists(String bank_id, ArrayList<EkoBank> list) {
        Boolean status = false;
        for (int i=0; i<list.size(); i++) {
            EkoBank bank = list.get(i);
            if(bank.getBank_id().trim().equals(bank_id)) {
                status = true;
            }
        }
        return status;
    }

    private void parseJSON(String response) {
        try {
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            String message = object.getString("message");

            // For adding, success is status "2"; account verification treats "1" as success.
            if (status.equals("2")) {
                Global.showToast(EkoAddRecipient.this, ToastType.SUCCESS, message);
                // RESULT_OK tells the calling screen that a beneficiary was added; the intent
                // carries no extras.
                setResult(RESULT_OK, new Intent(EkoAddRecipient.this, EkoRecipients.class));
                finish();
            } else {
                Global.showToast(EkoAddRecipient.this, ToastType.ERROR, message);
            }

        } catch (JSONException e) {
            // A malformed reply is only logged; no toast appears and the screen stays open.
            e.printStackTrace();
        }
    }

    public void onVerifyClick(View view) {

        if (checkInput()) {
            HashMap<String, String> map = new HashMap<>();

            // Verification sends the beneficiary's own mobile as mobile_number and the IFSC under
            // ifsc_code, unlike the add request.
            map.put("mobile_number", Global.encrypt(txtBeneficiaryMobile.getText().toString().trim()));
            map.put("ifsc_code", Global.encrypt(txtIFSCCode.getText().toString().trim()));
            map.put("account_number", Global.encrypt(txtAccountNumber.getText().toString().trim()));
            map.put("bene_name", Global.encrypt(txtBeneficiaryName.getText().toString().trim()));

            SERVER_REQUEST = ACCOUNT_VERIFICATION;
            new ServerRequest(EkoAddRecipient.this, EkoAddRecipient.this, URLPaths.EKO_ACCOUNT_VERIFICATION, map, this, true).execute();
        }
    }

    private void parseAccountVerificationJSON(String response) {
        try {
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            String message = object.getString("message");

            // On status "1" the server's account-holder name appears in a dialog beside the bank,
            // IFSC and account number as the user entered them.
            if (status.equals("1")) {
                String name = object.getString("name");

                AlertDialog.Builder builder = new AlertDialog.Builder(EkoAddRecipient.this);
                // Not cancelable, so btnOK is the only way to close the dialog.
                builder.setCancelable(false);

                View dialogLayout = LayoutInflater.from(EkoAddRecipient.this).inflate(R.layout.verify_account_dialog, null);
                TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage);
                TextView tvAccountHolderName = dialogLayout.findViewById(R.id.tvAccountHolderName);
                TextView tvBank = dialogLayout.findViewById(R.id.tvBank);
                TextView tvIFSCCode = dialogLayout.findViewById(R.id.tvIFSCCode);
                TextView tvAccountNumber = dialogLayout.findViewById(R.id.tvAccountNumber);
                Button btnOK = dialogLayout.findViewById(R.id.btnOK);

                tvAccountHolderName.setText(name);
                tvMessage.setText(message);
                tvBank.setText(txtBeneficiaryBank.getText().toString().trim());
                tvIFSCCode.setText(txtIFSCCode.getText().toString().trim());
                tvAccountNumber.setText(txtAccountNumber.getText().toString().trim());

                builder.setView(dialogLayout);

                AlertDialog dialog = builder.create();
                dialog.show();

                // Confirming replaces the typed beneficiary name with the server's name and
                // disables the field, so a later add sends the verified name.
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        txtBeneficiaryName.setText(name);
                        txtBeneficiaryName.setEnabled(false);
                        txtIpBeneficiaryName.setBoxBackgroundColorResource(R.color.light_gray);
                    }
                });
                ClickGuard.guard(btnOK);
            } else {
                Global.showToast(EkoAddRecipient.this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEkoBankResponse(ArrayList<EkoBank> list) {
        this.list = list;
        // ArrayAdapter displays each EkoBank through its toString inside R.id.txt of list_item.
        ArrayAdapter<EkoBank> adapter = new ArrayAdapter<EkoBank>(EkoAddRecipient.this, R.layout.list_item, R.id.txt, this.list);
        txtBeneficiaryBank.setAdapter(adapter);
        // Suggestions appear once three characters have been typed.
        txtBeneficiaryBank.setThreshold(3);
        txtBeneficiaryBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is read from the adapter rather than list because position i indexes
                // the filtered suggestions; i = 0 is the first matching bank, which need not be
                // list.get(0).
                EkoBank selectedItem = (EkoBank) txtBeneficiaryBank.getAdapter().getItem(i);
                tvBankID.setText(selectedItem.getBank_id());
                // Picking a bank overwrites the IFSC field with that bank's short code, replacing
                // anything typed before.
                txtIFSCCode.setText(selectedItem.getShort_code());
            }
        });
    }
}
