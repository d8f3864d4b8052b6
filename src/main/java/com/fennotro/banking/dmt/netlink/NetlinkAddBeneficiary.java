/*
 * Screen for adding a bank beneficiary for a sender. It loads the bank list into an autocomplete
 * field, validates the form, and can either verify the account with the server or add the
 * beneficiary. onCreate reads MobileNumber and SenderID and immediately requests the banks. Each
 * request sets SERVER_REQUEST just before sending, and onResponse picks the parser from it.
 * Picking a bank suggestion fills the hidden bank ID and default IFSC that checkInput relies on.
 */
package com.fennotro.banking.dmt.netlink;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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
import com.fennotro.banking.dmt.netlink.data.NetlinkBank;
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

public class NetlinkAddBeneficiary extends AppCompatActivity implements ServerResponseListener {

    private TextInputEditText txtBeneficiaryName, txtIFSCCode, txtAccountNumber;
    private AutoCompleteTextView txtBeneficiaryBank;
    private TextInputLayout txtIpBeneficiaryName;
    /**
     * Hidden holder of the picked bank's ID; checkInput treats it as the only proof of a valid
     * bank choice, and every text edit clears it.
     */
    private TextView tvBankID;
    private Button btnAdd, btnVerify;
    /**
     * Filled by parseBanksJSON; null until the bank reply is parsed, and isBankExists scans it.
     */
    private ArrayList<NetlinkBank> list;
    private String mobile_number, sender_id;
    /**
     * Set to GET_BANKS, ADD_BENEFICIARY or ACCOUNT_VERIFICATION just before each request;
     * onResponse compares against these to choose the parser for the reply.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer GET_BANKS = 1;
    private final Integer ADD_BENEFICIARY = 2;
    private final Integer ACCOUNT_VERIFICATION = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtBeneficiaryName = findViewById(R.id.txtBeneficiaryName);
        txtIFSCCode = findViewById(R.id.txtIFSCCode);
        txtAccountNumber = findViewById(R.id.txtAccountNumber);
        txtBeneficiaryBank = findViewById(R.id.txtBeneficiaryBank);
        btnAdd = findViewById(R.id.btnAdd);
        tvBankID = findViewById(R.id.tvBankID);
        btnVerify = findViewById(R.id.btnVerify);
        txtIpBeneficiaryName = findViewById(R.id.txtIpBeneficiaryName);

        // Any change to the bank text drops the chosen bank ID. A suggestion tap replaces the
        // text first and then sets the ID again, so only a picked bank keeps its ID.
        txtBeneficiaryBank.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvBankID.setText("");
            }
        });

        Intent intent = getIntent();
        // Both extras must be present; if either is missing, both fields stay null.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("SenderID")) {
            mobile_number = intent.getStringExtra("MobileNumber");
            sender_id = intent.getStringExtra("SenderID");
        }

        // Forces upper case and caps input at 11 characters, so together with the "< 11" check in
        // checkInput the IFSC must be exactly 11 characters.
        txtIFSCCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        SERVER_REQUEST = GET_BANKS;
        // Sent with an empty parameter map; bank suggestions exist only after this reply is
        // parsed.
        new ServerRequest(this, this, URLPaths.NETLINK_GET_BANKS, new HashMap<String, String>(), this,true).execute();

        ClickGuard.guard(btnAdd, new View[]{btnVerify});
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Sends the bank's display text, not the ID in tvBankID, along with the trimmed name, account
     * and IFSC values.
     */
    public void onAddClick(View view) {
        if (checkInput()) {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("mobile_number", Global.encrypt(mobile_number));
            parameters.put("sender_id", Global.encrypt(sender_id));
            parameters.put("bene_name", Global.encrypt(txtBeneficiaryName.getText().toString().trim()));
            parameters.put("bank", Global.encrypt(txtBeneficiaryBank.getText().toString().trim()));
            parameters.put("account_number", Global.encrypt(txtAccountNumber.getText().toString().trim()));
            parameters.put("ifsc", Global.encrypt(txtIFSCCode.getText().toString().trim()));

            SERVER_REQUEST = ADD_BENEFICIARY;
            new ServerRequest(this, this, URLPaths.NETLINK_ADD_BENEFICIARY, parameters, this,true).execute();
        }
    }

