/*
 * Collects an amount and one payment mode from the user and pays that amount through the Cashfree
 * drop-in checkout. onCreate asks the server for the minimum amount, builds the list of payment
 * modes from boolean and message extras in the launching Intent, and registers this activity as
 * the checkout callback. A text watcher and the tile click handlers keep the fixed-amount tiles
 * highlighted to match the typed amount. Pressing pay validates the input, requests an order id
 * and token from the server, and then starts the Cashfree payment whose result comes back through
 * onPaymentVerify or onPaymentFailure. One shared field, SERVER_RESPONSE, is set before each
 * request so that onResponse knows how to parse the reply.
 */
package com.fennotro.add_money.cashfree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cashfree.pg.api.CFPaymentGatewayService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.ui.api.CFDropCheckoutPayment;
import com.cashfree.pg.ui.api.CFPaymentComponent;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both the listener for ServerRequest replies and the Cashfree checkout callback, so
 * server replies and payment outcomes all arrive on this activity.
 */
public class AddMoneyCashfree extends AppCompatActivity implements ServerResponseListener, CFCheckoutResponseCallback {

    private EditText txtUPIAmount;
    private Button btnPayAmount;
    private TextView text1, text2;
    private ListView lvPaymentModes;
    private LinearLayout maxLimitLayout, denominationLayout;

    private RoundRectView view500, view1000, view1500, view2000, view3000, view4000, view5000, view10000;
    private TextView tvRupee500, tvAmount500, tvRupee1000, tvAmount1000, tvRupee1500, tvAmount1500, tvRupee2000, tvAmount2000,
            tvRupee3000, tvAmount3000, tvRupee4000, tvAmount4000, tvRupee5000, tvAmount5000, tvRupee10000, tvAmount10000;

    /**
     * Held as strings so they can be dropped straight into the instruction texts; they stay empty
     * until a server reply fills them, and parsing code treats empty as zero.
     */
    private String MINIMUM_AMOUNT = "", MAXIMUM_AMOUNT = "";

    /**
     * Holds the code of the last request sent. onResponse reads it to pick a parser, so every
     * request method must set it before calling execute.
     */
    private Integer SERVER_RESPONSE = 0;
    /**
     * Request codes compared against SERVER_RESPONSE; the values only need to be distinct from
     * each other and from the starting value 0.
     */
    private final Integer GET_MINIMUM_AMOUNT = 1, GENERATE_ORDER_ID = 2, GET_AMOUNT_SETTING = 3;

    /**
     * Each payment-mode flag stays false unless the launching Intent supplies it, and a mode is
     * listed only when its flag is true.
     */
    private Boolean is_dmt = false, netbanking = false, debit_card = false, upi = false, wallet = false, credit_card = false;
    /**
     * Per-mode messages shown under each payment mode row; each stays empty when its extra is
     * absent.
     */
    private String upi_msg = "", nb_msg = "", cc_msg = "", dc_msg = "", wallet_msg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = findViewById(R.id.txtUPIAmount);
        btnPayAmount = findViewById(R.id.btnPayAmount);
        text1 = findViewById(R.id.text1);
        lvPaymentModes = findViewById(R.id.lvPaymentModes);
        maxLimitLayout = findViewById(R.id.maxLimitLayout);
        text2 = findViewById(R.id.text2);
        denominationLayout = findViewById(R.id.denominationLayout);
        view500 = findViewById(R.id.view500);
        view1000 = findViewById(R.id.view1000);
        view1500 = findViewById(R.id.view1500);
        view2000 = findViewById(R.id.view2000);
        view3000 = findViewById(R.id.view3000);
        view4000 = findViewById(R.id.view4000);
        view5000 = findViewById(R.id.view5000);
        view10000 = findViewById(R.id.view10000);
        tvRupee500 = findViewById(R.id.tvRupee500);
        tvAmount500 = findViewById(R.id.tvAmount500);
        tvRupee1000 = findViewById(R.id.tvRupee1000);
        tvAmount1000 = findViewById(R.id.tvAmount1000);
        tvRupee1500 = findViewById(R.id.tvRupee1500);
        tvAmount1500 = findViewById(R.id.tvAmount1500);
        tvRupee2000 = findViewById(R.id.tvRupee2000);
        tvAmount2000 = findViewById(R.id.tvAmount2000);
        tvRupee3000 = findViewById(R.id.tvRupee3000);
        tvAmount3000 = findViewById(R.id.tvAmount3000);
        tvRupee4000 = findViewById(R.id.tvRupee4000);
        tvAmount4000 = findViewById(R.id.tvAmount4000);
        tvRupee5000 = findViewById(R.id.tvRupee5000);
        tvAmount5000 = findViewById(R.id.tvAmount5000);
        tvRupee10000 = findViewById(R.id.tvRupee10000);
        tvAmount10000 = findViewById(R.id.tvAmount10000);

