/*
 * Builds a categorized launcher of services and an operator search box. fillGridView reads the
 * shared HomeActivity.service_status_list and fills one GridLayout per category with a tile for
 * each enabled entry of that type, hiding a category's card when its grid stays empty; tile taps
 * lead to one of two screens through onServiceClick. Typing in txtSearch posts the encrypted,
 * trimmed text to the operator search endpoint, and onResponse turns the returned JSON array into
 * OperatorSearch rows shown in a drop-down by SearchAdapter. Picking a row calls openService,
 * which chooses the destination screen from the row's service_id.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.banking.MoneyTransferAEPS;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTMobileVerification;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetPanUrlListener;
import com.fennotro.data.Global;
import com.fennotro.data.MenuDataItem;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ServiceType;
import com.fennotro.data.URLPaths;
import com.fennotro.home.MobilePrepaid;
import com.fennotro.home.SelectOperator;
import com.fennotro.home.Service;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the listener for PAN URL callbacks and for server replies. The only ServerRequest
 * started here is the operator search, so onResponse treats every successful reply as a search
 * result.
 */
public class AllServices extends AppCompatActivity implements GetPanUrlListener, ServerResponseListener {

    /**
     * Each grid holds the tiles of one category and sits inside the card field with the same
     * suffix, declared below; a card is hidden when its grid gets no tiles.
     */
    private GridLayout glRecharge, glBillPayment, glFinancialServices, glOthers, glBooking, glUtilities;
    private LinearLayout searchView;
    private AutoCompleteTextView txtSearch;
    private CardView cvRecharge, cvBillPayment, cvFinancialServices, cvOthers, cvBooking, cvUtilities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_services);

        getSupportActionBar().setTitle(R.string.all_services);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cvFinancialServices = findViewById(R.id.cvFinancialServices);
        glFinancialServices = findViewById(R.id.glFinancialServices);

        cvRecharge = findViewById(R.id.cvRecharge);
        glRecharge = findViewById(R.id.glRecharge);

        cvBillPayment = findViewById(R.id.cvBillPayment);
        glBillPayment = findViewById(R.id.glBillPayment);

        cvOthers = findViewById(R.id.cvOthers);
        glOthers = findViewById(R.id.glOthers);

        cvBooking = findViewById(R.id.cvBooking);
        glBooking = findViewById(R.id.glBooking);

        cvUtilities = findViewById(R.id.cvUtilities);
        glUtilities = findViewById(R.id.glUtilities);

        searchView = findViewById(R.id.searchView);
        txtSearch = findViewById(R.id.txtSearch);

        // The search bar starts hidden, so the screen opens in category mode unless the launching
        // intent asks otherwise.
        searchView.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Search mode needs the extra to be present and true; in that mode the action bar is
        // hidden so the custom search bar takes its place.
        if (intent.hasExtra("isSearchView")) {
            Boolean isSearchView = intent.getBooleanExtra("isSearchView", false);
            if (isSearchView) {
                getSupportActionBar().hide();
                searchView.setVisibility(View.VISIBLE);
            }
        }

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed field text is sent as the query, so "  air " is sent as "air". A
                // request is started after each edit that leaves non-blank text, so typing several
                // letters can start several requests.
                String operatorName = txtSearch.getText().toString().trim();
                if (operatorName.length() > 0) {
                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("string", Global.encrypt(operatorName));

                    new ServerRequest(AllServices.this, AllServices.this, URLPaths.OPERATOR_SEARCH, postData, AllServices.this, false).execute();
                } else {
                    // A blank query swaps in an adapter over an empty list, which clears
                    // suggestions left over from an earlier search.
                    ArrayList<OperatorSearch> operatorSearches = new ArrayList<>(); //create an empty array
                    SearchAdapter adapter = new SearchAdapter(AllServices.this, R.layout.operator_search_view, operatorSearches);
                    txtSearch.setAdapter(adapter);
                }
            }
        });

        // Must run after the grid and card fields are assigned above, because fillGridView uses
        // them directly.
        fillGridView();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the system back button and leaves this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Rebuilds every category grid. Recharge, bill payment, others, booking and utilities each
     * take the entries of HomeActivity.service_status_list whose getStatus is true and whose
     * getType equals that category, while financial services come from a fixed set of at most two
     * menu items. The whole body shares one try block, so an exception (for example a null list or
     * a null type) stops the categories after it and is only printed.
     */
    private void fillGridView() {
        try {
            // Clears old tiles first so that a second call does not duplicate them.
            glRecharge.removeAllViews();
            for (ServiceStatus services : HomeActivity.service_status_list) {
                if (services.getStatus() && services.getType().equals(ServiceType.RECHARGE)) {
                    // The tile is inflated without a parent; its layout params are given when it
                    // is added to the grid below.
                    View convertView = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = convertView.findViewById(R.id.imageView);
                    TextView textView = convertView.findViewById(R.id.textView);
                    Global.loadImage(this, imageView, URLPaths.SERVICE_IMAGE_PATH + services.getImage());
                    textView.setText(services.getService_name());
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The enhanced-for variable is a fresh binding on each pass, so each
                            // tile's listener keeps its own ServiceStatus entry.
                            onServiceClick(services);
                        }
                    });
                    ClickGuard.guard(convertView);

                    // A column weight of 1 with width 0 lets the tiles of a row split the grid
                    // width equally, whatever column count the layout sets.
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    glRecharge.addView(convertView, param);
                }
            }
            // With no enabled recharge entries the whole recharge card is hidden rather than left
            // as an empty box.
            if (glRecharge.getChildCount() == 0) {
                cvRecharge.setVisibility(View.GONE);
            }

            glBillPayment.removeAllViews();
            for (ServiceStatus services : HomeActivity.service_status_list) {
                if (services.getStatus() && services.getType().equals(ServiceType.BILL_PAYMENT)) {
                    View convertView = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = convertView.findViewById(R.id.imageView);
                    TextView textView = convertView.findViewById(R.id.textView);
                    Global.loadImage(this, imageView, URLPaths.SERVICE_IMAGE_PATH + services.getImage());
                    textView.setText(services.getService_name());
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onServiceClick(services);
                        }
                    });
                    ClickGuard.guard(convertView);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    glBillPayment.addView(convertView, param);
                }
            }
            if (glBillPayment.getChildCount() == 0) {
                cvBillPayment.setVisibility(View.GONE);
            }

            glFinancialServices.removeAllViews();
            // Financial tiles use local drawables and string resources instead of server images,
            // and their clicks are handled here rather than through onServiceClick.
            ArrayList<MenuDataItem> financialServices = new ArrayList<>();

            // The money transfer tile appears only when both status lookups, the MONEY_TRANSFER_ID
            // one and the "DMT" one, return true.
            if (ServiceStatus.getServiceStatus(ServiceType.MONEY_TRANSFER_ID, HomeActivity.service_status_list) && ServiceStatus.getServiceStatus("DMT", HomeActivity.service_status_list)) {
                financialServices.add(new MenuDataItem(R.drawable.ic_money_transfer, getResources().getString(R.string.money_transfer)));
            }

            // In the same way, AEPS needs both the AEPS_ID and the "AePS" lookups to return true.
            if (ServiceStatus.getServiceStatus(ServiceType.AEPS_ID, HomeActivity.service_status_list) && ServiceStatus.getServiceStatus("AePS", HomeActivity.service_status_list)) {
                financialServices.add(new MenuDataItem(R.drawable.aeps, getResources().getString(R.string.aeps)));
            }

            for (int i = 0; i < financialServices.size(); i++) {
                MenuDataItem menuDataItem = financialServices.get(i);
                View convertView = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_1, null);
                ImageView imageView = convertView.findViewById(R.id.imageView);
                TextView textView = convertView.findViewById(R.id.textView);
                imageView.setImageResource(menuDataItem.getServiceImageID());
                textView.setText(menuDataItem.getServiceName());

                // Only the AEPS tile gets a fixed icon width of 300 pixels; the other tile keeps
                // the width set in the layout.
                if (menuDataItem.getServiceName().equals(getResources().getString(R.string.aeps))) {
                    imageView.getLayoutParams().width = 300;
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped tile is identified by comparing its name with the same string
                        // resources used to create it, so both sides stay in step under any
                        // translation.
                        if (menuDataItem.getServiceName().equals(getResources().getString(R.string.money_transfer))) {
                            Intent intent = new Intent(AllServices.this, Pay2NewDMTMobileVerification.class);
                            startActivity(intent);
                        } else if (menuDataItem.getServiceName().equals(getResources().getString(R.string.aeps))) {
                            Intent intent = new Intent(AllServices.this, MoneyTransferAEPS.class);
                            // Passes isAEPS true, as openService also does for an AEPS search
                            // result.
                            intent.putExtra("isAEPS", true);
                            startActivity(intent);
                        }
                    }
                });
                ClickGuard.guard(convertView);

                GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                param.width = 0;
                glFinancialServices.addView(convertView, param);
            }

            if (glFinancialServices.getChildCount() == 0) {
                cvFinancialServices.setVisibility(View.GONE);
            }

            glOthers.removeAllViews();
            for (ServiceStatus services : HomeActivity.service_status_list) {
                if (services.getStatus() && services.getType().equals(ServiceType.OTHERS)) {
                    View convertView = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = convertView.findViewById(R.id.imageView);
                    TextView textView = convertView.findViewById(R.id.textView);
                    Global.loadImage(this, imageView, URLPaths.SERVICE_IMAGE_PATH + services.getImage());
                    textView.setText(services.getService_name());
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onServiceClick(services);
                        }
                    });
                    ClickGuard.guard(convertView);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    glOthers.addView(convertView, param);
                }
            }
            if (glOthers.getChildCount() == 0) {
                cvOthers.setVisibility(View.GONE);
            }

            glBooking.removeAllViews();
            for (ServiceStatus services : HomeActivity.service_status_list) {
                if (services.getStatus() && services.getType().equals(ServiceType.BOOKING)) {
                    View convertView = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = convertView.findViewById(R.id.imageView);
                    TextView textView = convertView.findViewById(R.id.textView);
                    Global.loadImage(this, imageView, URLPaths.SERVICE_IMAGE_PATH + services.getImage());
                    textView.setText(services.getService_name());
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onServiceClick(services);
                        }
                    });
                    ClickGuard.guard(convertView);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    glBooking.addView(convertView, param);
                }
            }
            // Unlike the earlier categories, booking and utilities also set their cards visible
            // again when tiles exist.
            if (glBooking.getChildCount() == 0) {
                cvBooking.setVisibility(View.GONE);
            } else {
                cvBooking.setVisibility(View.VISIBLE);
            }

            glUtilities.removeAllViews();
            for (ServiceStatus services : HomeActivity.service_status_list) {
                if (services.getStatus() && services.getType().equals(ServiceType.UTILITIES)) {
                    View convertView = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = convertView.findViewById(R.id.imageView);
                    TextView textView = convertView.findViewById(R.id.textView);
                    Global.loadImage(this, imageView, URLPaths.SERVICE_IMAGE_PATH + services.getImage());
                    textView.setText(services.getService_name());
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onServiceClick(services);
                        }
                    });
                    ClickGuard.guard(convertView);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    glUtilities.addView(convertView, param);
                }
            }
            if (glUtilities.getChildCount() == 0) {
                cvUtilities.setVisibility(View.GONE);
            } else {
                cvUtilities.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Any failure while building the grids is only printed; categories built before it
            // stay on screen.
            e.printStackTrace();
        }
    }

    /**
     * Sends prepaid entries to MobilePrepaid and every other service to SelectOperator. The match
     * compares service_id with PREPAID_ID as a string. Both screens get the entry under the extra
     * "ServiceStatus", which requires ServiceStatus to be Parcelable or Serializable.
     */
    private void onServiceClick(ServiceStatus services) {
        if(services.getService_id().equals(ServiceType.PREPAID_ID.toString())) {
            Intent intent = new Intent(AllServices.this, MobilePrepaid.class);
            intent.putExtra("ServiceStatus", services);
            startActivity(intent);
        } else {
            Intent intent = new Intent(AllServices.this, SelectOperator.class);
            intent.putExtra("ServiceStatus", services);
            startActivity(intent);
        }
    }

    @Override
    public void onPanUrlResponse(String pan_url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pan_url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has the public void signature with a View parameter that an android:onClick attribute in a
     * layout needs.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            ArrayList<OperatorSearch> operatorSearches = new ArrayList<>();
            try {
                JSONArray json_result = new JSONArray(response);
                for (int i = 0; i < json_result.length(); i++) {
                    JSONObject jsonObject = json_result.getJSONObject(i);

                    String service_id = jsonObject.getString("service_id");
                    String service = jsonObject.getString("service");
                    String operator_id = jsonObject.getString("operator_id");
                    String operator_name = jsonObject.getString("operator_name");
                    String icon = jsonObject.getString("icon");
                    String type = jsonObject.getString("type");

                    operatorSearches.add(new OperatorSearch(service_id, service, operator_id, operator_name, icon, type));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter replaces the old one on each reply, and showDropDown opens the list
            // without waiting for further typing.
            SearchAdapter adapter = new SearchAdapter(AllServices.this, R.layout.operator_search_view, operatorSearches);
            txtSearch.setAdapter(adapter);
            txtSearch.showDropDown();

            // The listener is set again on each reply; it reads the tapped row from whichever
            // adapter is current at tap time.
            txtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cast holds because the adapter set on txtSearch is always a
                    // SearchAdapter over OperatorSearch rows.
                    OperatorSearch operatorSearch = (OperatorSearch) txtSearch.getAdapter().getItem(position);
                    openService(operatorSearch);
                }
            });
        }
    }

    /**
     * Checks run in a fixed order: money transfer, then AEPS, then prepaid, and Service takes
     * every other service_id. The first two open the same screens as the financial tiles. Prepaid
     * and the rest also receive the chosen operator's id and name as extras.
     */
    private void openService(OperatorSearch operatorSearch) {
        if (operatorSearch.service_id.equals(ServiceType.MONEY_TRANSFER_ID.toString())) {
            Intent intent = new Intent(AllServices.this, Pay2NewDMTMobileVerification.class);
            startActivity(intent);
        } else if (operatorSearch.service_id.equals(ServiceType.AEPS_ID.toString())) {
            Intent intent = new Intent(AllServices.this, MoneyTransferAEPS.class);
            intent.putExtra("isAEPS", true);
            startActivity(intent);
        } else if (operatorSearch.service_id.equals(ServiceType.PREPAID_ID.toString())) {
            Intent intent = new Intent(AllServices.this, MobilePrepaid.class);
            intent.putExtra("OperatorID", operatorSearch.operator_id);
            intent.putExtra("OperatorName", operatorSearch.operator_name);

            // A ServiceStatus is built from the search row, with true and an empty string in the
            // second and fourth places, so the target screen gets the same "ServiceStatus" extra
            // that a grid tap gives.
            ServiceStatus services = new ServiceStatus(operatorSearch.service, true, operatorSearch.service_id, "", operatorSearch.type);
            intent.putExtra("ServiceStatus", services);
            startActivity(intent);
        } else {
            Intent intent = new Intent(AllServices.this, Service.class);
            intent.putExtra("OperatorID", operatorSearch.operator_id);
            intent.putExtra("OperatorName", operatorSearch.operator_name);

            ServiceStatus services = new ServiceStatus(operatorSearch.service, true, operatorSearch.service_id, "", operatorSearch.type);
            intent.putExtra("ServiceStatus", services);
            startActivity(intent);
        }
    }

    /**
     * Holds one object of the search reply; the outer class reads its fields directly.
     */
    private class OperatorSearch {

        private String service_id, service, operator_id, operator_name, icon, type;

        public OperatorSearch(String service_id, String service, String operator_id, String operator_name, String icon, String type) {
            this.service_id = service_id;
            this.service = service;
            this.operator_id = operator_id;
            this.operator_name = operator_name;
            this.icon = icon;
            this.type = type;
        }

        @Override
        public String toString() { //display only operator name in the text box.
            return operator_name;
        }
    }

    /**
     * Draws search rows with the operator icon, operator name and service name, using the layout
     * resource passed to the constructor.
     */
    private class SearchAdapter extends ArrayAdapter<OperatorSearch> {

        private Context context;
        private int resource;
        private ArrayList<OperatorSearch> list;

        public SearchAdapter(@NonNull Context context, int resource, @NonNull ArrayList<OperatorSearch> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            this.list = objects;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A fresh row is inflated from the stored resource on each call, without a parent.
            convertView = LayoutInflater.from(context).inflate(resource, null);

            ImageView imageView = convertView.findViewById(R.id.imageView);
            TextView tvOperatorName = convertView.findViewById(R.id.tvOperatorName);
            TextView tvServiceName = convertView.findViewById(R.id.tvServiceName);

            OperatorSearch operatorSearch = getItem(position);

            // The icon URL is OPERATOR_IMAGE_PATH followed by the row's icon value.
            Global.loadImage(context, imageView, URLPaths.OPERATOR_IMAGE_PATH + operatorSearch.icon);
            tvOperatorName.setText(operatorSearch.operator_name);
            tvServiceName.setText(operatorSearch.service);

            return convertView;
        }
    }
}
