/*
 * Shows the admin bank accounts that the server returns, with a share button on each row. onCreate
 * hides the list behind a shimmer placeholder and posts an empty request. onResponse swaps the
 * shimmer for the list and, on success, hands the reply to parseBankListJSON. That method turns
 * the JSON array into private Bank records and binds them through BankListAdapter, which fills
 * each row and builds its share text from the same record.
 */
package com.fennotro.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.AccountType;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankDetails extends AppCompatActivity implements ServerResponseListener {

	ListView lvBankDetails;
	private ShimmerFrameLayout shimmer_layout;
	/**
	 * The ListView shows this view whenever it has no adapter or no rows, once it is registered
	 * through setEmptyView.
	 */
	private RelativeLayout empty_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_details);

		this.getSupportActionBar().setTitle(R.string.bank_details);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		lvBankDetails = findViewById(R.id.lvBankDetails);
		shimmer_layout = findViewById(R.id.shimmer_layout);
		empty_view = findViewById(R.id.empty_view);

		// The shimmer stands in for the list until a response arrives.
		lvBankDetails.setVisibility(View.GONE);
		shimmer_layout.setVisibility(View.VISIBLE);

		HashMap<String, String> postData = new HashMap<>();
		// The reply comes back to onResponse, since this activity is passed as the listener.
		ServerRequest request = new ServerRequest(BankDetails.this, BankDetails.this, URLPaths.ADMIN_BANK_DETAILS_LIST,
				postData, BankDetails.this, false);
		request.execute();
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return super.onSupportNavigateUp();
	}

	/**
	 * Plain holder for one account's display strings, copied from one JSON entry; AccountType
	 * keeps the raw server value, not a localised label.
	 */
	private class Bank {
		private String BankName, AccountNumber, AccountHolder, AccountType, Branch, IFSCCode, Image;

		public Bank(String BankName, String AccountNumber, String AccountHolder, String AccountType,
		            String Branch, String IFSCCode, String Image) {
			this.BankName = BankName;
			this.AccountNumber = AccountNumber;
			this.AccountHolder = AccountHolder;
			this.AccountType = AccountType;
			this.Branch = Branch;
			this.IFSCCode =IFSCCode;
			this.Image = Image;
		}

		public String getBankName() {
			return BankName;
		}

		public void setBankName(String bankName) {
			BankName = bankName;
		}

		public String getAccountNumber() {
			return AccountNumber;
		}

		public void setAccountNumber(String accountNumber) {
			AccountNumber = accountNumber;
		}

		public String getAccountHolder() {
			return AccountHolder;
		}

		public void setAccountHolder(String accountHolder) {
			AccountHolder = accountHolder;
		}

		public String getAccountType() {
			return AccountType;
		}

		public void setAccountType(String accountType) {
			AccountType = accountType;
		}

		public String getBranch() {
			return Branch;
		}

		public void setBranch(String branch) {
			Branch = branch;
		}

		public String getIFSCCode() {
			return IFSCCode;
		}

		public void setIFSCCode(String IFSCCode) {
			this.IFSCCode = IFSCCode;
		}

		public String getImage() {
			return Image;
		}

		public void setImage(String image) {
			Image = image;
		}
	}

	/**
	 * Builds every record first and binds the adapter only after the whole array parses. A
	 * JSONException, including one from a missing required key such as "branch", is printed and
	 * leaves the list without an adapter or empty view, so nothing is shown.
	 */
	public void parseBankListJSON(String response) {
		ArrayList<Bank> bankList = new ArrayList<>();
		try {
			JSONArray jsonArray = new JSONArray(response);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				String BankName = jsonObject.getString("name");
				String AccountNumber = jsonObject.getString("account_number");
				String AccountHolder = jsonObject.getString("ac_holder_name");
				String AccountType = jsonObject.getString("ac_type");
				String Branch = jsonObject.getString("branch");
				String IFSCCode = jsonObject.getString("ifsc");
				// The icon key is optional; an absent key becomes an empty string, which getView
				// treats as no logo.
				String Image = "";
				if (jsonObject.has("icon")) {
					Image = jsonObject.getString("icon");
				}
				
				Bank bank = new Bank(BankName, AccountNumber, AccountHolder, AccountType, Branch, IFSCCode,
						Image);
				bankList.add(bank);
			}

			BankListAdapter adapter = new BankListAdapter(BankDetails.this,
					R.layout.list_item_bank_details, bankList);
			lvBankDetails.setAdapter(adapter);
			lvBankDetails.setEmptyView(empty_view);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(String response, boolean isError) {
		// Either way the shimmer is hidden; on error the list gets no adapter, so its empty view
		// appears.
		if (! isError) {
			lvBankDetails.setVisibility(View.VISIBLE);
			shimmer_layout.setVisibility(View.GONE);
			parseBankListJSON(response);
		} else {
			shimmer_layout.setVisibility(View.GONE);
			lvBankDetails.setVisibility(View.VISIBLE);
			lvBankDetails.setEmptyView(empty_view);
		}
	}

	/**
	 * Renders one Bank per row from the list it was built with, read by position.
	 */
	private class BankListAdapter extends ArrayAdapter<Bank> {

		Context context;
		int resource;
		ArrayList<Bank> list;

		public BankListAdapter(@NonNull Context context, int resource, @NonNull ArrayList <Bank> objects) {
			super(context, resource, objects);
			this.context = context;
			this.resource = resource;
			this.list = objects;
		}

		@NonNull
		@Override
		public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(resource, null);

			TextView tvBankName = convertView.findViewById(R.id.tvBankName);
			TextView tvAccNo = convertView.findViewById(R.id.tvAccNo);
			TextView tvAccHolder = convertView.findViewById(R.id.tvAccHolder);
			TextView tvAccTypeLabel = convertView.findViewById(R.id.tvAccTypeLabel);
			TextView tvAccType = convertView.findViewById(R.id.tvAccType);
			TextView tvBranchLabel = convertView.findViewById(R.id.tvBranchLabel);
			TextView tvBranch = convertView.findViewById(R.id.tvBranch);
			TextView tvIFSCCode = convertView.findViewById(R.id.tvIFSCCode);
			ImageButton btnShare = convertView.findViewById(R.id.imgBtnShare);
			ImageView ivLogo = convertView.findViewById(R.id.ivLogo);

			// Labels come from string resources with a colon appended.
			tvAccTypeLabel.setText(getResources().getString(R.string.account_type) + ":");
			tvBranchLabel.setText(getResources().getString(R.string.branch) + ":");

			Bank bank = list.get(position);

			tvBankName.setText(bank.getBankName());
			tvAccNo.setText(bank.getAccountNumber());
			tvAccHolder.setText(bank.getAccountHolder());

			// Only the two known server codes map to labels; any other value leaves the layout's
			// default text in place.
			if (bank.getAccountType().equals(AccountType.SAVING.toString())) {
				tvAccType.setText(R.string.saving);
			} else if (bank.getAccountType().equals(AccountType.CURRENT.toString())) {
				tvAccType.setText(R.string.current);
			}

			tvBranch.setText(bank.getBranch());
			tvIFSCCode.setText(bank.getIFSCCode());

			// A logo is fetched only for a non-empty icon name. org.json returns the text "null"
			// for a JSON null, so that value is treated as missing too and the image view is
			// removed from the row.
			if (! bank.getImage().equals("null") && ! bank.getImage().equals("")) {
				// The icon name is appended to a fixed base path to form the image address.
				Global.loadImage(context, ivLogo, URLPaths.BANK_IMAGE_PATH + bank.getImage());
			} else {
				ivLogo.setVisibility(View.GONE);
			}

			// Shares the row's details as plain text through the system chooser. The type is read
			// from tvAccType, so the shared label matches what the row shows, including its
			// default text for an unknown code.
			btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String shareTxt = bank.getBankName() + "\n" +
										getResources().getString(R.string.account_holder) + ": " + bank.getAccountHolder() + "\n" +
											getResources().getString(R.string.account_number) + ": " + bank.getAccountNumber() + "\n" +
											getResources().getString(R.string.ifsc_code) + ": " + bank.getIFSCCode() + "\n" +
											getResources().getString(R.string.account_type) + ": " + tvAccType.getText().toString().trim() + "\n" +
											getResources().getString(R.string.branch) + ": " + bank.getBranch();

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, shareTxt);
					startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_to)));
				}
			});
			ClickGuard.guard(btnShare);
			return convertView;
		}
	}
}
