/*
 * Shows a list of offer cards built from three server lists fetched one after another: cashback
 * offers, then the refer-and-earn condition when that service is on, then promocodes. The field
 * SERVER_REQUEST records which list was last requested, and onResponse uses it to route each reply
 * to the matching parser. Each parser inflates promocode_view cards into offerLayout and then
 * starts the next request. Tapping a cashback card requests payment gateway status, whose callback
 * opens the add-money menu; refer cards open ReferAndEarn, and promocode cards close the screen.
 */
package com.fennotro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.flexbox.FlexboxLayout;
import com.fennotro.data.Global;
import com.fennotro.data.PaymentGatewayStatus;
import com.fennotro.data.PaymentGatewayStatusListener;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ShowAddMoneyDialog;
import com.fennotro.data.URLPaths;
import com.fennotro.data.ValueType;
import com.fennotro.profile.ReferAndEarn;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for both its own server requests and the payment gateway status
 * request, so every reply comes back into this activity.
 */
public class OffersActivity extends AppCompatActivity implements ServerResponseListener, PaymentGatewayStatusListener {

    /**
     * Receives every offer card, in the order cashback, refer, promocode; its child count decides
     * whether emptyView is shown.
     */
    private LinearLayout offerLayout;
    /**
     * Made visible only from addPromocodeViews, when the whole chain has added no card at all.
     */
    private RelativeLayout emptyView;

    /**
     * Tag of the request in flight, which onResponse compares with the three constants below. It
     * starts at 0, which matches none of them, and is reassigned before each execute because one
     * listener receives every reply.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer CASHBACK_OFFERS = 1;
    private final Integer GET_PROMOCODES = 2;
    private final Integer REFER_CONDITION = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);

        getSupportActionBar().setTitle(R.string.offers);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        offerLayout = findViewById(R.id.offerLayout);
        emptyView = findViewById(R.id.emptyView);

        // Cashback Offers
        SERVER_REQUEST = CASHBACK_OFFERS;
        HashMap<String, String> hashMap = new HashMap<>();

        // Starts the chain, so the reply arrives in onResponse while SERVER_REQUEST is
        // CASHBACK_OFFERS; the map passed is empty.
        ServerRequest request = new ServerRequest(OffersActivity.this, OffersActivity.this, URLPaths.CASHBACK_OFFERS, hashMap, OffersActivity.this, true);
        request.execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action-bar Up arrow behave like the Back button before the default Up handling
        // runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Only responses with isError false are parsed. Since each later request is started from a
        // parser, any other response ends the chain and nothing further loads.
        if(!isError) {
            // compareTo compares the Integer values by number; if SERVER_REQUEST holds none of the
            // three tags, the reply is dropped without any parsing.
            if (SERVER_REQUEST.compareTo(GET_PROMOCODES) == 0)
                parsePromocodeJSON(response);
            else if (SERVER_REQUEST.compareTo(CASHBACK_OFFERS) == 0)
                parseCashbackOffersJSON(response);
            else if (SERVER_REQUEST.compareTo(REFER_CONDITION) == 0)
                parseReferJSON(response);
        }
    }

    /**
     * Expects a JSON array of promocode objects and flattens each one into a string map for
     * addPromocodeViews. A missing key or a non-array reply throws into the outer catch, which
     * ends the loop. The maps gathered before the failure are still rendered, because
     * addPromocodeViews is called after the catch.
     */
    private void parsePromocodeJSON(String response) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                String promocode_id = object.getString("promocode_id");
                String promocode = object.getString("promocode");
                String description = object.getString("description");
                String min_amount = object.getString("min_amount");
                String is_for_first_recharge = object.getString("is_for_first_recharge");
                String number_of_times = object.getString("number_of_times");
                String cashback_amt = object.getString("cashback");
                String cashback_type = object.getString("cashback_type");

                // The operators array is stored in the map as JSON text and parsed again for each
                // card.
                JSONArray operatorsArray = object.getJSONArray("operators");

                // A non-numeric cashback falls back to zero instead of dropping the entry.
                BigDecimal cashback;
                try {
                    cashback = new BigDecimal(cashback_amt);
                } catch (Exception e) {
                    cashback = BigDecimal.ZERO;
                }

