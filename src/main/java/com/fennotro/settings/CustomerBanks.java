/*
 * Shows the user's saved bank accounts fetched from the server and opens AddBank to add a new
 * account or edit an existing one. onCreate shows a shimmer placeholder and requests the list
 * without a loader. onResponse parses the JSON array into CustomerBank objects and hands them to
 * the inner ListAdapter. The add button and each row's edit button both start AddBank with request
 * code 1111. A RESULT_OK return for that code reloads the list, this time with the loader shown.
 */
package com.fennotro.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.R;
import com.fennotro.data.AccountType;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.CustomerBank;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerBanks extends AppCompatActivity implements ServerResponseListener {

    private ListView lvBanks;
    private FloatingActionButton fabAdd;
    /**
     * Placeholder shown while the first load is in flight. onResponse hides it on both success and
     * error.
     */
    private ShimmerFrameLayout shimmer_layout;
    /**
     * The ListView shows this in its place while its adapter is empty or absent.
     */
    private RelativeLayout empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_banks);
        getSupportActionBar().setTitle(R.string.banks);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvBanks = findViewById(R.id.lvBanks);
        fabAdd = findViewById(R.id.fabAdd);
        empty_view = findViewById(R.id.empty_view);
        shimmer_layout =  findViewById(R.id.shimmer_layout);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerBanks.this, AddBank.class);
                // onActivityResult checks for code 1111 before reloading, and the row edit button
                // uses the same code.
                startActivityForResult(intent, 1111);
            }
        });

        // The list stays hidden behind the shimmer until the first response arrives.
        lvBanks.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);
        loadList(false);

        ClickGuard.guard(fabAdd);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Sends an empty parameter map. showLoader is false on the first load because the shimmer
     * already shows progress, and true on reloads after AddBank.
     */
    private void loadList(Boolean showLoader) {
        HashMap<String, String> params = new HashMap<>();
        ServerRequest request = new ServerRequest(this, this, URLPaths.GET_CUSTOMER_BANKS_DETAILS, params, this, showLoader);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On success, each array element must carry all nine keys. getString throws on a missing
        // key and the catch stops parsing, so elements read before the bad one are still shown.
        if (!isError) {
            lvBanks.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);

            ArrayList<CustomerBank> banks = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String id = jsonObject.getString("id");
                    String ac_holder_name = jsonObject.getString("ac_holder_name");
                    String bank_id = jsonObject.getString("bank_id");
                    String bank_name = jsonObject.getString("name");
                    String ac_type = jsonObject.getString("ac_type");
                    String ac_number = jsonObject.getString("account_number");
                    String ifsc = jsonObject.getString("ifsc");
                    String branch = jsonObject.getString("branch");
                    String mobile_number = jsonObject.getString("mobile_number");

                    banks.add(new CustomerBank(id, ac_holder_name, bank_id, bank_name, ac_type, ac_number, ifsc, branch, mobile_number));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ListAdapter adapter = new ListAdapter(this, R.layout.bank_view, banks);
            lvBanks.setAdapter(adapter);
            // The empty view is set after the adapter, so a reply with zero banks, or one that
            // fails at the first element, shows empty_view.
            lvBanks.setEmptyView(empty_view);
        } else {
            // No adapter is set on error. The empty view appears on the first load, and on a
            // reload the previous adapter stays in place.
            shimmer_layout.setVisibility(View.GONE);
            lvBanks.setVisibility(View.VISIBLE);
            lvBanks.setEmptyView(empty_view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload happens only on RESULT_OK under code 1111. Cancelling out of AddBank leaves the
        // current list as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1111) {
                loadList(true);
            }
        }
    }

    /**
     * Binds each CustomerBank to a bank_view row and gives the row an edit button that reopens
     * AddBank with that bank and isEdit true.
     */
    private class ListAdapter extends ArrayAdapter<CustomerBank> {

        private Context context;
        private int resource;
        private ArrayList<CustomerBank> list;

        public ListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<CustomerBank> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(resource, null);

            TextView tvAccountHolderName = convertView.findViewById(R.id.tvAccountHolderName);
            TextView tvBank = convertView.findViewById(R.id.tvBank);
            TextView tvAccountType = convertView.findViewById(R.id.tvAccountType);
            TextView tvAccountNumber = convertView.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCCode = convertView.findViewById(R.id.tvIFSCCode);
            TextView tvBranch = convertView.findViewById(R.id.tvBranch);
            TextView tvMobileNumber = convertView.findViewById(R.id.tvMobileNumber);
            Button btnEdit = convertView.findViewById(R.id.btnEdit);

            final CustomerBank bank = list.get(position);

            tvAccountHolderName.setText(bank.getAc_holder_name());
            tvBank.setText(bank.getBank_name());
            // The account type string is compared with the AccountType names. Any other value
            // leaves the type field blank.
            if (bank.getAc_type().equals(AccountType.SAVING.toString())) {
                tvAccountType.setText(R.string.saving);
            } else if (bank.getAc_type().equals(AccountType.CURRENT.toString())) {
                tvAccountType.setText(R.string.current);
            } else {
                tvAccountType.setText("");
            }
            tvAccountNumber.setText(bank.getAc_number());
            tvIFSCCode.setText(bank.getIfsc());
            tvBranch.setText(bank.getBranch());
            tvMobileNumber.setText(bank.getMobile_number());

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CustomerBanks.this, AddBank.class);
                    // The whole CustomerBank travels as an extra, so it has to be Serializable or
                    // Parcelable for putExtra to accept it.
                    intent.putExtra("Bank", bank);
                    intent.putExtra("isEdit", true);
                    startActivityForResult(intent, 1111);
                }
            });

            ClickGuard.guard(btnEdit);

            return convertView;
        }
    }
}
