/*
 * Lets the user add a new beneficiary bank account or edit an existing one, sends it to the
 * server, and returns a result to the screen that launched it. onCreate builds the form and reads
 * the launch extras to pick a mode. In edit mode it prefills the fields; in every mode it requests
 * the full bank list. onAllBanksResponse turns that list into autocomplete suggestions that fill
 * the hidden bank id. onAddClick validates through checkInput, passes each field through
 * Global.encrypt and posts it. onResponse then reports the outcome, sets the result intent and
 * closes, with the mode flags set once in onCreate steering each step.
 */
package com.fennotro.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.add_money.FundRequest;
import com.fennotro.banking.aeps.OfflineBankTransfer;
import com.fennotro.banking.onboarding.pay2new.EKYC;
import com.fennotro.data.AccountType;
import com.fennotro.data.Bank;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.CustomerBank;
import com.fennotro.data.GetAllBanks;
import com.fennotro.data.GetAllBanksListener;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.profile.EKYCProfile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own listener for both the bank-list request and the save request, so both replies
 * come back to this instance.
 */
public class AddBank extends AppCompatActivity implements GetAllBanksListener, ServerResponseListener {

	/**
	 * Holds the id of the chosen bank, set from a suggestion click or from the edited record;
	 * checkInput treats "0" as no bank picked.
	 */
	private TextView txtBankID;
	private AutoCompleteTextView txtBank, txtAccountType;
	private TextInputEditText txtAccountHolderName, txtAccountNumber, txtIFSCCode, txtBranch, txtMobileNumber;
	private Button btnAdd;

	/**
	 * Launch-mode flags; onCreate reads at most one of them, because it checks the extras in a
	 * fixed else-if order.
	 */
	private Boolean isFundRequest = false, isEdit = false, isOfflineTransfer = false, isProfile = false, isEKYC = false;
	/**
	 * Server id of the record being edited; it is posted only when isEdit is true.
	 */
	private String id = "";

	/**
	 * Tags which request onResponse is answering; onAddClick sets it to ADD_BANK just before
	 * sending, and onResponse ignores replies under any other tag.
	 */
	private Integer SERVER_RESPONSE = 0;
	private final Integer ADD_BANK = 2;

