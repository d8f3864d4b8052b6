/*
 * Starts from intent extras (name, mobile, referenceKey, beneficiaryList, limitConsumed,
 * limitAvailable), so nothing is fetched on open. Two request paths feed it:
 * GetPay2NewDMTBeneficiaries reloads the remitter profile into onBeneficiariesResponse, and
 * ServerRequest sends a delete whose reply lands in onResponse. bene_list always holds the full
 * list; search only builds filtered copies from it. The add screen (1111) and the verification
 * screen (2222) report back through onActivityResult, where RESULT_OK triggers loadList. A delete
 * runs: confirm, request, status "4", verification screen, then a reload.
 */
package com.fennotro.banking.dmt.pay2new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.R;
import com.fennotro.banking.dmt.pay2new.data.GetPay2NewDMTBeneficiaries;
import com.fennotro.banking.dmt.pay2new.data.GetPay2NewDMTBeneficiariesResponse;
import com.fennotro.banking.dmt.pay2new.data.Pay2NewDMTBeneficiary;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one Pay2New remitter's name, mobile, monthly limit use and beneficiaries, as sent by
 * Pay2NewDMTMobileVerification. From here a beneficiary is added, deleted (with a verification
 * code) or picked for a transfer.
 */
public class Pay2NewDMTBeneficiaries extends AppCompatActivity implements GetPay2NewDMTBeneficiariesResponse, ServerResponseListener {

    private ListView lvBeneficiaries;
    /**
     * Starts empty so that filterList and setupListView work even when the launch extras are
     * missing.
     */
    private ArrayList<Pay2NewDMTBeneficiary> bene_list = new ArrayList<>();
    private TextView tvSenderName, tvMobileNumber, tvAvailable, tvUtilized, tvLimit, tvCount;
    private ProgressBar progressBarCircle;
    private FloatingActionButton fabAdd;
    private RelativeLayout empty_view;
    private SearchView txtSearch;

    /**
     * The remitter session key. Each profile reload replaces it, and the transfer screen receives
     * the latest one. A delete reply's key belongs to that delete's verification code only.
     */
    private String referenceKey = "";

