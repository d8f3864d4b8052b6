/*
 * Lists the saved AePS settlement bank accounts fetched from the server and lets the user filter,
 * add, delete or choose one for settlement. onCreate wires the views and calls loadList. loadList
 * and deleteBeneficiary each set SERVER_REQUEST before sending, and the single onResponse callback
 * reads that field to decide whether to rebuild bene_list or handle a delete result. Every list
 * change passes through filterList, which rebuilds the adapter from bene_list and the current
 * query. Rows built by ListAdapter open the settlement screen or a confirm dialog leading to
 * deleteBeneficiary, whose success triggers another loadList.
 */
package com.fennotro.banking.aeps.pay2new;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.R;
import com.fennotro.banking.aeps.pay2new.data.AEPSBeneficiary;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bank accounts the AePS wallet can be settled to. The user can filter them by name, add one,
 * delete one, or pick one to open the settlement screen.
 */
public class Pay2NewAEPSBeneficiaries extends AppCompatActivity implements ServerResponseListener {

    private SearchView txtSearch;
    private ListView lvBeneficiaries;
    private FloatingActionButton fabAdd;
    private RelativeLayout empty_view;

    /**
     * Full, unfiltered result of the latest load. Filtered views are new lists built from it, so a
     * search never shortens this one.
     */
    private ArrayList<AEPSBeneficiary> bene_list = new ArrayList<>();

