/*
 * Runs a screen for adding money to a wallet through Razorpay checkout. On creation it asks the
 * server for the minimum amount and builds a selectable list of payment modes from boolean intent
 * extras. The pay button validates the amount, the minimum and the selection, then requests a
 * Razorpay order ID. When the order ID arrives, the amount is converted to paise and checkout
 * starts with flags for the chosen mode. A successful payment is posted back for signature
 * verification. The shared SERVER_RESPONSE field tells onResponse which of the two server replies
 * it is parsing.
 */
package com.fennotro.add_money.razorpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.add_money.razorpay.data.GetRazorpayOrderID;
import com.fennotro.add_money.razorpay.data.GetRazorpayOrderIDListener;
import com.fennotro.add_money.razorpay.data.RazorPayPayment;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AddMoneyRazorpay extends AppCompatActivity implements ServerResponseListener, GetRazorpayOrderIDListener, PaymentResultWithDataListener {

    private Button btnPayAmount;
    private EditText txtUPIAmount;
    private TextView text1;
    /**
     * Stays empty until the minimum-amount reply is parsed; while empty, validation treats the
     * minimum as 0.
     */
    private String MINIMUM_AMOUNT = "";
    /**
     * Set just before each ServerRequest so that onResponse knows whether the reply carries the
     * minimum amount or the verification result.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer GET_MINIMUM_AMOUNT = 7;
    private final Integer VERIFY_SIGNATURE = 1;
    private String payment_id = "";
    private ListView lvPaymentModes;
    /**
     * Each flag keeps its false default unless the launching intent carries the matching extra.
     */
    private Boolean is_dmt = false, netbanking = false, debit_card = false, upi = false, wallet = false, credit_card = false;
    private String upi_msg = "", nb_msg = "", cc_msg = "", dc_msg = "", wallet_msg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_razorpay);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Preloads Razorpay checkout resources early so the later payment sheet opens faster.
        Checkout.preload(getApplicationContext());

        txtUPIAmount = findViewById(R.id.txtUPIAmount);
        btnPayAmount = findViewById(R.id.btnPayAmount);
        text1 = findViewById(R.id.text1);
        lvPaymentModes = findViewById(R.id.lvPaymentModes);

        // Fires the first server request; its reply fills MINIMUM_AMOUNT and the instruction text
        // asynchronously.
        getMinimumAmount();

        ClickGuard.guard(btnPayAmount);

        Intent intent = getIntent();

        if (intent.hasExtra("isDMT"))
            is_dmt = intent.getBooleanExtra("isDMT", false);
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

        // Modes are added in the order UPI, netbanking, credit card, debit card, wallet. The
        // adapter preselects index 0, so the first enabled mode starts out chosen. The numeric ids
        // 7 to 11 must match the switch in onROrderIDResponse.
        ArrayList<PayMode> modes = new ArrayList<>();
        if (upi) {
            modes.add(new PayMode(9, R.drawable.ic_upi_icon, R.string.upi, upi_msg));
        }
        if (netbanking) {
            modes.add(new PayMode(7, R.drawable.ic_baseline_account_balance_24, R.string.netbanking, nb_msg));
        }
        if (credit_card) {
            modes.add(new PayMode(10, R.drawable.ic_baseline_credit_card_24, R.string.credit_card, cc_msg));
        }
        if (debit_card) {
            modes.add(new PayMode(11, R.drawable.ic_baseline_credit_card_24, R.string.debit_card, dc_msg));
        }

        if (wallet) {
            modes.add(new PayMode(8, R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, wallet_msg));
        }

        ListAdapter adapter = new ListAdapter(AddMoneyRazorpay.this, R.layout.payment_mode_view, modes);
        lvPaymentModes.setAdapter(adapter);
    }

    public void onPayAmountClick(View view) {
        // Only a valid amount plus a selected mode leads to the order-ID request; its result
        // arrives in onROrderIDResponse.
        if (checkUPIInput()) {
            // Getting Razorpay Order ID
            HashMap<String, String> details = new HashMap<String, String>();
            details.put("amount", Global.encrypt(txtUPIAmount.getText().toString().trim()));

            new GetRazorpayOrderID(AddMoneyRazorpay.this, AddMoneyRazorpay.this, URLPaths.GENERATE_RAZORPAY_ORDER_ID,
                    details, this, true).sendRequest();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the action-bar up arrow as a back press.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks run in a fixed order: the amount must be positive, then not below the minimum, then a
     * mode must be selected. Only the first failing check reports an error.
     */
    private Boolean checkUPIInput() {
        Boolean flag = false;
        String amount = txtUPIAmount.getText().toString().trim();
        Double d_amount, minimum_amount;
        try {
            // Text that does not parse, including an empty field, becomes 0.0 and fails the first
            // check.
            d_amount = Double.parseDouble(amount);
        } catch (Exception e) {
            d_amount = 0.0;
        }
        try {
            minimum_amount = Double.parseDouble(MINIMUM_AMOUNT);
        } catch (Exception e) {
            minimum_amount = 0.0;
        }
        // A missing adapter leaves pos at -1, so the selection branch fails before
        // adapter.getCount() is evaluated.
        int pos = -1;
        ListAdapter adapter = (ListAdapter) lvPaymentModes.getAdapter();
        if (adapter != null)
            pos = adapter.getSelected_index();

        if (d_amount.compareTo(0.0) <= 0) {
            flag = false;
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
        } else if (d_amount.compareTo(minimum_amount) < 0) {
            flag = false;
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            txtUPIAmount.requestFocus();
        } else if (pos < 0 || pos >= adapter.getCount()) {
            flag = false;
            Global.showToast(AddMoneyRazorpay.this, ToastType.ERROR, getResources().getString(R.string.please_select_payment_mode));
        } else {
            flag = true;
        }
        return flag;
    }

    private void getMinimumAmount() {
        // Must be set before the request goes out so the reply is parsed as the minimum-amount
        // response.
        SERVER_RESPONSE = GET_MINIMUM_AMOUNT;
        HashMap<String, String> details = new HashMap<String, String>();

        details.put("customer_type", Global.encrypt(Global.user.getType()));
        new ServerRequest(AddMoneyRazorpay.this, AddMoneyRazorpay.this, URLPaths.GET_MIN_AMOUNT,
                details, this, true).execute();
    }

    @Override
    public void onResponse(String result, boolean isError) {
        // Compares values rather than references because the fields are boxed Integers.
        if (SERVER_RESPONSE.compareTo(GET_MINIMUM_AMOUNT) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                BigDecimal fund_request_lock;
                try {
                    // A missing or non-numeric fund_request_lock falls back to zero, giving a
                    // minimum of "0".
                    fund_request_lock = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    fund_request_lock = BigDecimal.ZERO;
                }
                // stripTrailingZeros plus toPlainString turns "100.00" into "100" rather than
                // "1E+2".
                MINIMUM_AMOUNT = fund_request_lock.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when parsing the JSON failed; in that case the placeholder is filled with
            // the unchanged, possibly empty, MINIMUM_AMOUNT.
            text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        } else if (SERVER_RESPONSE.compareTo(VERIFY_SIGNATURE) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                String status = jsonObject.getString("status");
                // Status "1" means the payment was verified and credited, so the screen closes.
                // Any other status shows the server's message and leaves the screen open.
                if (status.equals("1")) {
                    Global.showToast(AddMoneyRazorpay.this, ToastType.SUCCESS, getResources().getString(R.string.amount_added_successfully));
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    Global.showToast(AddMoneyRazorpay.this, ToastType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The generic error toast is skipped when the request itself reported an error.
                if (!isError) {
                    Global.showToast(AddMoneyRazorpay.this, ToastType.ERROR, getResources().getString(R.string.error));
                }
            }
        }
    }

    /**
     * Called with the order ID from GetRazorpayOrderID. It converts the entered rupee amount to
     * paise and starts checkout for the selected mode.
     */
    @Override
    public void onROrderIDResponse(String OrderId) {
        // Amount in paise
        BigDecimal amount;
        try{
            amount = new BigDecimal(txtUPIAmount.getText().toString().trim());
        }catch(Exception e){
            amount = BigDecimal.ZERO;
        }
        // For example, "250.5" becomes 25050.0 and then "25050", and "100" becomes "10000". An
        // amount that does not parse becomes "0".
        String _amount = amount.multiply(new BigDecimal(100)).stripTrailingZeros().toPlainString();

        ListAdapter la = (ListAdapter) lvPaymentModes.getAdapter();
        // Reads the adapter's current selection, which checkUPIInput already confirmed is in
        // range.
        PayMode pm = (PayMode) la.getItem(la.getSelected_index());
        // The four trailing booleans follow this mapping: first for netbanking, second for cards,
        // third for UPI and fourth for wallet. The debit card case passes the same set as credit
        // card. An id outside 7 to 11 starts no payment.
        switch (pm.pay_mode) {
            case 7:
                // Netbanking
                new RazorPayPayment(AddMoneyRazorpay.this, AddMoneyRazorpay.this,
                        _amount, OrderId, "Add to Wallet", true, false, false, false).startPayment();
                break;
            case 8:
                // Wallets
                new RazorPayPayment(AddMoneyRazorpay.this, AddMoneyRazorpay.this,
                        _amount, OrderId, "Add to Wallet", false, false, false, true).startPayment();
                break;
            case 9:
                // UPI
                new RazorPayPayment(AddMoneyRazorpay.this, AddMoneyRazorpay.this,
                        _amount, OrderId, "Add to Wallet", false, false, true, false).startPayment();
                break;
            case 10:
                // Credit card
                new RazorPayPayment(AddMoneyRazorpay.this, AddMoneyRazorpay.this,
                        _amount, OrderId, "Add to Wallet", false, true, false, false).startPayment();
                break;
            case 11:
                // Debit card
                new RazorPayPayment(AddMoneyRazorpay.this, AddMoneyRazorpay.this,
                        _amount, OrderId, "Add to Wallet", false, true, false, false).startPayment();
                break;
        }
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            postPaymentData(paymentData.getOrderId(), paymentData.getPaymentId(), paymentData.getSignature());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(int code, String s, PaymentData paymentData) {
        // An error code not matched below leaves only the "Error: " prefix in the toast.
        String msg = getResources().getString(R.string.error) + ": ";
        if (code == Checkout.NETWORK_ERROR)
            msg += getResources().getString(R.string.network_error);
        else if (code == Checkout.INVALID_OPTIONS)
            msg += getResources().getString(R.string.invalid_options);
        else if (code == Checkout.PAYMENT_CANCELED)
            msg += getResources().getString(R.string.payment_cancelled);
        else if (code == Checkout.TLS_ERROR)
            msg += getResources().getString(R.string.tls_error);

        Global.showToast(AddMoneyRazorpay.this, ToastType.ERROR, msg);
    }

    /**
     * Re-reads the amount from the text field at this point and encrypts every value before
     * posting.
     */
    private void postPaymentData(String order_id, String payment_id, String signature) {
        // Routes the upcoming reply to the verification branch of onResponse.
        SERVER_RESPONSE = VERIFY_SIGNATURE;
        HashMap<String, String> details = new HashMap<String, String>();
        details.put("amount", Global.encrypt(txtUPIAmount.getText().toString().trim()));
        details.put("razorpay_order_id", Global.encrypt(order_id));
        details.put("razorpay_payment_id", Global.encrypt(payment_id));
        details.put("razorpay_signature", Global.encrypt(signature));

        new ServerRequest(AddMoneyRazorpay.this, AddMoneyRazorpay.this, URLPaths.VERIFY_SIGNATURE,
                details, this, true).execute();
    }

    /**
     * Shows payment modes as cards and tracks a single selected index. Clicking a row updates the
     * index and redraws every row so that exactly one row is highlighted.
     */
    private class ListAdapter extends ArrayAdapter<PayMode> {

        private Context context;
        private int resource;
        private ArrayList<PayMode> list;
        /**
         * Starts at 0, so the first row is selected before any click.
         */
        private int selected_index = 0;

        public int getSelected_index() {
            return selected_index;
        }

        public ListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<PayMode> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            this.list = objects;
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused. The click
            // listener therefore always captures the current position.
            View view = LayoutInflater.from(context).inflate(resource, null);

            ImageView icon = view.findViewById(R.id.ivImage);
            TextView title = view.findViewById(R.id.tvPaymentMode);
            RelativeLayout background = view.findViewById(R.id.background_layout);
            LinearLayout triangle = view.findViewById(R.id.triangle_layout);

            TextView message = view.findViewById(R.id.tvMessage);

            PayMode curr = list.get(position);
            icon.setImageResource(curr.drawable);
            title.setText(curr.title);

            message.setText(curr.msg);

            // The selected row gets the colored border and a visible triangle; every other row
            // gets the gray border with the triangle removed.
            if (selected_index == position) {
                background.setBackground(context.getResources().getDrawable(R.drawable.background_white_color1_border, null));
                triangle.setVisibility(View.VISIBLE);
            } else {
                background.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected_index = position;
                    // Triggers getView for all rows so the previous selection loses its highlight.
                    notifyDataSetChanged();
                }
            });

            ClickGuard.guard(view);

            return view;
        }
    }

    /**
     * Holds one payment option: the pay_mode id that is switched on at checkout, plus drawable and
     * string resource ids and the message text shown under the title.
     */
    private class PayMode {
        int pay_mode;
        int drawable;
        int title;
        String msg;

        public PayMode(int pay_mode, int drawable, int title, String msg) {
            this.pay_mode = pay_mode;
            this.drawable = drawable;
            this.title = title;
            this.msg = msg;
        }
    }
}
