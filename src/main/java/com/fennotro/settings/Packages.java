/*
 * Lists the packages returned by GET_DT_PACKAGES and lets the user open create, edit and rename
 * screens for them. Two intent extras decide whether the add button and the per-row edit and
 * rename buttons appear, and the limit object in the reply can hide the add button again. Each
 * child screen is started for a result with its own request code, and a RESULT_OK from any of them
 * reloads the list.
 */
package com.fennotro.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Packages extends AppCompatActivity implements ServerResponseListener {

    private FloatingActionButton fabAddPackage;
    private ListView lvPackages;
    private RelativeLayout empty_view;
    private ShimmerFrameLayout shimmer_layout;

    /**
     * Both flags stay false unless the launching intent carries both extras; they are read in
     * onCreate and in every getView.
     */
    private Boolean is_create_package = false, is_edit_package = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages);
        getSupportActionBar().setTitle(R.string.packages);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fabAddPackage = findViewById(R.id.fabAddPackage);
        lvPackages = findViewById(R.id.lvPackages);
        empty_view = findViewById(R.id.empty_view);
        shimmer_layout = findViewById(R.id.shimmer_layout);

        Intent intent = getIntent();
        // Both keys must be present; with only one of them, neither flag is read.
        if (intent.hasExtra("is_create_package") && intent.hasExtra("is_edit_package")) {
            is_create_package = intent.getBooleanExtra("is_create_package", false);
            is_edit_package = intent.getBooleanExtra("is_edit_package", false);
        }

        fabAddPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Packages.this, CreatePackage.class);
                // Request code 3333 marks the create screen in onActivityResult.
                startActivityForResult(intent, 3333);
            }
        });

        lvPackages.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);
        // The first load passes false while the shimmer placeholder is shown instead; reloads
        // after a child screen pass true.
        loadList(false);

        // This visibility check runs after loadList is queued; parseJSON can later hide the button
        // but never shows it.
        if (!is_create_package) {
            fabAddPackage.setVisibility(View.GONE);
        }

        ClickGuard.guard(fabAddPackage);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void loadList(Boolean showLoading) {
        // The request sends no parameters, and this activity receives the reply in onResponse.
        new ServerRequest(this, this, URLPaths.GET_DT_PACKAGES, new HashMap<>(), this, showLoading).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            lvPackages.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);
            parseJSON(response);
        } else {
            // On error no adapter is set, so the list shows empty_view.
            shimmer_layout.setVisibility(View.GONE);
            lvPackages.setVisibility(View.VISIBLE);
            lvPackages.setEmptyView(empty_view);
        }
    }

    /**
     * Expects an object holding a limit object and a packages array. Any exception, such as a
     * missing key, stops parsing, but the adapter is still bound with the packages read so far, so
     * a failure shows empty_view.
     */
    private void parseJSON(String response) {
        ArrayList<com.fennotro.data.Package> list = new ArrayList<>();

        try {
            JSONObject mainObject = new JSONObject(response);

            JSONObject packageLimit = mainObject.getJSONObject("limit");
            String sPackageLimit = packageLimit.getString("package_limit");
            String sPackageCreated = packageLimit.getString("package_count");

            // Unparsable counts fall back to 0. Example: limit 5 and count 5 hide the add button,
            // while limit 5 and count 4 leave it as it is; if both fall back to 0, the button is
            // hidden.
            Integer package_limit, package_created;

            try {
                package_limit = Integer.parseInt(sPackageLimit);
            } catch (Exception e) {
                package_limit = 0;
            }

            try {
                package_created = Integer.parseInt(sPackageCreated);
            } catch (Exception e) {
                package_created = 0;
            }

            // Hide the add button once the package limit is reached
            if (package_created >= package_limit) {
                fabAddPackage.setVisibility(View.GONE);
            }

            // The limit is read before the packages array, so a reply without limit yields an
            // empty list.
            JSONArray jsonArray = mainObject.getJSONArray("packages");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String package_id = object.getString("package_id");
                String package_name = object.getString("package_name");
                String customer_type = object.getString("customer_type");

                list.add(new com.fennotro.data.Package(package_id, package_name, customer_type));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ListAdapter adapter = new ListAdapter(this, R.layout.package_view, list);
        lvPackages.setAdapter(adapter);
        lvPackages.setEmptyView(empty_view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1111 is the edit screen, 2222 the rename screen and 3333 the create screen; each reloads
        // with the loading flag only on RESULT_OK, so a cancelled screen leaves the list as is.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            loadList(true);
        } else if (requestCode == 2222 && resultCode == RESULT_OK) {
            loadList(true);
        } else if (requestCode == 3333 && resultCode == RESULT_OK) {
            loadList(true);
        }
    }

    private class ListAdapter extends ArrayAdapter<com.fennotro.data.Package> {
        private Context context;
        private int resource;
        private ArrayList<com.fennotro.data.Package> list;

        public ListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<com.fennotro.data.Package> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            this.list = objects;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated for every position and convertView is not used.
            View view = LayoutInflater.from(context).inflate(resource, null);

            TextView tvPackageName = view.findViewById(R.id.tvPackageName);
            Button btnEdit = view.findViewById(R.id.btnEdit);
            Button btnRename = view.findViewById(R.id.btnRename);

            // Edit and rename buttons are hidden in every row unless is_edit_package was set from
            // the intent.
            if (!is_edit_package) {
                btnEdit.setVisibility(View.GONE);
                btnRename.setVisibility(View.GONE);
            }

            com.fennotro.data.Package DTPackage = list.get(position);

            tvPackageName.setText(DTPackage.getPackage_name());

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Packages.this, EditPackage.class);
                    // putExtra with a Package object requires Package to be Serializable or
                    // Parcelable.
                    intent.putExtra("Package", DTPackage);
                    startActivityForResult(intent, 1111);
                }
            });

            btnRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rename reuses CreatePackage with isEdit true and the package, under request
                    // code 2222.
                    Intent intent = new Intent(Packages.this, CreatePackage.class);
                    intent.putExtra("Package", DTPackage);
                    intent.putExtra("isEdit", true);
                    startActivityForResult(intent, 2222);
                }
            });

            ClickGuard.guard(btnEdit, btnRename);
            return view;
        }
    }
}
