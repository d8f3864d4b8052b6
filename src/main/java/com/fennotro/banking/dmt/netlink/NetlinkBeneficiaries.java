/*
 * Shows the beneficiaries of one sender named in the intent extras, fetches them from the server,
 * filters them by name as the search text changes, and lets the user pick one for a transfer, add
 * one or delete one. onCreate reads the extras and calls loadList, and onResponse parses the
 * returned list into bene_list and then re-applies the current query through filterList. Every
 * change to what is shown builds a new adapter through setupListView instead of changing the old
 * one. Returning from the add screen with RESULT_OK, or a successful delete handled by the
 * adapter's own onResponse, triggers loadList again.
 */
package com.fennotro.banking.dmt.netlink;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.R;
import com.fennotro.banking.dmt.netlink.data.NetlinkBeneficiary;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetlinkBeneficiaries extends AppCompatActivity implements ServerResponseListener {

    private SearchView txtSearch;
    private ListView lvBeneficiaries;
    private FloatingActionButton fabAdd;
    private TextView tvSenderName, tvMobileNumber;
    private RelativeLayout empty_view;

    /**
     * Holds the full, unfiltered result of the last load; the adapter may be bound to this list or
     * to a filtered copy made from it.
     */
    private ArrayList<NetlinkBeneficiary> bene_list = new ArrayList<>();
    /**
     * Stays null when any of the three extras is missing, in which case no load happens and the
     * add button passes null on.
     */
    private String sender_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_beneficiaries);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtSearch = findViewById(R.id.txtSearch);
        lvBeneficiaries = findViewById(R.id.lvBeneficiaries);
        fabAdd = findViewById(R.id.fabAdd);
        tvSenderName = findViewById(R.id.tvSenderName);
        tvMobileNumber = findViewById(R.id.tvMobileNumber);
        empty_view = findViewById(R.id.empty_view);

        // Tapping anywhere on the search view expands it for typing, not only tapping its icon.
        txtSearch.setOnClickListener(v -> txtSearch.onActionViewExpanded());

        Intent intent = getIntent();
        // All three extras are required; without them the screen stays empty and sends no request.
        if (intent.hasExtra("name") && intent.hasExtra("mobile") && intent.hasExtra("sender_id")) {
            String name = intent.getStringExtra("name");
            String mobile = intent.getStringExtra("mobile");
            sender_id = intent.getStringExtra("sender_id");

            tvSenderName.setText(name);
            tvMobileNumber.setText(mobile);

            // Binds an adapter over the still empty list first, so the empty view is shown until
            // the response arrives.
            setupListView(bene_list);
            loadList();
        }

        fabAdd.setOnClickListener(view -> {
            Intent addIntent = new Intent(NetlinkBeneficiaries.this, NetlinkAddBeneficiary.class);
            // The mobile number is taken from the header text, which was set from the same extra
            // above.
            addIntent.putExtra("MobileNumber", tvMobileNumber.getText().toString().trim());
            addIntent.putExtra("SenderID", sender_id);
            // 1111 must match the request code checked in onActivityResult.
            startActivityForResult(addIntent, 1111);
        });

        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Filtering runs on every keystroke, so submitting the query adds nothing.
                filterList(query);
                return false;
            }
        });
    }

    /**
     * Keeps beneficiaries whose name contains the query, ignoring case, in their original order;
     * for example, the query "ra" keeps both "Rahul" and "Kiran". An empty query shows the full
     * list.
     */
    private void filterList(String query) {
        if (query.length() > 0) {
            ArrayList<NetlinkBeneficiary> TempSearchList = new ArrayList<>();

            for (int i = 0; i < bene_list.size(); i++) {
                NetlinkBeneficiary beneficiary = bene_list.get(i);

                if (beneficiary.getName().toLowerCase().contains(query.toLowerCase())) {
                    TempSearchList.add(beneficiary);
                }
            }

            setupListView(TempSearchList);
        } else {
            setupListView(bene_list);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like the back button and leaves this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Both values are encrypted before sending, and the response comes back to this activity's
     * onResponse because the activity is passed as the listener.
     */
    private void loadList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", Global.encrypt(tvMobileNumber.getText().toString().trim()));
        params.put("sender_id", Global.encrypt(sender_id));

        ServerRequest request = new ServerRequest(NetlinkBeneficiaries.this, NetlinkBeneficiaries.this, URLPaths.NETLINK_GET_BENEFICIARIES, params, NetlinkBeneficiaries.this, true);
        request.execute();
    }

    /**
     * The parameter hides the field of the same name, so the adapter is bound to whichever list is
     * passed in, full or filtered.
     */
    private void setupListView(ArrayList<NetlinkBeneficiary> bene_list) {
        ListAdapter adapter = new ListAdapter(this, R.layout.netlink_beneficiary_view, bene_list);
        lvBeneficiaries.setAdapter(adapter);
        lvBeneficiaries.setEmptyView(empty_view);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Failed requests are ignored here and the current list stays on screen.
        if (!isError) {
            try {
                JSONObject responseObj = new JSONObject(response);
                String status = responseObj.getString("status");
                // Status "1" carries the list; any other status shows the server message and
                // empties the list.
                if (status.equals("1")) {
                    JSONArray beneArray = responseObj.getJSONArray("list");
                    // A missing key in any entry throws into the catch. The adapter then keeps
                    // showing the previous list, and the field keeps that same previous list.
                    ArrayList<NetlinkBeneficiary> parsed_list = new ArrayList<>();
                    for (int i = 0; i < beneArray.length(); i++) {
                        JSONObject beneObj = beneArray.getJSONObject(i);
                        String name = beneObj.getString("name");
                        String mobile = beneObj.getString("mobile");
                        String bank_name = beneObj.getString("bankName");
                        String account_no = beneObj.getString("accountNo");
                        String ifsc = beneObj.getString("ifsc");
                        String beneficiaryID = beneObj.getString("beneficiaryID");
                        String senderID = beneObj.getString("sender_id");

                        NetlinkBeneficiary beneficiary = new NetlinkBeneficiary(name, mobile, bank_name, account_no, ifsc, beneficiaryID, senderID);
                        parsed_list.add(beneficiary);
                    }

                    // The field is replaced only after every entry has parsed, so a bad entry
                    // never leaves a half-filled list.
                    bene_list = parsed_list;
                    // Re-applies the current search text so that a reload after an add or a delete
                    // keeps the user's filter; with "ra" typed, only matching names reappear.
                    filterList(txtSearch.getQuery().toString());
                } else {
                    String message = responseObj.getString("message");
                    Global.showToast(this, ToastType.ERROR, message);
                    // Clears the field as well as the display so that a later search cannot bring
                    // back entries from the previous load.
                    bene_list = new ArrayList<>();
                    setupListView(bene_list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            loadList();
        }
    }

    /**
     * Inner adapter over the list it is given; it also receives the delete responses, and being an
     * inner class it can read the activity's header views and call loadList.
     */
    private class ListAdapter extends ArrayAdapter<NetlinkBeneficiary> implements ServerResponseListener {
        private Context context;
        private int resource;
        /**
         * The same list passed to the superclass, read by position in getView.
         */
        private ArrayList<NetlinkBeneficiary> list;

        public ListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<NetlinkBeneficiary> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @SuppressLint("SetTextI18n")
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row's
            // listeners always capture that row's own beneficiary.
            @SuppressLint({"InflateParams", "ViewHolder"}) View view = LayoutInflater.from(context).inflate(resource, null);

            TextView tvBeneficiaryName = view.findViewById(R.id.tvBeneficiaryName);
            TextView tvBeneficiaryCode = view.findViewById(R.id.tvBeneficiaryCode);
            TextView tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCCode = view.findViewById(R.id.tvIFSCCode);
            TextView tvBank = view.findViewById(R.id.tvBank);
            Button btnSelect = view.findViewById(R.id.btnSelect);
            TextView tvBeneficiaryMobile = view.findViewById(R.id.tvBeneficiaryMobile);
            Button btnDelete = view.findViewById(R.id.btnDelete);

            NetlinkBeneficiary beneficiary = list.get(position);

            tvBeneficiaryName.setText(beneficiary.getName());
            tvBeneficiaryCode.setText(beneficiary.getBeneficiary_id());
            tvAccountNumber.setText(beneficiary.getAccount_no());
            tvIFSCCode.setText(beneficiary.getIfsc());
            tvBank.setText(beneficiary.getBank_name());
            tvBeneficiaryMobile.setText(beneficiary.getMobile());

            btnSelect.setOnClickListener(v -> {
                Intent intent = new Intent(NetlinkBeneficiaries.this, NetlinkMoneyTransfer.class);
                // Passes the whole beneficiary object as an extra, which requires
                // NetlinkBeneficiary to be Parcelable or Serializable.
                intent.putExtra("Beneficiary", beneficiary);
                intent.putExtra("MobileNumber", tvMobileNumber.getText().toString().trim());
                startActivity(intent);
            });

            // The delete asks for confirmation first, and because the dialog is not cancelable it
            // can only be closed with its two buttons.
            btnDelete.setOnClickListener(v -> new BottomSheetMaterialDialog.Builder(NetlinkBeneficiaries.this)
                    .setTitle(getResources().getString(R.string.confirmation))
                    .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.delete),
                            R.drawable.ic_baseline_delete_24, (dialogInterface, which) -> {
                                dialogInterface.dismiss();

                                HashMap<String, String> params = new HashMap<>();
                                params.put("bene_id", Global.encrypt(beneficiary.getBeneficiary_id()));
                                params.put("mobile_number", Global.encrypt(tvMobileNumber.getText().toString().trim()));

                                // The adapter, not the activity, is the listener here, so the
                                // delete response is not parsed as a beneficiary list.
                                ServerRequest request = new ServerRequest(NetlinkBeneficiaries.this, NetlinkBeneficiaries.this, URLPaths.NETLINK_DELETE_BENE, params, ListAdapter.this, true);
                                request.execute();
                            }).setNegativeButton(getResources().getString(R.string.cancel),
                            R.drawable.ic_baseline_close_24,
                            (dialogInterface, which) -> {
                                dialogInterface.dismiss();
                            }).build().show());
            ClickGuard.guard(btnSelect, btnDelete);
            return view;
        }

        @Override
        public void onResponse(String response, boolean isError) {
            // Failed requests produce no message to the user.
            if (!isError) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    String status = responseObj.getString("status");
                    String message = responseObj.getString("message");
                    if (status.equals("1")) {
                        Global.showToast(context, ToastType.SUCCESS, message);
                        // Reloads through the activity, and the reload replaces this adapter with
                        // a new one.
                        loadList();
                    } else {
                        Global.showToast(context, ToastType.ERROR, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
