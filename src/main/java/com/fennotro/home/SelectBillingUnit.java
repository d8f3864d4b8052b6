/*
 * Fetches billing unit ids once with an empty parameter map, keeps them in unitList and shows them
 * in a searchable list. Tapping a row sets RESULT_OK with UnitID and finishes. On each change, the
 * search listener builds a new filtered list from unitList and binds it with a new adapter, so
 * unitList itself changes only when a response arrives. setupListView is the one place that binds
 * a list, and it is first called with the empty list so the empty view shows until data comes.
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
 * Lists the billing units from GET_BILLING_UNIT (a JSON array of {unit_id}) and returns the tapped
 * one as UnitID. A search box filters the list.
 */
public class SelectBillingUnit extends AppCompatActivity implements ServerResponseListener {

    private ListView lvBillingUnit;
    private RelativeLayout empty_view;
    private SearchView txtSearch;
    /**
     * The full, unfiltered set from the last response; search always filters this list, never the
     * one on screen.
     */
    private ArrayList<String> unitList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_billing_unit);

        getSupportActionBar().setTitle(R.string.select_billing_unit);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvBillingUnit = findViewById(R.id.lvBillingUnit);
        empty_view = findViewById(R.id.empty_view);
        txtSearch = findViewById(R.id.txtSearch);

        setupListView(unitList);

        // A tap on the search view calls onActionViewExpanded, opening it for typing.
        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtSearch.onActionViewExpanded();
            }
        });

        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // has already happened as the text changed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Case-insensitive substring match: query "u1" keeps "U10" and "AU12" but not
                // "U20", and clearing the box restores the full list.
                if (s.length() > 0) {
                    ArrayList<String> units = new ArrayList<>();
                    for (int i = 0; i < unitList.size(); i++) {
                        if (unitList.get(i).toLowerCase().contains(s.toLowerCase())) {
                            units.add(unitList.get(i));
                        }
                    }
                    setupListView(units);
                } else {
                    setupListView(unitList);
                }
                return false;
            }
        });

        new ServerRequest(this, this, URLPaths.GET_BILLING_UNIT, new HashMap<String, String>(), this, true).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // Replaced rather than appended, so a repeat response does not duplicate units; ids
            // parsed before a JSON error are kept and still shown.
            unitList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    unitList.add(jsonObject.getString("unit_id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Shows the full new list, whatever text is already in the search box.
            setupListView(unitList);
        }
    }

    private void setupListView(ArrayList<String> units) {
        UnitAdapter adapter = new UnitAdapter(this, R.layout.billing_unit_view, units);
        lvBillingUnit.setAdapter(adapter);
        // Re-attached with each adapter, so the empty view follows the list now shown; for
        // example, a search matching nothing brings it up.
        lvBillingUnit.setEmptyView(empty_view);
    }

    private class UnitAdapter extends ArrayAdapter<String> {

        private Context context;
        private int resource;
        private ArrayList<String> units;

        public UnitAdapter(Context context, int resource, ArrayList<String> units) {
            super(context, resource, units);
            this.context = context;
            this.resource = resource;
            this.units = units;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(resource, null);
            TextView tvBillingUnit = view.findViewById(R.id.tvBillingUnit);

            // units is the list this adapter was built with, so the position indexes the filtered
            // list on screen, not unitList.
            final String unit_id = units.get(position);
            tvBillingUnit.setText(unit_id);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("UnitID", unit_id);
                    // setResult has to come before finish for the result to reach the caller.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            ClickGuard.guard(view);
            return view;
        }
    }
}
