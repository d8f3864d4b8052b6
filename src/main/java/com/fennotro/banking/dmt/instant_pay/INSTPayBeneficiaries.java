/*
 * Shows a remitter's beneficiaries and transfer-limit usage taken from the launching intent, and
 * lets the user search, select, delete or verify each beneficiary. onCreate reads the intent
 * extras into fields and bene_list, then setData fills the limit views and setupListView binds the
 * list. Search text goes through filterList, which rebinds either a filtered copy or the full
 * bene_list. An added beneficiary (request 1111) or a confirmed delete (request 2222) comes back
 * through onActivityResult to loadList, whose reply reaches onBeneficiariesResponse and replaces
 * bene_list. Verify replies go to the activity's onResponse, which reads the beneficiary field set
 * just before the request; delete replies go to the adapter's own onResponse.
 */
package com.fennotro.banking.dmt.instant_pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.R;
import com.fennotro.banking.dmt.instant_pay.data.GetINSTPayBeneficiaries;
import com.fennotro.banking.dmt.instant_pay.data.GetINSTPayBeneficiariesResponse;
import com.fennotro.banking.dmt.instant_pay.data.INSTPayBeneficiary;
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
 * Receives two kinds of callback: reloaded beneficiary lists through
 * GetINSTPayBeneficiariesResponse, and the account-verification reply through
 * ServerResponseListener.
 */
public class INSTPayBeneficiaries extends AppCompatActivity implements GetINSTPayBeneficiariesResponse, ServerResponseListener {

    private ListView lvBeneficiaries;
    /**
     * Holds the full, unfiltered list, and filterList always filters from it, so a reload must
     * replace this field rather than the adapter's list.
     */
    private ArrayList<INSTPayBeneficiary> bene_list = new ArrayList<>();
    private TextView tvSenderName, tvMobileNumber, tvAvailable, tvUtilized, tvLimit, tvCount;
    private ProgressBar progressBarCircle;
    private FloatingActionButton fabAdd;
    private RelativeLayout empty_view;
    /**
     * These defaults remain when the intent lacks any expected extra. remitter_id is passed to the
     * add screen and is sent with delete requests.
     */
    private String imps = "0", neft = "0", remitter_id = "";
    private SearchView txtSearch;