                BigDecimal minAmt;
                try {
                    minAmt = new BigDecimal(min_amount);
                } catch (Exception e) {
                    minAmt = BigDecimal.ZERO;
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("promocode_id", promocode_id);
                map.put("promocode", promocode);
                map.put("description", description);
                // Normalises amounts for display: "100.00" becomes 1E+2 after stripTrailingZeros,
                // and toPlainString turns that back into "100", while "0.50" becomes "0.5".
                map.put("min_amount", minAmt.stripTrailingZeros().toPlainString());
                map.put("is_for_first_recharge", is_for_first_recharge);
                map.put("number_of_times", number_of_times);
                map.put("cashback", cashback.stripTrailingZeros().toPlainString());
                map.put("cashback_type", cashback_type);
                map.put("operators", operatorsArray.toString());

                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addPromocodeViews(list);
    }

    /**
     * Builds one card per map, in list order, and appends it to offerLayout below any cashback and
     * refer cards already there. It then decides whether the empty view is needed.
     */
    private void addPromocodeViews(ArrayList<HashMap<String, String>> list) {
        for (int i = 0; i < list.size(); i++) {
            @SuppressLint("InflateParams") View promocodeView = LayoutInflater.from(this).inflate(R.layout.promocode_view, null);

            TextView tvPromocode = promocodeView.findViewById(R.id.tvPromocode);
            TextView tvPromocodeDescription = promocodeView.findViewById(R.id.tvPromocodeDescription);
            TextView tvTerms = promocodeView.findViewById(R.id.tvTerms);

            LinearLayout flatLayout = promocodeView.findViewById(R.id.flat_layout);
            TextView tvFlatAmount = promocodeView.findViewById(R.id.tvFlatAmount);

            LinearLayout percentLayout = promocodeView.findViewById(R.id.percent_layout);
            TextView tvPercentDiscount = promocodeView.findViewById(R.id.tvPercentDiscount);

            FlexboxLayout flexbox = promocodeView.findViewById(R.id.flex_box);

            HashMap<String, String> map = list.get(i);

            String promocode_id = map.get("promocode_id");
            String promocode = map.get("promocode");
            String description = map.get("description");
            String min_amount = map.get("min_amount");
            String is_for_first_recharge = map.get("is_for_first_recharge");
            String number_of_times = map.get("number_of_times");
            String cashback = map.get("cashback");
            String cashback_type = map.get("cashback_type");
            String operators = map.get("operators");

            tvPromocode.setText(promocode);
            tvPromocodeDescription.setText(description);

            // Any cashback_type other than the PERCENT string, including unknown ones, is shown as
            // a flat amount.
            if (cashback_type.equals(ValueType.PERCENT.toString())) {
                flatLayout.setVisibility(View.GONE);
                percentLayout.setVisibility(View.VISIBLE);

                tvPercentDiscount.setText(cashback);
            } else {
                flatLayout.setVisibility(View.VISIBLE);
                percentLayout.setVisibility(View.GONE);

                tvFlatAmount.setText(cashback);
            }

            // min_amount was already normalised in parsePromocodeJSON, so a value that failed
            // there arrives as "0" and stays zero here.
            BigDecimal minAmt;
            try {
                minAmt = new BigDecimal(min_amount);
            } catch (Exception e) {
                minAmt = BigDecimal.ZERO;
            }

            // Builds the terms from up to three clauses. Example: min_amount "100",
            // is_for_first_recharge "1" and number_of_times "2" give applicable, the min-recharge
            // text for 100, "and", the first-recharge text, then ". ", then the can-be-used 2
            // times-per-user text.
            String terms = "", is_for;
            is_for = getResources().getString(R.string.applicable);

            // compareTo returns 1 only for a strictly positive minimum, so a zero or fallback-zero
            // minimum adds no minimum clause.
            if (minAmt.compareTo(BigDecimal.ZERO) == 1)
                terms = is_for + " " + getResources().getString(R.string.min_recharge_bill_payment, min_amount);

            // When a minimum clause exists, is_for is rebuilt to end with it plus "and", so both
            // conditions read as one sentence. Otherwise is_for still holds only the applicable
            // word.
            if (is_for_first_recharge.equals("1")) {
                if (!terms.equals(""))
                    is_for = terms + " " + getResources().getString(R.string.and);

                terms = is_for + " " + getResources().getString(R.string.only_for_first_recharge);
            }

            // Adds the full stop only after a condition clause, so a code with no minimum and no
            // first-recharge rule has no leading ". ".
            if (!terms.equals(""))
                terms += ". ";

            // A count that is not an integer, or that is zero, adds no usage limit to the terms.
            Integer times = 0;
            try {
                times = Integer.parseInt(number_of_times);
            } catch (Exception e) {
                times = 0;
            }
            if (times > 0)
                terms += getResources().getString(R.string.can_be_used) + " " + times + " " + getResources().getString(R.string.times_per_user);

            // Adds one small icon view to the card's flexbox for each operator. A malformed
            // operators entry stops adding icons for this card, but the card itself is still
            // shown.
            try {
                JSONArray jsonArray = new JSONArray(operators);
                for(int j = 0; j < jsonArray.length(); j++) {
                    JSONObject object = jsonArray.getJSONObject(j);

                    String operator_id = object.getString("operator_id");
                    String operator_name = object.getString("operator_name");
                    String icon = object.getString("icon");

                    @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.operator_icon, null);
                    ImageView imageView = view.findViewById(R.id.ivOperator);
                    Global.loadImage(this, imageView, URLPaths.OPERATOR_IMAGE_PATH + icon);

                    flexbox.addView(view);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            tvTerms.setText(terms);

            // Tapping a promocode card only closes this activity.
            promocodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            offerLayout.addView(promocodeView);
        }

        // Checked only after promocodes, the last step of the chain, so it also counts cashback
        // and refer cards. The view appears only when no step added a card.
        if (offerLayout.getChildCount() <= 0)
            emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Expects a JSON array of cashback offers and turns each one straight into a card. A parse
     * failure stops adding further cards. The next request below is still made, because it comes
     * after the catch.
     */
    private void parseCashbackOffersJSON(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                String minimum_amt = object.getString("min_amount");
                String coupon_amt = object.getString("cashback_amount");
                String coupon_type = object.getString("cashback_type");
                String from_date = object.getString("from_date");
                String to_date = object.getString("to_date");
                String custom_message = object.getString("message");

                @SuppressLint("InflateParams") View promocodeView = LayoutInflater.from(this).inflate(R.layout.promocode_view, null);

                TextView tvPromocode = promocodeView.findViewById(R.id.tvPromocode);
                TextView tvPromocodeDescription = promocodeView.findViewById(R.id.tvPromocodeDescription);
                TextView tvTerms = promocodeView.findViewById(R.id.tvTerms);

                LinearLayout flatLayout = promocodeView.findViewById(R.id.flat_layout);
                TextView tvFlatAmount = promocodeView.findViewById(R.id.tvFlatAmount);

                LinearLayout percentLayout = promocodeView.findViewById(R.id.percent_layout);
                TextView tvPercentDiscount = promocodeView.findViewById(R.id.tvPercentDiscount);

                BigDecimal couponAmt;
                try {
                    couponAmt = new BigDecimal(coupon_amt);
                } catch (Exception e) {
                    couponAmt = BigDecimal.ZERO;
                }

                BigDecimal minAmt;
                try {
                    minAmt = new BigDecimal(minimum_amt);
                } catch (Exception e) {
                    minAmt = BigDecimal.ZERO;
                }

                // Builds the heading from the normalised minimum, so "500.00" shows as "Add
                // minimum ₹ 500 in wallet"; a non-numeric minimum shows 0.
                tvPromocode.setText("Add minimum ₹ " + minAmt.stripTrailingZeros().toPlainString() + " in wallet");
                tvPromocodeDescription.setText(custom_message);

                if (coupon_type.equals(ValueType.PERCENT.toString())) {
                    flatLayout.setVisibility(View.GONE);
                    percentLayout.setVisibility(View.VISIBLE);

                    tvPercentDiscount.setText(couponAmt.stripTrailingZeros().toPlainString());
                } else {
                    flatLayout.setVisibility(View.VISIBLE);
                    percentLayout.setVisibility(View.GONE);

                    tvFlatAmount.setText(couponAmt.stripTrailingZeros().toPlainString());
                }

                // Both dates start empty, so a date that fails to parse leaves a blank in the
                // terms text rather than skipping the card.
                String fromDate = "", toDate = "";

                try {
                    // Reformats server dates in yyyy-MM-dd form as day, abbreviated month name and
                    // year, using the device's default locale.
                    Date f_date = new SimpleDateFormat("yyyy-MM-dd").parse(from_date);
                    fromDate = new SimpleDateFormat("dd MMM yyyy").format(f_date);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Date t_date = new SimpleDateFormat("yyyy-MM-dd").parse(to_date);
                    toDate = new SimpleDateFormat("dd MMM yyyy").format(t_date);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tvTerms.setText("Valid between " + fromDate + " and " + toDate);

                // Tapping a cashback card asks the server for payment gateway status, and the
                // reply is delivered to onStatusResponse.
                promocodeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new PaymentGatewayStatus(OffersActivity.this, OffersActivity.this, URLPaths.PAYMENT_GATEWAY_STATUS, new HashMap<>(), OffersActivity.this, true).sendRequest();
                    }
                });

                offerLayout.addView(promocodeView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs the refer step only when the Refer & Earn service is enabled in the status list
        // held by HomeActivity. Otherwise the chain goes straight to promocodes.
        if (ServiceStatus.getServiceStatus("Refer & Earn", HomeActivity.service_status_list)) {
            // Refer and Earn Condition
            SERVER_REQUEST = REFER_CONDITION;
            HashMap<String, String> hashMap = new HashMap<>();

            // SERVER_REQUEST is switched to REFER_CONDITION just before this call, so the reply is
            // routed to parseReferJSON.
            ServerRequest request = new ServerRequest(OffersActivity.this, OffersActivity.this, URLPaths.GET_REFER_CODE, hashMap, OffersActivity.this, true);
            request.execute();
        } else
            getPromocodes();
    }

    /**
     * Expects an object whose conditions member holds the referral rule, and adds a single refer
     * card. getPromocodes runs afterwards whether parsing succeeds or fails, so promocodes still
     * load.
     */
    private void parseReferJSON(String response) {
        try {
            JSONObject object = new JSONObject(response);
            JSONObject jsonObject = object.getJSONObject("conditions");
            String max_refer = jsonObject.getString("max_refer");
            String minimum_amount = jsonObject.getString("minimum_amount");
            String cashback_amt = jsonObject.getString("cashback_amount");
            // Defaults to a flat reward when the server omits is_flat_percent.
            String is_flat_percent = ValueType.FLAT.toString();
            if (jsonObject.has("is_flat_percent"))
                is_flat_percent = jsonObject.getString("is_flat_percent");

            BigDecimal cashback;
            try {
                cashback = new BigDecimal(cashback_amt);
            } catch (Exception e) {
                cashback = BigDecimal.ZERO;
            }
            // Strips the value once here, so both the amount text and later uses show the short
            // form, for example "25.0" becomes "25".
            cashback = cashback.stripTrailingZeros();

            BigDecimal min_amt;
            try {
                min_amt = new BigDecimal(minimum_amount);
            } catch (Exception e) {
                min_amt = BigDecimal.ZERO;
            }
            min_amt = min_amt.stripTrailingZeros();

            // Stays 0 when max_refer is not an integer, which gives "Valid upto 0 referrals.".
            Integer max_refer_count = 0;
            try {
                max_refer_count = Integer.parseInt(max_refer);
            } catch (Exception ignored) {}

            @SuppressLint("InflateParams") View promocodeView = LayoutInflater.from(this).inflate(R.layout.promocode_view, null);

            TextView tvPromocode = promocodeView.findViewById(R.id.tvPromocode);
            TextView tvPromocodeDescription = promocodeView.findViewById(R.id.tvPromocodeDescription);
            TextView tvTerms = promocodeView.findViewById(R.id.tvTerms);

            LinearLayout flatLayout = promocodeView.findViewById(R.id.flat_layout);
            TextView tvFlatAmount = promocodeView.findViewById(R.id.tvFlatAmount);

            LinearLayout percentLayout = promocodeView.findViewById(R.id.percent_layout);
            TextView tvPercentDiscount = promocodeView.findViewById(R.id.tvPercentDiscount);

            tvPromocode.setText(R.string.refer_and_earn);
            tvPromocodeDescription.setText("Get cashback on your friend's minimum deposit of ₹ " + min_amt.toPlainString());

            if (is_flat_percent.equals(ValueType.PERCENT.toString())) {
                flatLayout.setVisibility(View.GONE);
                percentLayout.setVisibility(View.VISIBLE);

                tvPercentDiscount.setText(cashback.toPlainString());
            } else {
                flatLayout.setVisibility(View.VISIBLE);
                percentLayout.setVisibility(View.GONE);

                tvFlatAmount.setText(cashback.toPlainString());
            }

            tvTerms.setText("Valid upto " + max_refer_count + " referrals.");

            // Tapping the refer card opens ReferAndEarn on top of this screen without finishing
            // it.
            promocodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(OffersActivity.this, ReferAndEarn.class);
                    startActivity(intent);
                }
            });

