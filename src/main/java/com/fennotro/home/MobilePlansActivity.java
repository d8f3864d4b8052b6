/*
 * Fetches an operator's prepaid plans for a circle and number, splits them into one tab per
 * category and hands the tapped plan back to the caller. onCreate fills the header from optional
 * extras and sends GET_PREPAID_PLANS only when both OperatorID and CircleID are present, passing
 * each value through Global.encrypt. onResponse parses the array into categoryPlans and adds one
 * tab per category. Adding a tab can fire the tab listener, which calls showPlans, so
 * categoryPlans is the shared state that must hold a position's list before its tab exists.
 * Tapping a plan row sets RESULT_OK with Amount and Description and finishes.
 */
package com.fennotro.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Browses the prepaid plans of an operator in a circle, one tab per plan category. The tapped
 * plan's amount and description go back to the caller as Amount and Description.
 * GET_PREPAID_PLANS {operator_id, circle_id, number} answers with a JSON array of
 * {category, plans: [{rs, validity, desc}]}.
 */
public class MobilePlansActivity extends AppCompatActivity implements ServerResponseListener {

    private TabLayout tabLayout;
    private ListView lvPlans;
    /**
     * Registered as the list's empty view, so it shows while the list has no adapter or the
     * current adapter has no rows.
     */
    private RelativeLayout empty_view;
    /**
     * One list of plans per tab, in tab order. Each plan map holds rs, validity and desc.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> categoryPlans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_plans);

        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView ivOperator = findViewById(R.id.ivOperator);
        TextView tvOperator = findViewById(R.id.tvOperator);
        TextView tvCircle = findViewById(R.id.tvCircle);
        TextView tvMobileNumber = findViewById(R.id.tvMobileNumber);
        tabLayout = findViewById(R.id.tabLayout);
        lvPlans = findViewById(R.id.lvPlans);
        empty_view = findViewById(R.id.empty_view);
        lvPlans.setEmptyView(empty_view);

        Intent intent = getIntent();
        // Operator, Circle and OperatorImage are optional: Service passes only the ids.
        if (intent.hasExtra("OperatorImage")) {
            byte[] image = intent.getByteArrayExtra("OperatorImage");
            if (image != null) {
                ivOperator.setImageBitmap(Global.convertByteArrayToBitmap(image));
            }
        }
        tvOperator.setText(intent.hasExtra("Operator") ? intent.getStringExtra("Operator") : "");
        tvCircle.setText(intent.hasExtra("Circle") ? intent.getStringExtra("Circle") : "");
        tvMobileNumber.setText(intent.hasExtra("MobileNumber") ? intent.getStringExtra("MobileNumber") : "");

        // Each selection rebuilds the list for the new position; reselecting the current tab
        // leaves the list as it is.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPlans(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Without both ids no request goes out and the list keeps showing the empty view;
        // MobileNumber is optional and is sent as Global.encrypt of an empty string when missing.
        if (intent.hasExtra("OperatorID") && intent.hasExtra("CircleID")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("operator_id", Global.encrypt(intent.getStringExtra("OperatorID")));
            params.put("circle_id", Global.encrypt(intent.getStringExtra("CircleID")));
            params.put("number", Global.encrypt(intent.hasExtra("MobileNumber") ? intent.getStringExtra("MobileNumber") : ""));
            new ServerRequest(this, this, URLPaths.GET_PREPAID_PLANS, params, this, true).execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Leaving through back without setResult gives the caller RESULT_CANCELED and no extras.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // A fresh list and no tabs before parsing, so a second response replaces rather than
            // appends, and tab position i always maps to categoryPlans index i.
            categoryPlans = new ArrayList<>();
            tabLayout.removeAllTabs();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject category = jsonArray.getJSONObject(i);
                    // plans, rs and desc are required: getJSONArray and getString throw when they
                    // are missing, which stops parsing at that category while categories already
                    // added keep their tabs.
                    JSONArray plans = category.getJSONArray("plans");
                    ArrayList<HashMap<String, String>> planList = new ArrayList<>();

                    for (int j = 0; j < plans.length(); j++) {
                        JSONObject plan = plans.getJSONObject(j);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("rs", plan.getString("rs"));
                        // validity may be absent and is stored as "", which the adapter turns into
                        // a hidden validity field.
                        map.put("validity", plan.has("validity") ? plan.getString("validity") : "");
                        map.put("desc", plan.getString("desc"));
                        planList.add(map);
                    }

                    // The list must be added before its tab, because adding the first tab fires
                    // onTabSelected and showPlans(0) then reads categoryPlans.get(0).
                    categoryPlans.add(planList);
                    // Adding the first tab selects it, which shows its plans.
                    tabLayout.addTab(tabLayout.newTab().setText(category.getString("category")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // No tab was added here (an empty array, or a parse error at the first category), so
            // no selection event will come. showPlans(-1) therefore sets an empty adapter to bring
            // up the empty view. An error response changes nothing on screen.
            if (categoryPlans.size() == 0) {
                showPlans(-1);
            }
        }
    }

    /**
     * Shows the plans of the tab at position; -1 (or no such tab) shows the empty view.
     */
    private void showPlans(int position) {
        // Out-of-range positions keep this empty list; for example, position 2 with two categories
        // shows the empty view.
        ArrayList<HashMap<String, String>> plans = new ArrayList<>();
        if (position > -1 && position < categoryPlans.size()) {
            plans = categoryPlans.get(position);
        }
        // A new adapter per call, built over the stored list itself, so rows read straight from
        // categoryPlans.
        lvPlans.setAdapter(new PlanAdapter(this, R.layout.plan_view_1, plans));
    }

    private class PlanAdapter extends ArrayAdapter<HashMap<String, String>> {

        private Context context;
        private int resource;
        private ArrayList<HashMap<String, String>> plans;

        public PlanAdapter(Context context, int resource, ArrayList<HashMap<String, String>> plans) {
            super(context, resource, plans);
            this.context = context;
            this.resource = resource;
            this.plans = plans;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(resource, null);
            TextView tvPlanAmount = view.findViewById(R.id.tvPlanAmount);
            TextView tvValidity = view.findViewById(R.id.tvValidity);
            TextView tvDescription = view.findViewById(R.id.tvDescription);

            final HashMap<String, String> plan = plans.get(position);
            tvPlanAmount.setText(plan.get("rs"));
            tvValidity.setText(plan.get("validity"));
            // onResponse always stores a validity string, "" when absent, so equals has a value to
            // test; an empty one removes the field from the row layout.
            tvValidity.setVisibility(plan.get("validity").equals("") ? View.GONE : View.VISIBLE);
            tvDescription.setText(plan.get("desc"));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Both values are the parsed JSON strings as given; for example, rs "199" goes
                    // back as "199" with no currency sign added.
                    intent.putExtra("Amount", plan.get("rs"));
                    intent.putExtra("Description", plan.get("desc"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            ClickGuard.guard(view);
            return view;
        }
    }
}
