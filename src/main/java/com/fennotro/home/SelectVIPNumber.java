/*
 * Offers a list of VIP numbers with their prices and returns the tapped one. onCreate shows an
 * empty list at once, wires the search box, then requests GET_VIP_NUMBERS with no params.
 * onResponse replaces numberList with the parsed rows and redraws. Typing in the search box
 * rebuilds the adapter from the rows of numberList whose number contains the query. Every redraw
 * goes through setupListView, and a tap on a row returns its number and amount with RESULT_OK.
 */
package com.fennotro.home;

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
import com.fennotro.data.ClickGuard;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the VIP numbers on offer (GET_VIP_NUMBERS, a JSON array of {number, amount}) and returns
 * the tapped one as Number and Amount. The search box matches digits anywhere in the number.
 */
public class SelectVIPNumber extends AppCompatActivity implements ServerResponseListener {

    private ListView lvNumbers;
    private RelativeLayout empty_view;
    private SearchView txtSearch;
    /**
     * The full, unfiltered list. Search results are always taken from it, and each successful
     * reply replaces it. It starts empty, so a search before the reply matches nothing.
     */
    private ArrayList<HashMap<String, String>> numberList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_vipnumber);

        getSupportActionBar().setTitle(R.string.select_vip_number);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvNumbers = findViewById(R.id.lvNumbers);
        empty_view = findViewById(R.id.empty_view);
        txtSearch = findViewById(R.id.txtSearch);

        // Sets an adapter over the still-empty list right away, so the empty view shows until
        // numbers arrive.
        setupListView(numberList);

        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expands the search field on a tap anywhere in the SearchView, not only on its
                // icon.
                txtSearch.onActionViewExpanded();
            }
        });

        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView; filtering happens as
                // the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // A plain substring test on the number string. Query "786" keeps "9978612345" but
                // not "9876512345". Clearing the query restores the full list.
                if (s.length() > 0) {
                    ArrayList<HashMap<String, String>> numbers = new ArrayList<>();
                    for (int i = 0; i < numberList.size(); i++) {
                        if (numberList.get(i).get("number").contains(s)) {
                            numbers.add(numberList.get(i));
                        }
                    }
                    // The filtered list holds the same map objects as numberList, and a new
                    // adapter is set on each change.
                    setupListView(numbers);
                } else {
                    setupListView(numberList);
                }
                return false;
            }
        });

        // Sent after the listeners are wired, with an empty parameter map.
        new ServerRequest(this, this, URLPaths.GET_VIP_NUMBERS, new HashMap<String, String>(), this, true).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // A new list replaces the old one, so later filtering searches only the latest reply.
            // The redraw below shows the full list, whatever text the search box holds at that
            // moment.
            numberList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("number", jsonObject.getString("number"));
                    map.put("amount", jsonObject.getString("amount"));
                    numberList.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setupListView(numberList);
        }
    }

    private void setupListView(ArrayList<HashMap<String, String>> numbers) {
        NumberAdapter adapter = new NumberAdapter(this, R.layout.vip_number_view, numbers);
        lvNumbers.setAdapter(adapter);
        // Set again on each call, so whichever adapter is current controls whether the empty view
        // shows.
        lvNumbers.setEmptyView(empty_view);
    }

    private class NumberAdapter extends ArrayAdapter<HashMap<String, String>> {

        private Context context;
        private int resource;
        private ArrayList<HashMap<String, String>> numbers;

        public NumberAdapter(Context context, int resource, ArrayList<HashMap<String, String>> numbers) {
            super(context, resource, numbers);
            this.context = context;
            this.resource = resource;
            this.numbers = numbers;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A fresh row per call; convertView is not reused.
            View view = LayoutInflater.from(context).inflate(resource, null);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvAmount = view.findViewById(R.id.tvAmount);

            final String number = numbers.get(position).get("number");
            final String amount = numbers.get(position).get("amount");
            tvNumber.setText(number);
            // The amount follows the rupee string with no space between.
            tvAmount.setText(getResources().getString(R.string.rupee) + amount);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("Number", number);
                    intent.putExtra("Amount", amount);
                    setResult(RESULT_OK, intent);
                    // Ends the screen so the caller receives the Number and Amount extras.
                    finish();
                }
            });
            ClickGuard.guard(view);
            return view;
        }
    }
}
