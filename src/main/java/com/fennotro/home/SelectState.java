/*
 * Shows a searchable list of states fetched from the server and opens operator selection for the
 * state the user taps. The server reply arrives through onResponse, which fills stateList. Search
 * text then rebuilds the adapter from a filtered copy of that list. In change-operator mode the
 * operator screen is started for a result, and the chosen operator is passed back to this screen's
 * caller.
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

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.State;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectState extends AppCompatActivity implements ServerResponseListener {

    SearchView txtSearch;
    ListView lvState;
    /**
     * Holds the full unfiltered result, which filtering reads each time the query changes; it is
     * empty until the server responds.
     */
    ArrayList<State> stateList = new ArrayList<>();
    private RelativeLayout empty_view;

    /**
     * Stays null unless the launching intent carried it, and is passed on unchanged to the
     * operator screen.
     */
    private ServiceStatus serviceStatus = null;

    /**
     * Only read from the intent when ServiceStatus is also present; otherwise it stays false.
     */
    private Boolean changeOperator = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_state);

        getSupportActionBar().setTitle(R.string.select_state);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtSearch = findViewById(R.id.txtSearch);
        lvState = findViewById(R.id.lvState);
        empty_view = findViewById(R.id.empty_view);

        Intent intent = getIntent();
        if (intent.hasExtra("ServiceStatus")) {
            serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            if (intent.hasExtra("changeOperator")) {
                changeOperator = intent.getBooleanExtra("changeOperator", false);
            }
        }

        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSearch.onActionViewExpanded();
            }
        });

        // The request runs asynchronously and reports back through onResponse on this activity.
        new ServerRequest(SelectState.this, SelectState.this, URLPaths.GET_STATES, new HashMap<String, String>(), SelectState.this, true).execute();

        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Matching is a case-insensitive substring test, so "kar" matches "Karnataka";
                // clearing the query restores the full list.
                if (newText.length() > 0) {
                    ArrayList<State> filteredList = new ArrayList<>();
                    for (int i = 0; i < stateList.size(); i++) {
                        State state = stateList.get(i);
                        // Typing before the server reply arrives filters an empty list and
                        // therefore shows the empty view.
                        if (state.getState_name().toLowerCase().contains(newText.toLowerCase()))
                            filteredList.add(state);
                    }
                    setupListView(filteredList);
                } else {
                    setupListView(stateList);
                }
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes this screen, so the Up arrow behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * A new adapter is created on every call, so each filter change replaces the whole list
     * binding; the empty view appears whenever the given list has no items.
     */
    private void setupListView(ArrayList<State> states) {
        StateAdapter stateAdapter = new StateAdapter(SelectState.this, R.layout.state_view, states);
        lvState.setAdapter(stateAdapter);
        lvState.setEmptyView(empty_view);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error reply the previous list and adapter stay as they were.
        if (!isError) {
            // Replaced rather than cleared, so an adapter built from the old list keeps its own
            // reference.
            stateList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");

                    State state = new State(id, name);
                    stateList.add(state);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            setupListView(stateList);
        }
    }

    /**
     * Binds each row to a state name and makes the row start operator selection for that state's
     * id.
     */
    private class StateAdapter extends ArrayAdapter<State> {

        private Context context;
        private int resource;
        private ArrayList<State> stateList;

        public StateAdapter(Context context, int resource, ArrayList<State> stateList) {
            super(context, resource, stateList);
            this.context = context;
            this.resource = resource;
            this.stateList = stateList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every position without reusing convertView.
            convertView = LayoutInflater.from(context).inflate(this.resource, null);
            TextView tvState = convertView.findViewById(R.id.tvState);

            State state = stateList.get(position);

            tvState.setText(state.getState_name());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SelectOperator.class);
                    intent.putExtra("ServiceStatus", serviceStatus);
                    intent.putExtra("StateID", state.getState_id());
                    intent.putExtra("isStateView", true);
                    intent.putExtra("changeOperator", changeOperator);
                    // Only in change-operator mode is a result expected; request code 8888 is
                    // matched in onActivityResult.
                    if (changeOperator) {
                        startActivityForResult(intent, 8888);
                    } else {
                        startActivity(intent);
                    }
                }
            });

            // Wraps the row's click handling through ClickGuard.guard after the listener is set.
            com.fennotro.data.ClickGuard.guard(convertView);
            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored, leaving this screen open.
        if (requestCode == 8888 && resultCode == RESULT_OK && data != null) {
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            Intent intent = new Intent(SelectState.this, Service.class);
            intent.putExtra("OperatorID", operatorId);
            intent.putExtra("OperatorName", operatorName);
            // The operator id and name are forwarded to this screen's caller, and the screen
            // closes so control returns there directly.
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
