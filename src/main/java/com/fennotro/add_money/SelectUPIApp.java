/*
 * Lists UPI apps fetched from the server and opens AddMoney for the one tapped, or that app's
 * store page when it is not installed. onCreate sends the app-list request and reads the isDMT
 * flag and optional amount limits from the intent. The reply arrives in onResponse, and parseJSON
 * turns it into UPIApp objects and sets a new adapter. Each row's tap handler forwards the chosen
 * app, the isDMT flag and, when both are present, the limits.
 */
package com.fennotro.add_money;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.BuildConfig;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.UPIApp;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectUPIApp extends AppCompatActivity implements ServerResponseListener {

    private ListView lvUPIApps;
    /**
     * Forwarded unchanged to AddMoney; it stays false unless the isDMT extra is given.
     */
    private Boolean is_dmt = false;

    /**
     * An empty string means no limit was supplied; empty limits are not forwarded.
     */
    private String MINIMUM_AMOUNT = "", MAXIMUM_AMOUNT = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_upiapp);
        getSupportActionBar().setTitle(R.string.select);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lvUPIApps = findViewById(R.id.lvUPIApps);

        ServerRequest request = new ServerRequest(this, this, URLPaths.GET_UPI_APPS, new HashMap<String, String>(), this, true);
        request.execute();

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            is_dmt = intent.getBooleanExtra("isDMT", false);

        }
        // Both extras are required together; if only one is present, both limits stay empty.
        if(intent.hasExtra("min_amount") && intent.hasExtra("max_amount")){
            MINIMUM_AMOUNT = intent.getStringExtra("min_amount");
            MAXIMUM_AMOUNT = intent.getStringExtra("max_amount");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            parseJSON(response);
        }
    }

    /**
     * All eight keys are required per item. A failure stops parsing, but the apps read before it
     * are still shown, because the adapter is set after the catch. For example, if the third item
     * lacks upi_id, two rows appear. A reply that is not an array gives an empty list.
     */
    private void parseJSON(String response) {
        ArrayList<UPIApp> upi_apps = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);

                String id = json.getString("id");
                String app_name = json.getString("app_name");
                String app_logo = json.getString("app_logo");
                String app_package_name = json.getString("app_package_name");
                String upi_id = json.getString("upi_id");
                String customer_bank_id = json.getString("customer_bank_id");
                String ac_holder_name = json.getString("ac_holder_name");
                String name = json.getString("name");

                UPIApp app = new UPIApp(id, app_name, app_logo, app_package_name, upi_id, customer_bank_id, name, ac_holder_name);
                upi_apps.add(app);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new adapter is set on each reply instead of refreshing an existing one.
        ListAdapter adapter = new ListAdapter(this, R.layout.upi_app_view, upi_apps);
        lvUPIApps.setAdapter(adapter);
    }

    private class ListAdapter extends ArrayAdapter<UPIApp> {

        private Context context;
        private int resource;
        private ArrayList<UPIApp> list;

        public ListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<UPIApp> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated for every position and convertView is not reused.
            View view = inflater.inflate(resource, null);
            ImageView ivAppLogo = view.findViewById(R.id.ivAppLogo);
            TextView tvAppName = view.findViewById(R.id.tvAppName);
            final UPIApp upi_app = list.get(position);
            tvAppName.setText(upi_app.getAppName());
            // Logos are built from BuildConfig.IMAGE_PATH, a different base from the one used for
            // operator images on the payment options screen.
            Global.loadImage(context, ivAppLogo, BuildConfig.IMAGE_PATH + upi_app.getAppLogo());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The extras passed to AddMoney are needed by the destination. The UPIApp
                    // must be Serializable or Parcelable for putExtra to accept it.
                    if (Global.isAppInstalled(context, upi_app.getAppPackageName())) {
                        Intent intent = new Intent(context, AddMoney.class);
                        intent.putExtra("UPIApp", upi_app);
                        intent.putExtra("isDMT", is_dmt);
                        // The limits are forwarded only as a pair, matching how they were read in
                        // onCreate.
                        if (!"".equals(MINIMUM_AMOUNT) && !"".equals(MAXIMUM_AMOUNT)) {
                            intent.putExtra("min_amount", MINIMUM_AMOUNT);
                            intent.putExtra("max_amount", MAXIMUM_AMOUNT);
                        }
                        startActivity(intent);
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=" + upi_app.getAppPackageName()));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            ClickGuard.guard(view);
            return view;
        }
    }
}