    /**
     * Holds the beneficiary whose verification was last confirmed. It is set before the verify
     * request so that onResponse can fill the bank, IFSC and account fields of the result dialog.
     */
    INSTPayBeneficiary beneficiary = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_beneficiaries);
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

        // A tap anywhere on the search view expands it, not only a tap on its icon.
        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtSearch.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // All nine extras must be present. Otherwise no header, limit or list view is filled, and
        // bene_list stays the empty list.
        if (intent.hasExtra("name") && intent.hasExtra("mobile") && intent.hasExtra("total") &&
                intent.hasExtra("consumed") && intent.hasExtra("remaining") && intent.hasExtra("beneficiaryList") &&
                intent.hasExtra("imps") && intent.hasExtra("neft") && intent.hasExtra("remitter_id")) {
            String name = intent.getStringExtra("name");
            String mobile = intent.getStringExtra("mobile");
            String total = intent.getStringExtra("total");
            String consumed = intent.getStringExtra("consumed");
            String remaining = intent.getStringExtra("remaining");
            // The list arrives as a Serializable extra, so this cast is unchecked.
            bene_list = (ArrayList<INSTPayBeneficiary>) intent.getSerializableExtra("beneficiaryList");
            imps = intent.getStringExtra("imps");
            neft = intent.getStringExtra("neft");
            remitter_id = intent.getStringExtra("remitter_id");

            tvSenderName.setText(name);
            tvMobileNumber.setText(mobile);
            setData(remaining, total, consumed);
            setupListView(bene_list);
        }

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1111 tells onActivityResult to reload the list when the add screen
                // returns RESULT_OK.
                Intent intent = new Intent(INSTPayBeneficiaries.this, INSTPayAddBeneficiary.class);
                intent.putExtra("RemitterID", remitter_id);
                intent.putExtra("MobileNumber", tvMobileNumber.getText().toString().trim());
                startActivityForResult(intent, 1111);
            }
        });

        // Filtering runs on every text change. Returning false from submit leaves that event to
        // the SearchView's default handling.
        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filterList(s);
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Each figure is parsed on its own, and a null or unparsable value becomes zero. If total is
     * zero, the percentage is shown as zero.
     */
    private void setData(String remaining, String total, String consumed) {
        try {
            // Each figure gets its own try block, so one bad value zeroes only that figure and the
            // others still display.
            BigDecimal remainingLimitBigDecimal, usedLimitBigDecimal, totalLimitBigDecimal, utilizedPercentageBigDecimal = null;

            try {
                remainingLimitBigDecimal = new BigDecimal(remaining.trim());
            } catch (Exception e) {
                remainingLimitBigDecimal = BigDecimal.ZERO;
            }

            try {
                usedLimitBigDecimal = new BigDecimal(consumed.trim());
            } catch (Exception e) {
                usedLimitBigDecimal = BigDecimal.ZERO;
            }

            try {
                totalLimitBigDecimal = new BigDecimal(total.trim());
            } catch (Exception e) {
                totalLimitBigDecimal = BigDecimal.ZERO;
            }

            // Multiply before dividing so the ratio is not rounded away to 0 or 1
            utilizedPercentageBigDecimal = totalLimitBigDecimal.signum() == 0 ? BigDecimal.ZERO
                    : usedLimitBigDecimal.multiply(new BigDecimal(100)).divide(totalLimitBigDecimal, RoundingMode.HALF_UP);

            // Example: consumed 2500 and total 10000 give 250000 / 10000 = 25, so the ring shows
            // 25 and the label "25%". With consumed "2500.50", divide keeps the product's
            // two-place scale and gives 25.01, which intValue truncates to 25.
            progressBarCircle.setProgress(utilizedPercentageBigDecimal.intValue());
            tvCount.setText(utilizedPercentageBigDecimal.intValue() + "%");

            // stripTrailingZeros with toPlainString shows "5000.00" as "5000" and avoids exponent
            // output such as "5E+3".
            tvAvailable.setText(remainingLimitBigDecimal.stripTrailingZeros().toPlainString());
            tvLimit.setText(totalLimitBigDecimal.stripTrailingZeros().toPlainString());
            tvUtilized.setText(usedLimitBigDecimal.stripTrailingZeros().toPlainString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void filterList(String s) {
        // An empty query rebinds the full list. Otherwise matching is a case-insensitive substring
        // test on the beneficiary name only; for example, "ram" matches both "Ramesh" and
        // "Sriram".
        if (s.length() > 0) {
            ArrayList<INSTPayBeneficiary> arr = new ArrayList<>();
            for (int i = 0; i < bene_list.size(); i++) {
                INSTPayBeneficiary beneficiary = bene_list.get(i);
                if (beneficiary.getBene_name().toLowerCase().contains(s.toLowerCase())) {
                    arr.add(beneficiary);
                }
            }
            setupListView(arr);
        } else {
            setupListView(bene_list);
        }
    }

    private void setupListView(ArrayList<INSTPayBeneficiary> list) {
        // A new adapter is built on every call, so the rows always reflect the list passed in. The
        // empty view appears whenever that list has no items, including a search with no match.
        ListAdapter adapter = new ListAdapter(this, R.layout.inst_pay_beneficiary_view, list);
        lvBeneficiaries.setAdapter(adapter);
        lvBeneficiaries.setEmptyView(empty_view);
    }

    @Override
    public void onBeneficiariesResponse(String responseCode, String remitterId, String status, String name, String mobile, String total, String consumed, String remaining, ArrayList<INSTPayBeneficiary> list, String imps, String neft) {
        // Only the list is refreshed here. The name, mobile and limit figures keep the values from
        // the launching intent. Replacing bene_list means the current and later searches filter the
        // reloaded data.
        bene_list = list;
        filterList(txtSearch.getQuery().toString());
    }

    @Override
    public void onResponse(String resp, boolean isError) {
        // This method receives the verify request, which the adapter sends with this activity as
        // listener. When isError is true, nothing is shown here.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(resp);

                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // Status "1" means the account check passed and the reply carries the holder's
                // name. Any other status shows the server message as an error toast.
                if (status.equals("1")) {
                    String name = jsonObject.getString("name");

                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    // The dialog is not cancelable, so it closes only through btnOK.
                    dialog.setCancelable(false);
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.verify_account_dialog, null);
                    TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
                    TextView tvAccountHolderName = dialogView.findViewById(R.id.tvAccountHolderName);
                    TextView tvBank = dialogView.findViewById(R.id.tvBank);
                    TextView tvIFSCCode = dialogView.findViewById(R.id.tvIFSCCode);
                    TextView tvAccountNumber = dialogView.findViewById(R.id.tvAccountNumber);
                    Button btnOK = dialogView.findViewById(R.id.btnOK);

                    tvAccountHolderName.setText(name);
                    tvMessage.setText(message);
                    // Bank, IFSC and account come from the beneficiary stored when verification
                    // was confirmed, not from the reply.
                    tvBank.setText(beneficiary.getBank());
                    tvIFSCCode.setText(beneficiary.getIfsc());
                    tvAccountNumber.setText(beneficiary.getAccount());

                    dialog.setView(dialogView);
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();

                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });

                    ClickGuard.guard(btnOK);
                } else {
                    Global.showToast(this, ToastType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one row per beneficiary with select, delete and verify actions, and handles the
     * delete reply itself. beneficiary_id carries the deleted id from the request over to that
     * reply.
     */
    private class ListAdapter extends ArrayAdapter<INSTPayBeneficiary> implements ServerResponseListener {

        private Context context;
        private int resource;
        private ArrayList<INSTPayBeneficiary> list;
        private String beneficiary_id = "";

        public ListAdapter(Context context, int resource, ArrayList<INSTPayBeneficiary> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh, and the click handlers below capture this position's
            // beneficiary, so every button acts on its own row.
            View view = LayoutInflater.from(context).inflate(resource, null);

            TextView tvBeneficiaryName = view.findViewById(R.id.tvBeneficiaryName),
                    tvBeneficiaryCode = view.findViewById(R.id.tvBeneficiaryCode),
                    tvAccountNumber = view.findViewById(R.id.tvAccountNumber),
                    tvIFSCCode = view.findViewById(R.id.tvIFSCCode),
                    tvBank = view.findViewById(R.id.tvBank),
                    tvBeneficiaryMobile = view.findViewById(R.id.tvBeneficiaryMobile),
                    accountNumberLabel = view.findViewById(R.id.accountNumberLabel);

            Button btnSelect = view.findViewById(R.id.btnSelect), btnDelete = view.findViewById(R.id.btnDelete), btnVerify = view.findViewById(R.id.btnVerify);
            LinearLayout bankLayout = view.findViewById(R.id.bankLayout),
                    ifscLayout = view.findViewById(R.id.ifscLayout);

            INSTPayBeneficiary beneficiary = list.get(position);

            tvBeneficiaryName.setText(beneficiary.getBene_name());
            tvBeneficiaryCode.setText(beneficiary.getBeneficiary_id());
            tvAccountNumber.setText(beneficiary.getAccount());
            tvIFSCCode.setText(beneficiary.getIfsc());
            tvBank.setText(beneficiary.getBank());
            tvBeneficiaryMobile.setText(beneficiary.getBene_mobile());

            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Select passes the whole beneficiary object and the header's mobile number to
                    // the transfer screen. This screen stays on the back stack.
                    Intent intent = new Intent(INSTPayBeneficiaries.this, INSTPayMoneyTransfer.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    intent.putExtra("MobileNumber", tvMobileNumber.getText().toString().trim());
                    startActivity(intent);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new BottomSheetMaterialDialog.Builder(INSTPayBeneficiaries.this)
                            .setTitle(getResources().getString(R.string.confirmation))
                            .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.delete), R.drawable.ic_baseline_delete_24, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();

                                    // The id is read back from the row's code label, which was
                                    // filled from getBeneficiary_id. It is kept in beneficiary_id
                                    // so onResponse can forward it.
                                    beneficiary_id = tvBeneficiaryCode.getText().toString().trim();

                                    HashMap<String, String> postData = new HashMap<>();
                                    String URL_PATH = URLPaths.DMT_DELETE_BENEFICIARY;
                                    postData.put("remitterid", Global.encrypt(remitter_id));
                                    postData.put("bene_id", Global.encrypt(beneficiary_id));
                                    // The adapter is the listener here, so the reply reaches
                                    // ListAdapter.onResponse rather than the activity's
                                    // onResponse.
                                    ServerRequest request = new ServerRequest(INSTPayBeneficiaries.this, INSTPayBeneficiaries.this, URL_PATH, postData, ListAdapter.this, true);
                                    request.execute();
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

            btnVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new BottomSheetMaterialDialog.Builder(INSTPayBeneficiaries.this)
                            .setTitle(getResources().getString(R.string.confirmation))
                            .setMessage(getResources().getString(R.string.beneficiary_verify_msg))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.verify), R.drawable.ic_baseline_check_24, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();

                                    // The beneficiary is stored on the activity before sending,
                                    // because the reply carries only status, message and holder
                                    // name.
                                    INSTPayBeneficiaries.this.beneficiary = beneficiary;

                                    HashMap<String, String> postData = new HashMap<>();
                                    // Verification is sent to the fund-transfer path in mode ACVAL
                                    // with amount "1", together with the beneficiary's account,
                                    // IFSC and bank.
                                    postData.put("mode", Global.encrypt("ACVAL"));
                                    postData.put("amount", Global.encrypt("1"));
                                    postData.put("remark", Global.encrypt("Account Validation"));
                                    postData.put("account_number", Global.encrypt(beneficiary.getAccount()));
                                    postData.put("bene_name", Global.encrypt(beneficiary.getBene_name()));
                                    postData.put("mobile_number", Global.encrypt(tvMobileNumber.getText().toString().trim()));
                                    postData.put("bene_id", Global.encrypt(beneficiary.getBeneficiary_id()));
                                    postData.put("ifsc", Global.encrypt(beneficiary.getIfsc()));
                                    postData.put("bank_name", Global.encrypt(beneficiary.getBank()));

                                    String URL_PATH = URLPaths.INST_PAY_FUND_TRANSFER;
                                    ServerRequest request = new ServerRequest(INSTPayBeneficiaries.this, INSTPayBeneficiaries.this, URL_PATH, postData, INSTPayBeneficiaries.this, true);
                                    request.execute();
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

            ClickGuard.guard(btnDelete, btnSelect, btnVerify);
            return view;
        }

        @Override
        public void onResponse(String resp, boolean isError) {
            if (!isError) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // A successful delete request does not remove the row. It opens the code
                    // screen with isDeleteBeneficiary set, and the list reloads only when that
                    // screen returns RESULT_OK under request 2222.
                    if (status.equals("1")) {
                        Global.showToast(context, ToastType.SUCCESS, message);

                        Intent intent = new Intent(context, INSTPayRemitterVerificationCode.class);
                        intent.putExtra("BeneficiaryID", beneficiary_id);
                        intent.putExtra("RemitterID", remitter_id);
                        intent.putExtra("isDeleteBeneficiary", true);
                        startActivityForResult(intent, 2222);
                    } else {
                        Global.showToast(context, ToastType.ERROR, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An added beneficiary (1111) and a confirmed delete (2222) end in the same reload. Any
        // other result code leaves the list as it is.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            loadList();
        } else if(requestCode == 2222 && resultCode == RESULT_OK) {
            loadList();
        }
    }

    private void loadList() {
        HashMap<String, String> params = new HashMap<>();
        // The remitter is looked up again by the mobile number shown in the header, and the reply
        // arrives in onBeneficiariesResponse.
        params.put("mobile_number", Global.encrypt(tvMobileNumber.getText().toString().trim()));

        GetINSTPayBeneficiaries getINSTPayBeneficiaries = new GetINSTPayBeneficiaries(this, this, URLPaths.INST_PAY_REMITTER_DETAILS, params, this, true);
        getINSTPayBeneficiaries.sendRequest();
    }
}
