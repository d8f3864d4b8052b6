/*
 * Fetches the set-top boxes of one DTH operator and returns the tapped box's name and id. onCreate
 * requests DTH_SETTOP_BOX only when "OperatorID" is present, sending the id through
 * Global.encrypt. onResponse turns each JSON object into a map keyed "box_id" and "name".
 * BoxAdapter reads those same keys to draw a row and to fill the result intent. A tap sets
 * RESULT_OK and finishes.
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
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the set-top boxes of the DTH operator given as "OperatorID" (DTH_SETTOP_BOX
 * {operator_id}, a JSON array of {box_id, name}) and returns the tapped box as Name and BoxID.
 */
public class SelectSetTopBox extends AppCompatActivity implements ServerResponseListener {

    private ListView lvSetTopBox;
    private RelativeLayout empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_set_top_box);

        getSupportActionBar().setTitle(R.string.select_set_top_box);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvSetTopBox = findViewById(R.id.lvSetTopBox);
        empty_view = findViewById(R.id.empty_view);
        // Attached before the request, so the empty view shows while waiting (no adapter counts as
        // empty). It also stays if no reply or an error reply arrives.
        lvSetTopBox.setEmptyView(empty_view);

        Intent intent = getIntent();
        // Without "OperatorID" no request is sent and the list stays empty.
        if (intent.hasExtra("OperatorID")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("operator_id", Global.encrypt(intent.getStringExtra("OperatorID")));
            new ServerRequest(this, this, URLPaths.DTH_SETTOP_BOX, params, this, true).execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies leave the screen as it is, with no adapter and the empty view showing.
        if (!isError) {
            ArrayList<HashMap<String, String>> boxList = new ArrayList<>();
            // One try covers the loop, so a missing "box_id" or "name" ends parsing at that
            // element. Boxes already added are still shown.
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    // The map keys must match the ones read in getView. A different key there
                    // would read null.
                    map.put("box_id", jsonObject.getString("box_id"));
                    map.put("name", jsonObject.getString("name"));
                    boxList.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lvSetTopBox.setAdapter(new BoxAdapter(this, R.layout.set_top_box_view, boxList));
        }
    }

    private class BoxAdapter extends ArrayAdapter<HashMap<String, String>> {

        private Context context;
        private int resource;
        private ArrayList<HashMap<String, String>> boxes;

        public BoxAdapter(Context context, int resource, ArrayList<HashMap<String, String>> boxes) {
            super(context, resource, boxes);
            this.context = context;
            this.resource = resource;
            this.boxes = boxes;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(resource, null);
            TextView tvName = view.findViewById(R.id.tvName);

            // Both values are final so the click listener below can capture them for this row.
            final String box_id = boxes.get(position).get("box_id");
            final String name = boxes.get(position).get("name");
            tvName.setText(name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The caller reads the name and id back under these two keys.
                    intent.putExtra("Name", name);
                    intent.putExtra("BoxID", box_id);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            ClickGuard.guard(view);
            return view;
        }
    }
}
