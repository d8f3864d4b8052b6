package com.fennotro.add_money;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fennotro.BuildConfig;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.MyReceiver;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.UPIApp;
import com.fennotro.data.URLPaths;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMoney extends AppCompatActivity implements ServerResponseListener {

    /**
     * Tag for the request now in flight, which `onResponse` reads to choose its parser. It is
     * overwritten by each new request, so if a second request starts before the first reply
     * arrives, that reply is parsed as if it answered the second.
     */
    private Integer SERVER_RESPONSE = 0;
    /**
     * Distinct tag values, one per kind of server call. Only their equality with `SERVER_RESPONSE`
     * matters, not their size.
     */
    private final Integer GET_UPI_DETAILS = 3, GET_MINIMUM_AMOUNT = 7, GET_REMARK = 5, ADD_MONEY = 4,
            ADD_MONEY_PENDING = 6, ADD_MONEY_FAILED = 9, GET_AMOUNT_SETTING = 1;
    /**
     * Payee details used to build the UPI link and the fund request. An empty `UPI_ID` makes
     * `checkUPIInput` refuse payment. The two amount strings stay empty until the server fills
     * them, and an empty string parses as zero in `checkUPIInput`.
     */
    private String UPI_ID = "", UPI_PAYEE_NAME = "", UPI_BANK_NAME = "", UPI_BANK_ID = "",
            MINIMUM_AMOUNT = "", MAXIMUM_AMOUNT = "";
    /**
     * Built in `onResponse` as the user id, a dot, then the server's remark text. It becomes the
     * UPI note, and it stands in for a missing approval reference.
     */
    private String remark = "";
    /**
     * Request code for the UPI chooser, matched in `onActivityResult`.
     */
    private final int UPI_PAYMENT = 0;
    /**
     * Set only when the launching intent carries a `UPIApp` extra. When non-null, it pins the
     * payment intent to that app's package.
     */
    private UPIApp upiApp = null;
    /**
     * Static fields, so they are shared by every instance of this screen. This class only reads
     * them: for the fund request parameters and for the status dialog.
     */
    public static String upi_app_name = "";
    public static Drawable application_icon;

    private EditText txtUPIAmount;
    private TextView text1, text2;
    private Button btnPayAmount;
    private LinearLayout upiAppLayout, denominationLayout, selectWalletLayout;
    private ImageView ivAppLogo;
    private TextView tvAppName;

    /**
     * One card per preset amount. Each card has a border view, an amount text and a currency text,
     * and these are coloured together as one unit.
     */
    private RoundRectView view500, view1000, view1500, view2000, view3000, view4000, view5000, view10000;
    private TextView tvRupee500, tvRupee1000, tvRupee1500, tvRupee2000, tvRupee3000, tvRupee4000, tvRupee5000, tvRupee10000;
    private TextView tvAmount500, tvAmount1000, tvAmount1500, tvAmount2000, tvAmount3000, tvAmount4000, tvAmount5000, tvAmount10000;

    private RadioButton rbRecharge, rbUtitlites;

    /**
     * Binds the views and hides the app, denomination and wallet sections. It then starts the
     * payee lookup, which in turn fetches the minimum amount, so the minimum is always requested
     * after the payee details are known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = findViewById(R.id.txtUPIAmount);
        text1 = findViewById(R.id.text1);
        btnPayAmount = findViewById(R.id.btnPayAmount);
        upiAppLayout = findViewById(R.id.upiAppLayout);
        ivAppLogo = findViewById(R.id.ivAppLogo);
        tvAppName = findViewById(R.id.tvAppName);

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

        selectWalletLayout = findViewById(R.id.selectWalletLayout);

        rbRecharge = findViewById(R.id.rbRecharge);
        rbUtitlites = findViewById(R.id.rbUtitlites);

        upiAppLayout.setVisibility(View.GONE);
        denominationLayout.setVisibility(View.GONE);
        selectWalletLayout.setVisibility(View.GONE);

        // Highlights a preset card whenever the typed amount equals one of the preset values
        // numerically. For example, "500", "500.0" and "500.00" all select the 500 card, while
        // "499.99" or unparseable text clears every card.
        txtUPIAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                String strAmount = txtUPIAmount.getText().toString().trim();
                Double amount;
                try {
                    amount = Double.parseDouble(strAmount);
                } catch (Exception ex) {
                    amount = 0.00;
                }

                // Compares exact double values. Presets are whole numbers, so they are represented
                // exactly and this equality check is reliable for them.
                if(amount.compareTo(500.00) == 0) {
                    setAmount500();
                } else if(amount.compareTo(1000.00) == 0) {
                    setAmount1000();
                } else if(amount.compareTo(1500.00) == 0) {
                    setAmount1500();
                } else if(amount.compareTo(2000.00) == 0) {
                    setAmount2000();
                } else if(amount.compareTo(3000.00) == 0) {
                    setAmount3000();
                } else if(amount.compareTo(4000.00) == 0) {
                    setAmount4000();
                } else if(amount.compareTo(5000.00) == 0) {
                    setAmount5000();
                } else if(amount.compareTo(10000.00) == 0) {
                    setAmount10000();
                } else {
                    unselectAll();
                }
            }
        });

        // Uses the payee details carried by the `UPIApp` extra if there is one. If the extra
        // exists but deserialises to null, nothing is loaded and no minimum amount is requested.
        Intent intent = getIntent();
        if(intent.hasExtra("UPIApp")) {
            upiApp = (UPIApp) intent.getSerializableExtra("UPIApp");
            if (upiApp != null) {
                upiAppLayout.setVisibility(View.VISIBLE);
                tvAppName.setText(upiApp.getAppName());
                Global.loadImage(this, ivAppLogo, BuildConfig.IMAGE_PATH + upiApp.getAppLogo());

                UPI_BANK_NAME = upiApp.getBankName();
                UPI_PAYEE_NAME = upiApp.getAcHolderName();
                UPI_ID = upiApp.getUpiId();
                UPI_BANK_ID = upiApp.getBankId();

                // The minimum amount is fetched only after the payee fields above are filled.
                getMinimumAmount();
            }
        } else {
            // With no app extra, the payee details come from the server. `parseUPIJSON` then
            // chains on to `getMinimumAmount`.
            SERVER_RESPONSE = GET_UPI_DETAILS;
            ServerRequest request = new ServerRequest(AddMoney.this, AddMoney.this, URLPaths.GET_UPI_DETAILS, new HashMap<>(), AddMoney.this,true);
            request.execute();
        }

        // Preselects the utilities wallet when the caller flags the request. This changes
        // `fund_request_type` to "2" in the later fund request.
        if(intent.hasExtra("isDMT")) {
            Boolean isDMT = intent.getBooleanExtra("isDMT", false);
            if(isDMT) {
                rbUtitlites.setChecked(true);
            }
        }
        ClickGuard.guard(btnPayAmount);
    }

    /**
     * Treats the toolbar up arrow the same as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Entry point for the pay button. Only valid input starts the chain: remark request, then UPI
     * intent, then activity result, then fund request.
     */
    public void onPayAmountClick(View v) {
        if(checkUPIInput()) {
            SERVER_RESPONSE = GET_REMARK;
            ServerRequest request = new ServerRequest(AddMoney.this, AddMoney.this, URLPaths.GET_UPI_REMARK, new HashMap<>(), AddMoney.this,true);
            request.execute();
        }
    }

    /**
     * Single callback for every server request. The branch is chosen by the tag stored before the
     * request ran, not by anything in the response. The `isError` flag is not consulted.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if(SERVER_RESPONSE.compareTo(GET_UPI_DETAILS) == 0) {
            parseUPIJSON(response);
        }
        else if(SERVER_RESPONSE.compareTo(GET_MINIMUM_AMOUNT) == 0) {
            // Reads `fund_request_lock` as the minimum amount. A missing or non-numeric value
            // falls back to zero. Text that is not JSON at all leaves `MINIMUM_AMOUNT` unchanged.
            try {
                JSONObject object = new JSONObject(response);

                BigDecimal minimum_recharge_amt;
                try {
                    minimum_recharge_amt = new BigDecimal(object.getString("fund_request_lock"));
                } catch (Exception ex) {
                    minimum_recharge_amt = BigDecimal.ZERO;
                }

                // Strips trailing zeros for display and validation. For example, "100.00" becomes
                // 1E+2, which prints as "100" in plain form, and "99.50" becomes "99.5".
                MINIMUM_AMOUNT = minimum_recharge_amt.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even after a parse error, so the hint always shows the current minimum, which
            // may be empty.
            text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        }
        else if(SERVER_RESPONSE.compareTo(GET_REMARK) == 0) {
            // The server signals failure with a known response code string. Any other text is
            // treated as the remark itself.
            if(response.equals(ResponseCodes.UNABLE_TO_FETCH_REMARK.toString())) {
                Global.showToast(AddMoney.this, ToastType.WARNING, getResources().getString(R.string.unable_to_fetch_remark));
            } else {
                // For example, user id 42 and response text R7 give the remark "42.R7".
                remark = Global.user.getId() + "." + response;
                // The amount is read from the field when this reply arrives, not when the button
                // was pressed.
                String amount = txtUPIAmount.getText().toString().trim();
                String upiId = UPI_ID;
                String notes = remark;
                String transactionId = Long.toString(System.currentTimeMillis());

                // Normalises the amount to two decimals with half-up rounding. For example,
                // "150.5" becomes "150.50" and "10.005" becomes "10.01".
                String value = new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
                payUsingUpi(value,upiId,UPI_PAYEE_NAME,notes,transactionId);
            }
        }
        else if(SERVER_RESPONSE.compareTo(ADD_MONEY) == 0) {
            // Replies other than the two known codes show no dialog, and the screen stays open.
            if(response.equals(ResponseCodes.FUND_REQUEST_SENT.toString())) {
                showDialog(getResources().getString(R.string.money_added_to_wallet_successfully), "SUCCESS");
            } else if(response.equals(ResponseCodes.UNABLE_TO_SEND_FUND_REQUEST.toString())) {
                showDialog(getResources().getString(R.string.failed_to_add_money_to_wallet), "FAILED");
            }
        }
        else if(SERVER_RESPONSE.compareTo(ADD_MONEY_PENDING) == 0) {
            // A submitted payment is reported as pending whether or not the server accepted the
            // request. Only the message text differs between the two cases.
            if(response.equals(ResponseCodes.FUND_REQUEST_SENT.toString())) {
                showDialog(getResources().getString(R.string.txn_pending), "PENDING");
            } else if(response.equals(ResponseCodes.UNABLE_TO_SEND_FUND_REQUEST.toString())) {
                showDialog(getResources().getString(R.string.txn_pending_1), "PENDING");
            }
        }
        else if(SERVER_RESPONSE.compareTo(ADD_MONEY_FAILED) == 0) {
            // Both server outcomes show the same failure message here.
            if(response.equals(ResponseCodes.FUND_REQUEST_SENT.toString())) {
                showDialog(getResources().getString(R.string.txn_failed), "FAILED");
            } else if(response.equals(ResponseCodes.UNABLE_TO_SEND_FUND_REQUEST.toString())) {
                showDialog(getResources().getString(R.string.txn_failed), "FAILED");
            }
        }
        else if(SERVER_RESPONSE.compareTo(GET_AMOUNT_SETTING) == 0) {
            parseAmountSettingJSON(response);
        }
    }

    /**
     * Fills the payee fields from the server's JSON. On a parse error, any fields set before the
     * failing key keep their new values and the rest stay empty, which blocks payment through the
     * `UPI_ID` check.
     */
    private void parseUPIJSON(String result) {
        try {
            JSONObject object = new JSONObject(result);

            UPI_BANK_NAME = object.getString("name");
            UPI_PAYEE_NAME = object.getString("ac_holder_name");
            UPI_ID = object.getString("upi_id");
            UPI_BANK_ID = object.getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called whether or not parsing succeeded, so the minimum is always requested next.
        getMinimumAmount();
    }

    /**
     * Tags the request before executing it, so `onResponse` treats the reply as the minimum
     * amount.
     */
    private void getMinimumAmount() {
        SERVER_RESPONSE = GET_MINIMUM_AMOUNT;
        HashMap<String, String> params = new HashMap<>();
        ServerRequest request = new ServerRequest(AddMoney.this, AddMoney.this, URLPaths.GET_MIN_AMOUNT, params, AddMoney.this, true);
        request.execute();
    }

    /**
     * Validates the typed amount before any network call. Unparseable minimum or maximum values
     * count as zero.
     */
    private Boolean checkUPIInput() {
        String strAmount = txtUPIAmount.getText().toString().trim();

        Double amount;
        try {
            amount = Double.parseDouble(strAmount);
        } catch (Exception ex) {
            amount = 0.0;
        }

        // An empty `MINIMUM_AMOUNT`, for example before the server has replied, parses as zero, so
        // any positive amount then passes the minimum check.
        Double minimumAmount;
        try {
            minimumAmount = Double.parseDouble(MINIMUM_AMOUNT);
        } catch (Exception ex) {
            minimumAmount = 0.0;
        }

        Double maximumAmount;
        try {
            maximumAmount = Double.parseDouble(MAXIMUM_AMOUNT);
        } catch (Exception ex) {
            maximumAmount = 0.0;
        }

        // Empty or non-numeric input has already become 0.0, so it fails here with the "enter
        // amount" error.
        if(amount.compareTo(0.0) <= 0) {
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
            return false;
        } else if(amount.compareTo(minimumAmount) < 0) {
            // For example, with a minimum of "100", an input of "50" shows the minimum hint as an
            // error on the field.
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            txtUPIAmount.requestFocus();
            return false;
        } else if(UPI_ID.equals("")) {
            // Blocks payment when no payee id was loaded, even if the amount is valid.
            Global.showToast(AddMoney.this, ToastType.ERROR, getResources().getString(R.string.payee_details_not_found));
            return false;
        }

        return true;
    }

    /**
     * Builds a UPI payment link from the arguments and opens it through a chooser. The result
     * comes back to `onActivityResult` with request code `UPI_PAYMENT`.
     */
    private void payUsingUpi(String amount, String upiId, String payeeName, String notes, String transactionId) {
        String merchantCode = "000000";
        // The payee id, payee name, transaction reference, note, amount and currency are added as
        // query parameters. `appendQueryParameter` URL-encodes each value, so names with spaces
        // are safe to pass.
        Uri uri = Uri.parse("upi://pay").buildUpon().appendQueryParameter("mode","04").appendQueryParameter("pa", upiId)
                .appendQueryParameter("pn", payeeName).appendQueryParameter("orgid", merchantCode).appendQueryParameter("tr", transactionId)
                .appendQueryParameter("tn", notes).appendQueryParameter("am", amount).appendQueryParameter("cu", "INR").build();

        // The chooser reports the chosen target through this sender, which broadcasts to
        // `MyReceiver`.
        Intent intent = new Intent(this, MyReceiver.class);
        PendingIntent pendingIntent;
        // From Android 12 (API 31) a PendingIntent must state its mutability. Mutable is used here
        // so the system can add the chosen component to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent upiPaymentIntent = new Intent();
        upiPaymentIntent.setAction(Intent.ACTION_VIEW);
        upiPaymentIntent.setData(uri);

        // With a known app, the intent is limited to that package, so `resolveActivity` below
        // succeeds only if that app is installed.
        if(upiApp != null) {
            upiPaymentIntent.setPackage(upiApp.getAppPackageName());
        }

        // The chooser is built before the check, but it is launched only when some activity can
        // handle the link.
        Intent chooser = Intent.createChooser (upiPaymentIntent, getResources().getString(R.string.pay_with), pendingIntent.getIntentSender());
        if (upiPaymentIntent.resolveActivity (getPackageManager()) != null)
            startActivityForResult (chooser, UPI_PAYMENT);
        else{
            Global.showToast(AddMoney.this, ToastType.WARNING, getResources().getString(R.string.no_upi_app_found));
        }
    }

    /**
     * Turns the UPI app's reply into a status and sends it to the server. Result codes other than
     * `RESULT_OK` and 11 are ignored, so nothing is reported for them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == UPI_PAYMENT) {
            // A null intent is passed on as "nothing". That text contains no '=', so it is later
            // treated as cancelled and reported as failed.
            if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                ArrayList<String> dataList = new ArrayList<>();
                if (intent != null) {
                    String text = intent.getStringExtra("response");
                    dataList.add(text);
                    upiPaymentDataOperation(dataList);
                } else {
                    dataList.add("nothing");
                    upiPaymentDataOperation(dataList);
                }
            }
        }
    }

    /**
     * Parses a reply such as "txnId=T1&Status=SUCCESS&txnRef=99" into the status "success", with
     * `upiRefId` T1 and `upiTxnId` 99. It then sends one of three fund requests. Keys are matched
     * without regard to case.
     */
    private void upiPaymentDataOperation(ArrayList<String> data) {
        String status = "";
        String response = data.get(0);

        // A missing response string becomes "discard". That text has no '=', so it follows the
        // cancelled path below.
        response = (response == null) ? "discard" : response;

        String approvalRefNo = "", upiTxnId = "", upiRefId = "";

        String paymentCancel = "";

        // The UPI app answers with key=value pairs joined by '&'
        String[] response1Array = response.split("&");
        // Splitting on '=' keeps only the text between the first and second '='. A value such as
        // "a=b=c" yields just "b".
        for (int i = 0; i < response1Array.length; i++) {
            String[] equalStr = response1Array[i].split("=");
            // Keys that are not recognised are ignored. Any piece without an '=' marks the payment
            // as cancelled by the user.
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = equalStr[1].toLowerCase();
                } else if (equalStr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase())) {
                    approvalRefNo = equalStr[1];
                } else if (equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                    upiTxnId = equalStr[1];
                } else if (equalStr[0].toLowerCase().equals("txnId".toLowerCase())) {
                    upiRefId = equalStr[1];
                }
            }
            else {
                // Any one such piece is enough. The flag is checked only when the status is not
                // success, submitted or failure.
                paymentCancel = "Payment cancelled by user.";
            }
        }

        // A literal "null" sent by the app is cleared to empty.
        approvalRefNo = (approvalRefNo.equals(null) || approvalRefNo.equals("null")) ? "" : approvalRefNo;
        upiTxnId = (upiTxnId.equals(null) || upiTxnId.equals("null")) ? "" : upiTxnId;
        upiRefId = (upiRefId.equals(null) || upiRefId.equals("null")) ? "" : upiRefId;

        // Without an approval reference, the remark is sent as the `utr_number` instead.
        approvalRefNo = (approvalRefNo.equals("")) ? remark :  approvalRefNo;

        // Success sends `txn_status` 1 and submitted sends 2. Failure, cancellation and any
        // unknown or missing status all send 3.
        if (status.equals("success")) {
            sendUPIFundRequest(approvalRefNo, upiTxnId, upiRefId);
        } else if (status.equals("submitted")) {
            sendPendingUPIFundRequest(approvalRefNo, upiTxnId, upiRefId);
        } else if(status.equals("failure")) {
            sendFailedUPIFundRequest(approvalRefNo, upiTxnId, upiRefId);
        } else if("Payment cancelled by user.".equals(paymentCancel)) {
            sendFailedUPIFundRequest(approvalRefNo, upiTxnId, upiRefId);
        } else {
            sendFailedUPIFundRequest(approvalRefNo, upiTxnId, upiRefId);
        }
    }

    /**
     * Reports a successful payment. Every parameter passes through `Global.encrypt`. The amount is
     * re-read from the field rather than taken from the normalised UPI value.
     */
    private void sendUPIFundRequest(String transactionId, String upiTxnId, String upiRefId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_bank", Global.encrypt(UPI_BANK_ID));
        params.put("utr_number", Global.encrypt(transactionId));
        params.put("amount", Global.encrypt(txtUPIAmount.getText().toString().trim()));
        params.put("upi_txn_id", Global.encrypt(upiTxnId));
        params.put("upi_ref_id", Global.encrypt(upiRefId));
        params.put("remark", Global.encrypt(remark));
        params.put("txn_status", Global.encrypt("1"));
        params.put("upi_app_name", Global.encrypt(upi_app_name));

        // Recharge maps to "1" and utilities to "2". If neither radio is checked, an empty string
        // is sent.
        String FUND_REQUEST_TYPE = "";
        if (rbRecharge.isChecked()) {
            FUND_REQUEST_TYPE = "1";
        } else if (rbUtitlites.isChecked()) {
            FUND_REQUEST_TYPE = "2";
        }
        params.put("fund_request_type", Global.encrypt(FUND_REQUEST_TYPE));

        // The tag is set before `execute`, so the reply is read as a success report.
        SERVER_RESPONSE = ADD_MONEY;
        ServerRequest request = new ServerRequest(this, this, URLPaths.ADD_MONEY, params, this, true);
        request.execute();
    }

    /**
     * Same parameters as `sendUPIFundRequest`, except that `txn_status` is 2 and the reply is
     * shown as pending.
     */
    private void sendPendingUPIFundRequest(String transactionId, String upiTxnId, String upiRefId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_bank", Global.encrypt(UPI_BANK_ID));
        params.put("utr_number", Global.encrypt(transactionId));
        params.put("amount", Global.encrypt(txtUPIAmount.getText().toString().trim()));
        params.put("upi_txn_id", Global.encrypt(upiTxnId));
        params.put("upi_ref_id", Global.encrypt(upiRefId));
        params.put("remark", Global.encrypt(remark));
        params.put("txn_status", Global.encrypt("2"));
        params.put("upi_app_name", Global.encrypt(upi_app_name));

        String FUND_REQUEST_TYPE = "";
        if (rbRecharge.isChecked()) {
            FUND_REQUEST_TYPE = "1";
        } else if (rbUtitlites.isChecked()) {
            FUND_REQUEST_TYPE = "2";
        }
        params.put("fund_request_type", Global.encrypt(FUND_REQUEST_TYPE));

        SERVER_RESPONSE = ADD_MONEY_PENDING;
        ServerRequest request = new ServerRequest(this, this, URLPaths.ADD_MONEY, params, this, true);
        request.execute();
    }

    /**
     * Same parameters as `sendUPIFundRequest`, except that `txn_status` is 3 and the reply is
     * shown as failed.
     */
    private void sendFailedUPIFundRequest(String transactionId, String upiTxnId, String upiRefId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_bank", Global.encrypt(UPI_BANK_ID));
        params.put("utr_number", Global.encrypt(transactionId));
        params.put("amount", Global.encrypt(txtUPIAmount.getText().toString().trim()));
        params.put("upi_txn_id", Global.encrypt(upiTxnId));
        params.put("upi_ref_id", Global.encrypt(upiRefId));
        params.put("remark", Global.encrypt(remark));
        params.put("txn_status", Global.encrypt("3"));
        params.put("upi_app_name", Global.encrypt(upi_app_name));

        String FUND_REQUEST_TYPE = "";
        if (rbRecharge.isChecked()) {
            FUND_REQUEST_TYPE = "1";
        } else if (rbUtitlites.isChecked()) {
            FUND_REQUEST_TYPE = "2";
        }
        params.put("fund_request_type", Global.encrypt(FUND_REQUEST_TYPE));

        SERVER_RESPONSE = ADD_MONEY_FAILED;
        ServerRequest request = new ServerRequest(this, this, URLPaths.ADD_MONEY, params, this, true);
        request.execute();
    }

    /**
     * Shows the outcome together with the payee, UPI id, typed amount and chosen app. The dialog
     * cannot be cancelled, so OK is the only way out, and it also closes this screen.
     */
    private void showDialog(String message, String status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddMoney.this);
        View dialogView = LayoutInflater.from(AddMoney.this).inflate(R.layout.add_money_status_dialog, null);

        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        TextView tvPayeeName = dialogView.findViewById(R.id.tvPayeeName);
        TextView tvUPIID = dialogView.findViewById(R.id.tvUPIID);
        TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
        TextView tvAppName = dialogView.findViewById(R.id.tvAppName);
        ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
        ImageView ivAppIcon = dialogView.findViewById(R.id.ivAppIcon);
        Button btnOk = dialogView.findViewById(R.id.btnOk);

        tvMessage.setText(message);
        // Status strings are matched exactly. Any other value leaves the icon as the layout's
        // default.
        if(status.equals("SUCCESS")) {
            ivOperator.setImageResource(R.drawable.ic_baseline_check_circle_24);
            ivOperator.setColorFilter(ContextCompat.getColor(AddMoney.this, R.color.green));
        } else if(status.equals("FAILED")) {
            ivOperator.setImageResource(R.drawable.ic_baseline_cancel_24);
            ivOperator.setColorFilter(ContextCompat.getColor(AddMoney.this, android.R.color.holo_red_dark));
        } else if(status.equals("PENDING")) {
            ivOperator.setImageResource(R.drawable.ic_baseline_access_time_24);
            ivOperator.setColorFilter(ContextCompat.getColor(AddMoney.this, R.color.yellow));
        }

        // The payee and amount are read at display time, so they show what the fields hold when
        // the reply arrives.
        tvPayeeName.setText(UPI_PAYEE_NAME);
        tvUPIID.setText(UPI_ID);
        tvAmount.setText(txtUPIAmount.getText().toString().trim());
        tvAppName.setText(upi_app_name);
        ivAppIcon.setImageDrawable(application_icon);

        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The listener is attached after `show()`. It finishes the activity as well as dismissing
        // the dialog.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                AddMoney.this.finish();
            }
        });
        ClickGuard.guard(btnOk);
    }

    private void parseAmountSettingJSON(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);

            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                String payment_mode = object.getString("payment_mode");
                String minAmount = object.getString("min_amount");
                String maxAmount = object.getString("max_amount");

                if(upiApp != null) {
                    if (payment_mode.equals(String.valueOf(2))) {
                        MINIMUM_AMOUNT = minAmount;
                        MAXIMUM_AMOUNT = maxAmount;
                        break;
                    }
                } else {
                    if (payment_mode.equals(String.valueOf(1))) {
                        MINIMUM_AMOUNT = minAmount;
                        MAXIMUM_AMOUNT = maxAmount;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        text2.setText(getResources().getString(R.string.inst_6, MAXIMUM_AMOUNT));
    }

    /**
     * Copies the card's amount text into the field. The watcher also runs during `setText`, so the
     * highlight gets applied there as well as by the call below.
     */
    public void on500Click(View v) {
        txtUPIAmount.setText(tvAmount500.getText().toString().trim());
        setAmount500();
    }

    public void on1000Click(View v) {
        txtUPIAmount.setText(tvAmount1000.getText().toString().trim());
        setAmount1000();
    }

    public void on1500Click(View v) {
        txtUPIAmount.setText(tvAmount1500.getText().toString().trim());
        setAmount1500();
    }

    public void on2000Click(View v) {
        txtUPIAmount.setText(tvAmount2000.getText().toString().trim());
        setAmount2000();
    }

    public void on3000Click(View v) {
        txtUPIAmount.setText(tvAmount3000.getText().toString().trim());
        setAmount3000();
    }

    public void on4000Click(View v) {
        txtUPIAmount.setText(tvAmount4000.getText().toString().trim());
        setAmount4000();
    }

    public void on5000Click(View v) {
        txtUPIAmount.setText(tvAmount5000.getText().toString().trim());
        setAmount5000();
    }

    public void on10000Click(View v) {
        txtUPIAmount.setText(tvAmount10000.getText().toString().trim());
        setAmount10000();
    }

    /**
     * Marks a card as selected by giving its border and both texts the accent colour.
     */
    private void setSelectColor(RoundRectView roundRectView, TextView textView1, TextView textView2) {
        roundRectView.setBorderColor(ContextCompat.getColor(AddMoney.this, R.color.color_2));
        textView1.setTextColor(ContextCompat.getColor(AddMoney.this, R.color.color_2));
        textView2.setTextColor(ContextCompat.getColor(AddMoney.this, R.color.color_2));
    }

    /**
     * Restores a card to a gray border and black texts.
     */
    private void setUnselectColor(RoundRectView roundRectView, TextView textView1, TextView textView2) {
        roundRectView.setBorderColor(ContextCompat.getColor(AddMoney.this, R.color.gray));
        textView1.setTextColor(ContextCompat.getColor(AddMoney.this, android.R.color.black));
        textView2.setTextColor(ContextCompat.getColor(AddMoney.this, android.R.color.black));
    }

    /**
     * Selects only the 500 card and resets the other seven, so at most one card is ever
     * highlighted. The other `setAmount` methods follow the same pattern for their own card.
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
     * Used when the typed amount matches no preset, so no card stays highlighted from an earlier
     * value.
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
