/*
 * Lists the user's rewards in a grid and shows their summed amount. onCreate hides the grid behind
 * a shimmer placeholder and requests the list. onResponse swaps the two back, turns each entry
 * into a string map and adds its amount to a running BigDecimal total. Amounts that are not
 * numbers count as zero through toAmount, and each row's amount and the total are rounded half up
 * to two places. ListAdapter then fills one cell per map and reformats the date; on an error reply
 * the grid shows its empty view and the total text is left untouched.
 */
package com.fennotro.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rewards (cashback and other bonuses) credited to the user, with their total. GET_REWARDS {}
 * answers [{title, amount, created_at}].
 */
public class Rewards extends AppCompatActivity implements ServerResponseListener {

    private GridView gvRewards;
    private TextView tvTotalRewards;
    private ShimmerFrameLayout shimmer_layout;
    private RelativeLayout empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards);
        getSupportActionBar().setTitle(R.string.rewards);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        gvRewards = findViewById(R.id.gvRewards);
        tvTotalRewards = findViewById(R.id.tvTotalRewards);
        shimmer_layout = findViewById(R.id.shimmer_layout);
        empty_view = findViewById(R.id.empty_view);

        // The placeholder stays up until the reply arrives; onResponse reverses both visibilities
        // on success and on error.
        gvRewards.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);
        new ServerRequest(this, this, URLPaths.GET_REWARDS, new HashMap<String, String>(), this, false).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            gvRewards.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);

            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            // The total adds the unrounded amounts and only its display is rounded, so two rows of
            // 0.005 each show 0.01, and the total also shows 0.01, not 0.02.
            BigDecimal total = BigDecimal.ZERO;
            // Entries read before a malformed one are kept and counted.
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("title", jsonObject.getString("title"));
                    // For example "12.5" becomes 12.50, "12.345" becomes 12.35 and "abc" becomes
                    // 0.00.
                    map.put("amount", toAmount(jsonObject.getString("amount")).setScale(2, RoundingMode.HALF_UP).toPlainString());
                    map.put("created_at", jsonObject.getString("created_at"));
                    list.add(map);
                    // Added only after list.add has succeeded, so an entry counts towards the
                    // total exactly when it appears in the grid.
                    total = total.add(toAmount(jsonObject.getString("amount")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            tvTotalRewards.setText(getResources().getString(R.string.rpt_rupee_symbol) + " " + total.setScale(2, RoundingMode.HALF_UP).toPlainString());
            // A new adapter is built for each reply; the empty view appears when the list has no
            // items, including when the first entry was already malformed.
            gvRewards.setAdapter(new ListAdapter(this, R.layout.reward_view, list));
            gvRewards.setEmptyView(empty_view);
        } else {
            shimmer_layout.setVisibility(View.GONE);
            gvRewards.setVisibility(View.VISIBLE);
            gvRewards.setEmptyView(empty_view);
        }
    }

    /**
     * Any text BigDecimal rejects gives zero instead of throwing, so one bad amount neither stops
     * the loop nor drops the row.
     */
    private static BigDecimal toAmount(String value) {
        try {
            return new BigDecimal(value);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    private class ListAdapter extends ArrayAdapter<HashMap<String, String>> {
        private Context context;
        private int resource;
        private ArrayList<HashMap<String, String>> list;

        ListAdapter(Context context, int resource, ArrayList<HashMap<String, String>> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored, so each cell has
            // its own views.
            View view = LayoutInflater.from(context).inflate(resource, null);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvDate = view.findViewById(R.id.tvDate);

            HashMap<String, String> map = list.get(position);
            tvTitle.setText(map.get("title"));
            tvAmount.setText(getResources().getString(R.string.rpt_rupee_symbol) + " " + map.get("amount"));
            // yyyy-MM-dd HH:mm:ss is shown as a date only; other text as received.
            String date = map.get("created_at");
            try {
                // parse only needs a match at the start, so text after the seconds is ignored;
                // text that does not match throws ParseException and is shown as received.
                Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                date = new SimpleDateFormat("dd/MM/yyyy").format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tvDate.setText(date);
            return view;
        }
    }
}
