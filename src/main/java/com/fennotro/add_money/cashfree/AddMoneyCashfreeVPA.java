package com.fennotro.add_money.cashfree;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fennotro.R;
import com.fennotro.add_money.cashfree.data.GenerateCFToken;
import com.fennotro.add_money.cashfree.data.GenerateCFTokenListener;
import com.fennotro.add_money.cashfree.data.GenerateCFVPA;
import com.fennotro.add_money.cashfree.data.GenerateCFVPAListener;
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
 * The activity is its own listener for the generic server request and for both Cashfree generation
 * steps, so every reply arrives in one of this class's callback methods.
 */
public class AddMoneyCashfreeVPA extends AppCompatActivity implements ServerResponseListener, GenerateCFTokenListener, GenerateCFVPAListener {

    /**
     * Hidden unconditionally in onCreate, so the preset tiles inside it are not shown by this
     * code.
     */
    private LinearLayout denominationLayout;
    private EditText txtUPIAmount;
    /**
     * Each preset amount has a rupee-sign view and an amount view, recoloured together with its
     * RoundRectView border when selected or cleared.
     */
    private TextView tvRupee500, tvAmount500, tvRupee1000, tvAmount1000, tvRupee1500, tvAmount1500, tvRupee2000, tvAmount2000, tvRupee3000, tvAmount3000, tvRupee4000, tvAmount4000, tvRupee5000, tvAmount5000, tvRupee10000, tvAmount10000, tvVPA;
    private TextView text1, text2;
    private RoundRectView view500, view1000, view1500, view2000, view3000, view4000, view5000, view10000;
    private Button btnPayAmount;
    /**
     * Read from the isDMT extra only when a vpa extra is also present.
     */
    private Boolean is_dmt = false;

