/*
 * Lists the user's addresses and lets them be added, edited, deleted or, in billing mode, picked.
 * One server request returns a default profile address and the saved addresses; parseJSON puts the
 * default first under the id "-1" and fills the list. Adding and editing both open AddNewAddress
 * with request code 1234, and a RESULT_OK return reloads the whole list. A delete is confirmed in
 * a bottom-sheet dialog and sent to the server, and a successful reply also reloads the list. When
 * started with isBillingView true, tapping a row returns that address to the caller and closes the
 * screen.
 */
package com.fennotro.ecommerce;

import android.content.Context;
import android.content.Intent;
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

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.ecommerce.data.Address;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliveryAddressList extends AppCompatActivity implements ServerResponseListener {

    private RoundRectView addNew;
    private ListView lvAddress;
    private ShimmerFrameLayout shimmer_delivery_address_view;
    /**
     * Set only from the intent's isBillingView extra; it decides whether tapping a row returns the
     * address.
     */
    private Boolean isBillingView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address_list);

        getSupportActionBar().setTitle(R.string.delivery_address);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addNew = findViewById(R.id.addNew);
        lvAddress = findViewById(R.id.lvAddress);
        shimmer_delivery_address_view = findViewById(R.id.shimmer_delivery_address_view);

        Intent intent = getIntent();
        if (intent.hasExtra("isBillingView")) {
            isBillingView = intent.getBooleanExtra("isBillingView", false);
        }

        addNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeliveryAddressList.this, AddNewAddress.class);
                // Request code 1234 is shared by add and edit, so onActivityResult reloads after
                // either one succeeds.
                startActivityForResult(intent, 1234);
            }
        });

        getAddress();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void getAddress() {
        shimmer_delivery_address_view.setVisibility(View.VISIBLE);
        lvAddress.setVisibility(View.GONE);
        // The request sends no parameters, and this activity receives the response.
        new ServerRequest(this, this, URLPaths.GET_ADDRESS, new HashMap<String, String>(), this, false).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            parseJSON(response);
        } else {
            shimmer_delivery_address_view.setVisibility(View.GONE);
            lvAddress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1234 && resultCode == RESULT_OK) {
            getAddress();
        }
    }

    /**
     * Expects an object with a "default_address" object and an "address" array. Any exception ends
     * parsing, and the list keeps what was added before it, so a missing "default_address" gives
     * an empty list, and a bad third saved entry leaves the default plus the first two.
     */
    private void parseJSON(String response) {
        ArrayList<Address> arrayList = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);

            JSONObject defaultJSON = json.getJSONObject("default_address");
            String first_name = defaultJSON.getString("first_name");
            String last_name = defaultJSON.getString("last_name");
            String address = defaultJSON.getString("address");
            String village = defaultJSON.getString("village");
            String taluka = defaultJSON.getString("taluka");
            String district = defaultJSON.getString("district");
            String state = defaultJSON.getString("state");
            String pincode = defaultJSON.getString("pincode");
            String mobile = defaultJSON.getString("mobile");

            // The default address gets the id "-1" so getView can hide its edit and delete
            // buttons. Its name is "first last", village is joined onto the street address, and
            // taluka is passed in the position that saved addresses use for city.
            Address defaultAddress = new Address("-1", first_name + " " + last_name, mobile, address + ", " + village, taluka, district, state, pincode);
            arrayList.add(defaultAddress);

            JSONArray jsonArray = json.getJSONArray("address");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String address_id = jsonObject.getString("address_id");
                String name = jsonObject.getString("name");
                String add = jsonObject.getString("address");
                String city = jsonObject.getString("city");
                String dist = jsonObject.getString("district");
                String st = jsonObject.getString("state");
                String pin = jsonObject.getString("pincode");
                String mobile_number = jsonObject.getString("mobile_number");

                Address address1 = new Address(address_id, name, mobile_number, add, city, dist, st, pin);
                arrayList.add(address1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter is set even when parsing failed part way, so the shimmer is always replaced
        // by the list.
        AddressAdapter adapter = new AddressAdapter(this, R.layout.address_view, arrayList);
        lvAddress.setAdapter(adapter);
        shimmer_delivery_address_view.setVisibility(View.GONE);
        lvAddress.setVisibility(View.VISIBLE);
    }

    /**
     * Also serves as the listener for delete requests sent from its rows, so the delete result
     * comes back to the adapter.
     */
    private class AddressAdapter extends ArrayAdapter<Address> implements ServerResponseListener {

        private Context context;
        private int resource;
        /**
         * The same list given to the superclass; getView reads each row's address from it by
         * position.
         */
        private ArrayList<Address> list;

        public AddressAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Address> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            this.list = objects;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Each call builds a new row and wires its buttons and click to the address at this
            // position.
            View rowView = LayoutInflater.from(context).inflate(resource, null);

            ImageView ivEdit = rowView.findViewById(R.id.ivEdit);
            ImageView ivDelete = rowView.findViewById(R.id.ivDelete);
            TextView tvName = rowView.findViewById(R.id.tvName);
            TextView tvAddress = rowView.findViewById(R.id.tvAddress);
            TextView tvMobileNumber = rowView.findViewById(R.id.tvMobileNumber);

            Address address = list.get(position);

            tvName.setText(address.getName());
            tvMobileNumber.setText(address.getMobileNumber());
            // Rows read as "address, city, district - pincode"; for the default address that is
            // street, village, taluka, district, then pincode, since village and taluka were
            // merged in parseJSON.
            tvAddress.setText(address.getAddress() + ", " + address.getCity() + ", " + address.getDistrict() + " - " + address.getPincode());

            ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DeliveryAddressList.this, AddNewAddress.class);
                    intent.putExtra("isEdit", true);
                    // The edit screen gets the address itself and an isEdit flag, and uses the
                    // same request code as adding.
                    intent.putExtra("address", address);
                    startActivityForResult(intent, 1234);
                }
            });

            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new BottomSheetMaterialDialog.Builder(DeliveryAddressList.this)
                            .setTitle(getResources().getString(R.string.confirmation))
                            .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.delete), R.drawable.ic_baseline_delete_24, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // The dialog is closed before the request so it is not left
                                    // open while the delete runs.
                                    dialogInterface.dismiss();
                                    HashMap<String, String> data = new HashMap<>();
                                    data.put("address_id", Global.encrypt(address.getAddressId()));
                                    // The response goes to AddressAdapter.this rather than the
                                    // activity, so it is handled by the adapter's onResponse.
                                    new ServerRequest(context, DeliveryAddressList.this, URLPaths.DELETE_ADDRESS, data, AddressAdapter.this, true).execute();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .build()
                            .show();
                }
            });

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Outside billing mode, tapping a row does nothing.
                    if (isBillingView == true) {
                        Intent intent = new Intent(DeliveryAddressList.this, BillingInformation.class);
                        intent.putExtra("address", address);
                        // The caller receives this intent with the address extra through its own
                        // result handling, and this screen closes.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });

            // Only the default address carries "-1", so only its edit and delete buttons are
            // hidden.
            if (address.getAddressId().equals("-1")) {
                ivEdit.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);
            }

            return rowView;
        }

        @Override
        public void onResponse(String response, boolean isError) {
            if (!isError) {
                // Only the SUCCESSFUL and FAILED codes are acted on; any other reply, or an error,
                // changes nothing on screen.
                if (response.equals(ResponseCodes.SUCCESSFUL.toString())) {
                    Global.showToast(context, ToastType.SUCCESS, getResources().getString(R.string.address_deleted_successfully));
                    // A successful delete reloads the whole list from the server instead of
                    // removing the row locally.
                    getAddress();
                } else if (response.equals(ResponseCodes.FAILED.toString())) {
                    Global.showToast(context, ToastType.ERROR, getResources().getString(R.string.failed_to_delete_address));
                }
            }
        }
    }
}
