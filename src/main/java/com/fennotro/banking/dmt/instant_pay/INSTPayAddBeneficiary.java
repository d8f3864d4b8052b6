/*
 * Screen for adding a beneficiary to a remitter's InstantPay account. onCreate reads the remitter
 * from the intent and requests the bank list. onResponse fills the bank autocomplete with that
 * list, and picking a bank fills the IFSC field. onAddClick runs checkInput and then sends the
 * beneficiary fields, each passed through Global.encrypt. parseJSON reads the add reply and, on
 * success, returns RESULT_OK and closes the screen. The shared SERVER_REQUEST tag tells onResponse
 * which request a reply belongs to, so it must be set before each request is executed.
 */
package com.fennotro.banking.dmt.instant_pay;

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
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class INSTPayAddBeneficiary extends AppCompatActivity implements ServerResponseListener {

    private TextInputEditText txtBeneficiaryName, txtIFSCCode, txtAccountNumber, txtBeneficiaryMobile;
    private AutoCompleteTextView txtBeneficiaryBank;
    private Button btnAdd;
    private TextInputLayout txtIpBeneficiaryName;
    /**
     * These stay null unless the intent carries both extras, and remitter_id is later sent with
     * every add request.
     */
    private String remitter_id, remitter_mobile_number;
    private TextView tvBankID;
    /**
     * Stays null until the bank list reply arrives; until then isBankExists rejects every bank
     * name.
     */
    private ArrayList<InstantPayBank> list;
    /**
     * Holds the kind of the latest request. A newer request overwrites it, so a reply that arrives
     * late for an earlier request would be handled as the newer kind.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer GET_BANKS = 1;
    private final Integer ADD_BENEFICIARY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtBeneficiaryName = (TextInputEditText)findViewById(R.id.txtBeneficiaryName);
        txtIFSCCode = (TextInputEditText)findViewById(R.id.txtIFSCCode);
        txtAccountNumber = (TextInputEditText)findViewById(R.id.txtAccountNumber);
        txtBeneficiaryMobile = (TextInputEditText)findViewById(R.id.txtBeneficiaryMobile);
        txtBeneficiaryBank = (AutoCompleteTextView)findViewById(R.id.txtBeneficiaryBank);
        btnAdd = (Button)findViewById(R.id.btnAdd);
        txtIpBeneficiaryName = (TextInputLayout) findViewById(R.id.txtIpBeneficiaryName);
        tvBankID = (TextView) findViewById(R.id.tvBankID);

        Intent intent = getIntent();
        // Both extras are required. If either one is missing, neither value is read.
        if(intent.hasExtra("RemitterID") && intent.hasExtra("MobileNumber")) {
            remitter_id = intent.getStringExtra("RemitterID");
            remitter_mobile_number = intent.getStringExtra("MobileNumber");
        }

        // The IFSC input is forced to upper case and limited to 11 characters. Together with the
        // length check in checkInput, this means an accepted code has exactly 11 characters.
        txtIFSCCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // The tag is set before execute so that the reply goes to the bank-list branch of
        // onResponse.
        SERVER_REQUEST = GET_BANKS;
        String url = URLPaths.INSTANTPAY_BANKS;
        HashMap<String, String> params = new HashMap<>();
        new ServerRequest(this, this, url, params, this, true).execute();

        ClickGuard.guard(btnAdd);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Takes a View, which is the signature a layout android:onClick attribute needs. Nothing is
     * sent unless checkInput passes.
     */
    public void onAddClick(View view) {
        if (checkInput()){
            HashMap<String, String> params = new HashMap<>();
            // Each value is trimmed before it is encrypted, so a name entered as " Ravi " is sent
            // as the encryption of "Ravi".
            params.put("name", Global.encrypt(txtBeneficiaryName.getText().toString().trim()));
            params.put("customer_mobile", Global.encrypt(txtBeneficiaryMobile.getText().toString().trim()));
            params.put("ifsc", Global.encrypt(txtIFSCCode.getText().toString().trim()));
            params.put("account_number", Global.encrypt(txtAccountNumber.getText().toString().trim()));
            // remitter_id is encrypted as it is, without trimming, and it is null if the intent
            // lacked the extras.
            params.put("remitterid",Global.encrypt(remitter_id));
            String url = URLPaths.INST_PAY_ADD_BENEFICIARY;
            SERVER_REQUEST = ADD_BENEFICIARY;
            new ServerRequest(this, this, url, params, this, true).execute();
        }
    }

    /**
     * Checks the fields from top to bottom and stops at the first one that fails, putting the
     * error and the focus there. Example: a name is entered, and the bank text "SBI" matches no
     * list entry, so the error goes on the bank field and the IFSC field is not checked.
     */
    private Boolean checkInput() {
        Boolean valid = false;

        if(txtBeneficiaryName.getText().toString().trim().equals("")) {
            txtBeneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            txtBeneficiaryName.requestFocus();
        }
        else if(txtBeneficiaryBank.getText().toString().trim().equals("")){
            txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            txtBeneficiaryBank.requestFocus();
        }
        else if (!isBankExists(txtBeneficiaryBank.getText().toString().trim(), list)){
            txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
            txtBeneficiaryBank.requestFocus();
        }
        else if(txtIFSCCode.getText().toString().trim().equals("")) {
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
            txtIFSCCode.requestFocus();
        }
        else if(txtIFSCCode.getText().toString().trim().length() < 11 ) {
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            txtIFSCCode.requestFocus();
        }
        else if(txtAccountNumber.getText().toString().trim().equals("")) {
            txtAccountNumber.setError(getResources().getString(R.string.please_enter_account_number));
            txtAccountNumber.requestFocus();
        }
        else if(txtBeneficiaryMobile.getText().toString().trim().length() != 10 || !Global.validateMobileNumber(txtBeneficiaryMobile.getText().toString().trim())) {
            txtBeneficiaryMobile.setError(getResources().getString(R.string.please_enter_valid_beneficiary_mobile_number));
            txtBeneficiaryMobile.requestFocus();
        }
        else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // An error reply is dropped with no message, and the screen stays as it was.
        if (!isError){
            if (SERVER_REQUEST.compareTo(GET_BANKS) == 0){
                // The list is replaced, not added to, so a second bank reply discards the earlier
                // banks.
                list = new ArrayList<>();
                try {
                    JSONArray jsonArr = new JSONArray(response);
                    for(int i=0; i<jsonArr.length(); i++){
                        JSONObject jsonObject = jsonArr.getJSONObject(i);
                        String BankName = jsonObject.getString("bank_name");
                        String branchIFSC = jsonObject.getString("branch_ifsc");
                        // No id is read from the reply, so each bank gets an empty id and tvBankID
                        // is set to empty text when a bank is picked.
                        String bank_id = "";
                        InstantPayBank bank = new InstantPayBank(BankName, branchIFSC,bank_id);
                        list.add(bank);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The adapter shows each item through toString, which is the bank name, and this
                // is the same text isBankExists compares against.
                ArrayAdapter<InstantPayBank> adapter = new ArrayAdapter<InstantPayBank>(this, R.layout.list_item, R.id.txt, list);
                txtBeneficiaryBank.setAdapter(adapter);
                // Suggestions appear once at least 3 characters are typed.
                txtBeneficiaryBank.setThreshold(3);

                txtBeneficiaryBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                        // The item is read from the adapter, not from list, because pos counts
                        // positions in the filtered suggestions. With "STA" typed, pos 0 is the
                        // first matching bank, not list.get(0).
                        InstantPayBank selectedbank = (InstantPayBank) txtBeneficiaryBank.getAdapter().getItem(pos);
                        // The IFSC field is filled from the chosen bank and can still be edited
                        // before Add is pressed.
                        txtIFSCCode.setText(selectedbank.branch_ifsc);
                        tvBankID.setText(selectedbank.bank_id);
                    }
                });
            }
            else if(SERVER_REQUEST.compareTo(ADD_BENEFICIARY) == 0) {
                parseJSON(response);
            }
        }
    }

    /**
     * Scans the whole list with no early exit, and returns false when the list is null or empty.
     */
    private Boolean isBankExists(String item, ArrayList<InstantPayBank> bankList) {
        Boolean valid = false;
        for (int i=0; bankList != null && i<bankList.size(); i++){
            if (bankList.get(i).bank_name.trim().equals(item)){
                valid = true;
            }
        }

        return valid;
    }

    /**
     * A status of "1" means the beneficiary was added; any other value shows the server's message
     * as an error and keeps the screen open.
     */
    private void parseJSON(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            String Status = jsonObj.getString("status");
            String Message = jsonObj.getString("message");

            if (Status.equals("1")) {
                Global.showToast(this, ToastType.SUCCESS, Message);
                Intent intent = new Intent(this, INSTPayBeneficiaries.class);
                // The result is set before finish so the calling activity receives RESULT_OK.
                setResult(RESULT_OK, intent);
                finish();
            }
            else {
                Global.showToast(this, ToastType.ERROR, Message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One bank from the InstantPay list. The item click listener reads branch_ifsc and bank_id
     * directly, because bank_id has no getter.
     */
    private class InstantPayBank {
        private String bank_name, branch_ifsc, bank_id;

        public InstantPayBank(String bank_name, String branch_ifsc, String bank_id) {
            this.bank_name = bank_name;
            this.branch_ifsc = branch_ifsc;
            this.bank_id = bank_id;
        }

        public String getBank_name() {
            return bank_name;
        }

        public void setBank_name(String bank_name) {
            this.bank_name = bank_name;
        }

        public String getBranch_ifsc() {
            return branch_ifsc;
        }

        public void setBranch_ifsc(String branch_ifsc) {
            this.branch_ifsc = branch_ifsc;
        }

        /**
         * The returned name is what the autocomplete shows and what isBankExists matches typed
         * text against.
         */
        @Override
        public String toString() {
            return bank_name;
        }
    }
}