	/**
	 * Banks from the last bank-list response, used by checkInput to confirm that the typed name
	 * and the id belong together; empty until that response arrives.
	 */
	ArrayList<Bank> bankList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank);

		this.getSupportActionBar().setTitle(R.string.add_bank);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		txtBankID = findViewById(R.id.txtBankID);
		txtBank = findViewById(R.id.txtBank);
		txtAccountHolderName = findViewById(R.id.txtAccountHolderName);
		txtAccountNumber = findViewById(R.id.txtAccountNumber);
		txtIFSCCode = findViewById(R.id.txtIFSCCode);
		txtBranch = findViewById(R.id.txtBranch);
		txtMobileNumber = findViewById(R.id.txtMobileNumber);
		btnAdd = findViewById(R.id.btnAdd);
		txtAccountType = findViewById(R.id.txtAccountType);
		// A tap opens the full account type list without the user typing anything.
		txtAccountType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtAccountType.showDropDown();
			}
		});
		// Forces upper case and caps input at 11 characters, the exact length checkInput demands.
		txtIFSCCode.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(11) });

		ArrayList<String> accountTypes = new ArrayList<>();
		accountTypes.add(getResources().getString(R.string.saving));
		accountTypes.add(getResources().getString(R.string.current));

		// The adapter's filter does nothing, so typed text never narrows the list and both account
		// types stay offered in the drop-down.
		ArrayAdapter<String> adp = new ArrayAdapter<String>(AddBank.this, R.layout.list_item, R.id.txt, accountTypes) {
			@Override
			public Filter getFilter() {
				return new Filter() {

					@Override
					protected FilterResults performFiltering(CharSequence charSequence) {
						return null;
					}

					@Override
					protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

					}
				};
			}
		};
		txtAccountType.setAdapter(adp);

		Intent intent = getIntent();
		// Only the first present extra is honoured, in this order: fund request, edit, offline
		// transfer, profile, eKYC. For example, an intent carrying both isFundRequest and isEdit
		// opens a blank add form.
		if (intent.hasExtra("isFundRequest")) {
			isFundRequest = intent.getBooleanExtra("isFundRequest", false);
		} else if (intent.hasExtra("isEdit") && intent.hasExtra("Bank")) {
			isEdit = intent.getBooleanExtra("isEdit", false);
			CustomerBank customerBank = (CustomerBank) intent.getSerializableExtra("Bank");
			id = customerBank.getId();
			txtBankID.setText(customerBank.getBank_id());
			txtBank.setText(customerBank.getBank_name());
			txtAccountHolderName.setText(customerBank.getAc_holder_name());
			txtAccountNumber.setText(customerBank.getAc_number());
			txtIFSCCode.setText(customerBank.getIfsc());
			txtBranch.setText(customerBank.getBranch());
			txtMobileNumber.setText(customerBank.getMobile_number());
			// The stored type is compared with the enum's string form and shown as the localised
			// label; a value matching neither leaves the field empty, which checkInput later
			// rejects.
			if (customerBank.getAc_type().equals(AccountType.SAVING.toString())) {
				txtAccountType.setText(R.string.saving);
			} else if (customerBank.getAc_type().equals(AccountType.CURRENT.toString())) {
				txtAccountType.setText(R.string.current);
			}
			btnAdd.setText(R.string.update);
		} else if (intent.hasExtra("isOfflineTransfer")) {
			isOfflineTransfer = intent.getBooleanExtra("isOfflineTransfer", false);
		} else if (intent.hasExtra("isProfile")) {
			isProfile = intent.getBooleanExtra("isProfile", false);
		} else if (intent.hasExtra("isEKYC")) {
			isEKYC = intent.getBooleanExtra("isEKYC", false);
		}

		// The bank-list request carries no parameters; the list it brings back is handled in
		// onAllBanksResponse.
		HashMap<String, String> postData = new HashMap<>();
		new GetAllBanks(AddBank.this, AddBank.this, URLPaths.GET_ALL_BANKS, postData,
				AddBank.this, true).sendRequest();
		ClickGuard.guard(btnAdd);
	}

	/**
	 * Takes a View so it can serve as a button click handler; nothing is sent unless every field
	 * passes checkInput.
	 */
	public void onAddClick(View view) {
		if (checkInput()) {
			HashMap<String, String> postData = new HashMap<>();
			postData.put("bank_id", Global.encrypt(txtBankID.getText().toString().trim()));
			postData.put("ac_holder_name", Global.encrypt(txtAccountHolderName.getText().toString().trim()));
			postData.put("account_number", Global.encrypt(txtAccountNumber.getText().toString().trim()));

			String accountType = txtAccountType.getText().toString().trim();
			// checkInput has already required one of the two labels, so one of the branches below
			// always replaces this 0.
			int ac_type = 0;
			if (accountType.equals(getResources().getString(R.string.saving))) {
				ac_type = AccountType.SAVING.intValue();
			} else if (accountType.equals(getResources().getString(R.string.current))) {
				ac_type = AccountType.CURRENT.intValue();
			}
			postData.put("ac_type", Global.encrypt(String.valueOf(ac_type)));

			postData.put("ifsc", Global.encrypt(txtIFSCCode.getText().toString().trim()));
			postData.put("branch", Global.encrypt(txtBranch.getText().toString().trim()));
			postData.put("mobile_number", Global.encrypt(txtMobileNumber.getText().toString().trim()));

			// The record id is added only in edit mode; the add path posts the same fields without
			// it.
			if (isEdit) {
				postData.put("id", Global.encrypt(id));
			}

			// Tags the pending request before sending it so that onResponse recognises its reply.
			SERVER_RESPONSE = ADD_BANK;
			ServerRequest request = new ServerRequest(AddBank.this, AddBank.this, URLPaths.ADD_BANK,
					postData, AddBank.this, true);
			request.execute();
		}
	}

	/**
	 * Up navigation in the action bar behaves like the back button.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return super.onSupportNavigateUp();
	}

	@Override
	public void onResponse(String response, boolean isError) {
		// Errors, and replies that are neither the success code nor the failure code, produce no
		// feedback and leave the screen open.
		if (!isError) {
			if (SERVER_RESPONSE.compareTo(ADD_BANK) == 0) {
				if (response.equals(ResponseCodes.SUCCESS.toString())) {
					if (isEdit) {
						Global.showToast(AddBank.this, ToastType.SUCCESS,
								getResources().getString(R.string.bank_updated_successfully));
					} else {
						Global.showToast(AddBank.this, ToastType.SUCCESS,
								getResources().getString(R.string.bank_added_successfully));
					}
					// The result intent names the screen that launched this one, chosen in flag
					// order; with no flag set it names CustomerBanks.
					setResult(Activity.RESULT_OK, isFundRequest ? new Intent(AddBank.this, FundRequest.class) :
										isOfflineTransfer ? new Intent(AddBank.this, OfflineBankTransfer.class) :
										isProfile ? new Intent(AddBank.this, EKYCProfile.class) :
											isEKYC ? new Intent(AddBank.this, EKYC.class) : new Intent(AddBank.this, CustomerBanks.class));
					finish();
				} else if (response.equals(ResponseCodes.FAILED.toString())) {
					if (isEdit) {
						Global.showToast(AddBank.this, ToastType.ERROR,
								getResources().getString(R.string.failed_to_update_bank));
					} else {
						Global.showToast(AddBank.this, ToastType.ERROR,
								getResources().getString(R.string.failed_to_add_bank));
					}
				}
			}
		}
	}

	/**
	 * Checks the fields in form order and stops at the first failure, marking that field with an
	 * error and focusing it; returns true only when all checks pass. A bad account type shows a
	 * toast instead, since that field is a drop-down.
	 */
	private Boolean checkInput() {
		Boolean value = false;
		if (txtBankID.getText().toString().trim().equals("0")) {
			txtBank.setError(getResources().getString(R.string.please_enter_bank));
			txtBank.requestFocus();
		} else if (!Bank.isBankExists(txtBankID.getText().toString().trim(), txtBank.getText().toString().trim(),
				bankList)) {
			txtBank.setError(getResources().getString(R.string.please_enter_valid_bank));
			txtBank.requestFocus();
		} else if (txtAccountHolderName.getText().toString().trim().equals("")) {
			txtAccountHolderName.setError(getResources().getString(R.string.please_enter_account_holder_name));
			txtAccountHolderName.requestFocus();
		} else if (txtAccountNumber.getText().toString().trim().equals("")) {
			txtAccountNumber.setError(getResources().getString(R.string.please_enter_account_number));
			txtAccountNumber.requestFocus();
		} else if (!txtAccountType.getText().toString().trim().equals(getResources().getString(R.string.saving))
				&& !txtAccountType.getText().toString().trim().equals(getResources().getString(R.string.current))) {
			Global.showToast(AddBank.this, ToastType.ERROR,
					getResources().getString(R.string.please_select_account_type));
		} else if (txtIFSCCode.getText().toString().trim().equals("")) {
			txtIFSCCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
			txtIFSCCode.requestFocus();
		} else if (txtIFSCCode.getText().toString().trim().length() != 11) {
			// IFSC codes must be exactly 11 characters after trimming.
			txtIFSCCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
			txtIFSCCode.requestFocus();
		} else if (txtBranch.getText().toString().trim().equals("")) {
			txtBranch.setError(getResources().getString(R.string.please_enter_branch));
			txtBranch.requestFocus();
		} else if (txtMobileNumber.getText().toString().trim().equals("")) {
			txtMobileNumber.setError(getResources().getString(R.string.please_enter_registered_mobile_number));
			txtMobileNumber.requestFocus();
		} else if (txtMobileNumber.getText().toString().trim().length() != 10 ||
				(! Global.validateMobileNumber(txtMobileNumber.getText().toString().trim()))) {
			// Shown both for a length other than 10 and for a number that
			// Global.validateMobileNumber rejects.
			txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_registered_mobile_number));
			txtMobileNumber.requestFocus();
		} else {
			value = true;
		}
		return value;
	}

	@Override
	public void onAllBanksResponse(ArrayList<Bank> bankList) {
		this.bankList = bankList;
		ArrayAdapter<Bank> adapter = new ArrayAdapter<>(AddBank.this,
				R.layout.list_item, R.id.txt, this.bankList);
		txtBank.setAdapter(adapter);
		// Suggestions appear only after three characters have been typed.
		txtBank.setThreshold(3);
		txtBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// The item is read from the adapter rather than from bankList, because the
				// drop-down shows filtered results and position indexes that filtered list.
				Bank bank = (Bank) txtBank.getAdapter().getItem(position);
				txtBankID.setText(bank.getBank_id());
			}
		});
	}
}
