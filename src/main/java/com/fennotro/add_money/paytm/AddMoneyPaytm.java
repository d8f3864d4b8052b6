/*
 * Android screen for topping up a balance through Paytm. It lets the user choose an amount and a
 * payment mode, asks the server for an order ID, then launches PaytmPaymentActivity and reads its
 * result. onCreate starts the minimum-amount request and builds the payment-mode list from boolean
 * and message extras on the launching intent. Typing an amount or tapping a tile highlights the
 * matching tile. onPayAmountClick validates the amount and mode, generateOrderID posts them, and
 * onPaytmOrderIDResponse forwards the returned order details. SERVER_RESPONSE tells onResponse
 * which reply it is parsing, and the adapter's selected_index is read by the validation, order
 * request and launch steps.
 */
package com.fennotro.add_money.paytm;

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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fennotro.R;
import com.fennotro.add_money.paytm.data.GeneratePaytmOrderID;
import com.fennotro.add_money.paytm.data.GeneratePaytmOrderIDListener;
import com.fennotro.add_money.paytm.data.custom_sdk.PaytmPaymentActivity;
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

import net.one97.paytm.nativesdk.PaytmSDK;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMoneyPaytm extends AppCompatActivity implements ServerResponseListener, GeneratePaytmOrderIDListener {

    /**
     * Kept as strings so they can go straight into the inst_1 and inst_6 labels; checkUPIInput
     * parses them, and an empty or non-numeric value counts as 0.0.
     */
    private String MINIMUM_AMOUNT = "", MAXIMUM_AMOUNT = "";
    /**
     * Tags the request in flight so onResponse can pick the matching parser; it must be set before
     * the request is executed.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer GET_MINIMUM_AMOUNT = 1, GET_AMOUNT_SETTING = 2;

    private Boolean is_dmt = false;
    private Integer ActivityRequestCode = GET_AMOUNT_SETTING;

    /**
     * Each flag defaults to false, so a mode whose extra is absent gets no row in the list.
     */
    private Boolean netbanking = false, debit_card = false, upi = false, wallet = false, credit_card = false;
    /**
     * Per-mode notes shown under each payment-mode row; they stay empty when the intent carries no
     * matching extra.
     */
    private String upi_msg = "", nb_msg = "", cc_msg = "", dc_msg= "", wallet_msg = "";

    private EditText txtUPIAmount;
    private Button btnPayAmount;
    private TextView text1, text2;
    /**
     * Eight preset amount tiles; the text watcher and the on…Click handlers keep at most one of
     * them highlighted.
     */
    private RoundRectView view500, view1000, view1500, view2000, view3000, view4000, view5000, view10000;
    private TextView tvRupee500, tvAmount500, tvRupee1000, tvAmount1000, tvRupee1500, tvAmount1500, tvRupee2000, tvAmount2000;
    private TextView tvRupee3000, tvAmount3000, tvRupee4000, tvAmount4000, tvRupee5000, tvAmount5000, tvRupee10000, tvAmount10000;

    /**
     * Request code passed to startActivityForResult; onActivityResult only handles results that
     * carry this code.
     */
    private final int PAYTM_REQ_CODE = 9999;

    private RadioButton rbRecharge, rbUtitlites;

    private ListView lvPaymentModes;

    private LinearLayout selectWalletLayout, maxLimitLayout, denominationLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_paytm);

        // The Paytm SDK is initialised with the application object here, ahead of any payment
        // launch from this screen.
        PaytmSDK.init(getApplication());

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = (EditText) findViewById(R.id.txtUPIAmount);
        btnPayAmount = (Button) findViewById(R.id.btnPayAmount);
        text1 = (TextView) findViewById(R.id.text1);
        lvPaymentModes = (ListView) findViewById(R.id.lvPaymentModes);
        selectWalletLayout = (LinearLayout) findViewById(R.id.selectWalletLayout);
        rbRecharge = (RadioButton) findViewById(R.id.rbRecharge);
        rbUtitlites = (RadioButton) findViewById(R.id.rbUtitlites);
        maxLimitLayout = (LinearLayout) findViewById(R.id.maxLimitLayout);
        text2 = (TextView) findViewById(R.id.text2);
        denominationLayout = (LinearLayout) findViewById(R.id.denominationLayout);
        view500 = (RoundRectView) findViewById(R.id.view500);
        view1000 = (RoundRectView) findViewById(R.id.view1000);
        view1500 = (RoundRectView) findViewById(R.id.view1500);
        view2000 = (RoundRectView) findViewById(R.id.view2000);
        view3000 = (RoundRectView) findViewById(R.id.view3000);
        view4000 = (RoundRectView) findViewById(R.id.view4000);
        view5000 = (RoundRectView) findViewById(R.id.view5000);
        view10000 = (RoundRectView) findViewById(R.id.view10000);
        tvRupee500 = (TextView) findViewById(R.id.tvRupee500);
        tvAmount500 = (TextView) findViewById(R.id.tvAmount500);
        tvRupee1000 = (TextView) findViewById(R.id.tvRupee1000);
        tvAmount1000 = (TextView) findViewById(R.id.tvAmount1000);
        tvRupee1500 = (TextView) findViewById(R.id.tvRupee1500);
        tvAmount1500 = (TextView) findViewById(R.id.tvAmount1500);
        tvRupee2000 = (TextView) findViewById(R.id.tvRupee2000);
        tvAmount2000 = (TextView) findViewById(R.id.tvAmount2000);
        tvRupee3000 = (TextView) findViewById(R.id.tvRupee3000);
        tvAmount3000 = (TextView) findViewById(R.id.tvAmount3000);
        tvRupee4000 = (TextView) findViewById(R.id.tvRupee4000);
        tvAmount4000 = (TextView) findViewById(R.id.tvAmount4000);
        tvRupee5000 = (TextView) findViewById(R.id.tvRupee5000);
        tvAmount5000 = (TextView) findViewById(R.id.tvAmount5000);
        tvRupee10000 = (TextView) findViewById(R.id.tvRupee10000);
        tvAmount10000 = (TextView) findViewById(R.id.tvAmount10000);

        // The wallet-type picker, maximum-limit label and amount tiles all start hidden.
        selectWalletLayout.setVisibility(View.GONE);
        maxLimitLayout.setVisibility(View.GONE);
        denominationLayout.setVisibility(View.GONE);

        ClickGuard.guard(btnPayAmount);

        // The minimum-amount request is sent before the intent is read; its reply fills text1
        // whenever it arrives.
        getMinimumAmount();

        Intent intent = getIntent();
        // Each extra is read only when present, so a missing key keeps the field's default instead
        // of overwriting it.
        if(intent.hasExtra("isDMT")) {
            is_dmt = intent.getBooleanExtra("isDMT", false);
        }
        if(intent.hasExtra("upi")) {
            upi = intent.getBooleanExtra("upi", false);
        }
        if(intent.hasExtra("credit_card")) {
            credit_card = intent.getBooleanExtra("credit_card", false);
        }
        if(intent.hasExtra("debit_card")) {
            debit_card = intent.getBooleanExtra("debit_card", false);
        }
        if(intent.hasExtra("netbanking")) {
            netbanking = intent.getBooleanExtra("netbanking", false);
        }
        if(intent.hasExtra("wallet")) {
            wallet = intent.getBooleanExtra("wallet", false);
        }

        if(intent.hasExtra("upi_msg")) {
            upi_msg = intent.getStringExtra("upi_msg");
        }
        if(intent.hasExtra("nb_msg")) {
            nb_msg = intent.getStringExtra("nb_msg");
        }
        if(intent.hasExtra("cc_msg")) {
            cc_msg = intent.getStringExtra("cc_msg");
        }
        if(intent.hasExtra("dc_msg")) {
            dc_msg = intent.getStringExtra("dc_msg");
        }
        if(intent.hasExtra("wallet_msg")) {
            wallet_msg = intent.getStringExtra("wallet_msg");
        }

        // Rows are added in a fixed order (UPI, net banking, credit card, debit card, wallet), and
        // that order sets each row's position. For example, with only netbanking and wallet true
        // the list holds codes 7 and 8, so position 1 maps to code 8.
        ArrayList<PayMode> list = new ArrayList<>();

        if(upi) {
            list.add(new PayMode(9, R.drawable.ic_upi_icon, R.string.upi, upi_msg));
        }
        if(netbanking) {
            list.add(new PayMode(7, R.drawable.ic_baseline_account_balance_24, R.string.netbanking, nb_msg));
        }
        if(credit_card) {
            list.add(new PayMode(10, R.drawable.ic_baseline_credit_card_24, R.string.credit_card, cc_msg));
        }
        if(debit_card) {
            list.add(new PayMode(11, R.drawable.ic_baseline_credit_card_24, R.string.debit_card, dc_msg));
        }
        if(wallet) {
            list.add(new PayMode(8, R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, wallet_msg));
        }

        // The adapter also stores which row is selected; the validation and order steps read it
        // back through getSelected_index.
        ListAdapter adapter = new ListAdapter(this, R.layout.payment_mode_view, list);
        lvPaymentModes.setAdapter(adapter);

        txtUPIAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty or non-numeric text leaves amount at 0.0, which matches no tile, so every
                // tile is cleared.
                String upi_amount = txtUPIAmount.getText().toString().trim();

                Double amount = 0.0D;
                try {
                    amount = Double.parseDouble(upi_amount);
                } catch (Exception ignored) { }

                // Exact numeric match, so "1000.00" parses to 1000.0 and highlights the 1000 tile,
                // while "999" falls through to unselectAll.
                if(amount.compareTo(500.0D) == 0) {
                    setAmount500();
                } else if(amount.compareTo(1000.0D) == 0) {
                    setAmount1000();
                } else if(amount.compareTo(1500.0D) == 0) {
                    setAmount1500();
                } else if(amount.compareTo(2000.0D) == 0) {
                    setAmount2000();
                } else if(amount.compareTo(3000.0D) == 0) {
                    setAmount3000();
                } else if(amount.compareTo(4000.0D) == 0) {
                    setAmount4000();
                } else if(amount.compareTo(5000.0D) == 0) {
                    setAmount5000();
                } else if(amount.compareTo(10000.0D) == 0) {
                    setAmount10000();
                } else {
                    unselectAll();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button before the superclass result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Public and takes a View, the signature used for onClick handlers wired from a layout; no
     * order is requested unless validation passes.
     */
    public void onPayAmountClick(View view) {
        if(checkUPIInput()) {
            generateOrderID();
        }
    }

    /**
     * Checks run in order and stop at the first failure: the amount must be above zero, then not
     * below the minimum, then a mode must be selected. With MINIMUM_AMOUNT "100", an entry of "50"
     * shows the inst_1 error on the field. If the minimum reply has not arrived, MINIMUM_AMOUNT is
     * still empty and parses as 0.0, so any positive amount passes that check.
     */
    private Boolean checkUPIInput() {
        String upi_amount = txtUPIAmount.getText().toString().trim();

        Double amount = 0.0D;
        try {
            amount = Double.parseDouble(upi_amount);
        } catch (Exception ignored) { }

        Double minimumAmount = 0.0D;
        try {
            minimumAmount = Double.parseDouble(MINIMUM_AMOUNT);
        } catch (Exception ignored) { }

        Double maximumAmount = 0.0D;
        try {
            maximumAmount = Double.parseDouble(MAXIMUM_AMOUNT);
        } catch (Exception ignored) { }

        // A missing adapter leaves selected_index at -1, which is handled the same way as no row
        // being chosen.
        ListAdapter adapter = ((ListAdapter) lvPaymentModes.getAdapter());
        int selected_index = -1;
        if(adapter != null) {
            selected_index = adapter.getSelected_index();
        }

        // Typed or unparseable text that becomes zero or less is reported as a missing amount.
        if (amount.compareTo(0.0D) <= 0) {
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
            return false;
        } else if (amount.compareTo(minimumAmount) < 0) {
            txtUPIAmount.setError(getResources().getString(R.string.inst_1,MINIMUM_AMOUNT));
            txtUPIAmount.requestFocus();
            return false;
        } else if(selected_index < 0) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_payment_mode));
            return false;
        }
        return true;
    }

    private void getMinimumAmount() {
        // Set before the request runs so onResponse parses the reply as the minimum-amount
        // payload.
        SERVER_RESPONSE = GET_MINIMUM_AMOUNT;
        HashMap<String, String> request = new HashMap<>();
        ServerRequest sendRequest = new ServerRequest(AddMoneyPaytm.this, AddMoneyPaytm.this, URLPaths.GET_MIN_AMOUNT, request, AddMoneyPaytm.this, true);
        sendRequest.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The minimum-amount branch reads an object with a fund_request_lock field; the
        // amount-setting branch expects an array and is handled by parseAmountSettingJSON.
        if (SERVER_RESPONSE.compareTo(GET_MINIMUM_AMOUNT) == 0) {
            try {
                JSONObject object = new JSONObject(response);
                BigDecimal minimumAmount;
                try {
                    // A missing or non-numeric fund_request_lock becomes zero. stripTrailingZeros
                    // plus toPlainString turns "100.00" into "100" and "100.50" into "100.5", with
                    // no exponent form. If the reply itself is not valid JSON, MINIMUM_AMOUNT
                    // keeps its earlier value and the label still refreshes.
                    minimumAmount = new BigDecimal(object.getString("fund_request_lock"));
                } catch (Exception ignored) {
                    minimumAmount = BigDecimal.ZERO;
                }
                MINIMUM_AMOUNT = minimumAmount.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        } else if (SERVER_RESPONSE.compareTo(GET_AMOUNT_SETTING) == 0) {
            parseAmountSettingJSON(response);
        }
    }

    /**
     * Precondition: checkUPIInput has passed, so the selected index is at least 0; getItem(-1)
     * would throw. Each value is passed through Global.encrypt before it is sent.
     */
    private void generateOrderID() {
        ListAdapter adapter = ((ListAdapter) lvPaymentModes.getAdapter());
        PayMode selected_paymode = adapter.getItem(adapter.getSelected_index());

        HashMap<String, String> params = new HashMap<>();
        params.put("amount", Global.encrypt(txtUPIAmount.getText().toString().trim()));
        params.put("payment_mode", Global.encrypt(String.valueOf(selected_paymode.pay_mode)));
        // "R" when the recharge radio is checked, "U" when the utilities one is, and an empty
        // string when neither is checked.
        params.put("wallet_type", Global.encrypt((rbRecharge.isChecked())?"R":(rbUtitlites.isChecked())?"U":""));
        GeneratePaytmOrderID generatePaytmOrderID = new GeneratePaytmOrderID(this, this, URLPaths.PAYTM_GENERATE_ORDER_ID, params, this, true);
        generatePaytmOrderID.sendRequest();
    }

    @Override
    public void onPaytmOrderIDResponse(String order_id, String mid, String token, String callback, String environment) {
        ListAdapter adapter = ((ListAdapter) lvPaymentModes.getAdapter());
        PayMode selected_paymode = adapter.getItem(adapter.getSelected_index());

        Intent intent = new Intent(this, PaytmPaymentActivity.class);
        // The amount goes out as the raw trimmed text and the payment mode as the int code from
        // PayMode; the payment activity receives the order ID, mid, token and callback URL
        // alongside them.
        intent.putExtra("amount", txtUPIAmount.getText().toString().trim());
        intent.putExtra("payment_mode", selected_paymode.pay_mode);
        intent.putExtra("order_id", order_id);
        intent.putExtra("mid", mid);
        intent.putExtra("txnToken", token);
        intent.putExtra("callbackurl", callback);

        startActivityForResult(intent, PAYTM_REQ_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass is called first, so the base class still sees every result, including
        // those with other request codes.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PAYTM_REQ_CODE) {
            // A null data intent, as when the payment screen closes without setting a result,
            // produces no message at all.
            if (data != null) {
                try {
                    String response = data.getStringExtra("Response");
                    JSONObject object = new JSONObject(response);

                    // Both STATUS and RESPMSG must be present; a missing key or malformed Response
                    // string lands in the catch, so no toast is shown.
                    String status = object.getString("STATUS");
                    String result = object.getString("RESPMSG");

                    // Only TXN_SUCCESS closes this screen with a success toast; any other status
                    // shows RESPMSG as an error and leaves the user here to retry.
                    if(status.equals("TXN_SUCCESS")) {
                        Global.showToast(this, ToastType.SUCCESS, result);
                        finish();
                    } else {
                        Global.showToast(this, ToastType.ERROR, result);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Set Amount setting data on TextViews
    private void parseAmountSettingJSON(String response) {
        // Expects a JSON array of per-mode limits and takes the first entry whose payment_mode is
        // "7" and api_id is "10", then stops scanning. If nothing matches or parsing fails, both
        // limits keep their earlier values. The labels are refreshed either way.
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String payment_mode = object.getString("payment_mode");
                String min_amount = object.getString("min_amount");
                String max_amount = object.getString("max_amount");
                String api_id = object.getString("api_id");

                // Plain string comparison, so "7" matches but "07" or "7.0" would not.
                if (payment_mode.equals(String.valueOf(7)) && api_id.equals("10")) {
                    MINIMUM_AMOUNT = min_amount;
                    MAXIMUM_AMOUNT = max_amount;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        text2.setText(getResources().getString(R.string.inst_6, MAXIMUM_AMOUNT));
    }

    /**
     * setText already fires the text watcher; the explicit highlight call keeps the tile selected
     * even when the tile's text does not parse as exactly 500.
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
     * The selected state uses color_2 for the tile border, the rupee sign and the amount text
     * together.
     */
    private void setSelectColor(RoundRectView view, TextView textView1, TextView textView2) {
        view.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        textView1.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        textView2.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    /**
     * The unselected state resets the border to gray and both labels to black.
     */
    private void setUnselectColor(RoundRectView view, TextView textView1, TextView textView2) {
        view.setBorderColor(ContextCompat.getColor(this, R.color.gray));
        textView1.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        textView2.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    /**
     * Each setAmount method highlights one tile and resets the other seven, so at most one tile
     * looks selected after any call.
     */
    private void setAmount500() {
        setSelectColor(view500, tvRupee500, tvAmount500);
        setUnselectColor(view1000, tvRupee1000, tvAmount1000);
        setUnselectColor(view1500, tvRupee1500, tvAmount1500);
        setUnselectColor(view2000, tvRupee2000, tvAmount2000);
        setUnselectColor(view3000, tvRupee3000, tvAmount3000);
        setUnselectColor(view4000, tvRupee4000, tvAmount4000);
        setUnselectColor(view5000, tvRupee5000, tvAmount5000);
        setUnselectColor(view10000, tvRupee10000, tvAmount10000);
    }

    private void setAmount1000() {
        setUnselectColor(view500, tvRupee500, tvAmount500);
        setSelectColor(view1000, tvRupee1000, tvAmount1000);
        setUnselectColor(view1500, tvRupee1500, tvAmount1500);
        setUnselectColor(view2000, tvRupee2000, tvAmount2000);
        setUnselectColor(view3000, tvRupee3000, tvAmount3000);
        setUnselectColor(view4000, tvRupee4000, tvAmount4000);
        setUnselectColor(view5000, tvRupee5000, tvAmount5000);
        setUnselectColor(view10000, tvRupee10000, tvAmount10000);
    }

    private void setAmount1500() {
        setUnselectColor(view500, tvRupee500, tvAmount500);
        setUnselectColor(view1000, tvRupee1000, tvAmount1000);
        setSelectColor(view1500, tvRupee1500, tvAmount1500);
        setUnselectColor(view2000, tvRupee2000, tvAmount2000);
        setUnselectColor(view3000, tvRupee3000, tvAmount3000);
        setUnselectColor(view4000, tvRupee4000, tvAmount4000);
        setUnselectColor(view5000, tvRupee5000, tvAmount5000);
        setUnselectColor(view10000, tvRupee10000, tvAmount10000);
    }

    private void setAmount2000() {
        setUnselectColor(view500, tvRupee500, tvAmount500);
        setUnselectColor(view1000, tvRupee1000, tvAmount1000);
        setUnselectColor(view1500, tvRupee1500, tvAmount1500);
        setSelectColor(view2000, tvRupee2000, tvAmount2000);
        setUnselectColor(view3000, tvRupee3000, tvAmount3000);
        setUnselectColor(view4000, tvRupee4000, tvAmount4000);
        setUnselectColor(view5000, tvRupee5000, tvAmount5000);
        setUnselectColor(view10000, tvRupee10000, tvAmount10000);
    }

    private void setAmount3000() {
        setUnselectColor(view500, tvRupee500, tvAmount500);
        setUnselectColor(view1000, tvRupee1000, tvAmount1000);
        setUnselectColor(view1500, tvRupee1500, tvAmount1500);
        setUnselectColor(view2000, tvRupee2000, tvAmount2000);
        setSelectColor(view3000, tvRupee3000, tvAmount3000);
        setUnselectColor(view4000, tvRupee4000, tvAmount4000);
        setUnselectColor(view5000, tvRupee5000, tvAmount5000);
        setUnselectColor(view10000, tvRupee10000, tvAmount10000);
    }

    private void setAmount4000() {
        setUnselectColor(view500, tvRupee500, tvAmount500);
        setUnselectColor(view1000, tvRupee1000, tvAmount1000);
        setUnselectColor(view1500, tvRupee1500, tvAmount1500);
        setUnselectColor(view2000, tvRupee2000, tvAmount2000);
        setUnselectColor(view3000, tvRupee3000, tvAmount3000);
        setSelectColor(view4000, tvRupee4000, tvAmount4000);
        setUnselectColor(view5000, tvRupee5000, tvAmount5000);
        setUnselectColor(view10000, tvRupee10000, tvAmount10000);
    }

    private void setAmount5000() {
        setUnselectColor(view500, tvRupee500, tvAmount500);
        setUnselectColor(view1000, tvRupee1000, tvAmount1000);
        setUnselectColor(view1500, tvRupee1500, tvAmount1500);
        setUnselectColor(view2000, tvRupee2000, tvAmount2000);
        setUnselectColor(view3000, tvRupee3000, tvAmount3000);
        setUnselectColor(view4000, tvRupee4000, tvAmount4000);
        setSelectColor(view5000, tvRupee5000, tvAmount5000);
        setUnselectColor(view10000, tvRupee10000, tvAmount10000);
    }

    private void setAmount10000() {
        setUnselectColor(view500, tvRupee500, tvAmount500);
        setUnselectColor(view1000, tvRupee1000, tvAmount1000);
        setUnselectColor(view1500, tvRupee1500, tvAmount1500);
        setUnselectColor(view2000, tvRupee2000, tvAmount2000);
        setUnselectColor(view3000, tvRupee3000, tvAmount3000);
        setUnselectColor(view4000, tvRupee4000, tvAmount4000);
        setUnselectColor(view5000, tvRupee5000, tvAmount5000);
        setSelectColor(view10000, tvRupee10000, tvAmount10000);
    }

    /**
     * Called from the text watcher whenever the typed value matches none of the eight presets.
     */
    private void unselectAll() {
        setUnselectColor(view500, tvRupee500, tvAmount500);
        setUnselectColor(view1000, tvRupee1000, tvAmount1000);
        setUnselectColor(view1500, tvRupee1500, tvAmount1500);
        setUnselectColor(view2000, tvRupee2000, tvAmount2000);
        setUnselectColor(view3000, tvRupee3000, tvAmount3000);
        setUnselectColor(view4000, tvRupee4000, tvAmount4000);
        setUnselectColor(view5000, tvRupee5000, tvAmount5000);
        setUnselectColor(view10000, tvRupee10000 , tvAmount10000);
    }

    /**
     * One payment-mode row: the numeric code sent to the server and the payment screen, drawable
     * and string resource IDs for the row, and its message text.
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
     * Single-selection adapter; selected_index lives here and drives both row styling and what the
     * activity reads as the chosen mode.
     */
    private class ListAdapter extends ArrayAdapter<PayMode> {

        Context context;
        int resource;
        ArrayList<PayMode> list;
        /**
         * -1 means no row is chosen yet, which checkUPIInput rejects.
         */
        private int selected_index = -1;

        public ListAdapter(Context context, int resource, ArrayList<PayMode> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(context);
            // A fresh row is inflated on each call, so its styling and click listener are always
            // set from scratch for the current selection.
            view = inflater.inflate(resource, null);

            ImageView ivImage = view.findViewById(R.id.ivImage);
            TextView tvPaymentMode = view.findViewById(R.id.tvPaymentMode);
            RelativeLayout background_layout = view.findViewById(R.id.background_layout);
            LinearLayout triangle_layout = view.findViewById(R.id.triangle_layout);
            TextView tvMessage = view.findViewById(R.id.tvMessage);

            PayMode payModeModel = list.get(position);

            ivImage.setImageResource(payModeModel.drawable);
            tvPaymentMode.setText(payModeModel.title);
            tvMessage.setText(payModeModel.msg);

            // The selected row gets the color1 border and shows the triangle marker; every other
            // row gets the gray border with the marker hidden.
            if (selected_index == position) {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color1_border, null));
                triangle_layout.setVisibility(View.VISIBLE);
            } else {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle_layout.setVisibility(View.GONE);
            }

            // Tapping a row stores its position and redraws the whole list, which clears the
            // highlight from the previously selected row.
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
         * Read by checkUPIInput, generateOrderID and onPaytmOrderIDResponse; it returns -1 until a
         * row has been tapped.
         */
        public int getSelected_index() {
            return selected_index;
        }
    }
}
