/*
 * Shows a searchable grid of operators and passes the chosen one on, either back to the caller or
 * forward to the next screen. The list comes from one of two places: a serialized "OperatorList"
 * extra used as it is, or, when a "ServiceStatus" extra is given instead, a GET_OPERATORS request
 * whose JSON reply onResponse hands to parseOperatorJSON. Both paths end in setupListView, which
 * builds a fresh OperatorAdapter each time and switches to a one-column layout when the longest
 * name is over 20 characters. The search box filters the full list kept in operator_list, and a
 * row click reads isStateView, changeOperator and serviceStatus, set in onCreate, to choose
 * between returning a result and starting another activity.
 */
package com.fennotro.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.Operator;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectOperator extends AppCompatActivity implements ServerResponseListener {

    /**
     * Full, unfiltered list; search results are built from it, and it is replaced when the server
     * reply is parsed.
     */
    private ArrayList<Operator> operator_list;

    private GridView lvOperators;
    private RelativeLayout empty_view;
    private SearchView txtSearch;
    private CardView cvWrongRecharge;

    /**
     * Length of the longest operator name, computed before setupListView so the layout choice sees
     * it; stays 0 until a list is known.
     */
    private int maxLength = 0;
    private OperatorAdapter adapter;

    /**
     * Null unless the activity was started with a "ServiceStatus" extra; a null value makes a row
     * click return a result instead of starting a new screen.
     */
    private ServiceStatus serviceStatus = null;
    /**
     * Set only when all three extras isStateView, StateID and changeOperator are present; together
     * they decide whether a click goes to SelectState and whether it returns a result.
     */
    private Boolean isStateView = false, changeOperator = false;
    /**
     * Filled from the Number and Amount extras only on the ServiceStatus path and only when both
     * are present; otherwise they stay empty.
     */
    private String number  = "", amount  = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator);
        getSupportActionBar().setTitle(R.string.select_operator);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvOperators = (GridView) findViewById(R.id.lvOperators);
        empty_view = (RelativeLayout) findViewById(R.id.empty_view);
        txtSearch = (SearchView) findViewById(R.id.txtSearch);
        cvWrongRecharge = (CardView) findViewById(R.id.cvWrongRecharge);

        cvWrongRecharge.setVisibility(View.GONE);

        Intent intent = getIntent();
        // When both extras are present, OperatorList wins and no request is sent.
        if (intent.hasExtra("OperatorList")) {
            operator_list = (ArrayList<Operator>) intent.getSerializableExtra("OperatorList");
            maxLength = getMaxLength(operator_list);
            setupListView(operator_list);
        } else if (intent.hasExtra("ServiceStatus")) {
            serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            // An empty list is shown first so the grid and its empty view are in place until the
            // reply arrives.
            operator_list = new ArrayList<>();
            setupListView(operator_list);

            HashMap<String, String> data = new HashMap<>();
            data.put("service_id", Global.encrypt(serviceStatus.getService_id()));

            // state_id is added only when all three extras exist and isStateView is true, so the
            // request is narrowed by state only in that case.
            if (intent.hasExtra("isStateView") && intent.hasExtra("StateID") && intent.hasExtra("changeOperator")) {
                isStateView = intent.getBooleanExtra("isStateView", false);
                changeOperator = intent.getBooleanExtra("changeOperator", false);
                if (isStateView) {
                    data.put("state_id", Global.encrypt(intent.getStringExtra("StateID")));
                }
            }
            // The reply comes back through this activity's onResponse.
            new ServerRequest(SelectOperator.this, SelectOperator.this, URLPaths.GET_OPERATORS, data, this, true).execute();

            if (intent.hasExtra("Number") && intent.hasExtra("Amount")) {
                number = intent.getStringExtra("Number");
                amount = intent.getStringExtra("Amount");
            }
        }

        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtSearch.onActionViewExpanded();
            }
        });

        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Case-insensitive substring match on the name, e.g. query "tel" keeps any name
                // containing "Tel" or "TEL"; an empty query restores the full list.
                if (s.length() > 0) {
                    ArrayList<Operator> operators = new ArrayList<>();
                    for (int i = 0; i < operator_list.size(); i++) {
                        Operator operator = operator_list.get(i);
                        if (operator.getOperator_name().toLowerCase().contains(s.toString().toLowerCase())) {
                            operators.add(operator);
                        }
                    }
                    // maxLength is not recomputed here, so the layout stays the same while
                    // filtering.
                    setupListView(operators);
                } else {
                    setupListView(operator_list);
                }
                return false;
            }
        });
    }

    private void setupListView(ArrayList<Operator> operator_list) {
        int resource;
        // Example: a longest name of 21 characters gives one column with provider_view; 20 or
        // fewer keeps the grid's own column count with operator_view. Once set to one column, it
        // is not set back here.
        if (maxLength > 20) {
            lvOperators.setNumColumns(1);
            resource = R.layout.provider_view;
        } else {
            resource = R.layout.operator_view;
        }

        adapter = new OperatorAdapter(SelectOperator.this, resource, operator_list);
        lvOperators.setAdapter(adapter);
        lvOperators.setEmptyView(empty_view);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isNetworkError) {
        if (!isNetworkError) {
            // A reply of exactly "1" shows the no-package warning; when isNetworkError is true
            // nothing is shown at all.
            if (response.equals("1")) {
                String message = getResources().getString(R.string.package_not_assigned_please_contact_admin);
                Global.showToast(this, ToastType.WARNING, message);
            } else {
                parseOperatorJSON(response);
            }
        }
    }

    private void parseOperatorJSON(String response) {
        try {
            // Replaced before parsing so later searches filter the server data rather than the
            // empty placeholder list.
            operator_list = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String operator_id = jsonObject.getString("operator_id");
                String operator_name = jsonObject.getString("operator_name");
                String icon = jsonObject.getString("icon");
                Operator operator = new Operator(operator_id, operator_name, icon, null);
                operator_list.add(operator);
            }
            maxLength = getMaxLength(operator_list);
            setupListView(operator_list);

            // if only single provider for selected service is available
            if (lvOperators.getAdapter().getCount() == 1) {
                View view = lvOperators.getAdapter().getView(0, null, null);
                view.performClick();
                finish();
            }
        } catch (JSONException e) {
            // On malformed JSON the grid keeps its previous adapter, while operator_list holds
            // only the rows parsed before the error.
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for an empty list; names of length 5 and 22 give 22.
     */
    private int getMaxLength(ArrayList<Operator> operator_list) {
        int maxLenth = 0;
        for (int i = 0; i < operator_list.size(); i++) {
            Operator operator = operator_list.get(i);
            if (operator.getOperator_name().length() > maxLenth) {
                maxLenth = operator.getOperator_name().length();
            }
        }
        return maxLenth;
    }

    /**
     * Opens DTHWrongRecharge; the card meant for this action is hidden in onCreate.
     */
    public void onWrongRechargeClick(View view) {
        startActivity(new Intent(SelectOperator.this, DTHWrongRecharge.class));
    }

    /**
     * Renders one operator per cell and carries the click logic that decides where the choice
     * goes.
     */
    private class OperatorAdapter extends ArrayAdapter<Operator> {

        private Context context;
        private int resource;
        private ArrayList<Operator> operatorList;

        public OperatorAdapter(Context context, int resource, ArrayList<Operator> operatorList) {
            super(context, resource, operatorList);
            this.context = context;
            this.resource = resource;
            this.operatorList = operatorList;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored, so each row gets
            // its own listener; this also lets the single-operator shortcut call getView with null
            // arguments.
            View view = LayoutInflater.from(context).inflate(resource, null);
            ImageView imgOperator = (ImageView) view.findViewById(R.id.operator_image);
            TextView tvOperator = (TextView) view.findViewById(R.id.tvOperator);

            final Operator operator = operatorList.get(position);
            tvOperator.setText(operator.getOperator_name());
            Global.loadImage(context, imgOperator, URLPaths.OPERATOR_IMAGE_PATH + operator.getImage_name());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    // SelectState is the target only when both the state view and change-operator
                    // flags are true.
                    if (isStateView && changeOperator) {
                        intent = new Intent(SelectOperator.this, SelectState.class);
                    } else {
                        intent = new Intent(SelectOperator.this, Service.class);
                    }

                    intent.putExtra("OperatorID", operator.getOperator_id());
                    intent.putExtra("OperatorName", operator.getOperator_name());

                    // On the OperatorList path this puts a null ServiceStatus.
                    intent.putExtra("ServiceStatus", serviceStatus);

                    // When changing operator, or on the OperatorList path where serviceStatus is
                    // null, the intent only carries the extras back through setResult and this
                    // screen closes; otherwise the target is started and this screen stays on the
                    // back stack.
                    if (changeOperator || serviceStatus == null) {
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        startActivity(intent);
                    }
                }
            });
            ClickGuard.guard(view);
            return view;
        }
    }
}
