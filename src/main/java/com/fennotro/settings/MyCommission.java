/*
 * Fetches the current customer's commission entries from the server, parses them into Commission
 * records and lists them, filtered by service type. onCreate posts the request and shows a shimmer
 * placeholder; the reply reaches onResponse, which calls parseCommissionListJSON. That method
 * replaces commissionList, builds one chip per distinct service through addServices, then checks
 * the first chip so the chip listener runs filterItems. filterItems puts a fresh
 * CommissionListAdapter on the list holding only that service's rows, and the adapter formats each
 * row's amount from its type and flat/percent pair.
 */
package com.fennotro.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.R;
import com.fennotro.data.CommissionType;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;
import com.fennotro.data.ValueType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommission extends AppCompatActivity implements ServerResponseListener {

    ListView lvCommission;
    ChipGroup chip_group;
    /**
     * Holds every parsed entry and is what filterItems reads. Each parse assigns a new list rather
     * than clearing it, so adapters built earlier keep the old one. It stays empty until a reply
     * is parsed.
     */
    ArrayList<Commission> commissionList = new ArrayList<>();
    private ShimmerFrameLayout shimmer_layout;
    private RelativeLayout empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_commission);
        getSupportActionBar().setTitle(R.string.my_commission);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvCommission = findViewById(R.id.lvCommission);
        chip_group = findViewById(R.id.chip_group);
        shimmer_layout = findViewById(R.id.shimmer_layout);
        empty_view = findViewById(R.id.empty_view);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The customer id is passed through Global.encrypt before it is posted as user_id.
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("user_id", Global.encrypt(Global.CUSTOMER_ID));
        // The list stays hidden behind the shimmer until onResponse swaps them, on success or
        // error.
        lvCommission.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);
        // onResponse below is this activity's ServerResponseListener callback for the reply.
        ServerRequest request = new ServerRequest(this, this, URLPaths.MY_COMMISSION_URL, postData, this, false);
        request.execute();

        // When the checked chip is cleared, checkedId is View.NO_ID, the lookup returns null and
        // the list keeps its current adapter.
        chip_group.setOnCheckedChangeListener((group, checkedId) -> {
            Chip chip = group.findViewById(checkedId);
            if (chip != null) {
                // The chip text is the service string exactly as received, so filterItems can
                // match it with equals.
                String serviceType = chip.getText().toString();
                filterItems(serviceType);
            }
        });
    }

    /**
     * An empty string selects every entry; any other value keeps only entries whose service equals
     * it, case-sensitively. For example, with services Mobile, DTH, Mobile, the value "Mobile"
     * yields two rows. A new adapter is built on each call.
     */
    private void filterItems(String str_type) {
        ArrayList<Commission> filteredList = new ArrayList<>();

        if (str_type.equals("")) {
            // The full list itself is handed to the adapter, not a copy.
            filteredList = commissionList;
        } else {
            for (Commission commission : commissionList) {
                if(commission.getServiceType().equals(str_type)) {
                    filteredList.add(commission);
                }
            }
        }

        CommissionListAdapter commissionAdapter = new CommissionListAdapter(MyCommission.this, R.layout.list_item_commission, filteredList);
        lvCommission.setAdapter(commissionAdapter);
        // With no matching rows the ListView shows empty_view in place of the list.
        lvCommission.setEmptyView(empty_view);
    }

    // Go to previous activity
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Each array element must carry all seven keys. A missing key throws JSONException, which ends
     * the loop, so addServices is not called and the catch shows only the entries added before it.
     */
    public void parseCommissionListJSON(String result){
        commissionList = new ArrayList<>();
        // Collects distinct service names in first-seen order; the contains check drops repeats.
        ArrayList<String> tempServiceTypes = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // Only the operator name is trimmed; the other fields are stored as received.
                String OperatorName = jsonObject.getString("operator_name").trim();
                String ServiceType = jsonObject.getString("service");
                String CommissionSurcharge = jsonObject.getString("commission_surcharge");
                String IsSurcharge = jsonObject.getString("type");
                String IsFlat = jsonObject.getString("is_flat_percent");
                String OperatorID = jsonObject.getString("operator_id");
                String operator_image = jsonObject.getString("icon");

                // A value that BigDecimal cannot parse falls back to zero, so the row shows "0"
                // instead of aborting the parse.
                BigDecimal commission;
                try {
                    commission = new BigDecimal(CommissionSurcharge);
                }catch (Exception e){
                    commission = BigDecimal.ZERO;
                }
                // Normalises the amount for display: "12.500" becomes "12.5", and "10.00" strips
                // to 1E+1, which toPlainString prints as "10".
                String strCommission = commission.stripTrailingZeros().toPlainString();

                Commission commission_obj = new Commission(OperatorName, ServiceType, strCommission, IsSurcharge, IsFlat, OperatorID, operator_image);
                commissionList.add(commission_obj);

                if(!tempServiceTypes.contains(ServiceType)) {
                    tempServiceTypes.add(ServiceType);
                }
            }
            // The chips must exist before the first one can be checked below.
            addServices(tempServiceTypes);

            // Checking the first chip fires the chip listener, which calls filterItems with its
            // service and fills the list. For an empty array no chip is added and no adapter is
            // set here.
            if(tempServiceTypes.size() > 0) {
                // The cast relies on every child being a Chip inflated by addServices.
                Chip chip = (Chip) chip_group.getChildAt(0);
                chip.setChecked(true);
            }

        } catch (JSONException ex) {
            // filterItems("") shows whatever entries were parsed before the failure, possibly
            // none.
            ex.printStackTrace();
            filterItems("");
        }
    }

    private void addServices(ArrayList<String> serviceList) {
        // Clears earlier chips so a repeated parse does not duplicate them.
        chip_group.removeAllViews();

        for (int i=0; i<serviceList.size(); i++) {
            // The layout's root must be a Chip for this cast. It is inflated without a parent, and
            // the ChipGroup gives it layout params when it is added.
            Chip chip = (Chip) LayoutInflater.from(this).inflate(R.layout.commission_chip_view, null);
            chip.setText(serviceList.get(i));
            chip_group.addView(chip);
        }
    }

    // Server response
    @Override
    public void onResponse(String result, boolean isError) {
        // On error the list has no adapter, so the attached empty_view is what the user sees.
        if (!isError) {
            lvCommission.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);
            parseCommissionListJSON(result);
        } else {
            shimmer_layout.setVisibility(View.GONE);
            lvCommission.setVisibility(View.VISIBLE);
            lvCommission.setEmptyView(empty_view);
        }
    }

    // Commission Model Class
    private  class Commission{

        /**
         * Holds the "type" field, the value getView compares with the CommissionType names.
         */
        private String OperatorName;
        private String ServiceType;
        /**
         * Already normalised by parseCommissionListJSON, not the raw server string.
         */
        private String CommissionSurcharge;
        private String IsSurcharge;
        /**
         * Holds the "is_flat_percent" field, compared with the ValueType names.
         */
        private String IsFlat;
        private String OperatorID;
        private String operator_image;

        public Commission(String operatorName, String serviceType, String commissionSurcharge, String isSurcharge, String isFlat, String operatorID, String operator_image) {
            this.OperatorName = operatorName;
            this.ServiceType = serviceType;
            this.CommissionSurcharge = commissionSurcharge;
            this.IsSurcharge = isSurcharge;
            this.IsFlat = isFlat;
            this.OperatorID = operatorID;
            this.operator_image = operator_image;
        }

        public String getOperatorName() {
            return OperatorName;
        }

        public void setOperatorName(String operatorName) {
            this.OperatorName = operatorName;
        }

        public String getServiceType() {
            return ServiceType;
        }

        public void setServiceType(String serviceType) {
            this.ServiceType = serviceType;
        }

        public String getCommissionSurcharge() {
            return CommissionSurcharge;
        }

        public void setCommissionSurcharge(String commissionSurcharge) {
            this.CommissionSurcharge = commissionSurcharge;
        }

        public String getIsSurcharge() {
            return IsSurcharge;
        }

        public void setIsSurcharge(String isSurcharge) {
            this.IsSurcharge = isSurcharge;
        }

        public String getIsFlat() {
            return IsFlat;
        }

        public void setIsFlat(String isFlat) {
            this.IsFlat = isFlat;
        }

        public String getOperatorID() {
            return OperatorID;
        }

        public void setOperatorID(String operatorID) {
            this.OperatorID = operatorID;
        }

        public String getOperator_image() {
            return operator_image;
        }

        public void setOperator_image(String operator_image) {
            this.operator_image = operator_image;
        }

        @Override
        public String toString() {
            return "Commission{" +
                    "OperatorName='" + OperatorName + '\'' +
                    ", ServiceType='" + ServiceType + '\'' +
                    ", CommissionSurcharge='" + CommissionSurcharge + '\'' +
                    ", IsSurcharge='" + IsSurcharge + '\'' +
                    ", IsFlat='" + IsFlat + '\'' +
                    ", OperatorID='" + OperatorID + '\'' +
                    ", operator_image='" + operator_image + '\'' +
                    '}';
        }
    }

    // Commission List Adapter
    private class CommissionListAdapter extends ArrayAdapter<Commission> {

        /**
         * list is the same object given to super, and getView reads rows from it by position.
         */
        Context context; int resource;
        ArrayList<Commission> list;
        private CommissionFilter filter;

        public CommissionListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Commission> list) {
            super(context, resource, list);
            this.context = context; this.resource = resource; this.list = list;
        }

        @NonNull
        @Override
        public CommissionFilter getFilter() {
            // Created on first request and reused for the adapter's lifetime.
            if (filter == null) {
                filter = new CommissionFilter();
            }
            return filter;
        }

        private class CommissionFilter extends Filter
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0)
                {
                    ArrayList<Commission> filterList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++)
                    {
                        Commission et = list.get(i);
                        if (et.getOperatorName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filterList.add(et);
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.values = list;
                    results.count = list.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android's Filter calls this on the UI thread. Rather than updating this adapter,
                // it puts a new adapter holding the results on the list.
                ArrayList<Commission> filteredList  = (ArrayList<Commission>) results.values;
                CommissionListAdapter commissionAdapter = new CommissionListAdapter(MyCommission.this, R.layout.list_item_commission, filteredList);
                lvCommission.setAdapter(commissionAdapter);
            }
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            //Layout Inflater
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = null;

            // A new row view is inflated for each position; convertView is not reused.
            view = inflater.inflate(resource, null);
            TextView tvOperator = view.findViewById(R.id.tvOperator);
            TextView tvCommission = view.findViewById(R.id.tvCommission);
            TextView tvServiceType = view.findViewById(R.id.tvServiceType);
            ImageView imageView = view.findViewById(R.id.imageView);

            // Initialize Commission Object
            Commission operator = list.get(position);
            tvOperator.setText(operator.getOperatorName());
            tvServiceType.setText(operator.getServiceType());
            // The image URL is OPERATOR_IMAGE_PATH followed by the entry's icon value.
            Global.loadImage(context, imageView, URLPaths.OPERATOR_IMAGE_PATH +operator.getOperator_image());

            // Four type and value pairs each get their own text, compared with the enum toString
            // values, so the server strings must match them exactly. For example, SURCHARGE with
            // PERCENT and "2.5" shows "2.5 % " followed by the surcharge string.
            if (operator.getIsSurcharge().equals(CommissionType.SURCHARGE.toString()) &&
                    operator.getIsFlat().equals(ValueType.PERCENT.toString())) {
                tvCommission.setText(operator.getCommissionSurcharge() + " % " +
                        getResources().getString(R.string.surcharge));
            } else if (operator.getIsSurcharge().equals(CommissionType.COMMISSION.toString()) &&
                    operator.getIsFlat().equals(ValueType.FLAT.toString())) {
                // A flat commission shows the rupee string, the amount and the flat string.
                tvCommission.setText(getResources().getString(R.string.rupee) + " " +
                        operator.getCommissionSurcharge() + " " +
                        getResources().getString(R.string.flat));
            } else if(operator.getIsSurcharge().equals(CommissionType.COMMISSION.toString()) &&
                    operator.getIsFlat().equals(ValueType.PERCENT.toString())) {
                // A percent commission shows the amount and a percent sign, with no suffix word.
                tvCommission.setText(operator.getCommissionSurcharge() + " %");
            } else if(operator.getIsSurcharge().equals(CommissionType.SURCHARGE.toString()) &&
                    operator.getIsFlat().equals(ValueType.FLAT.toString())) {
                tvCommission.setText(getResources().getString(R.string.rupee) + " " +
                        operator.getCommissionSurcharge() + " " +
                        getResources().getString(R.string.surcharge));
            } else {
                // Any other pair, including unexpected case or spelling, leaves the amount blank.
                tvCommission.setText("");
            }

            return view;
        }
    }
}
