/*
 * Shows a confirmation screen for a mobile recharge built from intent extras, lets the user attach
 * a promocode through SelectPromocode, and then submits the recharge. The main path runs from
 * onConfirmClick, which checks the amount, through either the EnterPIN screen or a direct call,
 * into rechargeRequest. That method stores check_token and calls postData, which sends the fields
 * built by getParameters and closes the screen. A second path starts at onBalanceResponse: it
 * stores the balance, asks for payment gateway status, and then shows a dialog that pays either
 * from the wallet (through postData) or by UPI (through RechargePayment). The fields check_token
 * and balance, and the promocode id text view, are shared state that later calls read.
 */
package com.fennotro.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ServiceType;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class MobilePrepaidConfirm extends AppCompatActivity implements RechargeRequest1Listener, GetBalanceListener, PaymentGatewayStatusListener, RechargePaymentListener {

    /**
     * Filled from the "service_status" extra. Its service id decides whether the amount can be
     * edited and is sent as the service_type parameter.
     */
    private ServiceStatus service_status;
    /**
     * check_token starts as "1" and is overwritten by rechargeRequest before each postData from
     * the confirm path. balance stays "0.00" until onBalanceResponse. plan stays null unless a
     * "plan" extra arrives, and has_promo must equal "1" to show the promo link.
     */
    private String operator_id, operator_name, mobile_number, circle_id, circle, amount, plan = null, has_promo = "", check_token = "1", balance = "0.00";

    private ImageView ivOperator;
    private TextView tvOperator, tvApplyPromocode, tvPromocodeID, tvPromocode, tvPromocodeDescription;
    private EditText txtAmount;
    private LinearLayout parametersLayout, promocode_layout, billDetailsLayout, billLayout;
    private ImageView ivRemove;
    private Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_prepaid_confirm);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.confirmation);

        ivOperator = (ImageView) findViewById(R.id.ivOperator);
        tvOperator = (TextView) findViewById(R.id.tvOperator);
        parametersLayout = (LinearLayout) findViewById(R.id.parametersLayout);
        txtAmount = (EditText) findViewById(R.id.txtAmount);
        tvApplyPromocode = (TextView) findViewById(R.id.tvApplyPromocode);
        promocode_layout = (LinearLayout) findViewById(R.id.promocode_layout);
        tvPromocodeID = (TextView) findViewById(R.id.tvPromocodeID);
        tvPromocode = (TextView) findViewById(R.id.tvPromocode);
        ivRemove = (ImageView) findViewById(R.id.ivRemove);
        tvPromocodeDescription = (TextView) findViewById(R.id.tvPromocodeDescription);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        billDetailsLayout = (LinearLayout) findViewById(R.id.billDetailsLayout);
        billLayout = (LinearLayout) findViewById(R.id.billLayout);

        tvApplyPromocode.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocode_layout.setVisibility(View.GONE);
        billDetailsLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All nine extras must be present, or this whole block is skipped and the screen keeps its
        // layout defaults. The "plan" and "bill" extras are optional and are checked separately
        // inside.
        if (intent.hasExtra("service_status") && intent.hasExtra("operator_id") && intent.hasExtra("operator_name") && intent.hasExtra("operator_image") && intent.hasExtra("mobile_number") && intent.hasExtra("circle_id") && intent.hasExtra("circle") && intent.hasExtra("amount") && intent.hasExtra("has_promo")) {
            service_status = (ServiceStatus) intent.getSerializableExtra("service_status");
            operator_id = intent.getStringExtra("operator_id");
            operator_name = intent.getStringExtra("operator_name");
            mobile_number = intent.getStringExtra("mobile_number");
            circle_id = intent.getStringExtra("circle_id");
            circle = intent.getStringExtra("circle");
            amount = intent.getStringExtra("amount");
            byte[] image = intent.getByteArrayExtra("operator_image");
            has_promo = intent.getStringExtra("has_promo");

            if (intent.hasExtra("plan")) {
                plan = intent.getStringExtra("plan");
            }

            getSupportActionBar().setTitle(service_status.getService_name());
            Bitmap bmp = Global.convertByteArrayToBitmap(image);
            ivOperator.setImageBitmap(bmp);
            tvOperator.setText(operator_name);

            // addViews runs before the bill is parsed, so it first puts the "amount" extra in
            // txtAmount. A bill key named "amount" can then overwrite that value below.
            addViews();

            // Only the postpaid service id makes the amount editable. For every other service the
            // amount passed in is fixed.
            if (service_status.getService_id().equals(ServiceType.POSTPAID_ID.toString())) {
                txtAmount.setEnabled(true);
            } else {
                txtAmount.setEnabled(false);
            }

            if (has_promo.equals("1")) {
                tvApplyPromocode.setVisibility(View.VISIBLE);
            } else {
                tvApplyPromocode.setVisibility(View.GONE);
            }

            // The "bill" extra is a JSON object string. Each key/value pair becomes one
            // label/value row in billLayout, and the layout is cleared first so rows never stack
            // up.
            if (intent.hasExtra("bill")) {
                try {
                    billLayout.removeAllViews();

                    JSONObject profile = new JSONObject(intent.getStringExtra("bill"));

                    Iterator iterator = profile.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();

                        String value = profile.getString(key);

                        // Turn "some_key" into the label "Some Key"
                        String[] parts;
                        // Example: "due_date" splits into "due" and "date", then becomes "Due
                        // Date". A segment must be non-empty, because substring(0, 1) on ""
                        // throws; that jumps to the catch below, and the remaining keys are not
                        // rendered.
                        if (key.contains("_")) {
                            parts = key.split("_");
                        } else {
                            parts = new String[1];
                            parts[0] = key;
                        }

                        StringBuilder sb = new StringBuilder();
                        for (String part : parts) {
                            if (sb.length() > 0) {
                                sb.append(" ");
                            }
                            sb.append(part.substring(0, 1).toUpperCase()).append(part.substring(1));
                        }

                        String k = sb.toString();

                        View view1 = LayoutInflater.from(this).inflate(R.layout.bill_details_view, null);

                        TextView tvKey = (TextView) view1.findViewById(R.id.tvKey);
                        TextView tvValue = (TextView) view1.findViewById(R.id.tvValue);

                        tvKey.setText(k);
                        tvValue.setText(value);
                        billLayout.addView(view1);

                        // The bill's own amount replaces the amount from the extras, so this is
                        // the value that getParameters will send.
                        if (key.equals("amount")) {
                            txtAmount.setText(value);
                        }
                    }

                    // The bill card is shown only if at least one row was added, so an empty
                    // object "{}" leaves it hidden.
                    if (billLayout.getChildCount() > 0) {
                        billDetailsLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        tvApplyPromocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the amount as it currently reads, which includes any postpaid edit or bill
                // override. The chosen promocode comes back under request code 1234 in
                // onActivityResult.
                Intent intent = new Intent(MobilePrepaidConfirm.this, SelectPromocode.class);
                intent.putExtra("recharge_amount", txtAmount.getText().toString().trim());
                intent.putExtra("operator_id", operator_id);
                intent.putExtra("service_id", service_status.getService_id());
                startActivityForResult(intent, 1234);
            }
        });

        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing tvPromocodeID matters because getParameters reads promocode_id from
                // this view; after removal an empty string is sent.
                tvPromocodeID.setText("");
                tvPromocode.setText("");
                tvPromocodeDescription.setText("");
                promocode_layout.setVisibility(View.GONE);
                tvApplyPromocode.setVisibility(View.VISIBLE);
            }
        });

        ClickGuard.guard(btnConfirm, new View[]{tvApplyPromocode, ivRemove});
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's up arrow acts the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Rebuilds the rows for mobile number, circle and optional plan from scratch. removeAllViews
     * keeps repeated calls from duplicating rows, and the amount field is reset to the value from
     * the extras.
     */
    private void addViews() {
        try {
            parametersLayout.removeAllViews();
            txtAmount.setText(amount);

            LayoutInflater inflater = LayoutInflater.from(MobilePrepaidConfirm.this);
            View view = inflater.inflate(R.layout.service_confirm_view, null);

            TextView tvParameterLabel = (TextView) view.findViewById(R.id.tvParameterLabel);
            TextView tvParameter = (TextView) view.findViewById(R.id.tvParameter);

            tvParameterLabel.setText(R.string.mobile_number);
            tvParameter.setText(mobile_number);

            parametersLayout.addView(view);

            view = inflater.inflate(R.layout.service_confirm_view, null);

            tvParameterLabel = (TextView) view.findViewById(R.id.tvParameterLabel);
            tvParameter = (TextView) view.findViewById(R.id.tvParameter);

            tvParameterLabel.setText(R.string.circle);
            tvParameter.setText(circle);

            parametersLayout.addView(view);

            // The plan row appears only when a "plan" extra was supplied.
            if(plan != null) {
                view = inflater.inflate(R.layout.service_confirm_view, null);

                tvParameterLabel = (TextView) view.findViewById(R.id.tvParameterLabel);
                tvParameter = (TextView) view.findViewById(R.id.tvParameter);

                tvParameterLabel.setText(R.string.plan);
                tvParameter.setText(plan);

                parametersLayout.addView(view);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onConfirmClick(View view) {
        // Validation
        Double enteredAmount;
        try {
            // Input that is empty or not a number falls back to 0. So "", "abc", "0" and "-5" all
            // show the error, while "199" passes on to the PIN check.
            enteredAmount = Double.parseDouble(txtAmount.getText().toString().trim());
        }catch (Exception e){
            enteredAmount = Double.valueOf(0);
        }

        if (enteredAmount.compareTo(Double.valueOf(0)) <= 0) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else {
            SharedPreferences pref = getSharedPreferences("pin_pref", MODE_PRIVATE);
            // If "validate_pin" was never saved, isValidate stays true, so a PIN is required by
            // default. Only an explicitly stored false skips the PIN step.
            Boolean isPINPresent = pref.contains("validate_pin");

            Boolean isValidate = true;

            if (isPINPresent) {
                isValidate = pref.getBoolean("validate_pin", false);
            }

            if (isValidate) {
                Intent intent = new Intent(MobilePrepaidConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("service_id", service_status.getService_id());
                // The reply under request code 9874 is handled in onActivityResult, which submits
                // with check token "1" when the PIN succeeds.
                startActivityForResult(intent, 9874);
            } else {  // PIN validation is turned off, so submit directly.
                // Token "0" marks a submission made without the PIN step; it is sent as the
                // checkToken parameter.
                rechargeRequest("0");
            }
        }
    }

    /**
     * The token goes into a field because getParameters reads check_token, so it must be stored
     * before postData builds the map.
     */
    private void rechargeRequest(String checkToken) {
        check_token = checkToken;
        postData();
    }

    /**
     * Each value is passed through Global.encrypt. If any call throws, the catch returns the map
     * holding only the entries added before the failure.
     */
    private HashMap<String, String> getParameters() {
        // Initialize the HashMap object
        HashMap<String, String> parameters = new HashMap<String, String>();

        // Adding Data into parameters
        try {
            parameters.put("service_type", Global.encrypt(service_status.getService_id()));
            parameters.put("operator_id", Global.encrypt(operator_id));
            // This is empty when no promocode was applied or one was removed.
            parameters.put("promocode_id", Global.encrypt(tvPromocodeID.getText().toString().trim()));
            parameters.put("checkToken", Global.encrypt(check_token));
            parameters.put("number", Global.encrypt(mobile_number));
            parameters.put("circle", Global.encrypt(circle_id));
            // The amount is read from the field at send time, not from the original extra.
            parameters.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parameters;
    }

    private void postData() {
        try {
            // The request is started and the screen finishes right away, returning
            // RECHARGE_REQUEST_SUBMITTED and the amount to the caller. The result does not depend
            // on any reply from the server.
            HashMap<String, String> params = getParameters();
            // Send the recharge request
            new RechargeRequest(MobilePrepaidConfirm.this, URLPaths.RECHARGE_REQUEST_URL, params).execute();

            Intent intent = new Intent(MobilePrepaidConfirm.this, Service.class);
            intent.putExtra("Response", ResponseCodes.RECHARGE_REQUEST_SUBMITTED.toString());
            intent.putExtra("Amount", txtAmount.getText().toString().trim());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The PIN screen must return a true "Status". A false status, a cancel or missing data
        // leaves the screen as it was and sends nothing.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean status = data.getBooleanExtra("Status", false);
            if (status) {
                rechargeRequest("1");
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            tvPromocodeID.setText(promocodeId);
            tvPromocode.setText(promocode);
            tvPromocodeDescription.setText(description);

            promocode_layout.setVisibility(View.VISIBLE);
            tvApplyPromocode.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRechargeRequest1Response(String status, String txn_id, String op_ref, String message, String amount) {
        // Passes the server's status, transaction id, operator reference, message and amount back
        // to the caller as the result, then closes the screen.
        Intent intent = new Intent(MobilePrepaidConfirm.this, MobilePrepaid.class);
        intent.putExtra("status", status);
        intent.putExtra("txn_id", txn_id);
        intent.putExtra("op_ref", op_ref);
        intent.putExtra("message", message);
        intent.putExtra("amount", amount);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBalanceResponse(String response, String unsettledAmount) {
        // The balance must be stored before the gateway status request, because onStatusResponse
        // takes it from this field rather than from its own arguments.
        balance = response;

        new PaymentGatewayStatus(MobilePrepaidConfirm.this, MobilePrepaidConfirm.this, URLPaths.PAYMENT_GATEWAY_STATUS, new HashMap<String, String>(), MobilePrepaidConfirm.this, true).sendRequest();
    }

    @Override
    public void onStatusResponse(Boolean PanToOther, String per_day_pan_to_other_limit, Boolean wallet_to_bank, String per_day_wallet_to_bank_limit, Boolean BankToWallet, String per_day_bank_to_wallet_limit, Boolean BalanceToWallet, Boolean PanToWallet, Boolean WalletToWallet, Boolean CommissionToWallet, Boolean PointsToWallet, String PanToOtherMinLimit, String PanToOtherMaxLimit, String OtherToOtherMinLimit, String OtherToOtherMaxLimit, String WalletToBankMinLimit, Boolean UPITransfer, Boolean IMPSTransfer, String DMRMinLimit, Boolean AadharPayTransfer, String AadharPayMinLimit, Boolean enable_intent_va, Boolean enable_razorpay, Boolean enable_va, Boolean enable_wallet_to_wallet, Boolean enable_upi_to_wallet, String AddMoneyUPIMinLimit, String AddMoneyUPIMaxLimit, String CCAvenueMinLimit, String CCAvenueMaxLimit, String RazorPayMinLimit, Boolean AadharPayLimit, String AadharPayUrl, Boolean enable_window, String text16, Boolean flag18, Boolean flag19, Boolean flag20, Boolean flag21, Boolean flag22, String text17, String text18, String text19, String text20, String text21, Boolean flag23, String text22, Boolean flag24, String text23, Boolean enable_upi_payment, Boolean flag26, Boolean flag27, String text24, String text25, Boolean flag28, String text26, Boolean flag29, Boolean flag30, Boolean flag31, Boolean flag32, Boolean flag33, String text27, String text28, String text29, String text30, String text31, Boolean flag34, String text32, Boolean flag35, String text33, Boolean flag36, String text34, Boolean flag37, String text35, Boolean flag38, String text36, Boolean flag39, String text37) {
        // Of all the values in the status reply, only enable_upi_payment is used, and it decides
        // whether the UPI option is shown.
        showPaymentDialog(balance, enable_upi_payment);
    }

    /**
     * Builds a dialog with a wallet option, which always appears, and a UPI option shown only when
     * enabled. Each option dismisses the dialog before it acts.
     */
    private void showPaymentDialog(String balance, Boolean enable_upi_payment) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = (RoundRectView) dialogView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = (RoundRectView) dialogView.findViewById(R.id.upi_layout);
        TextView tvWallet = (TextView) dialogView.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = (TextView) dialogView.findViewById(R.id.tvWalletBalance);

        if (enable_upi_payment) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(balance);

        alertDialog.setView(dialogView);
        final AlertDialog dialog = alertDialog.create();
        // The transparent window background lets the rounded corners of the layout show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        walletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                BigDecimal balance;
                try {
                    // Both numbers are parsed as BigDecimal, and any text that fails to parse
                    // counts as zero. Example: balance "150.00" against amount "199" gives a
                    // result below 0, so the low-balance toast appears; "250.00" passes and calls
                    // postData.
                    balance = new BigDecimal(tvWalletBalance.getText().toString().trim());
                } catch (Exception e) {
                    balance = BigDecimal.ZERO;
                }

                BigDecimal amount;
                try {
                    amount = new BigDecimal(txtAmount.getText().toString().trim());
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                if (balance.compareTo(amount) < 0) {
                    Global.showToast(MobilePrepaidConfirm.this, ToastType.ERROR, getResources().getString(R.string.your_wallet_balance_is_low));
                } else {
                    // postData sends whatever check_token currently holds, which is the initial
                    // "1" unless the confirm path has already changed it.
                    postData();
                }
            }
        });

        upiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // UPI payment sends the same encrypted field map to the intent recharge payment
                // URL. The reply arrives in onRechargeSubmitResponse.
                HashMap<String, String> params = getParameters();

                new RechargePayment(MobilePrepaidConfirm.this,MobilePrepaidConfirm.this, URLPaths.INTENT_RECHARGE_PAYMENT, params, MobilePrepaidConfirm.this).sendRequest();
            }
        });
    }

    @Override
    public void onRechargeSubmitResponse(String txn_id) {
        // Unlike postData, this result puts the returned transaction id in the "Response" slot
        // instead of the submitted code, along with the current amount.
        Intent intent = new Intent(MobilePrepaidConfirm.this, Service.class);
        intent.putExtra("Response", txn_id);
        intent.putExtra("Amount", txtAmount.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }
}
