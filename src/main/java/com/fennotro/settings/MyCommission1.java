/*
 * Shows the commission and surcharge rates per operator for Global.CUSTOMER_ID, grouped by service
 * type through a row of chips. onCreate sends one request with the encrypted customer id, and
 * onResponse hands the JSON array to parseCommissionListJSON. That method fills commissionList,
 * rebuilds one chip per distinct service and checks the first chip. The check fires the chip
 * listener, which calls filterItems, so the list is only bound to an adapter through a chip
 * selection. Each row's icon sends a second request whose reply goes to the adapter's own
 * onResponse and is shown in a dialog as a table of amount ranges.
 */
package com.fennotro.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.CommissionType;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.data.ValueType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommission1 extends AppCompatActivity implements ServerResponseListener {

    ListView lvCommission;
    ChipGroup chip_group;
    /**
     * Full parsed list, replaced by a new list on every parse; filterItems reads it, and for an
     * empty type it hands this same list object to the adapter.
     */
    ArrayList<Commission> commissionList = new ArrayList<>();
    private ShimmerFrameLayout shimmer_layout;
    private RelativeLayout empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_commission1);
        getSupportActionBar().setTitle(R.string.my_commission);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvCommission = findViewById(R.id.lvCommission);
        chip_group = findViewById(R.id.chip_group);
        shimmer_layout = findViewById(R.id.shimmer_layout);
        empty_view = findViewById(R.id.empty_view);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Global.encrypt(Global.CUSTOMER_ID));

        // The list stays hidden behind the shimmer placeholder until onResponse runs, which hides
        // the shimmer on both success and error.
        lvCommission.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);
        // This activity is both the context and the listener, so the reply arrives in onResponse
        // below; the final false differs from the true used by the per-row request.
        new ServerRequest(this, this, URLPaths.MY_COMMISSION_URL, params, this, false).execute();

        chip_group.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // findViewById returns null when no chip matches checkedId, for example when the
                // selection is cleared, and the list is then left unchanged.
                Chip chip = group.findViewById(checkedId);

                if (chip != null) {
                    String type = chip.getText().toString();
                    filterItems(type);
                }
            }
        });
    }

    /**
     * Binds a new adapter holding only the items whose service type equals type exactly, case
     * included; an empty type binds commissionList itself. Example: with items of services A, B,
     * A, type A gives a two-item list.
     */
    private void filterItems(String type) {
        ArrayList<Commission> filteredList = new ArrayList<>();

        if (type.equals("")) {
            filteredList = commissionList;
        } else {
            for (Commission item : commissionList) {
                if (item.getServiceType().equals(type)) {
                    filteredList.add(item);
                }
            }
        }

        CommissionListAdapter adapter = new CommissionListAdapter(MyCommission1.this, R.layout.list_item_commission_1, filteredList);
        lvCommission.setAdapter(adapter);
        // Setting the empty view here makes the list show empty_view when the filtered list has no
        // items.
        lvCommission.setEmptyView(empty_view);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Parses a JSON array of commission objects. Every key read with getString must be present, or
     * a JSONException stops the loop, skips the chip rebuild and leaves the list unbound. Service
     * types are collected in first-seen order without duplicates, and that order sets the chip
     * order.
     */
    public void parseCommissionListJSON(String response) {
        commissionList = new ArrayList<Commission>();
        ArrayList<String> types = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String OperatorName = jsonObject.getString("operator_name").trim();
                String ServiceType = jsonObject.getString("service");
                String CommissionSurcharge = jsonObject.getString("commission_surcharge");
                String IsSurcharge = jsonObject.getString("type");
                String IsFlat = jsonObject.getString("is_flat_percent");
                String OperatorID = jsonObject.getString("operator_id");
                String operator_image = jsonObject.getString("icon");
                String details_id = jsonObject.getString("details_id");

                // The rate is normalised through BigDecimal: 10.500 becomes 10.5 and 10.0 becomes
                // 10, since toPlainString avoids the 1E+1 that stripTrailingZeros alone yields.
                // Text that is not a number becomes 0.
                BigDecimal CommissionSurcharge_D;
                try {
                    CommissionSurcharge_D = new BigDecimal(CommissionSurcharge);
                } catch (Exception e) {
                    CommissionSurcharge_D = BigDecimal.ZERO;
                }
                CommissionSurcharge = CommissionSurcharge_D.stripTrailingZeros().toPlainString();

                Commission commission = new Commission(OperatorName, ServiceType, CommissionSurcharge, IsSurcharge, IsFlat, OperatorID, operator_image, details_id);
                commissionList.add(commission);

                if (!types.contains(ServiceType)) {
                    types.add(ServiceType);
                }
            }

            // Chips must be rebuilt before the first one is checked, because the cast of
            // getChildAt(0) relies on addServices having added only Chip views.
            addServices(types);

            // Checking the first chip triggers the chip listener, which makes the first
            // filterItems call; with an empty array no chip exists and no adapter is set here.
            if (types.size() > 0) {
                Chip chip = (Chip) chip_group.getChildAt(0);
                chip.setChecked(true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the existing chips first so a second parse does not stack duplicate chips, then
     * inflates one chip per type in the given order.
     */
    private void addServices(ArrayList<String> types) {
        chip_group.removeAllViews();

        for (int i = 0; i < types.size(); i++) {
            Chip chip = (Chip) LayoutInflater.from(this).inflate(R.layout.commission_chip_view, null);

            chip.setText(types.get(i));
            chip_group.addView(chip);
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        shimmer_layout.setVisibility(View.GONE);
        if (!isError) {
            lvCommission.setVisibility(View.VISIBLE);
            parseCommissionListJSON(response);
        } else {
            empty_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter over one filtered list; it is also the listener for the amount-wise request started
     * from a row, so those replies come to its onResponse rather than to the activity's.
     */
    private class CommissionListAdapter extends ArrayAdapter<Commission> implements ServerResponseListener {
        Context context;
        int resource;
        ArrayList<Commission> list;
        private CommissionFilter filter;

        public CommissionListAdapter(Context context, int resource, ArrayList<Commission> objects) {
            super(context, resource, objects);

            this.context = context;
            this.resource = resource;
            list = objects;
        }

        @NonNull
        @Override
        public CommissionFilter getFilter() {
            // The filter is created once per adapter on first request and reused afterwards.
            if (filter == null) {
                filter = new CommissionFilter();
            }
            return filter;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call and convertView is not reused, so no
            // state carries over between rows.
            View view = LayoutInflater.from(context).inflate(resource, null);

            TextView tvOperator = (TextView) view.findViewById(R.id.tvOperator);
            TextView tvCommission = (TextView) view.findViewById(R.id.tvCommission);
            TextView tvServiceType = (TextView) view.findViewById(R.id.tvServiceType);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            ImageView ivShowCommission = (ImageView) view.findViewById(R.id.ivShowCommission);

            final Commission commission = list.get(position);

            tvOperator.setText(commission.getOperatorName());
            tvServiceType.setText(commission.getServiceType());

            Global.loadImage(context, imageView, commission.getOperator_image());

            // The label depends on the pair of type and is_flat_percent strings, compared with the
            // enum names. Example: SURCHARGE with PERCENT and rate 2.5 shows 2.5 % followed by the
            // surcharge string; COMMISSION with FLAT and rate 10 shows the rupee string, 10 and
            // the flat string. Any other pair leaves the label empty.
            if (commission.getIsSurcharge().equals(CommissionType.SURCHARGE.toString()) && commission.getIsFlat().equals(ValueType.PERCENT.toString())) {
                tvCommission.setText(commission.getCommissionSurcharge() + " % " + getResources().getString(R.string.surcharge));
            } else if (commission.getIsSurcharge().equals(CommissionType.COMMISSION.toString()) && commission.getIsFlat().equals(ValueType.FLAT.toString())) {
                tvCommission.setText(getResources().getString(R.string.rupee) + " " + commission.getCommissionSurcharge() + " " + getResources().getString(R.string.flat));
            } else if (commission.getIsSurcharge().equals(CommissionType.COMMISSION.toString()) && commission.getIsFlat().equals(ValueType.PERCENT.toString())) {
                tvCommission.setText(commission.getCommissionSurcharge() + " %");
            } else if (commission.getIsSurcharge().equals(CommissionType.SURCHARGE.toString()) && commission.getIsFlat().equals(ValueType.FLAT.toString())) {
                tvCommission.setText(getResources().getString(R.string.rupee) + " " + commission.getCommissionSurcharge() + " " + getResources().getString(R.string.surcharge));
            } else {
                tvCommission.setText("");
            }

            ivShowCommission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the row's details_id is sent, encrypted as the user id is in onCreate;
                    // commission is final, so this listener keeps its own row's item.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("details_id", Global.encrypt(commission.getDetails_id()));

                    // Passing CommissionListAdapter.this routes the reply to the adapter's
                    // onResponse, which builds the amount-wise dialog.
                    new ServerRequest(MyCommission1.this, MyCommission1.this, URLPaths.AMOUNT_WISE_COMMISSION, params, CommissionListAdapter.this, true).execute();
                }
            });
            ClickGuard.guard(ivShowCommission);

            return view;
        }

        @Override
        public void onResponse(String response, boolean isError) {
            if (!isError) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyCommission1.this);
                        // The dialog is not cancelable, so the OK button wired below is the way to
                        // close it.
                        builder.setCancelable(false);

                        View view = LayoutInflater.from(MyCommission1.this).inflate(R.layout.amount_wise_commission_view, null);
                        final TableLayout tableLayout = view.findViewById(R.id.tableLayout);
                        final Button btnOk = view.findViewById(R.id.btnOk);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            View rowView = LayoutInflater.from(MyCommission1.this).inflate(R.layout.amount_wise_row, null);
                            TextView tvAmount = rowView.findViewById(R.id.tvAmount);
                            TextView tvCommission = rowView.findViewById(R.id.tvCommission);

                            JSONObject object = jsonArray.getJSONObject(i);
                            String FromAmount = object.getString("from_amount");
                            String ToAmount = object.getString("to_amount");
                            String CommissionSurcharge = object.getString("commission_surcharge");
                            String IsSurcharge = object.getString("type");
                            String IsFlat = object.getString("is_flat_percent");

                            // Example: from_amount 100 and to_amount 500 give the label 100 - 500.
                            tvAmount.setText(FromAmount + " - " + ToAmount);

                            // Same four type and value pairs as in getView, but with no space
                            // between the rupee string and the value, or between the value and %.
                            if (IsSurcharge.equals(CommissionType.SURCHARGE.toString()) && IsFlat.equals(ValueType.PERCENT.toString())) {
                                tvCommission.setText(CommissionSurcharge + "% " + getResources().getString(R.string.surcharge));
                            } else if (IsSurcharge.equals(CommissionType.COMMISSION.toString()) && IsFlat.equals(ValueType.FLAT.toString())) {
                                tvCommission.setText(getResources().getString(R.string.rupee) + CommissionSurcharge + " " + getResources().getString(R.string.flat));
                            } else if (IsSurcharge.equals(CommissionType.COMMISSION.toString()) && IsFlat.equals(ValueType.PERCENT.toString())) {
                                tvCommission.setText(CommissionSurcharge + "%");
                            } else if (IsSurcharge.equals(CommissionType.SURCHARGE.toString()) && IsFlat.equals(ValueType.FLAT.toString())) {
                                tvCommission.setText(getResources().getString(R.string.rupee) + CommissionSurcharge + " " + getResources().getString(R.string.surcharge));
                            } else {
                                tvCommission.setText("");
                            }

                            tableLayout.addView(rowView);
                        }

                        builder.setView(view);

                        AlertDialog dialog = builder.create();
                        // A failure from show is only printed and does not stop the OK button
                        // setup below.
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The OK listener is attached after show; it refers to dialog, which is
                        // effectively final here.
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        ClickGuard.guard(btnOk);
                    } else {
                        Global.showToast(MyCommission1.this, ToastType.ERROR, getResources().getString(R.string.no_amount_wise_commission_available));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Filters by operator name, case-insensitively and by substring, over this adapter's list.
         */
        @SuppressWarnings("unchecked")
        private class CommissionFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // A null or empty constraint returns the whole list unchanged. Example: constraint
                // air matches operator names Blue Air and AIRWAY.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Commission> tempList = new ArrayList<Commission>();

                    for (int i = 0; i < list.size(); i++) {
                        Commission commission = list.get(i);

                        String OperatorName = commission.getOperatorName();

                        if (OperatorName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            tempList.add(commission);
                        }
                    }

                    results.count = tempList.size();
                    results.values = tempList;
                } else {
                    results.values = list;
                    results.count = list.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Results are shown by binding a new adapter built with the list_item_commission
                // layout rather than by updating this adapter's data.
                ArrayList<Commission> items = (ArrayList<Commission>) results.values;
                CommissionListAdapter adapter = new CommissionListAdapter(MyCommission1.this, R.layout.list_item_commission, items);
                lvCommission.setAdapter(adapter);
            }
        }
    }

    /**
     * Holds one parsed commission entry as strings; the rate is already normalised by
     * parseCommissionListJSON, and the adapter matches type and is_flat_percent against the
     * CommissionType and ValueType names.
     */
    private class Commission {
        private String OperatorName;
        private String ServiceType;
        private String CommissionSurcharge;
        private String IsSurcharge;
        private String IsFlat;
        private String OperatorID;
        private String operator_image;
        private String details_id;

        public Commission(String operatorName, String serviceType, String commissionSurcharge, String isSurcharge, String isFlat, String operatorID, String operator_image, String details_id) {
            OperatorName = operatorName;
            ServiceType = serviceType;
            CommissionSurcharge = commissionSurcharge;
            IsSurcharge = isSurcharge;
            IsFlat = isFlat;
            OperatorID = operatorID;
            this.operator_image = operator_image;
            this.details_id = details_id;
        }

        public String getOperatorName() {
            return OperatorName;
        }

        public void setOperatorName(String operatorName) {
            OperatorName = operatorName;
        }

        public String getServiceType() {
            return ServiceType;
        }

        public void setServiceType(String serviceType) {
            ServiceType = serviceType;
        }

        public String getCommissionSurcharge() {
            return CommissionSurcharge;
        }

        public void setCommissionSurcharge(String commissionSurcharge) {
            CommissionSurcharge = commissionSurcharge;
        }

        public String getIsSurcharge() {
            return IsSurcharge;
        }

        public void setIsSurcharge(String isSurcharge) {
            IsSurcharge = isSurcharge;
        }

        public String getIsFlat() {
            return IsFlat;
        }

        public void setIsFlat(String isFlat) {
            IsFlat = isFlat;
        }

        public String getOperatorID() {
            return OperatorID;
        }

        public void setOperatorID(String operatorID) {
            OperatorID = operatorID;
        }

        public String getOperator_image() {
            return operator_image;
        }

        public void setOperator_image(String operator_image) {
            this.operator_image = operator_image;
        }

        public String getDetails_id() {
            return details_id;
        }

        public void setDetails_id(String details_id) {
            this.details_id = details_id;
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
}
