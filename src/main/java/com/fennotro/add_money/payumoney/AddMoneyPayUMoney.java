/*
 * Lets the user type or pick an amount, choose a payment mode, and start a payment through
 * PayUMoneyPayment. onCreate reads which modes are enabled, and their messages, from the launching
 * Intent, builds the mode list and asks the server for the minimum amount. onResponse picks how to
 * read each reply from the SERVER_RESPONSE tag set before the request. The amount field's
 * TextWatcher and the eight denomination tiles share the same highlight methods, so typing a
 * tile's exact value selects that tile. onPayAmountClick checks the amount against MINIMUM_AMOUNT
 * and needs a selected row before it starts the payment.
 */
package com.fennotro.add_money.payumoney;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fennotro.R;
import com.fennotro.add_money.payumoney.data.PayUMoneyPayment;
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
 * Implements ServerResponseListener so that ServerRequest can deliver server replies back to
 * onResponse in this activity.
 */
public class AddMoneyPayUMoney extends AppCompatActivity implements ServerResponseListener {

    private EditText txtUPIAmount;
    private Button btnPayAmount;
    private TextView text1;
    private ListView lvPaymentModes;

    /**
     * Limits are kept as strings so they can be shown unchanged in the inst_1 and inst_6 texts;
     * they are parsed only during validation, where an empty or unparsable value counts as 0.0.
     */
    private String MINIMUM_AMOUNT = "", MAXIMUM_AMOUNT = "";
    /**
     * Records which request is in flight so onResponse knows how to parse the next reply; each
     * request method must set it before it executes.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer GET_MINIMUM_AMOUNT = 1, GET_AMOUNT_SETTING = 2;
    private LinearLayout maxLimitLayout, denominationLayout;
    private TextView text2;

    /**
     * Eight tappable tiles, each with an amount label and a rupee label, recoloured together by
     * setSelectColor and setUnselectColor.
     */
    private RoundRectView view500, view1000, view1500, view2000,view3000, view4000, view5000, view10000;
    private TextView tvRupee500, tvAmount500, tvRupee1000, tvAmount1000, tvRupee1500, tvAmount1500,
            tvRupee2000, tvAmount2000, tvRupee3000, tvAmount3000, tvRupee4000, tvAmount4000, tvRupee5000,
            tvAmount5000, tvRupee10000, tvAmount10000;

