/*
 * Shows a searchable list of banks received in the "BankList" extra and returns the tapped bank to
 * the caller as the "Bank" extra. Typing in the search view filters by case-insensitive substring
 * of the bank name, and an adapter is rebuilt on every change. The isFingpayAEPS flag only picks
 * which activity class the result intent names. The selection goes back through setResult and
 * finish, and no activity is started here.
 */
package com.fennotro.banking.aeps.pay2new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.banking.aeps.fingpay.FingpayAEPSActivity;
import com.fennotro.banking.aeps.pay2new.data.InstantPayBank;
import com.fennotro.data.ClickGuard;

import java.util.ArrayList;

public class Pay2NewSelectBank extends AppCompatActivity {

    SearchView txtSearch;
    ListView lvBank;
    /**
     * Always holds the full list. Filtered results are built as new lists, so clearing the query
     * restores every bank.
     */
    ArrayList<InstantPayBank> bankList;
    private RelativeLayout empty_view;

    /**
     * Read only when the "BankList" extra is also present.
     */
    private Boolean isFingpayAEPS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay2_new_select_bank);

        bankList = new ArrayList<>();

        getSupportActionBar().setTitle(R.string.select_bank);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtSearch = (SearchView) findViewById(R.id.txtSearch);
        lvBank = (ListView) findViewById(R.id.lvBank);
        empty_view = (RelativeLayout) findViewById(R.id.empty_view);

        // A tap anywhere on the search view expands it, not just on its icon.
        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtSearch.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // Without "BankList" no adapter is set and the list stays empty, so any search yields no
        // rows.
        if(intent.hasExtra("BankList")) {
            bankList = (ArrayList<InstantPayBank>) intent.getSerializableExtra("BankList");
            setupListView(bankList);

            if(intent.hasExtra("isFingpayAEPS")) {
                isFingpayAEPS =  intent.getBooleanExtra("isFingpayAEPS", false);
            }
        }

        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // For example "sb" matches "SBI" and "Axsb Bank" but not "HDFC". Empty text goes
                // back to the full list. Returning false leaves the default search handling in
                // place.
                if(newText.length() > 0) {
                    ArrayList<InstantPayBank> banks = new ArrayList<>();

                    for (int i = 0; i < bankList.size(); i++) {
                        InstantPayBank bank = bankList.get(i);
                        if(bank.getBank_name().toLowerCase().contains(newText.toLowerCase())) {
                            banks.add(bank);
                        }
                    }

                    setupListView(banks);
                } else {
                    setupListView(bankList);
                }
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void setupListView(ArrayList<InstantPayBank> banks) {
        Pay2NewSelectBank.BankAdapter adapter = new Pay2NewSelectBank.BankAdapter(this, R.layout.circle_view, banks);
        lvBank.setAdapter(adapter);
        // empty_view shows whenever the current list has no rows, such as a query with no match.
        lvBank.setEmptyView(empty_view);
    }

    private class BankAdapter extends ArrayAdapter<InstantPayBank> {

        private Context context;
        private int resource;
        /**
         * Holds the list this adapter was built with, which may be a filtered subset, so position
         * indexes into that subset and not the full list.
         */
        private ArrayList<InstantPayBank> bankList;

        public BankAdapter(@NonNull Context context, int resource, ArrayList<InstantPayBank> banks) {
            super(context, resource, banks);
            this.context = context;
            this.resource = resource;
            this.bankList = banks;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A fresh row is inflated every time and convertView is never reused.
            convertView = inflater.inflate(resource, null);

            TextView tvCircle = (TextView) convertView.findViewById(R.id.tvCircle);

            InstantPayBank bank = bankList.get(position);
            tvCircle.setText(bank.getBank_name());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;

                    // The intent is passed to setResult, not started. The chosen class only
                    // travels to the caller along with the bank.
                    if(isFingpayAEPS) {
                        intent = new Intent(Pay2NewSelectBank.this, FingpayAEPSActivity.class);
                    } else {
                        intent = new Intent(Pay2NewSelectBank.this, Pay2NewAEPSActivity.class);
                    }

                    intent.putExtra("Bank", bank);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ClickGuard.guard(convertView);
            return convertView;
        }
    }
}
