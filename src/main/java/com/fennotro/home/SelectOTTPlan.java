/*
 * Fetches the plans of one OTT operator from the server and returns the tapped plan as a whole
 * object. onCreate sends the request only when "OperatorID" is present. onResponse parses the
 * reply into OTTPlan objects and sets PlanAdapter on the list. Each row's tap puts its plan into
 * the result intent, sets RESULT_OK and finishes. Until a successful reply arrives, the list has
 * no adapter and the empty view stays visible.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.OTTPlan;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the plans of the OTT operator given as "OperatorID" (OTT_PLANS {operator_id}, a JSON array
 * of {plan_id, plan_name, plan_code, duration, duration_in_days, amount}) and returns the tapped
 * plan as the "Plan" extra.
 */
public class SelectOTTPlan extends AppCompatActivity implements ServerResponseListener {

    private ListView lvPlans;
    private RelativeLayout empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ottplan);

        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvPlans = findViewById(R.id.lvPlans);
        empty_view = findViewById(R.id.empty_view);
        // The empty view is attached before any data exists. A ListView without an adapter counts
        // as empty, so the empty view shows while the request runs, and it stays if no request is
        // sent.
        lvPlans.setEmptyView(empty_view);

        Intent intent = getIntent();
        if (intent.hasExtra("OperatorID")) {
            HashMap<String, String> params = new HashMap<>();
            // The operator id is passed through Global.encrypt before it goes into the request
            // params. Without the extra, no request is made and the screen stays empty.
            params.put("operator_id", Global.encrypt(intent.getStringExtra("OperatorID")));
            new ServerRequest(this, this, URLPaths.OTT_PLANS, params, this, true).execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error reply nothing is changed, so no adapter is set and the empty view remains.
        if (!isError) {
            ArrayList<OTTPlan> planList = new ArrayList<>();
            // The try surrounds the whole loop, so a JSONException from a missing key stops
            // parsing at that element. Plans parsed before it still show: if the third object
            // lacks "amount", the first two appear. A reply that is not a JSON array leaves the
            // list empty.
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString returns the string form of numeric values too, so an amount sent
                    // as 199 becomes "199".
                    String plan_id = jsonObject.getString("plan_id");
                    String plan_name = jsonObject.getString("plan_name");
                    String plan_code = jsonObject.getString("plan_code");
                    String duration = jsonObject.getString("duration");
                    String duration_in_days = jsonObject.getString("duration_in_days");
                    String amount = jsonObject.getString("amount");

                    planList.add(new OTTPlan(plan_id, plan_name, plan_code, duration, duration_in_days, amount));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new adapter is built for each successful reply, replacing any earlier one.
            lvPlans.setAdapter(new PlanAdapter(this, R.layout.ott_plan_view, planList));
        }
    }

    private class PlanAdapter extends ArrayAdapter<OTTPlan> {

        private Context context;
        private int resource;
        private ArrayList<OTTPlan> plans;

        public PlanAdapter(Context context, int resource, ArrayList<OTTPlan> plans) {
            super(context, resource, plans);
            this.context = context;
            this.resource = resource;
            this.plans = plans;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView.
            View view = LayoutInflater.from(context).inflate(resource, null);
            TextView tvPlanName = view.findViewById(R.id.tvPlanName);
            TextView tvPlanCode = view.findViewById(R.id.tvPlanCode);
            TextView tvValidity = view.findViewById(R.id.tvValidity);
            TextView tvAmount = view.findViewById(R.id.tvAmount);

            final OTTPlan plan = plans.get(position);
            tvPlanName.setText(plan.getPlanName());
            tvPlanCode.setText(plan.getPlanCode());
            // The validity line is built from the duration and the day count. Duration "1 Month"
            // with duration_in_days "30" gives "1 Month [30 " followed by the days string and "]".
            tvValidity.setText(plan.getDuration() + " [" + plan.getDuration_in_days() + " " + getResources().getString(R.string.days) + "]");
            tvAmount.setText(getResources().getString(R.string.rupee) + plan.getAmount());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The whole OTTPlan goes into the result. For this putExtra overload to
                    // compile, OTTPlan must be Serializable or Parcelable.
                    intent.putExtra("Plan", plan);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            ClickGuard.guard(view);
            return view;
        }
    }
}
