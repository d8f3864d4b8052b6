/*
 * Lists DTH operators with their customer care numbers and calls a number when its row is tapped.
 * onCreate requests the list once, and onResponse turns each JSON element into a string map that
 * the inner ListAdapter renders with the operator's icon. A tap stores the row's number in the
 * adapter's CustomerCare field. The adapter then calls at once if CALL_PHONE is already granted,
 * or requests the permission. The activity forwards the permission result to the adapter, which
 * then calls the stored number or shows a denial toast.
 */
package com.fennotro.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import androidx.core.app.ActivityCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DTHCustomerCare extends AppCompatActivity implements ServerResponseListener {

    private ListView listView;
    private ShimmerFrameLayout shimmer_layout;
    private RelativeLayout empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthcustomer_care);
        getSupportActionBar().setTitle(R.string.customer_care);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.listView);
        shimmer_layout = findViewById(R.id.shimmer_layout);
        empty_view = findViewById(R.id.empty_view);

        // The list stays hidden behind the shimmer until the reply arrives. There is no reload
        // path, so this load runs once per creation of the screen.
        listView.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        // Uses empty parameters and no loader, since the shimmer already shows progress.
        ServerRequest request = new ServerRequest(this, this, URLPaths.DTH_CUSTOMER_CARE, params, this, false);
        request.execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is forwarded after super. When no adapter is set yet, as after a failed load,
        // getAdapter returns null, the instanceof test fails and the result is dropped.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The list adapter asks for CALL_PHONE and places the call once it is granted.
        if (listView.getAdapter() instanceof ListAdapter) {
            ((ListAdapter) listView.getAdapter()).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            listView.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);

            // Each element becomes a map. The JSON key icon is stored under operator_image, which
            // is the key getView reads.
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String operator_id = jsonObject.getString("operator_id");
                    String operator_name = jsonObject.getString("operator_name");
                    String care_number = jsonObject.getString("care_number");
                    String icon = jsonObject.getString("icon");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("operator_id", operator_id);
                    map.put("operator_name", operator_name);
                    map.put("care_number", care_number);
                    map.put("operator_image", icon);
                    arrayList.add(map);
                }
            } catch (Exception e) {
                // A missing key or a malformed reply ends parsing at that point, and rows already
                // built are still shown.
                e.printStackTrace();
            }
            ListAdapter adapter = new ListAdapter(this, R.layout.customer_care_view, arrayList);
            listView.setAdapter(adapter);
            // With no rows, the empty view replaces the list.
            listView.setEmptyView(empty_view);
        } else {
            shimmer_layout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setEmptyView(empty_view);
        }
    }

    /**
     * Renders operator rows and runs the call flow. The number to dial is held in CustomerCare
     * between the tap and the permission result, so a later tap replaces it before the earlier
     * request is answered.
     */
    private class ListAdapter extends ArrayAdapter<HashMap<String, String>> implements ActivityCompat.OnRequestPermissionsResultCallback {
        private Context context;
        private int resource;
        private ArrayList<HashMap<String, String>> list;
        /**
         * Last tapped care number, trimmed. callPhone receives it both on a direct call and after
         * a permission grant.
         */
        String CustomerCare;
        /**
         * Request code matched in onRequestPermissionsResult. Results under any other code are
         * ignored.
         */
        private final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 6479;

        public ListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<HashMap<String, String>> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(resource, null);
            ImageView imgPhoto = convertView.findViewById(R.id.ivOperator);
            ImageView imgCall = convertView.findViewById(R.id.ivCall);
            TextView tvName = convertView.findViewById(R.id.tvOperatorName);
            final TextView tvCustomerCare = convertView.findViewById(R.id.tvCustomerCare);

            HashMap<String, String> map = list.get(position);
            String operator_id = map.get("operator_id");
            String operator_name = map.get("operator_name");
            String care_number = map.get("care_number");
            String operator_image = map.get("operator_image");

            // The icon value from the server is appended to OPERATOR_IMAGE_PATH to form the image
            // address.
            Global.loadImage(context, imgPhoto, URLPaths.OPERATOR_IMAGE_PATH + operator_image);
            tvName.setText(operator_name);
            tvCustomerCare.setText(care_number);

            // The whole row is clickable. The number is read back from the row's TextView, so it
            // is exactly the displayed text, trimmed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomerCare = tvCustomerCare.getText().toString().trim();
                    phoneCall(MY_PERMISSIONS_REQUEST_CALL_PHONE);
                }
            });

            ClickGuard.guard(convertView);
            return convertView;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            switch (requestCode){

                case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                    // grantResults can be empty when the request is interrupted, so its length is
                    // checked before reading the first entry.
                    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        callPhone(CustomerCare);
                    } else {
                        Global.showToast(context, ToastType.WARNING, getResources().getString(R.string.permission_denied));
                    }
                    break;
                }

            }
        }

        /**
         * Without CALL_PHONE, the system permission request is made and the call waits for
         * onRequestPermissionsResult. With it, the stored number is dialled at once.
         */
        private void phoneCall(int MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            if (ActivityCompat.checkSelfPermission(DTHCustomerCare.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(DTHCustomerCare.this, Manifest.permission.CALL_PHONE)) {
                    ActivityCompat.requestPermissions(DTHCustomerCare.this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);

                } else {
                    ActivityCompat.requestPermissions(DTHCustomerCare.this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                }
            } else {
                callPhone(CustomerCare);
            }
        }

        private void callPhone(String number) {
            // ACTION_CALL dials directly without a confirmation screen, which is why CALL_PHONE is
            // needed. The number is prefixed with tel: to form the URI.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);
        }
    }
}
