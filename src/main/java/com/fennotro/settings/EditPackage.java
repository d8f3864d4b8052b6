/*
 * Loads every detail row of one package from the server, groups the rows by service and lists the
 * services. Tapping a service hands its rows to EditPackageDetails for editing. The returned rows
 * replace that service's group and mark it as changed. The Update button sends all rows of all
 * groups back to the server after confirmation. SERVER_REQUEST records which request went out
 * last, so onResponse knows whether to parse details or read an update result. updatedIndex holds
 * the positions of changed groups, and it drives both the change marker in the list and the
 * unsaved-changes prompt on back.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.PackageDetails;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditPackage extends AppCompatActivity implements ServerResponseListener {

    /**
     * Package taken from the "Package" extra; only its id and name are used.
     */
    com.fennotro.data.Package pkg;
    /**
     * Request kinds. SERVER_REQUEST holds the one sent last and is 0 until a request goes out; it
     * is set before execute so the response can be matched to it.
     */
    private Integer SERVER_REQUEST = 0, GET_DETAILS = 1, UPDATE_PACKAGE = 2;
    private ListView lvServices;
    private Button btnUpdate;
    /**
     * One entry per service, in order of first appearance in the server response. The adapter
     * reads this same list object, so in-place changes show after notifyDataSetChanged.
     */
    private ArrayList<MyPackage> myPackageList = new ArrayList<>();
    /**
     * Positions in myPackageList whose rows came back from EditPackageDetails with RESULT_OK, each
     * stored once.
     */
    private ArrayList<Integer> updatedIndex = new ArrayList<>();
    private ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_package);
        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnUpdate = findViewById(R.id.btnUpdate);
        lvServices = findViewById(R.id.lvServices);

        Intent intent = getIntent();
        // Without the extra no request is made and the list stays empty.
        if (intent.hasExtra("Package")) {
            pkg = (com.fennotro.data.Package) intent.getSerializableExtra("Package");
            getSupportActionBar().setTitle(pkg.getPackage_name());

            HashMap<String, String> map = new HashMap<>();
            map.put("package_id", Global.encrypt(pkg.getPackage_id()));
            SERVER_REQUEST = GET_DETAILS;
            new ServerRequest(this, EditPackage.this, URLPaths.GET_PACKAGE_DETAILS, map, EditPackage.this, true).execute();
        }

        ClickGuard.guard(btnUpdate);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation only when some group was changed. Yes finishes without saving
        // and No keeps the screen. A successful save calls finish directly, so it skips this
        // prompt.
        if (updatedIndex.size() > 0) {

            BottomSheetMaterialDialog mBottomSheetDialog = new BottomSheetMaterialDialog.Builder(EditPackage.this)
                    .setTitle(getResources().getString(R.string.cancel))
                    .setMessage(getResources().getString(R.string.unsaved_message))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            EditPackage.this.finish();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    }).build();

            mBottomSheetDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Asks for confirmation before save; with setCancelable(false) the dialog closes only through
     * Yes or No.
     */
    public void onUpdateClick(View view) {
        BottomSheetMaterialDialog mBottomSheetDialog = new BottomSheetMaterialDialog.Builder(EditPackage.this)
                .setTitle(getResources().getString(R.string.update_package))
                .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_update))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        save();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).build();

        mBottomSheetDialog.show();
    }

    /**
     * Error responses are ignored. For an update, only the exact SUCCESS or FAILED strings produce
     * a toast, only SUCCESS closes the screen, and any other response changes nothing.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_REQUEST.compareTo(GET_DETAILS) == 0) {
                parseJSON(response);
            } else if (SERVER_REQUEST.compareTo(UPDATE_PACKAGE) == 0) {
                if (response.equals(ResponseCodes.SUCCESS.toString())) {
                    Global.showToast(EditPackage.this, ToastType.SUCCESS, getResources().getString(R.string.package_updated_successfully));
                    finish();
                } else if (response.equals(ResponseCodes.FAILED.toString())) {
                    Global.showToast(EditPackage.this, ToastType.ERROR, getResources().getString(R.string.failed_to_update_package));
                }
            }
        }
    }

    /**
     * Builds the grouping from a JSON array of rows, e.g. rows with service ids A, B, A give two
     * groups: A holds the first and third rows and B holds the second. Every key except "image"
     * must be present. A missing key or bad JSON stops parsing at that row, and the rows parsed
     * before it are still shown.
     */
    private void parseJSON(String response) {
        myPackageList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String details_id = jsonObject.getString("details_id");
                String operator_id = jsonObject.getString("operator_id");
                String package_id = jsonObject.getString("package_id");
                String operator_name = jsonObject.getString("operator_name");
                String status = jsonObject.getString("status");
                String self_commission = jsonObject.getString("self_commission");
                String self_type = jsonObject.getString("self_type");
                String self_flat_percent = jsonObject.getString("self_flat_percent");
                String commission_surcharge = jsonObject.getString("commission_surcharge");
                String service_id = jsonObject.getString("service_id");
                String service = jsonObject.getString("service");
                String type = jsonObject.getString("type");
                String is_flat_percent = jsonObject.getString("is_flat_percent");
                String icon = jsonObject.getString("icon");
                String image = "";
                if (jsonObject.has("image")) {
                    image = jsonObject.getString("image");
                }

                ServiceStatus sStatus = new ServiceStatus(service, true, service_id, image, "");
                PackageDetails p = new PackageDetails(details_id, operator_id, package_id, operator_name, status, self_commission, self_type, self_flat_percent, commission_surcharge, service_id, service, type, is_flat_percent, icon, image);
                // The group is found by service id and its list is extended in place. The
                // ServiceStatus built for a later row of the same service is dropped, so the name
                // and image from the service's first row stay.
                int index = getServicePosition(service_id);
                if (index > -1) {
                    MyPackage mP = myPackageList.get(index);
                    ArrayList<PackageDetails> pDList = mP.getPackageDetailsList();
                    pDList.add(p);
                    mP.setPackageDetailsList(pDList);
                    myPackageList.set(index, mP);
                } else {
                    ArrayList<PackageDetails> pDList = new ArrayList<>();
                    pDList.add(p);
                    MyPackage mP = new MyPackage(sStatus, pDList);
                    myPackageList.add(mP);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter = new ListAdapter(EditPackage.this, R.layout.edit_package_view, myPackageList);
        lvServices.setAdapter(adapter);
    }

    /**
     * Linear search returning the position of the first group with the given service id, or -1
     * when none matches, including on an empty list.
     */
    private int getServicePosition(String serviceID) {
        int index = -1;
        for (int i = 0; i < myPackageList.size(); i++) {
            if (myPackageList.get(i).getServiceStatus().getService_id().equals(serviceID)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<PackageDetails> packageDetailsLis = (ArrayList) data.getSerializableExtra("PackageList");
            int index = getServicePosition(data.getStringExtra("ServiceID"));
            if (index > -1) {
                MyPackage mP = myPackageList.get(index);
                mP.setPackageDetailsList(packageDetailsLis);
                myPackageList.set(index, mP);

                // The contains check keeps each position once, so repeated edits of one service
                // count as one change.
                if (!updatedIndex.contains(index)) {
                    updatedIndex.add(index);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends every row, not only those of changed groups, as one JSON string under "package_list"
     * after passing it through Global.encrypt.
     */
    private void save() {
        HashMap<String, String> map = new HashMap<>();
        map.put("package_list", Global.encrypt(getPackageList()));
        SERVER_REQUEST = UPDATE_PACKAGE;
        new ServerRequest(this, EditPackage.this, URLPaths.UPDATE_PACKAGE, map, EditPackage.this, true).execute();
    }

    /**
     * Flattens all groups into one array, each row reduced to its id and the four editable fields;
     * e.g. groups of two and three rows give five objects. If a put throws, the objects added so
     * far are returned.
     */
    private String getPackageList() {
        JSONArray pdList = new JSONArray();
        try {
            for (int i = 0; i < myPackageList.size(); i++) {
                MyPackage mP = myPackageList.get(i);
                ArrayList<PackageDetails> pList = mP.getPackageDetailsList();
                for (int j = 0; j < pList.size(); j++) {
                    PackageDetails p = pList.get(j);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("details_id", p.getDetails_id());
                    jsonObject.put("status", p.getStatus());
                    jsonObject.put("commission_surcharge", p.getCommission_surcharge());
                    jsonObject.put("type", p.getType());
                    jsonObject.put("is_flat_percent", p.getIs_flat_percent());
                    pdList.put(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pdList.toString();
    }

    /**
     * Renders one row per service with its image, name and a change marker, and opens the detail
     * editor on tap.
     */
    private class ListAdapter extends ArrayAdapter<MyPackage> {
        private ArrayList<MyPackage> list;
        private Context context;
        private int resource;

        public ListAdapter(Context context, int resource, ArrayList<MyPackage> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for each call, so the listener and the marker are always
            // bound for this position.
            View row = LayoutInflater.from(context).inflate(resource, null);

            ImageView imageView = row.findViewById(R.id.imageView);
            TextView textView = row.findViewById(R.id.textView);
            ImageView ivChanges = row.findViewById(R.id.ivChanges);

            MyPackage myPackage = list.get(position);
            ServiceStatus serviceStatus = myPackage.getServiceStatus();
            Global.loadImage(context, imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
            textView.setText(serviceStatus.getService_name());

            // The marker shows for positions listed in updatedIndex; the int position is boxed, so
            // contains compares by value.
            if(updatedIndex.contains(position)){
                ivChanges.setVisibility(View.VISIBLE);
            }else{
                ivChanges.setVisibility(View.GONE);
            }

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EditPackageDetails.class);
                    intent.putExtra("ServiceID", serviceStatus.getService_id());
                    intent.putExtra("ServiceName", serviceStatus.getService_name());
                    intent.putExtra("PackageList", myPackage.getPackageDetailsList());
                    // Started from the outer activity with request code 1; the edited list comes
                    // back through onActivityResult.
                    startActivityForResult(intent, 1);
                }
            });

            ClickGuard.guard(row);
            return row;
        }
    }


    /**
     * Pairs a service, built from its first row in the response, with all of that service's detail
     * rows.
     */
    private class MyPackage {
        private ServiceStatus serviceStatus;
        private ArrayList<PackageDetails> packageDetailsList;

        public MyPackage(ServiceStatus serviceStatus, ArrayList<PackageDetails> packageDetailsList) {
            this.serviceStatus = serviceStatus;
            this.packageDetailsList = packageDetailsList;
        }

        public ServiceStatus getServiceStatus() {
            return serviceStatus;
        }

        public void setServiceStatus(ServiceStatus serviceStatus) {
            this.serviceStatus = serviceStatus;
        }

        public ArrayList<PackageDetails> getPackageDetailsList() {
            return packageDetailsList;
        }

        public void setPackageDetailsList(ArrayList<PackageDetails> packageDetailsList) {
            this.packageDetailsList = packageDetailsList;
        }
    }
}
