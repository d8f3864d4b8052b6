/*
 * Shows the beneficiaries registered for one sender mobile number, together with that sender's
 * transfer limits, and lets the user filter them by name, add a new one, or pick one to send money
 * to. onCreate reads the sender details from the launching intent; only when all five extras are
 * present does it fill the limits panel, bind an empty list and ask the server for the recipients.
 * onResponse parses the reply into bene_list and then re-applies the current search text through
 * filterList, so the shown rows match any query typed before the data arrived. When the add screen
 * returns RESULT_OK for request code 1111, the list is loaded again.
 */
package com.fennotro.banking.dmt.eko;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.R;
import com.fennotro.banking.dmt.eko.data.EkoRecipient;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EkoRecipients extends AppCompatActivity implements ServerResponseListener {

    private SearchView txtSearch;
    private ListView lvBeneficiaries;
    private FloatingActionButton fabAdd;

    private TextView tvSenderName, tvMobileNumber, tvAvailable, tvUtilized, tvLimit, tvCount;
    private ProgressBar progressBarCircle;
    /**
     * Holds the full, unfiltered result of the latest successful load. Each load replaces it with
     * a new list, and filterList builds separate lists from it for searches.
     */
    private ArrayList<EkoRecipient> bene_list = new ArrayList<>();
    /**
     * The ListView shows this in place of rows whenever the bound adapter has no items, including
     * when a search matches nothing.
     */
    private RelativeLayout empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_recipients);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtSearch = (SearchView) findViewById(R.id.txtSearch);
        lvBeneficiaries = (ListView) findViewById(R.id.lvBeneficiaries);
        fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        tvSenderName = (TextView) findViewById(R.id.tvSenderName);
        tvMobileNumber = (TextView) findViewById(R.id.tvMobileNumber);
        tvAvailable = (TextView) findViewById(R.id.tvAvailable);
        tvUtilized = (TextView) findViewById(R.id.tvUtilized);
        tvLimit = (TextView) findViewById(R.id.tvLimit);
        progressBarCircle = (ProgressBar) findViewById(R.id.progressBarCircle);
        tvCount = (TextView) findViewById(R.id.tvCount);
        empty_view = (RelativeLayout) findViewById(R.id.empty_view);

        // Tapping anywhere on the search view expands it straight away, not only when the icon is
        // tapped.
        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSearch.onActionViewExpanded();
            }
        });

        Intent in = getIntent();
        // All five extras are required. If any is missing, the header stays blank, no adapter is
        // set and no request is sent, but the add button and search listener below are still
        // wired.
        if(in.hasExtra("mobile") && in.hasExtra("used_limit") && in.hasExtra("total_limit") && in.hasExtra("available_limit") && in.hasExtra("name")){
            String mobile = in.getStringExtra("mobile");
            String used_limit = in.getStringExtra("used_limit");
            String total_limit = in.getStringExtra("total_limit");
            String available_limit = in.getStringExtra("available_limit");
            String name = in.getStringExtra("name");
            tvSenderName.setText(name);
            tvMobileNumber.setText(mobile);
            setData(available_limit, total_limit, used_limit);

            // Binding the empty list first attaches the empty view before the server reply
            // arrives.
            setupListView(bene_list);
            loadList();
        }

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(EkoRecipients.this, EkoAddRecipient.class);
                // The sender mobile is read back from the header TextView, which was filled from
                // the intent. If the extras were missing, this is an empty string.
                i.putExtra("MobileNumber", tvMobileNumber.getText().toString().trim());
                // Request code 1111 is matched in onActivityResult to reload the list after a
                // recipient is added.
                startActivityForResult(i, 1111);
            }
        });

        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; filtering already runs
                // on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterList(newText);
                return false;
            }
        });
    }

    /**
     * Keeps recipients whose name contains the query, ignoring case. For example, "RA" keeps
     * "Ravi" and "Sharad" but drops "Mohan". An empty query rebinds the full bene_list. Each call
     * builds a new adapter instead of updating the old one.
     */
    private void filterList(String newText) {
        if (newText.length() > 0) {
            ArrayList<EkoRecipient> filteredBeneficiary = new ArrayList<>();
            for (int i = 0; i < bene_list.size(); i++) {
                EkoRecipient beneficiary = bene_list.get(i);
                if (beneficiary.getRecipient_name().toLowerCase().contains(newText.toLowerCase()))
                    filteredBeneficiary.add(beneficiary);
            }
            setupListView(filteredBeneficiary);
        } else {
            setupListView(bene_list);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts like back, closing this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Each limit is parsed on its own. A value that is null, blank or not a number becomes zero,
     * so one bad extra does not blank the others.
     */
    private void setData(String available_limit, String total_limit, String used_limit) {
        try {
            BigDecimal available;
            try {
                available = new BigDecimal(available_limit.trim());
            } catch (Exception e) {
                available = BigDecimal.ZERO;
            }

            BigDecimal used;
            try {
                used = new BigDecimal(used_limit.trim());
            } catch (Exception e) {
                used = BigDecimal.ZERO;
            }

            BigDecimal total;
            try {
                total = new BigDecimal(total_limit.trim());
            } catch (Exception e) {
                total = BigDecimal.ZERO;
            }

            // The result keeps the scale of used. For example, used "2500" and total "25000" give
            // 10, and used "333.33" and total "1000" give 33.33. If total is zero, the percentage
            // is shown as zero.
            BigDecimal percentage = total.signum() == 0 ? BigDecimal.ZERO
                    : used.multiply(new BigDecimal(100)).divide(total, RoundingMode.HALF_UP);
            // intValue truncates toward zero, so 33.33 shows as 33 on the ring and as "33%" in the
            // label.
            progressBarCircle.setProgress(percentage.intValue());
            tvCount.setText(percentage.intValue() + "%");

            // stripTrailingZeros followed by toPlainString prints "25000.00" as "25000" rather
            // than "2.5E+4", and "1500.50" as "1500.5".
            tvAvailable.setText(available.stripTrailingZeros().toPlainString());
            tvLimit.setText(total.stripTrailingZeros().toPlainString());
            tvUtilized.setText(used.stripTrailingZeros().toPlainString());
        } catch (Exception e) {
            // Any other failure is only logged, and the header views keep whatever was already
            // set.
            e.printStackTrace();
        }
    }

    private void loadList() {
        HashMap<String, String> map = new HashMap<>();
        // The encrypted mobile number is the only parameter sent to the recipients endpoint; the
        // reply is handled in onResponse.
        map.put("mobile_number", Global.encrypt(tvMobileNumber.getText().toString().trim()));
        ServerRequest request = new ServerRequest(EkoRecipients.this, this, URLPaths.EKO_GET_RECIPIENTS, map, EkoRecipients.this, true);
        request.execute();
    }

    private void setupListView(ArrayList<EkoRecipient> beneficiaryList) {
        // The new adapter wraps the given list directly, and the empty view is attached again on
        // every rebind.
        ListAdapter adapter = new ListAdapter(EkoRecipients.this, R.layout.eko_beneficiary_view, beneficiaryList);
        lvBeneficiaries.setAdapter(adapter);
        lvBeneficiaries.setEmptyView(empty_view);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // When isError is true, nothing is shown and the current list stays as it is.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // Statuses "0" and "1" are accepted silently and leave the list in place. "2"
                // carries the list, and "3" shows the server message and closes the screen. Any
                // other value does nothing.
                switch (status) {
                    case "0":
                    case "1":
                        break;
                    case "2":
                        JSONObject data = jsonObject.getJSONObject("data");
                        // A missing data object or recipient_list, or an entry without one of the
                        // six string fields, throws into the catch below.
                        JSONArray recipient_list = data.getJSONArray("recipient_list");
                        // A new instance is used rather than clearing the old one. Adapters built
                        // from earlier filtered lists keep their own lists. bene_list is replaced
                        // only once every entry has parsed.
                        ArrayList<EkoRecipient> parsed_list = new ArrayList<>();
                        for (int i = 0; i < recipient_list.length(); i++) {
                            JSONObject beneficiary = recipient_list.getJSONObject(i);
                            String recipient_id = beneficiary.getString("recipient_id");
                            String bank = beneficiary.getString("bank");
                            String recipient_mobile = beneficiary.getString("recipient_mobile");
                            String recipient_name = beneficiary.getString("recipient_name");
                            String ifsc = beneficiary.getString("ifsc");
                            String account = beneficiary.getString("account");

                            EkoRecipient eb = new EkoRecipient(recipient_id, bank, recipient_mobile, recipient_name, ifsc, account);
                            parsed_list.add(eb);
                        }
                        bene_list = parsed_list;
                        // With an empty query this shows the whole new list; otherwise only
                        // matching names appear.
                        filterList(txtSearch.getQuery().toString());
                        break;
                    case "3":
                        Global.showToast(this, ToastType.ERROR, message);
                        // Closes the screen after the error toast, so the user goes back to the
                        // previous screen.
                        finish();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the add screen triggers a reload; a cancelled add leaves the list
        // untouched.
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                loadList();
            }
        }
    }

    /**
     * An inner class, so each row's select button can read tvMobileNumber and start the transfer
     * screen from this activity.
     */
    private class ListAdapter extends ArrayAdapter<EkoRecipient> {

        private Context context;
        private int resource;
        /**
         * The same list passed to the ArrayAdapter constructor, used by getView to find each row's
         * item by position.
         */
        private ArrayList<EkoRecipient> list;

        public ListAdapter(Context context, int resource, ArrayList<EkoRecipient> beneficiaries) {
            super(context, resource, beneficiaries);
            this.context = context;
            this.resource = resource;
            this.list = beneficiaries;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row from the layout resource and ignores convertView, so no
            // text or listener carries over between positions.
            View view = LayoutInflater.from(context).inflate(resource, null);

            TextView tvBeneficiaryName = (TextView) view.findViewById(R.id.tvBeneficiaryName);
            TextView tvBeneficiaryCode = (TextView) view.findViewById(R.id.tvBeneficiaryCode);
            TextView tvAccountNumber = (TextView) view.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCCode = (TextView) view.findViewById(R.id.tvIFSCCode);
            TextView tvBank = (TextView) view.findViewById(R.id.tvBank);
            Button btnSelect = (Button) view.findViewById(R.id.btnSelect);
            TextView tvBeneficiaryMobile = (TextView) view.findViewById(R.id.tvBeneficiaryMobile);

            // Declared final so the click listener below can capture this row's recipient.
            final EkoRecipient beneficiary = list.get(position);

            tvBeneficiaryName.setText(beneficiary.getRecipient_name());
            tvBeneficiaryCode.setText(beneficiary.getRecipient_id());
            tvAccountNumber.setText(beneficiary.getAccount());
            tvIFSCCode.setText(beneficiary.getIfsc());
            tvBank.setText(beneficiary.getBank());
            tvBeneficiaryMobile.setText(beneficiary.getRecipient_mobile());

            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, EkoMoneyTransfer.class);
                    // The recipient object itself goes into the intent, which requires
                    // EkoRecipient to be Serializable or Parcelable for this putExtra to compile.
                    i.putExtra("Beneficiary", beneficiary);
                    i.putExtra("MobileNumber", tvMobileNumber.getText().toString().trim());
                    startActivity(i);
                }
            });
            ClickGuard.guard(btnSelect);

            return view;
        }
    }
}