    /**
     * Id of the beneficiary whose delete is in flight, handed to the verification-code screen.
     */
    private String beneficiary_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay2_new_dmtbeneficiaries);
        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtSearch = findViewById(R.id.txtSearch);
        lvBeneficiaries = findViewById(R.id.lvBeneficiaries);
        fabAdd = findViewById(R.id.fabAdd);

        tvSenderName = findViewById(R.id.tvSenderName);
        tvMobileNumber = findViewById(R.id.tvMobileNumber);
        tvAvailable = findViewById(R.id.tvAvailable);
        tvUtilized = findViewById(R.id.tvUtilized);
        tvLimit = findViewById(R.id.tvLimit);
        progressBarCircle = findViewById(R.id.progressBarCircle);
        tvCount = findViewById(R.id.tvCount);
        empty_view = findViewById(R.id.empty_view);

        // Tapping anywhere on the search box expands it, not just tapping its icon.
        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtSearch.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // Without both extras the header, limits and list are never filled in.
        if (intent.hasExtra("mobile") && intent.hasExtra("beneficiaryList")) {
            tvSenderName.setText(intent.getStringExtra("name"));
            tvMobileNumber.setText(intent.getStringExtra("mobile"));
            if (intent.hasExtra("referenceKey")) {
                referenceKey = intent.getStringExtra("referenceKey");
            }
            bene_list = (ArrayList<Pay2NewDMTBeneficiary>) intent.getSerializableExtra("beneficiaryList");
            // A null limit extra is safe here: setData's inner catch turns the resulting exception
            // into zero.
            setData(intent.getStringExtra("limitConsumed"), intent.getStringExtra("limitAvailable"));
            setupListView(bene_list);
        }

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Pay2NewDMTBeneficiaries.this, Pay2NewDMTAddBeneficiary.class);
                intent.putExtra("MobileNumber", tvMobileNumber.getText().toString().trim());
                // The result comes back to onActivityResult under 1111 and reloads the list on
                // RESULT_OK.
                startActivityForResult(intent, 1111);
            }
        });

        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every change to the query, including when it is cleared.
                filterList(s);
                return false;
            }
        });

        ClickGuard.guard(fabAdd);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The limit is the consumed plus the available amount. Unparsable figures count as zero; with
     * a zero limit the percentage shows as zero.
     */
    private void setData(String consumed, String available) {
        try {
            BigDecimal usedLimit, availableLimit;
            try {
                // The inner catches cover both a null string (trim throws) and a non-numeric one,
                // so one bad figure does not blank the others.
                usedLimit = new BigDecimal(consumed.trim());
            } catch (Exception e) {
                usedLimit = BigDecimal.ZERO;
            }
            try {
                availableLimit = new BigDecimal(available.trim());
            } catch (Exception e) {
                availableLimit = BigDecimal.ZERO;
            }
            BigDecimal totalLimit = usedLimit.add(availableLimit);

            // stripTrailingZeros with toPlainString shows "1500.00" as "1500", not "1.5E+3".
            tvAvailable.setText(availableLimit.stripTrailingZeros().toPlainString());
            tvLimit.setText(totalLimit.stripTrailingZeros().toPlainString());
            tvUtilized.setText(usedLimit.stripTrailingZeros().toPlainString());

            // The quotient keeps the scale of usedLimit*100. For example, consumed "1" and
            // available "2" give a total of 3, and 100/3 at scale 0 rounds HALF_UP to 33.
            BigDecimal utilizedPercentage = totalLimit.signum() == 0 ? BigDecimal.ZERO : usedLimit.multiply(new BigDecimal(100)).divide(totalLimit, RoundingMode.HALF_UP);
            // intValue drops any fraction, so 33.33 shows as 33.
            progressBarCircle.setProgress(utilizedPercentage.intValue());
            tvCount.setText(utilizedPercentage.intValue() + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void filterList(String s) {
        // Case-insensitive substring match on the beneficiary name, always against the
        // full list.
        if (s.length() > 0) {
            ArrayList<Pay2NewDMTBeneficiary> arr = new ArrayList<>();
            for (int i = 0; i < bene_list.size(); i++) {
                Pay2NewDMTBeneficiary beneficiary = bene_list.get(i);
                if (beneficiary.getName().toLowerCase().contains(s.toLowerCase())) {
                    arr.add(beneficiary);
                }
            }
            // A query that matches nothing gives an empty list, and the empty view appears.
            setupListView(arr);
        } else {
            setupListView(bene_list);
        }
    }

    private void setupListView(ArrayList<Pay2NewDMTBeneficiary> list) {
        // A new adapter is built on every filter or reload; it shows whichever list it is given,
        // full or filtered.
        ListAdapter adapter = new ListAdapter(this, R.layout.pay2new_dmt_beneficiary_view, list);
        lvBeneficiaries.setAdapter(adapter);
        lvBeneficiaries.setEmptyView(empty_view);
    }

    /**
     * Looks the remitter up again by the mobile number in the header. The reply refreshes the
     * list, the limits and the reference key.
     */
    private void loadList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", Global.encrypt(tvMobileNumber.getText().toString().trim()));

        // The reply arrives in onBeneficiariesResponse on this activity.
        new GetPay2NewDMTBeneficiaries(this, this, URLPaths.PAY2NEW_DMT_REMITTER_PROFILE, params, this, true).sendRequest();
    }

    @Override
    public void onBeneficiariesResponse(String status, String mobileNumber, String firstName, String lastName, String city, String pinCode, String limitConsumed, String limitAvailable, ArrayList<Pay2NewDMTBeneficiary> list, String referenceKey, String pidOptionWadh) {
        // The key is taken before the status check, so it is replaced even when the status is not
        // "1".
        this.referenceKey = referenceKey;
        if (status.equals("1")) {
            bene_list = list;
            setData(limitConsumed, limitAvailable);
            // Re-applies the current search text, so a reload does not clear the user's filter.
            filterList(txtSearch.getQuery().toString());
        }
    }

    /**
     * Receives the delete reply. Status "4" means the delete waits for a verification code,
     * entered on Pay2NewDMTVerificationCode under request code 2222; "1" means it is done.
     */
    @Override
    public void onResponse(String resp, boolean isError) {
        if (!isError) {
            try {
                // Missing "status" or "message" keys throw JSONException, which is only logged;
                // the user sees nothing.
                JSONObject jsonObject = new JSONObject(resp);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                if (status.equals("4")) {
                    Global.showToast(this, ToastType.INFORMATION, message);
                    // Kept in a local variable, so the remitter session key in the field is left
                    // as it was.
                    String deleteReferenceKey = jsonObject.getJSONObject("data").getString("referenceKey");

                    Intent intent = new Intent(this, Pay2NewDMTVerificationCode.class);
                    intent.putExtra("referenceKey", deleteReferenceKey);
                    intent.putExtra("mobileNumber", tvMobileNumber.getText().toString().trim());
                    intent.putExtra("isDelete", true);
                    // beneficiary_id was set by the delete click just before the request was sent.
                    intent.putExtra("beneficiaryId", beneficiary_id);
                    startActivityForResult(intent, 2222);
                } else if (status.equals("1")) {
                    Global.showToast(this, ToastType.SUCCESS, message);
                    loadList();
                } else {
                    Global.showToast(this, ToastType.ERROR, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result from either screen leaves the list as it is.
        if ((requestCode == 1111 || requestCode == 2222) && resultCode == RESULT_OK) {
            loadList();
        }
    }

    /**
     * Inflates a fresh row on every getView call and ignores convertView. Each row's click
     * handlers capture that row's beneficiary.
     */
    private class ListAdapter extends ArrayAdapter<Pay2NewDMTBeneficiary> {

        private Context context;
        private int resource;
        private ArrayList<Pay2NewDMTBeneficiary> list;

        public ListAdapter(Context context, int resource, ArrayList<Pay2NewDMTBeneficiary> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(resource, null);

            TextView tvBeneficiaryName = view.findViewById(R.id.tvBeneficiaryName),
                    tvAccountNumber = view.findViewById(R.id.tvAccountNumber),
                    tvIFSCCode = view.findViewById(R.id.tvIFSCCode),
                    tvBank = view.findViewById(R.id.tvBank),
                    tvBeneficiaryMobile = view.findViewById(R.id.tvBeneficiaryMobile);
            Button btnSelect = view.findViewById(R.id.btnSelect), btnDelete = view.findViewById(R.id.btnDelete);

            // list is the list this adapter was built with, so a position maps to the row shown
            // even while filtered.
            Pay2NewDMTBeneficiary beneficiary = list.get(position);

            tvBeneficiaryName.setText(beneficiary.getName());
            tvAccountNumber.setText(beneficiary.getAccount());
            tvIFSCCode.setText(beneficiary.getIfsc());
            tvBank.setText(beneficiary.getBank());
            tvBeneficiaryMobile.setText(beneficiary.getBeneficiaryMobileNumber());

            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Pay2NewDMTBeneficiaries.this, Pay2NewDMT.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    intent.putExtra("MobileNumber", tvMobileNumber.getText().toString().trim());
                    // Sends the key held at the moment of the click, i.e. the one from the latest
                    // profile load.
                    intent.putExtra("referenceKey", referenceKey);
                    startActivity(intent);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new BottomSheetMaterialDialog.Builder(Pay2NewDMTBeneficiaries.this)
                            .setTitle(getResources().getString(R.string.confirmation))
                            .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.delete), R.drawable.ic_baseline_delete_24, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();

                                    // Stored in the field because onResponse needs it later to
                                    // open the verification screen.
                                    beneficiary_id = beneficiary.getId();

                                    HashMap<String, String> postData = new HashMap<>();
                                    postData.put("remitterMobile", Global.encrypt(tvMobileNumber.getText().toString().trim()));
                                    postData.put("beneficiaryId", Global.encrypt(beneficiary_id));
                                    postData.put("referenceKey", Global.encrypt(referenceKey));
                                    // The reply is delivered to this activity's onResponse.
                                    new ServerRequest(Pay2NewDMTBeneficiaries.this, Pay2NewDMTBeneficiaries.this, URLPaths.PAY2NEW_DMT_DELETE_BENEFICIARY, postData, Pay2NewDMTBeneficiaries.this, true).execute();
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

            ClickGuard.guard(btnSelect, btnDelete);
            return view;
        }
    }
}
