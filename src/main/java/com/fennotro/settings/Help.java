/*
 * Fetches the list of help videos once when the screen opens and shows each title, with an
 * optional description, in a ListView. The shimmer placeholder is shown until onResponse, which
 * parses the body into maps keyed title, description and link. The item click listener reads the
 * link from the same list the adapter draws from and opens it with ACTION_VIEW.
 */
package com.fennotro.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Help videos: YOUTUBE_LINK {} answers [{title, description, link}], and a tap opens the link.
 */
public class Help extends AppCompatActivity implements ServerResponseListener {

    private ListView lvHelp;
    private ShimmerFrameLayout shimmer_layout;
    private RelativeLayout empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        getSupportActionBar().setTitle(R.string.help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        lvHelp = findViewById(R.id.lvHelp);
        shimmer_layout = findViewById(R.id.shimmer_layout);
        empty_view = findViewById(R.id.empty_view);

        // The list is hidden and the shimmer shown until onResponse; both the success and error
        // branches reverse this.
        lvHelp.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);
        new ServerRequest(this, this, URLPaths.YOUTUBE_LINK, new HashMap<String, String>(), this, false).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            lvHelp.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);

            final ArrayList<HashMap<String, String>> list = new ArrayList<>();
            // Entries read before a malformed one are kept.
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("title", jsonObject.getString("title"));
                    // The description is optional and defaults to an empty string, so the key is
                    // always present in the map for getView. A missing title or link ends the
                    // loop.
                    map.put("description", jsonObject.optString("description", ""));
                    map.put("link", jsonObject.getString("link"));
                    list.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter and the click listener share this list, and nothing filters it, so a
            // click position maps straight to the right entry.
            lvHelp.setAdapter(new ListAdapter(this, R.layout.list_item_help, list));
            lvHelp.setEmptyView(empty_view);
            lvHelp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The link is passed to ACTION_VIEW as it stands. If no installed app can
                        // handle it, a warning toast appears instead of a crash.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(list.get(position).get("link"))));
                    } catch (ActivityNotFoundException e) {
                        Global.showToast(Help.this, ToastType.WARNING, getResources().getString(R.string.no_application_found_to_perform_this_action));
                    }
                }
            });
        } else {
            // On an error no adapter is set, so the empty view shows in place of the list.
            shimmer_layout.setVisibility(View.GONE);
            lvHelp.setVisibility(View.VISIBLE);
            lvHelp.setEmptyView(empty_view);
        }
    }

    /**
     * Keeps its own reference to the list so getView can read each map by position.
     */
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
            // Each call inflates a new row with no parent, so convertView is not used.
            View view = LayoutInflater.from(context).inflate(resource, null);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            TextView tvDescription = view.findViewById(R.id.tvDescription);

            HashMap<String, String> map = list.get(position);
            tvTitle.setText(map.get("title"));
            // The description row is hidden when the text is empty or the text "null"; otherwise
            // it shows the description.
            if (map.get("description").equals("") || map.get("description").equals("null")) {
                tvDescription.setVisibility(View.GONE);
            } else {
                tvDescription.setText(map.get("description"));
            }
            return view;
        }
    }
}
