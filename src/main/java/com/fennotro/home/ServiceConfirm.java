/*
 * Shows a confirmation screen for a service payment built from launch extras (service status,
 * operator, parameter list, optional plan and bill JSON), then sends it as an encrypted parameter
 * map. The Confirm button checks the amount, then either asks for a PIN through EnterPIN or
 * submits at once; both paths reach postData, which posts through RechargeRequest and returns a
 * submitted result to the caller. Promocodes come back from SelectPromocode into hidden text views
 * that getParameters reads at submit time. A second path starts from onBalanceResponse, which
 * fetches gateway status and then offers a wallet or UPI payment dialog.
 */
package com.fennotro.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.EnterPIN;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetBalanceListener;
import com.fennotro.data.Global;
import com.fennotro.data.PaymentGatewayStatus;
import com.fennotro.data.PaymentGatewayStatusListener;
import com.fennotro.data.RechargePayment;
import com.fennotro.data.RechargePaymentListener;
import com.fennotro.data.RechargeRequest;
import com.fennotro.data.RechargeRequest1Listener;
import com.fennotro.data.RechargeRequest2Listener;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServiceExtraParameters;
import com.fennotro.data.ServiceParameters;
import com.fennotro.data.ServiceParametersDetails;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Implements five network listener interfaces, so the request helpers it constructs report back to
 * this activity by callback.
 */
public class ServiceConfirm extends AppCompatActivity implements RechargeRequest1Listener, RechargeRequest2Listener, GetBalanceListener, PaymentGatewayStatusListener, RechargePaymentListener {

    private ImageView ivOperator, ivRemove;
    private TextView tvOperator, tvApplyPromocode, tvPromocodeID, tvPromocode, tvPromocodeDescription;
    private LinearLayout parametersLayout, promocode_layout, billDetailsLayout, billLayout;
    private EditText txtAmount;
    private Button btnConfirm;

    /**
     * Set only when every required launch extra is present; getParameters dereferences it and
     * service_parameters, so a launch without them leaves these null.
     */
    private ServiceStatus service_status;
    private String operator_id, operator_name;
    private ServiceParameters service_parameters;
    /**
     * Optional extra; when non-null, addViews appends it as an extra "Plan" row for display only,
     * and it is never sent in the request map.
     */
    private String plan = null;

    /**
     * Parsed bill from the "bill" extra, kept so getParameters can send it whole as bill_details;
     * it stays null when the extra is absent or fails to parse.
     */
    private JSONObject bill = null;

    /**
     * Value sent as checkToken. It starts as "1" and is replaced by rechargeRequest: "1" after a
     * successful PIN check, "0" when PIN checking is turned off.
     */
    private String check_token = "1";

    /**
     * Shown in the payment dialog; it holds this placeholder until onBalanceResponse stores the
     * reported balance.
     */
    private String balance = "0.00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_confirm);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.confirmation);

        ivOperator = findViewById(R.id.ivOperator);
        tvOperator = findViewById(R.id.tvOperator);
        parametersLayout = findViewById(R.id.parametersLayout);
        txtAmount = findViewById(R.id.txtAmount);
        tvApplyPromocode = findViewById(R.id.tvApplyPromocode);
        promocode_layout = findViewById(R.id.promocode_layout);
        tvPromocodeID = findViewById(R.id.tvPromocodeID);
        tvPromocode = findViewById(R.id.tvPromocode);
        ivRemove = findViewById(R.id.ivRemove);
        tvPromocodeDescription = findViewById(R.id.tvPromocodeDescription);
        btnConfirm = findViewById(R.id.btnConfirm);
        billDetailsLayout = findViewById(R.id.billDetailsLayout);
        billLayout = findViewById(R.id.billLayout);

