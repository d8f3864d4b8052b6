/*
 * Lists the current user's AEPS beneficiaries, with a search box that filters them by name and a
 * button that opens EkoAEPSAddBeneficiary. loadList posts the user's mobile number. onResponse
 * rebuilds bene_list from the JSON array reply and then reapplies the current search text, so the
 * shown list stays filtered. Each row's transfer button passes its beneficiary to
 * EkoAEPSSettlement, except rows with status "3", which show a disabled pending button. Returning
 * from the add screen with RESULT_OK under request code 1111 triggers a reload.
 */
package com.fennotro.banking.aeps.eko;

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
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.R;
import com.fennotro.banking.aeps.eko.data.EkoAEPSBeneficiary;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EkoAEPSBeneficiaries extends AppCompatActivity implements ServerResponseListener {

    private SearchView txtSearch;
    private ListView lvBeneficiaries;
    private FloatingActionButton fabAdd;
    private RelativeLayout empty_view;

    /**
     * Holds the full unfiltered list from the last load. filterList reads it but never changes it.
     */
    private ArrayList<EkoAEPSBeneficiary> bene_list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_aepsbeneficiaries);

        getSupportActionBar().setTitle(R.string.beneficiaries);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtSearch = findViewById(R.id.txtSearch);
        lvBeneficiaries = findViewById(R.id.lvBeneficiaries);
        fabAdd = findViewById(R.id.fabAdd);
        empty_view = findViewById(R.id.empty_view);

        // Expands the search view when it is tapped.
        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSearch.onActionViewExpanded();
            }
        });

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EkoAEPSBeneficiaries.this, EkoAEPSAddBeneficiary.class);
                // Request code 1111 is matched in onActivityResult to reload the list after an
                // add.
                startActivityForResult(intent, 1111);
            }
        });

        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView, since filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Refilters the list on every keystroke.
                filterList(query);
                return false;
            }
        });

        loadList();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void loadList() {
        HashMap<String, String> jsonParams = new HashMap<>();
        String url = URLPaths.EKO_AEPS_BENEFICIARIES;

        // The list is requested by the logged-in user's mobile number, taken from Global.user.
        jsonParams.put("mobile_number", Global.encrypt(Global.user.getMobile()));
        new ServerRequest(this, EkoAEPSBeneficiaries.this, url, jsonParams, this, true).execute();
    }

    private void filterList(String query) {
        // An empty query shows the full list. Otherwise it keeps entries whose name contains the
        // query, ignoring case; for example, "acc" matches "Main Account".
        if(query.length() > 0) {
            ArrayList<EkoAEPSBeneficiary> newList = new ArrayList<>();
            for (int i = 0; i < bene_list.size(); i++) {
                EkoAEPSBeneficiary bene = bene_list.get(i);
                if (bene.getBeneficiary_name().toLowerCase().contains(query.toLowerCase())) {
                    newList.add(bene);
                }
            }
            setupListView(newList);
        } else {
            setupListView(bene_list);
        }
    }

    /**
     * Builds a new adapter on each call. The ListView shows empty_view whenever the list passed in
     * has no items.
     */
    private void setupListView(ArrayList<EkoAEPSBeneficiary> list) {
        ListAdapter listAdapter = new ListAdapter(this, R.layout.eko_aeps_beneficiary_view, list);
        lvBeneficiaries.setAdapter(listAdapter);
        lvBeneficiaries.setEmptyView(empty_view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only when the add screen finished with RESULT_OK; backing out leaves the list as
        // it is.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            loadList();
        }
    }

    @Override
    public void onResponse(String resp, boolean isError) {
        if(!isError) {
            bene_list = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(resp);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    String beneficiaryName = object.getString("name");
                    String ifsc = object.getString("ifsc");
                    String accountNumber = object.getString("account");
                    String recipientID = object.getString("recipient_id");
                    String status = object.getString("status");
                    String BankCode = object.getString("bank_code");
                    // Keeps the whole JSON entry as a string, which EkoAEPSSettlement later sends
                    // as the "bene" parameter.
                    String beneObject = object.toString();

                    EkoAEPSBeneficiary bene = new EkoAEPSBeneficiary(recipientID, beneficiaryName, accountNumber, ifsc, beneObject, BankCode, status);
                    bene_list.add(bene);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(EkoAEPSBeneficiaries.this, "Could not load the complete beneficiary list", Toast.LENGTH_LONG).show();
            }
            filterList(txtSearch.getQuery().toString());
        }
    }

    /**
     * Renders rows from the list it was given, which may be the filtered subset rather than
     * bene_list.
     */
    private class ListAdapter extends ArrayAdapter<EkoAEPSBeneficiary> {

        private Context context;
        private int resource;
        private ArrayList<EkoAEPSBeneficiary> list;

        public ListAdapter(Context context, int resource, ArrayList<EkoAEPSBeneficiary> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, so button state and
            // listener are set fresh for each row.
            View view = LayoutInflater.from(context).inflate(resource, null);
            TextView tvBeneficiaryName = (TextView) view.findViewById(R.id.tvBeneficiaryName);
            TextView tvAccountNumber = (TextView) view.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCCode = (TextView) view.findViewById(R.id.tvIFSCCode);
            Button btnTransfer = (Button) view.findViewById(R.id.btnTransfer);

            final EkoAEPSBeneficiary beneficiary = list.get(position);

            tvBeneficiaryName.setText(beneficiary.getBeneficiary_name());
            tvAccountNumber.setText(beneficiary.getAccount_number());
            tvIFSCCode.setText(beneficiary.getIfsc_code());

            // Status "3" shows a disabled yellow pending button; any other status gets an enabled
            // transfer button.
            if(beneficiary.getStatus().equals("3")) {
                btnTransfer.setEnabled(false);
                btnTransfer.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow));
                btnTransfer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_access_time_yellow_24, 0, 0, 0);
                btnTransfer.setText(R.string.pending);
            } else {
                btnTransfer.setEnabled(true);
                btnTransfer.setBackgroundColor(ContextCompat.getColor(context, R.color.color_1));
                btnTransfer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_forward_24, 0, 0, 0);
                btnTransfer.setText(R.string.transfer);
            }

            btnTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EkoAEPSBeneficiaries.this, EkoAEPSSettlement.class);
                    // EkoAEPSSettlement reads this extra back with getSerializableExtra under the
                    // same key.
                    intent.putExtra("Beneficiary", beneficiary);
                    startActivity(intent);
                }
            });

            ClickGuard.guard(btnTransfer);
            return view;
        }
    }
}