    /**
     * Every flag defaults to false, so a mode whose extra is missing from the Intent gets no row
     * in the list.
     */
    private Boolean is_dmt = false, netbanking = false, debit_card = false, upi = false, wallet = false, credit_card = false;
    private String upi_msg = "", nb_msg = "", cc_msg = "", dc_msg = "", wallet_msg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_pay_umoney);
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

        maxLimitLayout.setVisibility(View.GONE);
        denominationLayout.setVisibility(View.GONE);

        ClickGuard.guard(btnPayAmount);
        // The request only starts here; MINIMUM_AMOUNT stays empty until onResponse runs, so
        // validation before then uses a minimum of 0.0.
        getMinimumAmount();

        Intent intent = getIntent();
        // Each hasExtra check keeps the field's default when the caller did not send that extra.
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

        // Rows appear in the order they are added here, and the adapter's selected index points
        // into this list, so reordering the adds changes which mode a given row position sends.
        ArrayList<PayMode> list = new ArrayList<>();
        if (upi) {
            // The first argument is the numeric mode code handed to PayUMoneyPayment; the
            // drawable, title and message only affect how the row looks.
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

        ListAdapter adapter = new ListAdapter(AddMoneyPayUMoney.this, R.layout.payment_mode_view, list);
        lvPaymentModes.setAdapter(adapter);

        txtUPIAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text that does not parse, including an empty field, becomes 0.0, which
                // matches no tile and so clears every highlight.
                String input = txtUPIAmount.getText().toString().trim();
                Double amount = 0.0;
                try {
                    amount = Double.parseDouble(input);
                } catch (Exception e) {
                    amount = 0.0;
                }
                // Exact numeric comparison, so "500", "500.0" and "500.00" all parse to 500.0 and
                // select the 500 tile, while "501" falls through to unselectAll.
                if (amount.compareTo(500.0) == 0) {
                    setAmount500();
                } else if (amount.compareTo(1000.0) == 0) {
                    setAmount1000();
                } else if (amount.compareTo(1500.0) == 0) {
                    setAmount1500();
                } else if (amount.compareTo(2000.0) == 0) {
                    setAmount2000();
                } else if (amount.compareTo(3000.0) == 0) {
                    setAmount3000();
                } else if (amount.compareTo(4000.0) == 0) {
                    setAmount4000();
                } else if (amount.compareTo(5000.0) == 0) {
                    setAmount5000();
                } else if (amount.compareTo(10000.0) == 0) {
                    setAmount10000();
                } else {
                    unselectAll();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Navigating up behaves the same as pressing back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onPayAmountClick(View view) {
        // checkUPIInput returns true only when a row is selected, which is why the selected index
        // can be used below without a bounds check.
        if (checkUPIInput()) {
            ListAdapter adapter = (ListAdapter) lvPaymentModes.getAdapter();
            PayMode item = adapter.getItem(adapter.getSelected_index());
            PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(this, this, txtUPIAmount.getText().toString().trim(), item.pay_mode);
            payUMoneyPayment.startPayment();
        }
    }

    /**
     * Returns false and shows an error for the first failed check: a non-positive amount, then an
     * amount below MINIMUM_AMOUNT, then no selected payment mode.
     */
    private Boolean checkUPIInput() {
        String amount = txtUPIAmount.getText().toString().trim();
        Double a;
        try {
            a = Double.parseDouble(amount);
        } catch (Exception e) {
            a = 0.0;
        }

        // Each limit falls back to 0.0 when its string is empty or unparsable, so before the
        // server replies every positive amount passes the minimum check.
        Double minAmount = 0.0, maxAmount = 0.0;
        try {
            minAmount = Double.parseDouble(MINIMUM_AMOUNT);
        } catch (Exception e) {
            minAmount = 0.0;
        }
        try {
            maxAmount = Double.parseDouble(MAXIMUM_AMOUNT);
        } catch (Exception e) {
            maxAmount = 0.0;
        }

        ListAdapter adapter = (ListAdapter) lvPaymentModes.getAdapter();
        // -1 means either no adapter or no row tapped yet; both fail the payment-mode check below.
        int selectedIndex = -1;
        if (adapter != null) {
            selectedIndex = adapter.getSelected_index();
        }

        // For example, an empty field or "abc" parses to 0.0 and gets the please_enter_amount
        // error; "50" with MINIMUM_AMOUNT "100" gets the inst_1 error naming 100.
        if (a.compareTo(0.0) <= 0) {
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
            return false;
        } else if (a.compareTo(minAmount) < 0) {
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            txtUPIAmount.requestFocus();
            return false;
        } else if (selectedIndex < 0) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_payment_mode));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sets the tag before executing so the reply is read as a minimum-amount response; the request
     * body is an empty map.
     */
    private void getMinimumAmount() {
        SERVER_RESPONSE = GET_MINIMUM_AMOUNT;
        HashMap<String, String> data = new HashMap<String, String>();
        ServerRequest request = new ServerRequest(this, this, URLPaths.GET_MIN_AMOUNT, data, AddMoneyPayUMoney.this, true);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Integer values are compared with compareTo rather than ==, so the check does not depend
        // on Integer object identity.
        if (SERVER_RESPONSE.compareTo(GET_MINIMUM_AMOUNT) == 0) {
            try {
                JSONObject object = new JSONObject(response);
                BigDecimal min_amount;
                try {
                    // A missing or non-numeric fund_request_lock becomes zero rather than aborting
                    // the whole parse.
                    min_amount = new BigDecimal(object.getString("fund_request_lock"));
                } catch (Exception e) {
                    min_amount = BigDecimal.ZERO;
                }
                // Normalises the text shown to the user, for example "100.00" becomes "100" and
                // "250.50" becomes "250.5"; zero becomes "0".
                MINIMUM_AMOUNT = min_amount.stripTrailingZeros().toPlainString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the response was not valid JSON, in which case MINIMUM_AMOUNT keeps
            // its earlier value.
            text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        } else if (SERVER_RESPONSE.compareTo(GET_AMOUNT_SETTING) == 0) {
            parseAmountSettingJSON(response);
        }
    }

    /**
     * Reads an array of per-mode limit objects and takes min_amount and max_amount from the first
     * entry whose payment_mode is "7"; if none matches, both limits keep their current values.
     */
    private void parseAmountSettingJSON(String response) {
        try {
            JSONArray array = new JSONArray(response);
            // Any missing key or malformed entry throws into the outer catch and stops the scan at
            // that point, keeping whatever limits were already set.
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String pay_mode = jsonObject.getString("payment_mode");

                String min_amount = jsonObject.getString("min_amount");
                String max_amount = jsonObject.getString("max_amount");
                // 7 is the net banking payment mode
                if (pay_mode.equals(String.valueOf(7))) {
                    MINIMUM_AMOUNT = min_amount;
                    MAXIMUM_AMOUNT = max_amount;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The labels are refreshed whether or not a matching entry was found.
        text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        text2.setText(getResources().getString(R.string.inst_6, MAXIMUM_AMOUNT));
    }

    /**
     * setText fires the TextWatcher, which recolours the tiles from the parsed text; the explicit
     * call afterwards marks this tile even if the label's text did not parse to the matching
     * number.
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
     * Highlighted style: the border and both labels use color_2.
     */
    private void setSelectColor(RoundRectView roundRectView, TextView tvAmount, TextView tvRupee) {
        roundRectView.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        tvAmount.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        tvRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    /**
     * Default style: gray border with black labels.
     */
    private void setUnselectColor(RoundRectView roundRectView, TextView tvAmount, TextView tvRupee) {
        roundRectView.setBorderColor(ContextCompat.getColor(this, R.color.gray));
        tvAmount.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        tvRupee.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    /**
     * Each setAmount method highlights one tile and resets the other seven, so at most one tile
     * ever looks selected.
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
     * Resets all eight tiles; used when the typed amount matches no tile value.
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

    /**
     * Draws the payment-mode rows and tracks the single selected row; selected_index is read by
     * checkUPIInput and onPayAmountClick.
     */
    private class ListAdapter extends ArrayAdapter<PayMode> {
        private Context context;
        private int resource;
        private ArrayList<PayMode> list;

        /**
         * -1 until the user taps a row; afterwards it is a position in list.
         */
        private int selected_index = -1;

        public ListAdapter(Context context, int resource, ArrayList<PayMode> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            this.list = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and its whole appearance is set from the item
            // and selected_index below.
            View view = LayoutInflater.from(context).inflate(resource, null);
            ImageView imageView = view.findViewById(R.id.ivImage);
            TextView tvPaymentMode = view.findViewById(R.id.tvPaymentMode);
            RelativeLayout background_layout = view.findViewById(R.id.background_layout);
            LinearLayout triangle_layout = view.findViewById(R.id.triangle_layout);
            TextView tvMessage = view.findViewById(R.id.tvMessage);

            PayMode item = list.get(position);
            imageView.setImageResource(item.drawable);
            tvPaymentMode.setText(item.title);
            tvMessage.setText(item.msg);

            // Only the row at selected_index gets the color1 border and the visible triangle;
            // every other row gets the gray border with the triangle hidden.
            if (selected_index == position) {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color1_border, null));
                triangle_layout.setVisibility(View.VISIBLE);
            } else {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle_layout.setVisibility(View.GONE);
            }

            // Tapping stores this row's position and redraws all rows, which moves the highlight
            // from the previously selected row to this one.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected_index = position;
                    notifyDataSetChanged();
                }
            });
            ClickGuard.guard(view);
            return view;
        }

        /**
         * Returns -1 when nothing has been selected.
         */
        public int getSelected_index() {
            return selected_index;
        }
    }

    /**
     * One payment-mode row: the code sent to PayUMoneyPayment, the icon and title resource ids,
     * and the message shown under the title.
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
}