            offerLayout.addView(promocodeView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getPromocodes();
    }

    /**
     * Last request of the chain, reached either from the cashback step when refer is off or from
     * the refer step.
     */
    private void getPromocodes() {
        SERVER_REQUEST = GET_PROMOCODES;
        HashMap<String, String> hashMap = new HashMap<>();

        ServerRequest request = new ServerRequest(OffersActivity.this, OffersActivity.this, URLPaths.GET_PROMOCODES, hashMap, OffersActivity.this, true);
        request.execute();
    }

    /**
     * Callback for the status request started from a cashback card. It passes every argument
     * unchanged, in the same order, to ShowAddMoneyDialog.showAddMoneyMenu, with this activity as
     * the host.
     */
    @Override
    public void onStatusResponse(Boolean cards_activate, String org_name, Boolean payu_activate, String msg, Boolean razorpay_activate, String msg1, Boolean instamojo_activate, Boolean add_money_activate, Boolean neft_imps_activate, Boolean upi_activate, Boolean show_bank_popup, String upi_cards_status_message, String m_upi_name, String m_upi_id, String m_upi_code, String cards_status_message, Boolean upi_manual, Boolean qrcode_payment_activate, String cashfree_activate, Boolean manual_paytm_activate, String min_paytm_amount, Boolean upi_activate1, Boolean mobile_intent_activate, Boolean mobile_collect_activate, Boolean web_intent_activate, Boolean web_collect_activate, String support_mobile_upi, String support_card, String support_netbanking, String support_paylater, String m_upi_pending_status, Boolean atom_activate, String min_atom_amt, Boolean airtel_activate, String min_airtel_amt_link, Boolean razorpay_link, Boolean cashfree_link, Boolean paytm_link, Boolean flag21, Boolean flag22, String value17, String value18, String value19, String value20, String value21, Boolean flag23, String value22, Boolean flag24, String value23, Boolean flag25, Boolean flag26, Boolean flag27, String value24, String value25, Boolean flag28, String value26, Boolean flag29, Boolean flag30, Boolean flag31, Boolean flag32, Boolean flag33, String value27, String value28, String value29, String value30, String value31, Boolean flag34, String value32, Boolean flag35, String value33, Boolean flag36, String value34, Boolean flag37, String value35, Boolean flag38, String value36, Boolean flag39, String value37) {
        ShowAddMoneyDialog.showAddMoneyMenu(OffersActivity.this, cards_activate, org_name, payu_activate, msg, razorpay_activate, msg1, instamojo_activate, add_money_activate, neft_imps_activate, upi_activate, show_bank_popup, upi_cards_status_message, m_upi_name, m_upi_id, m_upi_code, cards_status_message, upi_manual, qrcode_payment_activate, cashfree_activate, manual_paytm_activate, min_paytm_amount, upi_activate1, mobile_intent_activate, mobile_collect_activate, web_intent_activate, web_collect_activate, support_mobile_upi, support_card, support_netbanking, support_paylater, m_upi_pending_status, atom_activate, min_atom_amt, airtel_activate, min_airtel_amt_link, razorpay_link, cashfree_link, paytm_link, flag21, flag22, value17, value18, value19, value20, value21, flag23, value22, flag24, value23, flag25, flag26, flag27, value24, value25, flag28, value26, flag29, flag30, flag31, flag32, flag33, value27, value28, value29, value30, value31, flag34, value32, flag35, value33, flag36, value34, flag37, value35, flag38, value36, flag39, value37);
    }
}
