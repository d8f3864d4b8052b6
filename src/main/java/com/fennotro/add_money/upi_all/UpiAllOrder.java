/*
 * Lets the user pick an amount to add by UPI, either by typing it or by tapping one of eight
 * preset tiles, and checks it against a minimum fetched from the server before posting it as an
 * order. Every server reply arrives in onResponse, which chooses how to parse it from
 * SERVER_RESPONSE, so each request must set that field before it executes, and a newer request
 * overwrites it. A TextWatcher keeps the tile highlight in step with the text field. Each
 * setAmountN method highlights one tile and resets the other seven, and unselectAll resets all
 * eight. A reply carrying a payment url and order_id opens a UPI app chooser. When that app
 * returns an accepted result, a status check is posted for the saved order_id.
 */
package com.fennotro.add_money.upi_all;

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
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpiAllOrder extends AppCompatActivity implements ServerResponseListener {

    private EditText txtUPIAmount;
    private Button btnPayAmount;
    /**
     * text1 shows the minimum-amount instruction and text2 the maximum; both are filled from
     * server replies in onResponse and parseAmountSettingJSON.
     */
    private TextView text1 , text2;
    private LinearLayout maxLimitLayout , denominationLayout;

    /**
     * One tile per preset amount, each paired with a rupee label and an amount label from the next
     * field; the three are always recoloured together.
     */
    private RoundRectView view500 , view1000 , view1500 , view2000 , view3000 , view4000 , view5000 , view10000;
    private TextView tvAmount500 , tvRupee500 ,
            tvAmount1000 , tvRupee1000 , tvAmount1500 , tvRupee1500 ,
            tvAmount2000 , tvRupee2000 , tvAmount3000 , tvRupee3000 ,
            tvAmount4000 , tvRupee4000 , tvAmount5000 , tvRupee5000 ,
            tvAmount10000 , tvRupee10000;

    /**
     * Limits are kept as server strings and are empty until a reply arrives; checkUPIInput parses
     * them and treats empty or non-numeric text as 0, so before the minimum arrives any positive
     * amount passes the minimum check.
     */
    private String MINIMUM_AMOUNT = "", MAXIMUM_AMOUNT = "";

    /**
     * Code of the request most recently sent; starting at 0, it matches no branch in onResponse,
     * so a reply arriving before any request set it would be ignored.
     */
    private Integer SERVER_RESPONSE = 0;
    /**
     * Each request gets a distinct code so that onResponse's equality checks select exactly one
     * branch.
     */
    private final Integer GET_MINIMUM_AMOUNT = 1,
            UPI_ALL_ORDER = 2,
            GET_AMOUNT_SETTING = 3,
            UPI_ALL_QR = 4,
            UPI_ALL_STATUS_CHECK = 5;
    /**
     * Filled from the QR reply and later sent with the status check in onActivityResult; it stays
     * empty if no such reply was parsed.
     */
    private String order_id = "";
    /**
     * Request code given to startActivityForResult for the UPI chooser and matched again in
     * onActivityResult.
     */
    private final int UPI_PAYMENT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_all_order);

        // Relies on the theme supplying an action bar; with none, getSupportActionBar returns null
        // and these calls throw.
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = findViewById(R.id.txtUPIAmount);
        btnPayAmount = findViewById(R.id.btnPayAmount);
        text1 = findViewById(R.id.text1);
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

        // Both sections start hidden before any server data has loaded.
        maxLimitLayout.setVisibility(View.GONE);
        denominationLayout.setVisibility(View.GONE);

        // The reply lands in the GET_MINIMUM_AMOUNT branch of onResponse, which stores the minimum
        // and writes it into text1.
        getMinimumAmount();

        ClickGuard.guard(btnPayAmount);

        // Runs after every edit, including setText from a tile click, so typing a preset amount by
        // hand highlights the matching tile too.
        txtUPIAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Compares numbers rather than text, so "500", "500.0" and "0500" all select the
                // 500 tile; empty or non-numeric input becomes 0 and clears every highlight.
                String amount = txtUPIAmount.getText().toString().trim();
                Double amt;
                try {
                    amt = Double.parseDouble(amount);
                } catch (Exception e) {
                    amt = Double.valueOf(0);
                }
                // Exact equality only: 500.5 or 499 match no preset and fall through to
                // unselectAll.
                if (amt.compareTo(Double.valueOf(500)) == 0) {
                    setAmount500();
                } else if (amt.compareTo(Double.valueOf(1000)) == 0) {
                    setAmount1000();
                } else if (amt.compareTo(Double.valueOf(1500)) == 0) {
                    setAmount1500();
                } else if (amt.compareTo(Double.valueOf(2000)) == 0) {
                    setAmount2000();
                } else if (amt.compareTo(Double.valueOf(3000)) == 0) {
                    setAmount3000();
                } else if (amt.compareTo(Double.valueOf(4000)) == 0) {
                    setAmount4000();
                } else if (amt.compareTo(Double.valueOf(5000)) == 0) {
                    setAmount5000();
                } else if (amt.compareTo(Double.valueOf(10000)) == 0) {
                    setAmount10000();
                } else unselectAll();
            }
        });
    }

    /**
     * Sends the order only after checkUPIInput passes; the trimmed amount text goes through
     * Global.encrypt and is sent under the key "amount".
     */
    public void onPayAmountClick(View view) {
        if (checkUPIInput()) {
            HashMap<String, String> data = new HashMap<>();
            data.put("amount", Global.encrypt(txtUPIAmount.getText().toString().trim()));
            // Set before execute so that the reply is routed to the order branch of onResponse.
            SERVER_RESPONSE = UPI_ALL_ORDER;
            new ServerRequest(this, this, URLPaths.UPI_ALL_ORDER, data, this, true).execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back, returning from this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Returns true only for an amount above zero and not below the server minimum; otherwise it
     * puts an error on the field and focuses it. For example, with MINIMUM_AMOUNT "100", input
     * "50" fails with the inst_1 message showing 100, and input "abc" parses as 0 and gets
     * please_enter_amount.
     */
    private Boolean checkUPIInput() {
        String amount = txtUPIAmount.getText().toString().trim();
        Double amt;
        try {
            amt = Double.parseDouble(amount);
        } catch (Exception e) {
            amt = Double.valueOf(0);
        }
        Double MIN_AMT;
        try {
            MIN_AMT = Double.parseDouble(MINIMUM_AMOUNT);
        } catch (Exception e) {
            MIN_AMT = Double.valueOf(0);
        }
        Double MAX_AMT;
        try {
            MAX_AMT = Double.parseDouble(MAXIMUM_AMOUNT);
        } catch (Exception e) {
            MAX_AMT = Double.valueOf(0);
        }

        // The zero check comes first, so empty input gets the "enter amount" message rather than
        // the minimum-amount one.
        if (amt.compareTo(Double.valueOf(0)) <= 0) {
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
            return false;
        } else if (amt.compareTo(MIN_AMT) < 0) {
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            txtUPIAmount.requestFocus();
            return false;
        } else return true;
    }

    /**
     * Takes no parameters; the shared response code is set first so the reply is read as the
     * minimum amount.
     */
    private void getMinimumAmount() {
        SERVER_RESPONSE = GET_MINIMUM_AMOUNT;
        new ServerRequest(this, this, URLPaths.GET_MIN_AMOUNT, new HashMap<String, String>(), this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Each branch parses a different reply shape; a code matching no branch leaves the reply
        // unhandled.
        if (SERVER_RESPONSE.compareTo(GET_MINIMUM_AMOUNT) == 0) {
            try {
                JSONObject responseObject = new JSONObject(response);
                BigDecimal minAmount;
                try {
                    // A missing or non-numeric "fund_request_lock" value falls back to zero rather
                    // than aborting the parse.
                    minAmount = new BigDecimal(responseObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    minAmount = BigDecimal.ZERO;
                }
                // stripTrailingZeros alone can produce exponent form: "1000.00" becomes 1E+3,
                // which toPlainString turns back into "1000" for display and later parsing.
                MINIMUM_AMOUNT = minAmount.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                // If the reply is not JSON, MINIMUM_AMOUNT keeps its previous value.
                e.printStackTrace();
            }
            // Runs even after a parse failure, so the label then shows the earlier value, which is
            // empty at first.
            text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        } else if (SERVER_RESPONSE.compareTo(UPI_ALL_ORDER) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only status "1" counts as success. A missing key throws, and the reply is logged
                // and reported to the user.
                if (jsonObject.getString("status").equals("1")) {
                    // The returned url is handed to the web-view screen, and finish removes this
                    // screen so Back from the page does not return here.
                    String url = jsonObject.getString("url");
                    Intent intent = new Intent(UpiAllOrder.this, UpiAllOrderPage.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    finish();
                } else {
                    // A non-success reply's own message is shown; if it lacks "message", the
                    // lookup throws into the catch below.
                    String message = jsonObject.getString("message");
                    Global.showToast(this, ToastType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The generic error toast is shown only when the request itself did not report an
                // error.
                if (!isError) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.error_msg));
                }
            }
        } else if (SERVER_RESPONSE.compareTo(GET_AMOUNT_SETTING) == 0)  {
            parseAmountSettingJSON(response);
        } else if (SERVER_RESPONSE.compareTo(UPI_ALL_QR) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Success again requires status "1"; any missing key among url, image and order_id
                // throws to the catch.
                if (jsonObject.getString("status").equals("1")) {
                    String url = jsonObject.getString("url");
                    String image = jsonObject.getString("image");
                    // Saved so that onActivityResult can send the status check for this order.
                    order_id = jsonObject.getString("order_id");

                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);

                    Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.pay_with));
                    // The check runs on the plain intent, because a chooser intent always resolves
                    // to the system chooser and would hide the case where no UPI app is installed.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(chooser, UPI_PAYMENT);
                    } else {
                        Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.no_upi_app_found));
                    }

                    // The QR screen receives the same url and image whether or not a UPI app was
                    // found.
                    Intent intent1 = new Intent(this, UpiAllQR.class);
                    intent1.putExtra("url", url);
                    intent1.putExtra("image", image);
                    startActivity(intent1);
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    Global.showToast(this, ToastType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!isError) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.error_msg));
                }
            }
        }
    }

    /**
     * Takes the first array entry whose payment_mode is "12" and api_id is "22" and copies its
     * limits as raw strings, without the trailing-zero stripping used for the minimum reply. If
     * nothing matches, the limits keep their previous values. Any entry missing one of the four
     * keys throws and ends the scan.
     */
    private void parseAmountSettingJSON(String response) {
        try {
            JSONArray jsonarray = new JSONArray(response);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                String mode = jsonobject.getString("payment_mode");
                String min_amount = jsonobject.getString("min_amount");
                String max_amount = jsonobject.getString("max_amount");
                String override_api = jsonobject.getString("api_id");

                // Both values are compared as strings, so a mode sent as "12.0" would not match.
                if (mode.equals(String.valueOf(12))) {
                    if (override_api.equals("22")) {
                        MINIMUM_AMOUNT = min_amount;
                        MAXIMUM_AMOUNT = max_amount;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Labels are refreshed even after a parse failure, showing whatever limits are currently
        // held.
        text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        text2.setText(getResources().getString(R.string.inst_6, MAXIMUM_AMOUNT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode ==  UPI_PAYMENT) {
            // Only RESULT_OK or 11 triggers the status check; any other result, including a
            // cancel, does nothing.
            if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                HashMap<String, String> data1 = new HashMap<>();
                // Sends the order_id saved from the QR reply, passed through Global.encrypt like
                // the amount.
                data1.put("order_id", Global.encrypt(order_id));
                SERVER_RESPONSE = UPI_ALL_STATUS_CHECK;
                new ServerRequest(this, this, URLPaths.UPI_ALL_STATUS_CHECK, data1, this, false).execute();
                finish();
            }
        }
    }

    /**
     * The field gets the tile's label text, which fires the TextWatcher; the explicit setAmount500
     * call keeps the highlight even if that label does not parse to exactly 500.
     */
    public void on500Click(View view) {
        String amount = tvAmount500.getText().toString().trim();
        txtUPIAmount.setText(amount);
        setAmount500();
    }

    public void on1000Click(View view) {
        String amount = tvAmount1000.getText().toString().trim();
        txtUPIAmount.setText(amount);
        setAmount1000();
    }

    public void on1500Click(View view) {
        String amount = tvAmount1500.getText().toString().trim();
        txtUPIAmount.setText(amount);
        setAmount1500();
    }

    public void on2000Click(View view) {
        String amount = tvAmount2000.getText().toString().trim();
        txtUPIAmount.setText(amount);
        setAmount2000();
    }

    public void on3000Click(View view) {
        String amount = tvAmount3000.getText().toString().trim();
        txtUPIAmount.setText(amount);
        setAmount3000();
    }

    public void on4000Click(View view) {
        String amount = tvAmount4000.getText().toString().trim();
        txtUPIAmount.setText(amount);
        setAmount4000();
    }

    public void on5000Click(View view) {
        String amount = tvAmount5000.getText().toString().trim();
        txtUPIAmount.setText(amount);
        setAmount5000();
    }

    /**
     * Same pattern as the other tile handlers: copy the label text into the field, then force this
     * tile's highlight.
     */
    public void on10000Click(View view) {
        String amount = tvAmount10000.getText().toString().trim();
        txtUPIAmount.setText(amount);
        setAmount10000();
    }

    /**
     * Selected style: the border and both labels use color_2.
     */
    private void setSelectColor(RoundRectView view, TextView textView, TextView amountTextView) {
        view.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        textView.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        amountTextView.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    /**
     * Unselected style: gray border with black text on both labels.
     */
    private void setUnselectColor(RoundRectView view, TextView textView, TextView amountTextView) {
        view.setBorderColor(ContextCompat.getColor(this, R.color.gray));
        textView.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        amountTextView.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    /**
     * Each setAmountN writes all eight tiles, so exactly one is highlighted whatever the previous
     * state was.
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
     * Used when the typed amount matches no preset, including empty or non-numeric input.
     */
    private void unselectAll() {
        setUnselectColor(view500, tvRupee500, tvAmount500);
        setUnselectColor(view1000, tvRupee1000, tvAmount1000);
        setUnselectColor(view1500, tvRupee1500, tvAmount1500);
        setUnselectColor(view2000, tvRupee2000, tvAmount2000);
        setUnselectColor(view3000, tvRupee3000, tvAmount3000);
        setUnselectColor(view4000, tvRupee4000, tvAmount4000);
        setUnselectColor(view5000, tvRupee5000, tvAmount5000);
        setUnselectColor(view10000, tvRupee10000, tvAmount10000);
    }
}
