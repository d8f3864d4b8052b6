/*
 * Fetches recharge plans for the MobileNumber and OperatorID extras and lists each one as an
 * amount with a description. Tapping a row returns that row's amount and description to the caller
 * with RESULT_OK and finishes. The request is sent only when both extras are present; otherwise no
 * adapter is ever set and the empty view stays visible. Only one request is sent, so onResponse
 * needs no code to tell responses apart.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ListDataItem;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlansActivity extends AppCompatActivity implements ServerResponseListener {

    ListView lvPlans;

    private String OperatorID, MobileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans);

        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvPlans = (ListView) findViewById(R.id.lvPlans);
        // The empty layout is added to the content with the list's layout params, so it fills the
        // same area. ListView shows it whenever its adapter is null or empty, which covers the
        // time before the answer and any answer that yields no plans.
        View empty = getLayoutInflater().inflate(R.layout.empty_layout, null);
        addContentView(empty, lvPlans.getLayoutParams());
        lvPlans.setEmptyView(empty);

        Intent intent = getIntent();
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("OperatorID")) {
            MobileNumber = intent.getStringExtra("MobileNumber");
            OperatorID = intent.getStringExtra("OperatorID");

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("number", Global.encrypt(MobileNumber));
            data.put("operator", Global.encrypt(OperatorID));
            new ServerRequest(PlansActivity.this, PlansActivity.this, URLPaths.PLAN_URL, data, PlansActivity.this, true).execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error responses are ignored, which leaves the empty view showing.
        if(! isError) {
            parsePlanJSON(response);
        }
    }

    /**
     * Expects an object with a "records" array whose entries carry "desc" and "rs". Entries whose
     * desc is the literal string "null" are skipped. An optional "commission" is appended on a new
     * line; for example, desc "Talktime", rs "100" and commission "2" become amount "100" with
     * description "Talktime\nCommission: 2".
     */
    private void parsePlanJSON(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            ArrayList<ListDataItem> planList = new ArrayList<ListDataItem>();
            JSONArray jsonArray = jsonObject.getJSONArray("records");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String description = object.getString("desc");
                if (!description.equals("null")) {
                    String plan_amount = object.getString("rs");
                    if(object.has("commission")) {
                        description = description + "\nCommission: " + object.getString("commission");
                    }
                    planList.add(new ListDataItem(0, plan_amount, description));
                }
            }
            // The adapter is set only after the whole loop, so any JSONException means no plans
            // are shown at all rather than a partial list.
            ListViewAdapter adapter = new ListViewAdapter(PlansActivity.this, R.layout.plan_view, planList);
            lvPlans.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one row per plan and turns a tap on a row into the activity's result.
     */
    private class ListViewAdapter extends ArrayAdapter<ListDataItem> {

        Context context;
        ArrayList<ListDataItem> list;
        int resource;

        public ListViewAdapter(@NonNull Context context, int resource, @NonNull ArrayList<ListDataItem> objects) {
            super(context, resource, objects);
            this.context = context;
            this.list = objects;
            this.resource = resource;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored.
            View plan_view = LayoutInflater.from(context).inflate(resource, null);
            TextView tvPlanAmount = (TextView) plan_view.findViewById(R.id.tvPlanAmount);
            TextView tvDescription = (TextView) plan_view.findViewById(R.id.tvDescription);

            ListDataItem listData = list.get(position);

            tvDescription.setText(listData.getDescription());
            tvPlanAmount.setText(listData.getRechargeAmount());
            // The result carries the text shown in the row, so the returned description includes
            // any appended commission line.
            plan_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, Service.class);
                    intent.putExtra("Amount", tvPlanAmount.getText().toString().trim());
                    intent.putExtra("Description", tvDescription.getText().toString().trim());
                    // setResult and finish belong to the enclosing activity. The Service class in
                    // the intent only labels the result data and is not started here.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            ClickGuard.guard(plan_view);
            return plan_view;
        }
    }
}