        tvApplyPromocode.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocode_layout.setVisibility(View.GONE);
        billDetailsLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five extras are required together; if any is missing, the screen keeps its empty
        // layout and no field beyond the views is set.
        if (intent.hasExtra("service_status") && intent.hasExtra("operator_id") && intent.hasExtra("operator_name") && intent.hasExtra("operator_image") && intent.hasExtra("service_parameters")) {
            service_status = (ServiceStatus) intent.getSerializableExtra("service_status");
            operator_id = intent.getStringExtra("operator_id");
            operator_name = intent.getStringExtra("operator_name");
            service_parameters = (ServiceParameters) intent.getSerializableExtra("service_parameters");
            byte[] byte_array = intent.getByteArrayExtra("operator_image");
            if (intent.hasExtra("plan")) {
                plan = intent.getStringExtra("plan");
            }

            getSupportActionBar().setTitle(service_status.getService_name());

            ivOperator.setImageBitmap(Global.convertByteArrayToBitmap(byte_array));
            tvOperator.setText(operator_name);

            addViews();

            // The flags are compared as the string "1", so any other value, including "0" or an
            // empty string, hides the promocode link or locks the amount field.
            if (service_parameters.getHas_promo().equals("1")) {
                tvApplyPromocode.setVisibility(View.VISIBLE);
            } else {
                tvApplyPromocode.setVisibility(View.GONE);
            }

            if (service_parameters.getAmount_editable().equals("1")) {
                txtAmount.setEnabled(true);
            } else {
                txtAmount.setEnabled(false);
            }
            // A bill amount overrides any amount that addViews already put in txtAmount, because
            // this block runs after addViews.
            if (intent.hasExtra("bill")) {
                try {
                    billLayout.removeAllViews();
                    bill = new JSONObject(intent.getStringExtra("bill"));
                    Iterator<String> keys = bill.keys();

                    while(keys.hasNext()) {
                        String key = keys.next();
                        String value_str = bill.getString(key);

                        // Turn snake_case keys into capitalised, space-separated labels
                        String[] value;
                        if (key.contains("_")) {
                            value = key.split("_");
                        } else {
                            value = new String[]{key};
                        }

                        StringBuilder sb = new StringBuilder();
                        for (String v : value) {
                            if (sb.length() > 0) {
                                sb.append(" ");
                            }
                            sb.append(v.substring(0, 1).toUpperCase());
                            sb.append(v.substring(1));
                        }

                        key = sb.toString();

                        LayoutInflater layoutInflater = LayoutInflater.from(this);
                        View view;
                        // Values longer than 50 characters use the bill_details_view layout, and
                        // shorter ones use bill_details_view_1.
                        if (value_str.length() > 50) {
                            view = layoutInflater.inflate(R.layout.bill_details_view, null);
                        } else {
                            view = layoutInflater.inflate(R.layout.bill_details_view_1, null);
                        }

                        TextView tvKey = view.findViewById(R.id.tvKey);
                        TextView tvValue = view.findViewById(R.id.tvValue);
                        tvKey.setText(key);
                        tvValue.setText(value_str);

                        billLayout.addView(view);
                        // The comparison uses the formatted label, so a raw key "amount" (label
                        // "Amount") copies its value into the amount field.
                        if (key.equalsIgnoreCase("amount")) {
                            txtAmount.setText(value_str);
                        }
                    }

                    // The bill section is shown only if at least one row was added, so an empty
                    // bill object keeps it hidden.
                    if (billLayout.getChildCount() > 0) {
                        billDetailsLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Sends the current amount and operator to SelectPromocode; the choice returns through
        // onActivityResult with request code 1234.
        tvApplyPromocode.setOnClickListener(view -> {
            Intent i = new Intent(ServiceConfirm.this, SelectPromocode.class);
            i.putExtra("recharge_amount", txtAmount.getText().toString().trim());
            i.putExtra("operator_id", operator_id);
            startActivityForResult(i, 1234);
        });

        // Clearing tvPromocodeID makes getParameters send an empty promocode_id, so removing a
        // code here is enough to drop it from the request.
        ivRemove.setOnClickListener(view -> {
            tvPromocodeID.setText("");
            tvPromocode.setText("");
            tvPromocodeDescription.setText("");

            promocode_layout.setVisibility(View.GONE);

            tvApplyPromocode.setVisibility(View.VISIBLE);
        });

        ClickGuard.guard(btnConfirm, new View[]{tvApplyPromocode, ivRemove});
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar Up arrow through the same path as the system Back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Builds one read-only label/value row per parameter, except "amount", which goes into
     * txtAmount instead of a row. An exception part way through, such as malformed select JSON,
     * stops the loop, so later parameters get no row.
     */
    private void addViews() {
        try {
            ArrayList<ServiceParametersDetails> service_parameter_list = service_parameters.getParamsList();
            parametersLayout.removeAllViews();
            for (int i = 0; i < service_parameter_list.size(); i++) {
                ServiceParametersDetails serviceParametersDetails = service_parameter_list.get(i);

                if (serviceParametersDetails.getBackendName().equals("amount")) {
                    txtAmount.setText(serviceParametersDetails.getValue());
                } else {
                    LayoutInflater layoutInflater = LayoutInflater.from(this);
                    View convertView = layoutInflater.inflate(R.layout.service_confirm_view, null);
                    TextView tvParameterLabel = convertView.findViewById(R.id.tvParameterLabel);
                    TextView tvParameter = convertView.findViewById(R.id.tvParameter);
                    tvParameterLabel.setText(serviceParametersDetails.getParamName());
                    // A select value is stored as a JSON object: the screen shows its "value",
                    // while getParameters submits its "key".
                    if (serviceParametersDetails.getField().equals("select")) {
                        JSONObject jsonObject = new JSONObject(serviceParametersDetails.getValue());
                        tvParameter.setText(jsonObject.getString("value"));
                    } else {
                        tvParameter.setText(serviceParametersDetails.getValue());
                    }
                    parametersLayout.addView(convertView);
                }
            }

            if (plan != null) {
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                View convertView = layoutInflater.inflate(R.layout.service_confirm_view, null);
                TextView tvParameterLabel = convertView.findViewById(R.id.tvParameterLabel);
                TextView tvParameter = convertView.findViewById(R.id.tvParameter);
                tvParameterLabel.setText(R.string.plan);
                tvParameter.setText(plan);
                parametersLayout.addView(convertView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wired from the layout as the Confirm handler. It validates the amount, then either starts
     * PIN entry (request 9874) or submits at once with checkToken "0".
     */
    public void onConfirmClick(View view) {
        Double amount_d;
        try {
            // Non-numeric or empty text falls back to 0.0, which the check below rejects. For
            // example, "abc" and "-5" both show the enter-amount error.
            amount_d = Double.parseDouble(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount_d = 0.0;
        }

        if (amount_d.compareTo(0.0) <= 0) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else {
            Boolean isValidate = true;
            // PIN checking is on by default: if "validate_pin" has never been stored, isValidate
            // stays true.
            SharedPreferences prefs = getSharedPreferences("pin_pref", MODE_PRIVATE);
            if (prefs.contains("validate_pin")) {
                isValidate = prefs.getBoolean("validate_pin", false);
            }
            if (isValidate) {
                Intent i = new Intent(ServiceConfirm.this, EnterPIN.class);
                i.putExtra("isRecharge", true);
                startActivityForResult(i, 9874);
            } else {
                rechargeRequest("0");
            }
        }
    }

    /**
     * Stores the token before posting, because getParameters reads the field rather than taking an
     * argument.
     */
    private void rechargeRequest(String check_token) {
        this.check_token = check_token;
        postData();
    }

    /**
     * Builds the request body, passing every value through Global.encrypt. If any step throws, the
     * exception is only printed and the partly filled map is still returned, so callers may send
     * fewer keys.
     */
    private HashMap<String, String> getParameters() {
        HashMap<String, String> map = new HashMap<>();
        try {
            map.put("service_type", Global.encrypt(service_status.getService_id()));
            map.put("operator_id", Global.encrypt(operator_id));
            // Reads the hidden promocode ID view, which is empty unless a promocode was chosen and
            // not removed.
            map.put("promocode_id", Global.encrypt(tvPromocodeID.getText().toString().trim()));
            map.put("checkToken", Global.encrypt(check_token));

            ArrayList<ServiceParametersDetails> service_parameter_list = service_parameters.getParamsList();
            for (int i = 0; i < service_parameter_list.size(); i++) {
                ServiceParametersDetails serviceParametersDetails = service_parameter_list.get(i);
                // The amount is taken from txtAmount, so edits made on this screen or amounts
                // filled from the bill replace the parameter's stored value.
                if (serviceParametersDetails.getBackendName().equals("amount")) {
                    map.put(serviceParametersDetails.getBackendName(), Global.encrypt(txtAmount.getText().toString().trim()));
                } else {
                    if (serviceParametersDetails.getField().equals("select")) {
                        JSONObject jsonObject = new JSONObject(serviceParametersDetails.getValue());
                        map.put(serviceParametersDetails.getBackendName(), Global.encrypt(jsonObject.getString("key")));
                    } else if (serviceParametersDetails.getField().equals("date")) {
                        String date = ServiceExtraParameters.getDate(serviceParametersDetails.getBill_pay(), serviceParametersDetails.getValue());
                        map.put(serviceParametersDetails.getBackendName(), Global.encrypt(date));
                    } else {
                        map.put(serviceParametersDetails.getBackendName(), Global.encrypt(serviceParametersDetails.getValue()));
                    }
                }
            }

            if (bill != null) {
                map.put("bill_details", Global.encrypt(bill.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Starts the request, then at once sets a RECHARGE_REQUEST_SUBMITTED result with the amount
     * and finishes, so the caller gets this result without waiting for the request to respond.
     */
    private void postData() {
        try {
            HashMap<String, String> map = getParameters();
            new RechargeRequest(ServiceConfirm.this, URLPaths.RECHARGE_REQUEST_URL, map).execute();

            Intent data = new Intent(this, Service.class);
            data.putExtra("Response", ResponseCodes.RECHARGE_REQUEST_SUBMITTED.toString());
            data.putExtra("Amount", txtAmount.getText().toString().trim());
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 9874 is PIN entry: the recharge proceeds with checkToken "1" only when the
        // returned "Status" extra is true. A cancel or false status leaves the screen as it was.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean status = data.getBooleanExtra("Status", false);
            if (status) {
                rechargeRequest("1");
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocode_id = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            tvPromocodeID.setText(promocode_id);
            tvPromocode.setText(promocode);
            tvPromocodeDescription.setText(description);

            promocode_layout.setVisibility(View.VISIBLE);

            tvApplyPromocode.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the transaction details to the caller as separate extras and closes the screen.
     */
    @Override
    public void onRechargeRequest1Response(String status, String txn_id, String op_ref, String message, String amount) {
        Intent data = new Intent(this, Service.class);
        data.putExtra("status", status);
        data.putExtra("txn_id", txn_id);
        data.putExtra("op_ref", op_ref);
        data.putExtra("message", message);
        data.putExtra("amount", amount);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Returns only a message, under the same "Response" key that postData uses.
     */
    @Override
    public void onRechargeRequest2Response(String message) {
        Intent data = new Intent(this, Service.class);
        data.putExtra("Response", message);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Keeps the reported balance for the dialog and requests gateway status, so the payment dialog
     * opens only after both responses arrive; minimum_balance is ignored.
     */
    @Override
    public void onBalanceResponse(String balance, String minimum_balance) {
        this.balance = balance;
        new PaymentGatewayStatus(this, this, URLPaths.PAYMENT_GATEWAY_STATUS, new HashMap<>(), this, true).sendRequest();
    }

    @Override
    public void onStatusResponse(Boolean payment_gateway, String convenience_fees, Boolean is_default_gateway, String default_gateway, Boolean bbps, String api_provider, Boolean express_api_provider, Boolean is_upi_enabled,
                                 Boolean is_payu_dmt_enabled, Boolean is_payu_aeps_enabled, Boolean is_otp_required, String paymoney_api, String paysprint_api, String razorpay_account_number, String paysprint_outlet_id,
                                 String paysprint_merchant_code, Boolean paymoney_status, Boolean pinna_status, String minimum_amount_for_online_payment, Boolean is_show_msg, String payment_gateway_msg, Boolean pan_bank, Boolean pan_bank_qr,
                                 Boolean pan_bank_linked, Boolean pan_bank_delinked, Boolean pan_bank_blocked, String payu_key, String payu_salt, String pg_developer_token, String Image_path, String payment_gateway_account_number,
                                 Boolean zaakpay_status, String zaakpay_terminal_id, Boolean auto_settlement, String lincence_key, Boolean pinna_upi_status, Boolean is_live_api,
                                 Boolean extra_flag_1, Boolean extra_flag_2, Boolean extra_flag_3, String extra_value_1, String extra_value_2, String extra_value_3, String extra_value_4, String extra_value_5,
                                 Boolean extra_flag_4, String extra_value_6, Boolean extra_flag_5, String extra_value_7, Boolean is_intent_payment_enabled, Boolean extra_flag_6, Boolean extra_flag_7,
                                 String extra_value_8, String extra_value_9, Boolean extra_flag_8, String extra_value_10, Boolean extra_flag_9, Boolean extra_flag_10, Boolean extra_flag_11, Boolean extra_flag_12,
                                 Boolean extra_flag_13, String extra_value_11, String extra_value_12, String extra_value_13, String extra_value_14, String extra_value_15, Boolean extra_flag_14, String extra_value_16,
                                 Boolean extra_flag_15, String extra_value_17, Boolean extra_flag_16, String extra_value_18, Boolean extra_flag_17, String extra_value_19, Boolean extra_flag_18, String extra_value_20,
                                 Boolean extra_flag_19, String extra_value_21) {
        // Of all the status fields, only is_intent_payment_enabled is used; it decides whether the
        // UPI choice appears.
        showPaymentDialog(this.balance, is_intent_payment_enabled);
    }

    /**
     * Offers a wallet or UPI payment; each option dismisses the dialog before acting.
     */
    private void showPaymentDialog(String balance, Boolean is_upi_enabled) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.payment_menu, null);
        RoundRectView wallet_layout = view.findViewById(R.id.wallet_layout);
        RoundRectView upi_layout = view.findViewById(R.id.upi_layout);
        TextView tvWallet = view.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = view.findViewById(R.id.tvWalletBalance);

        if (is_upi_enabled) {
            upi_layout.setVisibility(View.VISIBLE);
        } else {
            upi_layout.setVisibility(View.GONE);
        }

        // The wallet label is the app_name_wallet format string filled with the app name.
        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(balance);

        alertDialog.setView(view);

        AlertDialog dialog = alertDialog.create();
        // The transparent window background lets the rounded corners of the inflated layout show
        // without the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        // Compares the shown balance with the entered amount as BigDecimal, so scale does not
        // matter: "150.00" and "150" are equal and allowed. A balance of "100.00" against "150"
        // shows the low-balance toast instead.
        wallet_layout.setOnClickListener(view1 -> {
            dialog.dismiss();
            BigDecimal wallet_balance;
            try {
                // Unparseable text becomes zero; a zero balance blocks any positive amount, while
                // a zero amount always passes.
                wallet_balance = new BigDecimal(tvWalletBalance.getText().toString().trim());
            } catch (Exception e) {
                wallet_balance = BigDecimal.ZERO;
            }

            BigDecimal recharge_amount;
            try {
                recharge_amount = new BigDecimal(txtAmount.getText().toString().trim());
            } catch (Exception e) {
                recharge_amount = BigDecimal.ZERO;
            }

            if (wallet_balance.compareTo(recharge_amount) < 0) {
                Global.showToast(ServiceConfirm.this, ToastType.ERROR, getResources().getString(R.string.your_wallet_balance_is_low));
            } else {
                postData();
            }
        });

        // The UPI path sends the same parameter map to the intent-payment URL, and its reply
        // arrives in onRechargeSubmitResponse.
        upi_layout.setOnClickListener(view12 -> {
            dialog.dismiss();

            HashMap<String, String> map = getParameters();
            new RechargePayment(ServiceConfirm.this, ServiceConfirm.this, URLPaths.INTENT_RECHARGE_PAYMENT, map, ServiceConfirm.this).sendRequest();
        });
    }

    /**
     * Returns the server response and the current amount to the caller, using the same keys that
     * postData uses.
     */
    @Override
    public void onRechargeSubmitResponse(String response) {
        Intent data = new Intent(this, Service.class);
        data.putExtra("Response", response);
        data.putExtra("Amount", txtAmount.getText().toString().trim());
        setResult(RESULT_OK, data);
        finish();
    }
}