    /**
     * Limits stay as strings so they can be placed into the instruction texts unchanged; they are
     * parsed only during validation, and while still empty the parse fails and the limit counts as
     * 0.0.
     */
    private String MINIMUM_AMOUNT = "", MAXIMUM_AMOUNT = "", vpa = "", token = "";
    /**
     * Records which request is outstanding, so onResponse can tell a minimum-amount reply from an
     * amount-setting reply.
     */
    private Integer SERVER_RESPONSE = 0;
    /**
     * These are boxed Integers, so they are compared with compareTo rather than by reference.
     */
    private final Integer GET_MINIMUM_AMOUNT = 1, GET_AMOUNT_SETTING = 2;

    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the UPI app's result.
     */
    private final int UPI_PAYMENT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree_vpa);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = findViewById(R.id.txtUPIAmount);
        btnPayAmount = findViewById(R.id.btnPayAmount);
        text1 = findViewById(R.id.text1);
        tvVPA = findViewById(R.id.tvVPA);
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

        denominationLayout.setVisibility(View.GONE);

        ClickGuard.guard(btnPayAmount);

        Intent intent = getIntent();
        // When no vpa extra is given, no VPA is generated and tvVPA keeps its layout text.
        if(intent.hasExtra("vpa")) {
            vpa = intent.getStringExtra("vpa");
            // An empty value or the literal text "null" means no VPA is known yet, so one is
            // generated; any other value is shown as is.
            if(vpa.equals("") || vpa.equals("null")) {
                generateToken();
            } else {
                tvVPA.setText(vpa);
            }
            if(intent.hasExtra("isDMT"))
                is_dmt = intent.getBooleanExtra("isDMT", false);
        }

        // Sent on every create; the reply fills MINIMUM_AMOUNT and the first instruction line.
        getMinimumAmount();
        txtUPIAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Text that does not parse leaves the amount at 0.0, which matches no tile, so all
                // tiles are cleared.
                String inputAmount = txtUPIAmount.getText().toString().trim();
                Double input_amount = 0.0;
                try {
                    input_amount = Double.parseDouble(inputAmount);
                } catch (Exception e) {}
                // Matching uses the parsed value, so "1000", "1000.00" and "1e3" all parse to
                // 1000.0 and select the 1000 tile, while "1000.5" clears every tile.
                if(input_amount.compareTo(500.0) == 0) {
                    setAmount500();
                } else if(input_amount.compareTo(1000.0) == 0) {
                    setAmount1000();
                } else if(input_amount.compareTo(1500.0) == 0) {
                    setAmount1500();
                } else if(input_amount.compareTo(2000.0) == 0) {
                    setAmount2000();
                } else if(input_amount.compareTo(3000.0) == 0) {
                    setAmount3000();
                } else if(input_amount.compareTo(4000.0) == 0) {
                    setAmount4000();
                } else if(input_amount.compareTo(5000.0) == 0) {
                    setAmount5000();
                } else if(input_amount.compareTo(10000.0) == 0) {
                    setAmount10000();
                } else {
                    unselectAll();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar up arrow act like the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onPayAmountClick(View view) {
        if(checkUPIInput()) {
            Uri uri = Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", tvVPA.getText().toString().trim())
                    .appendQueryParameter("pn", Global.user.getFname() + " " + Global.user.getLname())
                    .appendQueryParameter("am", txtUPIAmount.getText().toString().trim())
                    .build();

            Intent upiPayIntent = new Intent();
            upiPayIntent.setAction(Intent.ACTION_VIEW);
            upiPayIntent.setData(uri);

            // The chooser lets the user pick among the apps that handle the link, while the
            // resolve check below tests the plain intent.
            Intent chooser = Intent.createChooser(upiPayIntent, getResources().getString(R.string.pay_with));
            // The payment is started only if some installed app can handle the link. Otherwise
            // a warning is shown and nothing is launched.
            if (null != upiPayIntent.resolveActivity(getPackageManager())) {
                startActivityForResult(chooser, UPI_PAYMENT);
            } else {
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.no_upi_app_found));
            }
        }
    }

    /**
     * Checks run in order and only the first failure is reported; for example, with MINIMUM_AMOUNT
     * "100" an input of "50" fails the second check and shows inst_1 filled with "100".
     */
    private Boolean checkUPIInput() {
        String inputAmount = txtUPIAmount.getText().toString().trim();
        Double input_amount = 0.0;
        try {
            input_amount = Double.parseDouble(inputAmount);
        } catch (Exception e) {}

        // A limit that has not loaded or does not parse stays 0.0, so until the minimum arrives
        // any positive amount passes the minimum check.
        Double minimum_amount = 0.0, maximum_amount = 0.0;
        try {
            minimum_amount = Double.parseDouble(MINIMUM_AMOUNT);
        } catch (Exception e) {}
        try {
            maximum_amount = Double.parseDouble(MAXIMUM_AMOUNT);
        } catch (Exception e) {}

        Boolean isValid = true;
        if(input_amount.compareTo(0.0) <= 0) {
            isValid = false;
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
        } else if(input_amount.compareTo(minimum_amount) < 0) {
            isValid = false;
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            txtUPIAmount.requestFocus();
        } else if(tvVPA.getText().toString().trim().equals("")) {
            isValid = false;
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.vpa_not_found));
        }
        return isValid;
    }

    private void getMinimumAmount() {
        // The tag is set before the request starts, so the reply is parsed as a minimum amount.
        SERVER_RESPONSE = GET_MINIMUM_AMOUNT;
        HashMap<String, String> jsonParams = new HashMap<>();
        new ServerRequest(this, this, URLPaths.GET_MIN_AMOUNT, jsonParams, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored, so the limits and instruction texts keep their previous
        // values.
        if(!isError) {
            if(SERVER_RESPONSE.compareTo(GET_MINIMUM_AMOUNT) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    BigDecimal b1 = BigDecimal.ZERO;
                    try {
                        // A missing or non-numeric fund_request_lock leaves the minimum at zero.
                        b1 = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception e) {}
                    // Trailing zeros are removed without scientific notation; for example,
                    // "1000.00" becomes 1E+3 after stripping, and toPlainString turns that into
                    // "1000".
                    MINIMUM_AMOUNT = b1.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even if the reply was not valid JSON, in which case the previous
                // MINIMUM_AMOUNT text is shown.
                text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            } else if(SERVER_RESPONSE.compareTo(GET_AMOUNT_SETTING) == 0) {
                parseAmountSettingJSON(response);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPI_PAYMENT) {
            // Only RESULT_OK or result code 11 are handled; any other result leaves the screen
            // open.
            if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                if (data != null) {
                    // The UPI app's reply string is wrapped in a one-element list, and "nothing"
                    // stands in when no data comes back.
                    String trxt = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(trxt);
                    upiPaymentDataOperation(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    upiPaymentDataOperation(dataList);
                }
            }
        }
    }

    private void upiPaymentDataOperation(ArrayList<String> data) {
        // A null reply becomes "discard", which holds no key=value pair, so the status stays empty
        // and the screen stays open.
        String str = data.get(0);
        if(str == null) str = "discard";

        String status = "";
        // The reply is read as &-separated key=value pairs and the key is matched without regard
        // to case; for example, "txnId=1&Status=SUCCESS" yields "success" and finishes the
        // activity. If Status appears more than once, the last one wins.
        String response[] = str.split("&");
        for (int i = 0; i < response.length; i++) {
            String equalStr[] = response[i].split("=");
            // Pieces without an "=" are skipped, and a value that itself contains "=" keeps only
            // the text before its first "=".
            if(equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = equalStr[1].toLowerCase();
                }
            }
        }

        if (status.equals("success") || status.equals("submitted")) {
            finish();
        }
    }

    private void generateToken() {
        // First step of VPA generation; the reply arrives in onCFTokenResponse.
        HashMap<String, String> params = new HashMap<>();
        new GenerateCFToken(this, this, URLPaths.CASHFREE_TOKEN, params, this, true).sendRequest();
    }

    @Override
    public void onCFTokenResponse(String encryptedToken) {
        // The token is stored before generateVPA runs because generateVPA reads it from the field.
        token = encryptedToken;
        generateVPA();
    }

    private void generateVPA() {
        HashMap<String, String> params = new HashMap<>();
        // The stored token is passed through Global.encrypt before it is sent.
        params.put("token", Global.encrypt(token));
        new GenerateCFVPA(this, this, URLPaths.GENERATE_CASHFREE_VPA, params, this, true).sendRequest();
    }

    @Override
    public void onCFVPAResponse(String vpa) {
        tvVPA.setText(vpa);
    }

    /**
     * Expects an array of objects, each with payment_mode, min_amount, max_amount and api_id; the
     * first entry with payment_mode "12" and api_id "16" sets both limits and ends the scan.
     */
    private void parseAmountSettingJSON(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            // getString throws on a missing key, which stops the loop, so limits already set are
            // kept and no later entry is read.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String payment_mode = object.getString("payment_mode");
                String min_amount = object.getString("min_amount");
                String max_amount = object.getString("max_amount");
                String api_id = object.getString("api_id");

                if (payment_mode.equals(String.valueOf(12)) && api_id.equals("16")) {
                    MINIMUM_AMOUNT = min_amount;
                    MAXIMUM_AMOUNT = max_amount;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both instruction lines are refreshed even when no entry matched, showing whatever limits
        // were held before.
        text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        text2.setText(getResources().getString(R.string.inst_6, MAXIMUM_AMOUNT));
    }

    public void on500Click(View view) {
        // Copies the tile's displayed text into the field; setText fires the text watcher, which
        // highlights by the parsed value, and then this tile is highlighted explicitly.
        String amount = tvAmount500.getText().toString().trim();
        txtUPIAmount.setText(amount);
        setAmount500();
    }

    public void on1000Click(View view) {
        // Same pattern as the 500 tile: the field gets this tile's text and this tile ends up
        // highlighted.
        String amount = tvAmount1000.getText().toString().trim();
        txtUPIAmount.setText(amount);
        setAmount1000();
    }

    public void on1500Click(View view) {
        // Same pattern for the 1500 tile.
        String amount = tvAmount1500.getText().toString().trim();
        txtUPIAmount.setText(amount);
        setAmount1500();
    }

    public void on2000Click(View view) {
        // Same pattern for the 2000 tile.
        String amount = tvAmount2000.getText().toString().trim();
        txtUPIAmount.setText(amount);
        setAmount2000();
    }

    public void on3000Click(View view) {
        // Same pattern for the 3000 tile.
        String amount = tvAmount3000.getText().toString().trim();
        txtUPIAmount.setText(amount);
        setAmount3000();
    }

    public void on4000Click(View view) {
        // Same pattern for the 4000 tile.
        String amount = tvAmount4000.getText().toString().trim();
        txtUPIAmount.setText(amount);
        setAmount4000();
    }

    public void on5000Click(View view) {
        // Same pattern for the 5000 tile.
        String amount = tvAmount5000.getText().toString().trim();
        txtUPIAmount.setText(amount);
        setAmount5000();
    }

    public void on10000Click(View view) {
        // Same pattern for the 10000 tile.
        String amount = tvAmount10000.getText().toString().trim();
        txtUPIAmount.setText(amount);
        setAmount10000();
    }

    /**
     * Marks a tile as selected by giving its border, amount and rupee sign the color_2 colour.
     */
    private void setSelectColor(RoundRectView view, TextView tvText, TextView tvRupee) {
        view.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        tvText.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        tvRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    /**
     * Returns a tile to its resting look: a gray border with black amount and rupee text.
     */
    private void setUnselectColor(RoundRectView view, TextView tvText, TextView tvRupee) {
        view.setBorderColor(ContextCompat.getColor(this, R.color.gray));
        tvText.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        tvRupee.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    /**
     * Each setAmount method highlights one tile and resets the other seven, so at most one tile
     * looks selected at a time.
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

    /**
     * Highlights the 1000 tile and resets the rest.
     */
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

    /**
     * Highlights the 1500 tile and resets the rest.
     */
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

    /**
     * Highlights the 2000 tile and resets the rest.
     */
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

    /**
     * Highlights the 3000 tile and resets the rest.
     */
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

    /**
     * Highlights the 4000 tile and resets the rest.
     */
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

    /**
     * Highlights the 5000 tile and resets the rest.
     */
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

    /**
     * Highlights the 10000 tile and resets the rest.
     */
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
     * Used when the typed amount matches no preset, including empty or unparseable text.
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
