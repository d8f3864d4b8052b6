/*
 * Lists promocodes fetched from the server and, once the server validates the tapped one for the
 * current amount and operator, returns it to the caller. onCreate reads recharge_amount,
 * operator_id and service_id, then sends GET_PROMOCODES with an empty map. onResponse turns the
 * JSON array into string maps with normalized numbers and hands them to PromocodeAdapter. Each row
 * builds its terms text and operator icons; a tap stores that row's id, code and description in
 * the adapter and posts VALIDATE_PROMOCODE, whose reply goes to the adapter's own onResponse. A
 * valid reply sets RESULT_OK with those three values and finishes; an invalid one shows a toast.
 */
package com.fennotro.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.flexbox.FlexboxLayout;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceType;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.data.ValueType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPromocode extends AppCompatActivity implements ServerResponseListener {

    private ListView lvPromocode;
    /**
     * Only service_id defaults to ""; recharge_amount and operator_id stay null unless both of
     * their extras are present.
     */
    private String recharge_amount, operator_id, service_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_promocode);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.select_promocode);

        lvPromocode = (ListView) findViewById(R.id.lvPromocode);

        Intent intent = getIntent();
        if(intent.hasExtra("recharge_amount") && intent.hasExtra("operator_id")) {
            recharge_amount = intent.getStringExtra("recharge_amount");
            operator_id = intent.getStringExtra("operator_id");
        }

        // service_id is later compared with PREPAID_ID to pick the intent class for the result.
        if(intent.hasExtra("service_id")) {
            service_id = intent.getStringExtra("service_id");
        }

        HashMap<String, String> data = new HashMap<>();
        // An empty map sends no filter parameters; the reply goes to this activity's onResponse.
        new ServerRequest(SelectPromocode.this, SelectPromocode.this, URLPaths.GET_PROMOCODES, data, SelectPromocode.this, true).execute();

        // The empty layout is added over the content with the list's layout params, and the
        // ListView shows it while it has no rows.
        View emptyElement = getLayoutInflater().inflate(R.layout.empty_layout, null);
        addContentView(emptyElement, lvPromocode.getLayoutParams());
        lvPromocode.setEmptyView(emptyElement);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isNetworkError) {
        // Rows are collected here; if parsing fails partway, the rows parsed so far are still
        // shown.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();

        // isNetworkError is not checked, so a reply that is not a JSON array ends in an empty list
        // and the empty view.
        try {
            JSONArray jsonArray = new JSONArray(response);
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String promocode_id = jsonObject.getString("promocode_id");
                String promocode = jsonObject.getString("promocode");
                String description = jsonObject.getString("description");
                String min_amount = jsonObject.getString("min_amount");
                String is_for_first_recharge = jsonObject.getString("is_for_first_recharge");
                String number_of_times = jsonObject.getString("number_of_times");
                String cashback = jsonObject.getString("cashback");
                String cashback_type = jsonObject.getString("cashback_type");
                JSONArray operators = jsonObject.getJSONArray("operators");

                // A cashback that does not parse falls back to zero instead of dropping the row.
                BigDecimal bg_cashback = BigDecimal.ZERO;
                try {
                    bg_cashback = new BigDecimal(cashback);
                } catch (Exception ignored) { }

                BigDecimal bg_min_amount = BigDecimal.ZERO;
                try {
                    bg_min_amount = new BigDecimal(min_amount);
                } catch (Exception ignored) { }

                HashMap<String, String> hm = new HashMap<>();
                hm.put("promocode_id", promocode_id);
                hm.put("promocode", promocode);
                hm.put("description", description);
                // stripTrailingZeros then toPlainString turns "50.00" into "50" and "2.50" into
                // "2.5"; toPlainString keeps "50" from showing as "5E+1".
                hm.put("min_amount", bg_min_amount.stripTrailingZeros().toPlainString());
                hm.put("is_for_first_recharge", is_for_first_recharge);
                hm.put("number_of_times", number_of_times);
                hm.put("cashback", bg_cashback.stripTrailingZeros().toPlainString());
                hm.put("cashback_type", cashback_type);
                // The operator array is kept as JSON text and parsed again in getView.
                hm.put("operators", operators.toString());
                list.add(hm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PromocodeAdapter adapter = new PromocodeAdapter(SelectPromocode.this, R.layout.promocode_view, list);
        lvPromocode.setAdapter(adapter);
    }

    /**
     * Also receives the validation reply, so the row that was tapped is known when it arrives.
     */
    private class PromocodeAdapter extends ArrayAdapter<HashMap<String, String>> implements ServerResponseListener {

        private Context context;
        private int resource;

        private ArrayList<HashMap<String, String>> list;
        /**
         * Set when a row is tapped and read in onResponse; a second tap before the reply
         * overwrites them.
         */
        private String selectedId, selectedPromocode, selectedDescription;

        public PromocodeAdapter(Context context, int resource, ArrayList<HashMap<String, String>> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Inflating afresh each time means flex_box starts empty, so operator icons are never
            // added twice to a reused row.
            View view = LayoutInflater.from(context).inflate(resource, null);

            TextView tvPromocode = (TextView) view.findViewById(R.id.tvPromocode);
            TextView tvDescription = (TextView) view.findViewById(R.id.tvPromocodeDescription);
            TextView tvTerms = (TextView) view.findViewById(R.id.tvTerms);

            LinearLayout flat_layout = (LinearLayout) view.findViewById(R.id.flat_layout);
            TextView tvFlatAmount = (TextView) view.findViewById(R.id.tvFlatAmount);

            LinearLayout percent_layout = (LinearLayout) view.findViewById(R.id.percent_layout);
            TextView tvPercentDiscount = (TextView) view.findViewById(R.id.tvPercentDiscount);

            FlexboxLayout flex_box = (FlexboxLayout) view.findViewById(R.id.flex_box);

            HashMap<String, String> hashMap = list.get(position);
            String promocode_id = hashMap.get("promocode_id");
            String promocode = hashMap.get("promocode");
            String description = hashMap.get("description");
            String min_amount = hashMap.get("min_amount");
            String is_for_first_recharge = hashMap.get("is_for_first_recharge");
            String number_of_times = hashMap.get("number_of_times");
            String cashback = hashMap.get("cashback");
            String cashback_type = hashMap.get("cashback_type");
            String operators = hashMap.get("operators");

            tvPromocode.setText(promocode);
            tvDescription.setText(description);

            // A PERCENT type fills the percent layout; every other type is shown as a flat amount.
            if(cashback_type.equals(ValueType.PERCENT.toString())) {
                flat_layout.setVisibility(View.GONE);
                percent_layout.setVisibility(View.VISIBLE);
                tvPercentDiscount.setText(cashback);
            } else {
                flat_layout.setVisibility(View.VISIBLE);
                percent_layout.setVisibility(View.GONE);
                tvFlatAmount.setText(cashback);
            }

            // min_amount is already normalized; it is parsed again only to compare it with zero,
            // and "0" or an unparseable value adds no minimum clause.
            BigDecimal bg_min_amount = BigDecimal.ZERO;
            try {
                bg_min_amount = new BigDecimal(min_amount);
            } catch (Exception ignored) { }

            String applicable = getResources().getString(R.string.applicable);

            String terms = "";
            // compareTo returning 1 means the minimum is greater than zero.
            if(bg_min_amount.compareTo(BigDecimal.ZERO) == 1) {
                String min_amount_text = getResources().getString(R.string.min_recharge_bill_payment, min_amount);
                terms = applicable + " " + min_amount_text;
            }

            // Example: a minimum of 100 and first-recharge only gives applicable + min text + and
            // + only_for_first_recharge; first-recharge alone gives applicable +
            // only_for_first_recharge.
            if(is_for_first_recharge.equals("1")) {
                if(terms.equals("")) {
                    terms = applicable;
                } else {
                    terms += " " + getResources().getString(R.string.and);
                }

                terms += " " + getResources().getString(R.string.only_for_first_recharge);
            }

            // A period is added only when a clause exists, so the usage sentence never follows a
            // stray ". ".
            if(!terms.equals("")) {
                terms += ". ";
            }

            // A missing or non-numeric count becomes 0, which leaves out the usage clause.
            Integer nof_times = 0;
            try {
                nof_times = Integer.parseInt(number_of_times);
            } catch (Exception ignored) { }

            if(nof_times > 0) {
                terms += getResources().getString(R.string.can_be_used) + " " + nof_times + " " + getResources().getString(R.string.times_per_user);
            }

            // One icon per listed operator goes into the flex box; id and name are read but
            // unused, and a missing key still throws and skips the remaining icons.
            try {
                JSONArray operatorArray = new JSONArray(operators);
                for(int i = 0; i < operatorArray.length(); i++) {
                    JSONObject jsonObject = operatorArray.getJSONObject(i);
                    jsonObject.getString("operator_id");
                    jsonObject.getString("operator_name");
                    String icon = jsonObject.getString("icon");

                    View operator = LayoutInflater.from(context).inflate(R.layout.operator_icon, null);
                    ImageView image_operator = (ImageView) operator.findViewById(R.id.ivOperator);
                    Global.loadImage(context, image_operator, URLPaths.OPERATOR_IMAGE_PATH + icon);
                    flex_box.addView(operator);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            tvTerms.setText(terms);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selection is stored before the request so onResponse can put it in the
                    // result.
                    selectedId = promocode_id;
                    selectedPromocode = promocode;
                    selectedDescription = description;

                    HashMap<String, String> data = new HashMap<>();
                    // recharge_amount and operator_id are sent exactly as read in onCreate,
                    // encrypted like the id.
                    data.put("promocode_id", Global.encrypt(selectedId));
                    data.put("amount", Global.encrypt(recharge_amount));
                    data.put("operator_id", Global.encrypt(operator_id));

                    // Passing PromocodeAdapter.this routes the reply to the adapter's onResponse,
                    // not the activity's.
                    new ServerRequest(context, SelectPromocode.this, URLPaths.VALIDATE_PROMOCODE, data, PromocodeAdapter.this, true).execute();
                }
            });

            ClickGuard.guard(view);
            return view;
        }

        @Override
        public void onResponse(String response, boolean isNetworkError) {
            // Any reply other than the two known codes does nothing. The chosen intent is never
            // started; only its extras travel back through setResult.
            if(response.equals(ResponseCodes.VALID_PROMOCODE.toString())) {
                Intent intent;
                if(service_id.equals(ServiceType.PREPAID_ID.toString())){
                    intent = new Intent(SelectPromocode.this, MobilePrepaidConfirm.class);
                } else {
                    intent = new Intent(SelectPromocode.this, ServiceConfirm.class);
                }
                intent.putExtra("promocode_id", selectedId);
                intent.putExtra("promocode", selectedPromocode);
                intent.putExtra("description", selectedDescription);
                setResult(RESULT_OK, intent);
                finish();
            } else if(response.equals(ResponseCodes.INVALID_PROMOCODE.toString())) {
                String message = getResources().getString(R.string.this_promocode_is_not_applicable_for_this_transaction);
                Global.showToast(context, ToastType.INFORMATION, message);
            }
        }
    }
}
