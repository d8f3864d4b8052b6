/*
 * Shows a list of set-top box packages and hands the tapped one back to the caller. onCreate reads
 * the serialized list from the intent and gives it to PackageAdapter. The adapter builds one row
 * per package. A tap on a row writes that package's fields into the result intent and finishes the
 * screen with RESULT_OK.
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
import com.fennotro.data.DTHBoxPackage;

import java.util.ArrayList;

/**
 * Lists the set-top box packages handed in as "PackageList" and returns the tapped one as Name,
 * Amount, Key and Description. The list is empty until a set-top box has been chosen in Service.
 */
public class SelectDTHBoxPackage extends AppCompatActivity {

    private ListView lvPackages;
    private RelativeLayout empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dthbox_package);

        getSupportActionBar().setTitle(R.string.select_package);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvPackages = findViewById(R.id.lvPackages);
        empty_view = findViewById(R.id.empty_view);

        ArrayList<DTHBoxPackage> packageList = new ArrayList<>();
        Intent intent = getIntent();
        // Without the extra the list stays the empty ArrayList made above, so the empty view shows
        // instead of rows. The cast expects the extra to have been put as an ArrayList of
        // DTHBoxPackage.
        if (intent.hasExtra("PackageList")) {
            packageList = (ArrayList<DTHBoxPackage>) intent.getSerializableExtra("PackageList");
        }

        lvPackages.setAdapter(new PackageAdapter(this, R.layout.dth_box_package_view, packageList));
        // The ListView hides itself and shows empty_view whenever the adapter holds no items.
        lvPackages.setEmptyView(empty_view);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like Back. The screen then finishes without a result set, which the caller
        // receives as RESULT_CANCELED.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Keeps its own reference to the list handed to super, so getView looks up the package by
     * position in that same list.
     */
    private class PackageAdapter extends ArrayAdapter<DTHBoxPackage> {

        private Context context;
        private int resource;
        private ArrayList<DTHBoxPackage> packages;

        public PackageAdapter(Context context, int resource, ArrayList<DTHBoxPackage> packages) {
            super(context, resource, packages);
            this.context = context;
            this.resource = resource;
            this.packages = packages;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused. With a null root,
            // the layout params of the row's root element are not applied.
            View view = LayoutInflater.from(context).inflate(resource, null);
            TextView tvPackage = view.findViewById(R.id.tvPackage);
            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvDescription = view.findViewById(R.id.tvDescription);

            final DTHBoxPackage dthBoxPackage = packages.get(position);
            tvPackage.setText(dthBoxPackage.getName());
            // The rupee string and the amount are joined with no separator, so an amount of 199
            // shows as the rupee string followed directly by 199.
            tvAmount.setText(getResources().getString(R.string.rupee) + dthBoxPackage.getAmount());
            tvDescription.setText(dthBoxPackage.getDescription());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("Name", dthBoxPackage.getName());
                    intent.putExtra("Amount", dthBoxPackage.getAmount());
                    intent.putExtra("Key", dthBoxPackage.getKey());
                    intent.putExtra("Description", dthBoxPackage.getDescription());
                    // The four extras are what the caller reads back. finish() closes this screen
                    // so the result is delivered.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            ClickGuard.guard(view);
            return view;
        }
    }
}
