/*
 * Shows the user's DTH wrong-recharge complaints in a ListView. onCreate sets up the action bar
 * and list, then starts one ServerRequest; onResponse parses the reply into one HashMap of Strings
 * per complaint and, only if every row parses, attaches WrongRechargeAdapter, whose getView fills
 * a row and colours the status. Until an adapter is attached the ListView shows empty_view, which
 * also covers a reply with zero complaints.
 */
package com.fennotro.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the DTH wrong-recharge complaints the user has raised (DTH_WRONG_RECHARGE_LIST, a JSON
 * array of {operator_name, icon, incorrect_number, correct_number, description, status, date}).
 * status is "0" pending, "1" approved and "2" rejected.
 */
public class DTHWrongRechargeList extends AppCompatActivity implements ServerResponseListener {

    private ListView lvWrongRecharge;
    private RelativeLayout empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthwrong_recharge_list);

        getSupportActionBar().setTitle(R.string.dth_wrong_recharge);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvWrongRecharge = findViewById(R.id.lvWrongRecharge);
        empty_view = findViewById(R.id.empty_view);
        // Registered before any adapter exists, so empty_view is visible while loading and stays
        // visible if the request fails or the array is empty.
        lvWrongRecharge.setEmptyView(empty_view);

        // No parameters are sent; the activity passes itself as the listener, so the reply arrives
        // in onResponse.
        new ServerRequest(this, this, URLPaths.DTH_WRONG_RECHARGE_LIST, new HashMap<String, String>(), this, true).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow acts like Back and leaves this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error reply nothing changes, so empty_view stays on screen.
        if (!isError) {
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            try {
                // The reply must be a top-level JSON array; an object or malformed text throws and
                // goes to the catch.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    // getString throws if a key is missing, so one incomplete row discards the
                    // whole list; a JSON null arrives as the text "null".
                    map.put("operator_name", jsonObject.getString("operator_name"));
                    map.put("icon", jsonObject.getString("icon"));
                    map.put("incorrect_number", jsonObject.getString("incorrect_number"));
                    map.put("correct_number", jsonObject.getString("correct_number"));
                    map.put("description", jsonObject.getString("description"));
                    map.put("status", jsonObject.getString("status"));
                    map.put("date", jsonObject.getString("date"));
                    list.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Hides empty_view so the toast is not paired with an empty-list message; no
                // adapter is set, so the list stays blank.
                empty_view.setVisibility(View.GONE);
                Toast.makeText(this, "Unable to load complaints", Toast.LENGTH_LONG).show();
                return;
            }
            // Reached only when every row parsed.
            lvWrongRecharge.setAdapter(new WrongRechargeAdapter(this, R.layout.incorrect_recharge_view, list));
        }
    }

    private class WrongRechargeAdapter extends ArrayAdapter<HashMap<String, String>> {

        private Context context;
        private int resource;
        private ArrayList<HashMap<String, String>> list;

        /**
         * Keeps its own reference to the list to read rows in getView; it is the same list the
         * ArrayAdapter was given.
         */
        public WrongRechargeAdapter(Context context, int resource, ArrayList<HashMap<String, String>> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(resource, null);
            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvOperator = view.findViewById(R.id.tvOperator);
            TextView tvWrongNumber = view.findViewById(R.id.tvWrongNumber);
            TextView tvRightNumber = view.findViewById(R.id.tvRightNumber);
            TextView tvDescription = view.findViewById(R.id.tvDescription);
            TextView tvStatus = view.findViewById(R.id.tvStatus);
            TextView tvDate = view.findViewById(R.id.tvDate);

            HashMap<String, String> map = list.get(position);
            // The icon value is a file name appended to OPERATOR_IMAGE_PATH to form the image
            // address.
            Global.loadImage(context, ivOperator, URLPaths.OPERATOR_IMAGE_PATH + map.get("icon"));
            tvOperator.setText(map.get("operator_name"));
            tvWrongNumber.setText(map.get("incorrect_number"));
            tvRightNumber.setText(map.get("correct_number"));
            tvDescription.setText(map.get("description"));
            tvDate.setText(map.get("date"));

            // Never null, since every map got status from getString. "1" shows approved in green,
            // "2" rejected in red, and anything else, whether "0", an unknown code or "null",
            // falls through to pending in yellow.
            String status = map.get("status");
            if (status.equals("1")) {
                tvStatus.setText(R.string.approved);
                tvStatus.setTextColor(getResources().getColor(R.color.green));
            } else if (status.equals("2")) {
                tvStatus.setText(R.string.rejected);
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            } else {
                tvStatus.setText(R.string.pending);
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
            }
            return view;
        }
    }
}