    /**
     * Checks run in this order and stop at the first failure, which gets the error and focus. The
     * order is: name, a picked bank ID, that ID present in the loaded list, IFSC present, IFSC at
     * least 11 characters, then account number. The account number is only checked for being
     * non-empty.
     */
    private Boolean checkInput() {
        Boolean result = true;
        if (txtBeneficiaryName.getText().toString().trim().equals("")) {
            txtBeneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            txtBeneficiaryName.requestFocus();
            result = false;
        } else if (tvBankID.getText().toString().trim().equals("")) {
            txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_bank));
            txtBeneficiaryBank.requestFocus();
            result = false;
        } else if(!isBankExists(tvBankID.getText().toString().trim(), list)){
            txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_valid_bank));
            txtBeneficiaryBank.requestFocus();
            result = false;
        } else if (txtIFSCCode.getText().toString().trim().equals("")) {
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
            txtIFSCCode.requestFocus();
            result = false;
        } else if (txtIFSCCode.getText().toString().trim().length() < 11) {
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            txtIFSCCode.requestFocus();
            result = false;
        } else if (txtAccountNumber.getText().toString().trim().equals("")) {
            txtAccountNumber.setError(getResources().getString(R.string.please_enter_account_number));
            txtAccountNumber.requestFocus();
            result = false;
        }

        return result;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if(SERVER_REQUEST.compareTo(ADD_BENEFICIARY) == 0){
                parseJSON(response);
            }  else if (SERVER_REQUEST.compareTo(ACCOUNT_VERIFICATION) == 0) {
                parseAccountVerificationJSON(response);
            }else if (SERVER_REQUEST.compareTo(GET_BANKS) == 0) {
                parseBanksJSON(response);
            }
        }
    }

    /**
     * Linear scan comparing each trimmed bank_id with the given ID; it keeps looping after a
     * match, and an empty list gives false.
     */
    private Boolean isBankExists(String primary_id, ArrayList<NetlinkBank> list){
        Boolean result = false;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getBank_id().trim().equals(primary_id)) {
                result = true;
            }
        }

        return result;
    }

    private void parseJSON(String response){
        try {
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            String message = object.getString("message");

            // Only status "1" returns RESULT_OK and closes; any other status toasts the server
            // message and leaves the form as it is.
            if(status.equals("1")){
                Global.showToast(this, ToastType.SUCCESS, message);
                setResult(RESULT_OK, new Intent(this, NetlinkBeneficiaries.class));
                finish();
            }else{
                Global.showToast(this, ToastType.ERROR, message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same fields as onAddClick, after the same checkInput, but to the verification
     * endpoint.
     */
    public void onVerifyClick(View view) {
        if (checkInput()) {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("mobile_number", Global.encrypt(mobile_number));
            parameters.put("bank", Global.encrypt(txtBeneficiaryBank.getText().toString().trim()));
            parameters.put("account_number", Global.encrypt(txtAccountNumber.getText().toString().trim()));
            parameters.put("ifsc", Global.encrypt(txtIFSCCode.getText().toString().trim()));
            parameters.put("sender_id", Global.encrypt(sender_id));
            parameters.put("bene_name", Global.encrypt(txtBeneficiaryName.getText().toString().trim()));

            SERVER_REQUEST  = ACCOUNT_VERIFICATION;
            new ServerRequest(this, this, URLPaths.NETLINK_ACCOUNT_VERIFICATION, parameters, this,true).execute();
        }
    }

    private void parseAccountVerificationJSON(String response) {
        try {
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            String message = object.getString("message");
            // On success, the returned holder name is shown with the bank, IFSC and account
            // exactly as entered. The dialog is not cancelable, so the user must press OK.
            if (status.equals("1")) {
                String account_holder_name = object.getString("name");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                final View customLayout = LayoutInflater.from(this).inflate(R.layout.verify_account_dialog, null);
                TextView tvMessage = customLayout.findViewById(R.id.tvMessage);
                TextView tvAccountHolderName = customLayout.findViewById(R.id.tvAccountHolderName);
                TextView tvBank = customLayout.findViewById(R.id.tvBank);
                TextView tvIFSCCode = customLayout.findViewById(R.id.tvIFSCCode);
                TextView tvAccountNumber = customLayout.findViewById(R.id.tvAccountNumber);
                Button btnOk = customLayout.findViewById(R.id.btnOK);

                tvAccountHolderName.setText(account_holder_name);
                tvMessage.setText(message);
                tvBank.setText(txtBeneficiaryBank.getText().toString().trim());
                tvIFSCCode.setText(txtIFSCCode.getText().toString().trim());
                tvAccountNumber.setText(txtAccountNumber.getText().toString().trim());
                builder.setView(customLayout);
                final AlertDialog dialog = builder.create();
                dialog.show();
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Lock the name field to the verified account holder name
                        txtBeneficiaryName.setText(account_holder_name);
                        txtBeneficiaryName.setEnabled(false);
                        txtIpBeneficiaryName.setBoxBackgroundColorResource(R.color.light_gray);
                    }
                });
                ClickGuard.guard(btnOk);
            }else{
                Global.showToast(this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseBanksJSON(String response){
        // The list is replaced before parsing, so a failed or non-"1" reply still leaves an empty,
        // non-null list for the adapter and isBankExists.
        list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            if(status.equals("1")){
                JSONArray array = object.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object1 = array.getJSONObject(i);
                    String bank_name = object1.getString("name");

                    // Missing bankID or defaultIFSC become empty strings; a bank with an empty ID
                    // can never pass checkInput, because the ID field must be non-empty.
                    String primary_id = "";
                    if(object1.has("bankID")) {
                        primary_id = object1.getString("bankID");
                    }

                    String default_ifsc = "";
                    if(object1.has("defaultIFSC")) {
                        default_ifsc = object1.getString("defaultIFSC");
                    }

                    NetlinkBank netlinkBank = new NetlinkBank(bank_name, primary_id, default_ifsc);
                    list.add(netlinkBank);
                }
            }else{
                String message = object.getString("message");
                Global.showToast(this,ToastType.ERROR, message);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        ArrayAdapter<NetlinkBank> adapter = new ArrayAdapter<NetlinkBank>(this, R.layout.list_item, R.id.txt, list);
        txtBeneficiaryBank.setAdapter(adapter);
        // Suggestions start after three typed characters.
        txtBeneficiaryBank.setThreshold(3);
        txtBeneficiaryBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // The item comes from the adapter, so position refers to the filtered suggestion
                // list.
                NetlinkBank netlinkBank = (NetlinkBank) txtBeneficiaryBank.getAdapter().getItem(position);
                tvBankID.setText(netlinkBank.getBank_id());
                // Overwrites any IFSC already typed with the bank's default, which may be an empty
                // string.
                txtIFSCCode.setText(netlinkBank.getDefault_ifsc());
            }
        });
    }
}