        // Both layouts start hidden; nothing else in this activity makes them visible again.
        maxLimitLayout.setVisibility(View.GONE);
        denominationLayout.setVisibility(View.GONE);

        ClickGuard.guard(btnPayAmount);

        // The minimum-amount request goes out before the Intent is read. Its reply is handled
        // asynchronously in onResponse, so text1 is filled in later.
        getMinimumAmount();

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            is_dmt = intent.getBooleanExtra("isDMT", false);
        }
        if (intent.hasExtra("upi")) {
            upi = intent.getBooleanExtra("upi", false);
        }
        if (intent.hasExtra("credit_card")) {
            credit_card = intent.getBooleanExtra("credit_card", false);
        }
        if (intent.hasExtra("debit_card")) {
            debit_card = intent.getBooleanExtra("debit_card", false);
        }
        if (intent.hasExtra("netbanking")) {
            netbanking = intent.getBooleanExtra("netbanking", false);
        }
        if (intent.hasExtra("wallet")) {
            wallet = intent.getBooleanExtra("wallet", false);
        }
        if (intent.hasExtra("upi_msg")) {
            upi_msg = intent.getStringExtra("upi_msg");
        }
        if (intent.hasExtra("nb_msg")) {
            nb_msg = intent.getStringExtra("nb_msg");
        }
        if (intent.hasExtra("cc_msg")) {
            cc_msg = intent.getStringExtra("cc_msg");
        }
        if (intent.hasExtra("dc_msg")) {
            dc_msg = intent.getStringExtra("dc_msg");
        }
        if (intent.hasExtra("wallet_msg")) {
            wallet_msg = intent.getStringExtra("wallet_msg");
        }

        // Pay mode codes: 7 netbanking, 8 wallet, 9 UPI, 10 credit card, 11 debit card
        ArrayList<PayMode> list = new ArrayList<>();
        if (upi) {
            list.add(new PayMode(9, R.drawable.ic_upi_icon, R.string.upi, upi_msg));
        }
        if (netbanking) {
            list.add(new PayMode(7, R.drawable.ic_baseline_account_balance_24, R.string.netbanking, nb_msg));
        }
        if (credit_card) {
            list.add(new PayMode(10, R.drawable.ic_baseline_credit_card_24, R.string.credit_card, cc_msg));
        }
        if (debit_card) {
            list.add(new PayMode(11, R.drawable.ic_baseline_credit_card_24, R.string.debit_card, dc_msg));
        }
        if (wallet) {
            list.add(new PayMode(8, R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, wallet_msg));
        }
        ListAdapter adapter = new ListAdapter(AddMoneyCashfree.this, R.layout.payment_mode_view, list);
        lvPaymentModes.setAdapter(adapter);

        // Registers this activity to receive the results of doPayment. If registration throws, the
        // exception is only printed and the screen still loads.
        try {
            CFPaymentGatewayService.getInstance().setCheckoutCallback(this);
        } catch (CFException e) {
            e.printStackTrace();
        }

        txtUPIAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Re-parses the whole field after each edit and highlights the tile whose value
            // matches. For example "1500" or "1500.00" both parse to 1500.0 and select the 1500
            // tile, while "1499", "abc" or an empty field (parsed as 0.0) clear every tile.
            @Override
            public void afterTextChanged(Editable s) {
                String amount = txtUPIAmount.getText().toString().trim();
                Double amt;
                try {
                    amt = Double.parseDouble(amount);
                } catch (Exception e) {
                    amt = 0.0;
                }

                if (amt.compareTo(500.0) == 0) {
                    setAmount500();
                } else if (amt.compareTo(1000.0) == 0) {
                    setAmount1000();
                } else if (amt.compareTo(1500.0) == 0) {
                    setAmount1500();
                } else if (amt.compareTo(2000.0) == 0) {
                    setAmount2000();
                } else if (amt.compareTo(3000.0) == 0) {
                    setAmount3000();
                } else if (amt.compareTo(4000.0) == 0) {
                    setAmount4000();
                } else if (amt.compareTo(5000.0) == 0) {
                    setAmount5000();
                } else if (amt.compareTo(10000.0) == 0) {
                    setAmount10000();
                } else {
                    unselectAll();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Pay button handler. The order request is sent only when checkUPIInput passes, so an order is
     * never created for an invalid amount or when no mode is chosen.
     */
    public void onPayAmountClick(View view) {
        if (checkUPIInput()) {
            generateOrderID();
        }
    }

    /**
     * Checks three things in order and stops at the first failure: the amount is positive, the
     * amount is at least MINIMUM_AMOUNT, and a payment mode is selected. For example, with
     * MINIMUM_AMOUNT "100" and "50" entered, the field shows the inst_1 error with 100. An empty
     * or unparsable minimum becomes 0.0, so any positive amount then passes the second check.
     */
    private Boolean checkUPIInput() {
        String amount = txtUPIAmount.getText().toString().trim();

        Double amt, min, max;

        try {
            amt = Double.parseDouble(amount);
        } catch (Exception e) {
            amt = 0.0;
        }
        try {
            min = Double.parseDouble(MINIMUM_AMOUNT);
        } catch (Exception e) {
            min = 0.0;
        }
        try {
            max = Double.parseDouble(MAXIMUM_AMOUNT);
        } catch (Exception e) {
            max = 0.0;
        }

        ListAdapter adapter = (ListAdapter) lvPaymentModes.getAdapter();
        // A selected index of -1 means no row has been tapped yet, which is also the adapter's
        // starting state.
        int index = -1;
        if (adapter != null) {
            index = adapter.getSelected_index();
        }

        Boolean status;
        if (amt.compareTo(0.0) <= 0) {
            status = false;
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
        } else if (amt.compareTo(min) < 0) {
            status = false;
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            txtUPIAmount.requestFocus();
        } else if (index < 0) {
            status = false;
            Global.showToast(AddMoneyCashfree.this, ToastType.ERROR, getResources().getString(R.string.please_select_payment_mode));
        } else {
            status = true;
        }

        return status;
    }

    /**
     * Sends an empty-parameter request for the minimum amount; the reply is parsed in the
     * GET_MINIMUM_AMOUNT branch of onResponse.
     */
    private void getMinimumAmount() {
        SERVER_RESPONSE = GET_MINIMUM_AMOUNT;
        HashMap<String, String> params = new HashMap<>();
        ServerRequest request = new ServerRequest(AddMoneyCashfree.this, AddMoneyCashfree.this, URLPaths.GET_MIN_AMOUNT, params, AddMoneyCashfree.this, true);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (SERVER_RESPONSE.compareTo(GET_MINIMUM_AMOUNT) == 0) {
            try {
                JSONObject object = new JSONObject(response);
                BigDecimal min_amt;
                // A missing or non-numeric fund_request_lock becomes zero instead of failing the
                // whole parse.
                try {
                    min_amt = new BigDecimal(object.getString("fund_request_lock"));
                } catch (Exception e) {
                    min_amt = BigDecimal.ZERO;
                }
                // Normalises the value for display, so "100.00" becomes "100" and "99.50" becomes
                // "99.5". toPlainString keeps it from appearing in exponent form after trailing
                // zeros are stripped.
                MINIMUM_AMOUNT = min_amt.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the reply was not valid JSON; in that case the text shows whatever
            // MINIMUM_AMOUNT already held, which is empty on the first call.
            text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        } else if (SERVER_RESPONSE.compareTo(GENERATE_ORDER_ID) == 0 && !isError) {
            parseOrderIDJSON(response);
        } else if (SERVER_RESPONSE.compareTo(GET_AMOUNT_SETTING) == 0) {
            parseAmountSettingJSON(response);
        }
    }

    /**
     * Sends the trimmed amount, passed through Global.encrypt, as the only parameter.
     * SERVER_RESPONSE is set just before execute so that the reply goes to parseOrderIDJSON.
     */
    private void generateOrderID() {
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", Global.encrypt(txtUPIAmount.getText().toString().trim()));

        SERVER_RESPONSE = GENERATE_ORDER_ID;
        ServerRequest request = new ServerRequest(AddMoneyCashfree.this, AddMoneyCashfree.this, URLPaths.CASHFREE_GENERATE_ORDER_ID, params, AddMoneyCashfree.this, true);
        request.execute();
    }

    /**
     * On status "1", builds a Cashfree session from the env, token and order_id in data and
     * restricts the checkout to the chosen mode. It then launches the payment. Any other status
     * shows the server's message, and any parse or SDK exception shows the generic error toast.
     */
    private void parseOrderIDJSON(String response) {
        try {
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            if (status.equals("1")) {
                JSONObject jsonObject = object.getJSONObject("data");
                String env = jsonObject.getString("env");
                String token = jsonObject.getString("token");
                String order_id = jsonObject.getString("order_id");

                CFSession.Environment env1;
                // Only the exact string "test" selects the sandbox; any other env value, including
                // an empty one, goes to production.
                if (env.equals("test")) {
                    env1 = CFSession.Environment.SANDBOX;
                } else {
                    env1 = CFSession.Environment.PRODUCTION;
                }

                CFSession cfSession = new CFSession.CFSessionBuilder()
                        .setEnvironment(env1)
                        .setOrderToken(token)
                        .setOrderId(order_id)
                        .build();

                ListAdapter adapter = (ListAdapter) lvPaymentModes.getAdapter();
                // Reads the selection made before checkUPIInput passed; the index is always
                // non-negative here because validation refused -1.
                int index = adapter.getSelected_index();
                PayMode payMode = (PayMode) adapter.getItem(index);
                CFPaymentComponent.CFPaymentModes paymentModes = null;
                // Maps the row's pay mode code to a Cashfree mode. Credit card (10) and debit card
                // (11) both open the same CARD component.
                switch (payMode.pay_mode) {
                    case 7:
                        paymentModes = CFPaymentComponent.CFPaymentModes.NB;
                        break;
                    case 8:
                        paymentModes = CFPaymentComponent.CFPaymentModes.WALLET;
                        break;
                    case 9:
                        paymentModes = CFPaymentComponent.CFPaymentModes.UPI;
                        break;
                    case 10:
                    case 11:
                        paymentModes = CFPaymentComponent.CFPaymentModes.CARD;
                        break;
                }
                CFPaymentComponent components = new CFPaymentComponent.CFPaymentComponentBuilder()
                        .add(paymentModes)
                        .build();

                // The bar and button colours come from the theme_color string resource; the text
                // colours are fixed white and black.
                String theme_color = getResources().getString(R.string.theme_color);
                CFTheme theme = new CFTheme.CFThemeBuilder()
                        .setNavigationBarBackgroundColor(theme_color)
                        .setNavigationBarTextColor("#FFFFFF")
                        .setButtonBackgroundColor(theme_color)
                        .setButtonTextColor("#FFFFFF")
                        .setPrimaryTextColor("#000000")
                        .setSecondaryTextColor("#000000")
                        .build();

                CFDropCheckoutPayment cfDropCheckoutPayment = new CFDropCheckoutPayment.CFDropCheckoutPaymentBuilder()
                        .setSession(cfSession)
                        .setCFUIPaymentModes(components)
                        .setCFNativeCheckoutUITheme(theme)
                        .build();
                // Starts the checkout screen; its result arrives later through onPaymentVerify or
                // onPaymentFailure on the callback registered in onCreate.
                CFPaymentGatewayService.getInstance().doPayment(AddMoneyCashfree.this, cfDropCheckoutPayment);
            } else {
                String message = object.getString("message");
                Global.showToast(AddMoneyCashfree.this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Global.showToast(AddMoneyCashfree.this, ToastType.ERROR, getResources().getString(R.string.error_msg));
        }
    }

    @Override
    public void onPaymentVerify(String s) {
        Global.showToast(AddMoneyCashfree.this, ToastType.SUCCESS, getResources().getString(R.string.amount_added_successfully));
        finish();
    }

    @Override
    public void onPaymentFailure(CFErrorResponse cfErrorResponse, String s) {
        Global.showToast(AddMoneyCashfree.this, ToastType.ERROR, cfErrorResponse.getMessage());
    }

    /**
     * Draws the payment mode rows and tracks a single selected row. Tapping a row stores its
     * position and redraws the list, so exactly one row at a time shows the highlighted border and
     * triangle.
     */
    private class ListAdapter extends ArrayAdapter<PayMode> {

        private Context context;
        private int resource;
        private ArrayList<PayMode> list;

        /**
         * Position of the chosen row in list, or -1 while nothing is chosen; read by checkUPIInput
         * and parseOrderIDJSON.
         */
        private int selected_index = -1;

        public ListAdapter(@NonNull Context context, int resource, ArrayList<PayMode> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(context).inflate(resource, null);
            ImageView ivImage = convertView.findViewById(R.id.ivImage);
            TextView tvPaymentMode = convertView.findViewById(R.id.tvPaymentMode);
            RelativeLayout background_layout = convertView.findViewById(R.id.background_layout);
            LinearLayout triangle_layout = convertView.findViewById(R.id.triangle_layout);
            TextView tvMessage = convertView.findViewById(R.id.tvMessage);

            PayMode payMode = list.get(position);
            ivImage.setImageResource(payMode.drawable);
            tvPaymentMode.setText(payMode.title);
            tvMessage.setText(payMode.msg);

            if (selected_index == position) {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color1_border, null));
                triangle_layout.setVisibility(View.VISIBLE);
            } else {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle_layout.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click listener captures the row's position. notifyDataSetChanged then
                    // redraws all rows, so the previously selected row returns to the gray border.
                    selected_index = position;
                    notifyDataSetChanged();
                }
            });

            ClickGuard.guard(convertView);

            return convertView;
        }

        public int getSelected_index() {
            return selected_index;
        }
    }

    /**
     * One selectable row: pay_mode is the code sent to the Cashfree mapping, drawable and title
     * are resource ids, and msg is the text shown under the title.
     */
    private class PayMode {
        int pay_mode, drawable, title;
        String msg;

        public PayMode(int pay_mode, int drawable, int title, String msg) {
            this.pay_mode = pay_mode;
            this.drawable = drawable;
            this.title = title;
            this.msg = msg;
        }
    }

    /**
     * Looks through a JSON array for the entry whose payment_mode is "7" and api_id is "16", and
     * copies its min and max amounts, stopping at the first match. If no entry matches or parsing
     * fails, both limits keep their earlier values, yet both instruction texts are still
     * rewritten.
     */
    private void parseAmountSettingJSON(String response) {
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String payment_mode = object.getString("payment_mode");
                String min_amount = object.getString("min_amount");
                String max_amount = object.getString("max_amount");
                String api_id = object.getString("api_id");

                if (payment_mode.equals(String.valueOf(7))) {
                    if (api_id.equals("16")) {
                        MINIMUM_AMOUNT = min_amount;
                        MAXIMUM_AMOUNT = max_amount;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        text2.setText(getResources().getString(R.string.inst_6, MAXIMUM_AMOUNT));
    }

    /**
     * Copies the tile's label into the field, which fires the text watcher, then highlights the
     * tile directly so it is selected whatever the label text parses to. The seven other tile
     * handlers below follow the same pattern.
     */
    public void on500Click(View view) {
        txtUPIAmount.setText(tvAmount500.getText().toString().trim());
        setAmount500();
    }

    public void on1000Click(View view) {
        txtUPIAmount.setText(tvAmount1000.getText().toString().trim());
        setAmount1000();
    }

    public void on1500Click(View view) {
        txtUPIAmount.setText(tvAmount1500.getText().toString().trim());
        setAmount1500();
    }

    public void on2000Click(View view) {
        txtUPIAmount.setText(tvAmount2000.getText().toString().trim());
        setAmount2000();
    }

    public void on3000Click(View view) {
        txtUPIAmount.setText(tvAmount3000.getText().toString().trim());
        setAmount3000();
    }

    public void on4000Click(View view) {
        txtUPIAmount.setText(tvAmount4000.getText().toString().trim());
        setAmount4000();
    }

    public void on5000Click(View view) {
        txtUPIAmount.setText(tvAmount5000.getText().toString().trim());
        setAmount5000();
    }

    public void on10000Click(View view) {
        txtUPIAmount.setText(tvAmount10000.getText().toString().trim());
        setAmount10000();
    }

    /**
     * Highlights one tile by setting its border and both texts to color_2.
     */
    private void setSelectColor(RoundRectView view, TextView amount, TextView rupee) {
        view.setBorderColor(ContextCompat.getColor(AddMoneyCashfree.this, R.color.color_2));
        amount.setTextColor(ContextCompat.getColor(AddMoneyCashfree.this, R.color.color_2));
        rupee.setTextColor(ContextCompat.getColor(AddMoneyCashfree.this, R.color.color_2));
    }

    /**
     * Returns one tile to the default look: gray border and black texts.
     */
    private void setUnselectColor(RoundRectView view, TextView amount, TextView rupee) {
        view.setBorderColor(ContextCompat.getColor(AddMoneyCashfree.this, R.color.gray));
        amount.setTextColor(ContextCompat.getColor(AddMoneyCashfree.this, android.R.color.black));
        rupee.setTextColor(ContextCompat.getColor(AddMoneyCashfree.this, android.R.color.black));
    }

    /**
     * Selects the 500 tile and clears the other seven, so exactly one tile is highlighted. Each
     * setAmount method below selects its own tile the same way.
     */
    private void setAmount500() {
        setSelectColor(view500, tvAmount500, tvRupee500);
        setUnselectColor(view1000, tvAmount1000, tvRupee1000);
        setUnselectColor(view1500, tvAmount1500, tvRupee1500);
        setUnselectColor(view2000, tvAmount2000, tvRupee2000);
        setUnselectColor(view3000, tvAmount3000, tvRupee3000);
        setUnselectColor(view4000, tvAmount4000, tvRupee4000);
        setUnselectColor(view5000, tvAmount5000, tvRupee5000);
        setUnselectColor(view10000, tvAmount10000, tvRupee10000);
    }

    private void setAmount1000() {
        setUnselectColor(view500, tvAmount500, tvRupee500);
        setSelectColor(view1000, tvAmount1000, tvRupee1000);
        setUnselectColor(view1500, tvAmount1500, tvRupee1500);
        setUnselectColor(view2000, tvAmount2000, tvRupee2000);
        setUnselectColor(view3000, tvAmount3000, tvRupee3000);
        setUnselectColor(view4000, tvAmount4000, tvRupee4000);
        setUnselectColor(view5000, tvAmount5000, tvRupee5000);
        setUnselectColor(view10000, tvAmount10000, tvRupee10000);
    }

    private void setAmount1500() {
        setUnselectColor(view500, tvAmount500, tvRupee500);
        setUnselectColor(view1000, tvAmount1000, tvRupee1000);
        setSelectColor(view1500, tvAmount1500, tvRupee1500);
        setUnselectColor(view2000, tvAmount2000, tvRupee2000);
        setUnselectColor(view3000, tvAmount3000, tvRupee3000);
        setUnselectColor(view4000, tvAmount4000, tvRupee4000);
        setUnselectColor(view5000, tvAmount5000, tvRupee5000);
        setUnselectColor(view10000, tvAmount10000, tvRupee10000);
    }

    private void setAmount2000() {
        setUnselectColor(view500, tvAmount500, tvRupee500);
        setUnselectColor(view1000, tvAmount1000, tvRupee1000);
        setUnselectColor(view1500, tvAmount1500, tvRupee1500);
        setSelectColor(view2000, tvAmount2000, tvRupee2000);
        setUnselectColor(view3000, tvAmount3000, tvRupee3000);
        setUnselectColor(view4000, tvAmount4000, tvRupee4000);
        setUnselectColor(view5000, tvAmount5000, tvRupee5000);
        setUnselectColor(view10000, tvAmount10000, tvRupee10000);
    }

    private void setAmount3000() {
        setUnselectColor(view500, tvAmount500, tvRupee500);
        setUnselectColor(view1000, tvAmount1000, tvRupee1000);
        setUnselectColor(view1500, tvAmount1500, tvRupee1500);
        setUnselectColor(view2000, tvAmount2000, tvRupee2000);
        setSelectColor(view3000, tvAmount3000, tvRupee3000);
        setUnselectColor(view4000, tvAmount4000, tvRupee4000);
        setUnselectColor(view5000, tvAmount5000, tvRupee5000);
        setUnselectColor(view10000, tvAmount10000, tvRupee10000);
    }

    private void setAmount4000() {
        setUnselectColor(view500, tvAmount500, tvRupee500);
        setUnselectColor(view1000, tvAmount1000, tvRupee1000);
        setUnselectColor(view1500, tvAmount1500, tvRupee1500);
        setUnselectColor(view2000, tvAmount2000, tvRupee2000);
        setUnselectColor(view3000, tvAmount3000, tvRupee3000);
        setSelectColor(view4000, tvAmount4000, tvRupee4000);
        setUnselectColor(view5000, tvAmount5000, tvRupee5000);
        setUnselectColor(view10000, tvAmount10000, tvRupee10000);
    }

    private void setAmount5000() {
        setUnselectColor(view500, tvAmount500, tvRupee500);
        setUnselectColor(view1000, tvAmount1000, tvRupee1000);
        setUnselectColor(view1500, tvAmount1500, tvRupee1500);
        setUnselectColor(view2000, tvAmount2000, tvRupee2000);
        setUnselectColor(view3000, tvAmount3000, tvRupee3000);
        setUnselectColor(view4000, tvAmount4000, tvRupee4000);
        setSelectColor(view5000, tvAmount5000, tvRupee5000);
        setUnselectColor(view10000, tvAmount10000, tvRupee10000);
    }

    private void setAmount10000() {
        setUnselectColor(view500, tvAmount500, tvRupee500);
        setUnselectColor(view1000, tvAmount1000, tvRupee1000);
        setUnselectColor(view1500, tvAmount1500, tvRupee1500);
        setUnselectColor(view2000, tvAmount2000, tvRupee2000);
        setUnselectColor(view3000, tvAmount3000, tvRupee3000);
        setUnselectColor(view4000, tvAmount4000, tvRupee4000);
        setUnselectColor(view5000, tvAmount5000, tvRupee5000);
        setSelectColor(view10000, tvAmount10000, tvRupee10000);
    }

    /**
     * Clears all eight tiles; the text watcher calls it when the typed amount matches none of
     * them.
     */
    private void unselectAll() {
        setUnselectColor(view500, tvAmount500, tvRupee500);
        setUnselectColor(view1000, tvAmount1000, tvRupee1000);
        setUnselectColor(view1500, tvAmount1500, tvRupee1500);
        setUnselectColor(view2000, tvAmount2000, tvRupee2000);
        setUnselectColor(view3000, tvAmount3000, tvRupee3000);
        setUnselectColor(view4000, tvAmount4000, tvRupee4000);
        setUnselectColor(view5000, tvAmount5000, tvRupee5000);
        setUnselectColor(view10000, tvAmount10000, tvRupee10000);
    }
}