    /**
     * Records which request is in flight so the shared onResponse knows how to parse the reply.
     */
    private Integer SERVER_REQUEST = 0;
    /**
     * Request codes compared against SERVER_REQUEST with compareTo. Only one code is held at a
     * time, so a reply is parsed according to the most recently started request.
     */
    private final Integer GET_BENEFICIARIES = 1, DELETE_BENEFICIARY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay2_new_aepsbeneficiaries);

        getSupportActionBar().setTitle(R.string.beneficiaries);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtSearch = findViewById(R.id.txtSearch);
        lvBeneficiaries = findViewById(R.id.lvBeneficiaries);
        fabAdd = findViewById(R.id.fabAdd);
        empty_view = findViewById(R.id.empty_view);

        // Tapping anywhere on the search view expands it into its editable field.
        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSearch.onActionViewExpanded();
            }
        });

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Pay2NewAEPSBeneficiaries.this, Pay2NewAEPSAddBeneficiary.class);
                // A successful add returns RESULT_OK under 1111 and the list is loaded again.
                startActivityForResult(intent, 1111);
            }
        });

        // Filtering runs on each keystroke. Submit returns false so the SearchView keeps its
        // default submit handling.
        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                filterList(query);
                return false;
            }
        });

        ClickGuard.guard(fabAdd);

        // Initial fetch; the list stays empty until onResponse fills bene_list.
        loadList();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back key, leaving this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void loadList() {
        SERVER_REQUEST = GET_BENEFICIARIES;
        HashMap<String, String> params = new HashMap<>();
        // The load sends no parameters. Its reply arrives in onResponse, which reads the
        // SERVER_REQUEST value set just above.
        new ServerRequest(this, this, URLPaths.PAY2NEW_AEPS_BENEFICIARIES, params, this, true).execute();
    }

    private void filterList(String query) {
        // Case-insensitive substring match on the account holder name, always against
        // the full list.
        if (query.length() > 0) {
            ArrayList<AEPSBeneficiary> newList = new ArrayList<>();
            for (int i = 0; i < bene_list.size(); i++) {
                AEPSBeneficiary bene = bene_list.get(i);
                // Example: query "RA" lowers to "ra" and matches both "Ravi Kumar" and "Kiran",
                // since "kiran" contains "ra".
                if (bene.getBeneficiary_name().toLowerCase().contains(query.toLowerCase())) {
                    newList.add(bene);
                }
            }
            setupListView(newList);
        } else {
            // An empty query, such as the one read right after a reload with no search text, shows
            // every entry.
            setupListView(bene_list);
        }
    }

    private void setupListView(ArrayList<AEPSBeneficiary> list) {
        // A new adapter is built on each call, so the adapter holds exactly the list passed in,
        // filtered or full.
        ListAdapter listAdapter = new ListAdapter(this, R.layout.pay2new_aeps_beneficiary_view, list);
        lvBeneficiaries.setAdapter(listAdapter);
        // The ListView shows empty_view whenever the adapter has no rows, as after a failed load
        // or a query matching nothing.
        lvBeneficiaries.setEmptyView(empty_view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed add returns another result code and leaves the current list as it
        // is.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            loadList();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Replies flagged as errors are ignored entirely: no toast, and the list keeps its
        // previous contents.
        if (!isError) {
            if (SERVER_REQUEST.compareTo(GET_BENEFICIARIES) == 0) {
                // The list is replaced on every reply. A status other than "1" shows the server
                // message and leaves the list empty.
                bene_list = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getString throws if any of the five fields is missing, which jumps
                            // to the catch below and shows the generic load error. Entries parsed
                            // before the bad one stay in bene_list and are still shown.
                            JSONObject object = jsonArray.getJSONObject(i);
                            String id = object.getString("id");
                            String name = object.getString("account_holder_name");
                            String accountNumber = object.getString("account_number");
                            String ifsc = object.getString("ifsc");
                            String bank = object.getString("bank");
                            bene_list.add(new AEPSBeneficiary(id, name, accountNumber, ifsc, bank));
                        }
                    } else {
                        Global.showToast(this, ToastType.ERROR, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Global.showToast(this, ToastType.ERROR, "Could not load beneficiaries");
                }
                // Runs on success and failure alike, reapplying whatever the user has typed so a
                // reload keeps the visible filter.
                filterList(txtSearch.getQuery().toString());
            } else if (SERVER_REQUEST.compareTo(DELETE_BENEFICIARY) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // On success the list is fetched again so the removed row disappears. loadList
                    // switches SERVER_REQUEST back to GET_BENEFICIARIES for that reply.
                    if (status.equals("1")) {
                        Global.showToast(this, ToastType.SUCCESS, message);
                        loadList();
                    } else {
                        Global.showToast(this, ToastType.ERROR, message);
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is only logged; the user sees no message and
                    // the list is unchanged.
                    e.printStackTrace();
                }
            }
        }
    }

    private void deleteBeneficiary(AEPSBeneficiary beneficiary) {
        SERVER_REQUEST = DELETE_BENEFICIARY;
        HashMap<String, String> params = new HashMap<>();
        // Only the beneficiary id is sent, passed through Global.encrypt first. The reply is
        // handled in the DELETE_BENEFICIARY branch of onResponse.
        params.put("id", Global.encrypt(beneficiary.getId()));
        new ServerRequest(this, this, URLPaths.PAY2NEW_AEPS_DELETE_BENEFICIARY, params, this, true).execute();
    }

    /**
     * Binds each AEPSBeneficiary to a row of pay2new_aeps_beneficiary_view and attaches the
     * transfer and delete actions for that row.
     */
    private class ListAdapter extends ArrayAdapter<AEPSBeneficiary> {

        private Context context;
        private int resource;
        /**
         * Holds the list given to setupListView, which may be a filtered list rather than
         * bene_list.
         */
        private ArrayList<AEPSBeneficiary> list;

        public ListAdapter(Context context, int resource, ArrayList<AEPSBeneficiary> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not used, so the listeners
            // below are always bound fresh for this position.
            View view = LayoutInflater.from(context).inflate(resource, null);
            TextView tvBeneficiaryName = view.findViewById(R.id.tvBeneficiaryName);
            TextView tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCCode = view.findViewById(R.id.tvIFSCCode);
            TextView tvBank = view.findViewById(R.id.tvBank);
            Button btnTransfer = view.findViewById(R.id.btnTransfer);
            Button btnDelete = view.findViewById(R.id.btnDelete);

            // Position indexes the adapter's own list, so with a filter active it picks from the
            // filtered entries. This final copy is what both click handlers capture.
            final AEPSBeneficiary beneficiary = list.get(position);

            tvBeneficiaryName.setText(beneficiary.getBeneficiary_name());
            tvAccountNumber.setText(beneficiary.getAccount_number());
            tvIFSCCode.setText(beneficiary.getIfsc_code());
            tvBank.setText(beneficiary.getBank_name());

            btnTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Pay2NewAEPSBeneficiaries.this, Pay2NewAEPSSettlement.class);
                    // The whole object goes into the extras under "Beneficiary", which requires
                    // AEPSBeneficiary to be Serializable or Parcelable.
                    intent.putExtra("Beneficiary", beneficiary);
                    startActivity(intent);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion needs confirmation. The sheet is not cancelable, so it closes only
                    // through Delete, which dismisses it and sends the request, or Cancel, which
                    // just dismisses it.
                    new BottomSheetMaterialDialog.Builder(Pay2NewAEPSBeneficiaries.this)
                            .setTitle(getResources().getString(R.string.confirmation))
                            .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.delete), R.drawable.ic_baseline_delete_24, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                    deleteBeneficiary(beneficiary);
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .build()
                            .show();
                }
            });

            ClickGuard.guard(btnTransfer, btnDelete);
            return view;
        }
    }
}
