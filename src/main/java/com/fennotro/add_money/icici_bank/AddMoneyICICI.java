/*
 * Lets the user pick or type an amount, checks it against a minimum fetched from the server, asks
 * GetQRString for a payment link and opens that link in an external app through a chooser.
 * onCreate starts the minimum-amount request, and onResponse fills MINIMUM_AMOUNT (and, for the
 * amount-setting branch, MAXIMUM_AMOUNT) and the instruction texts. Until that response arrives
 * the minimum is an empty string, which checkUPIInput reads as zero. The typed text and the eight
 * preset tiles stay in step: tile taps write the amount, and the text watcher repaints the tiles.
 * When the external app returns, its response string is scanned for a Status value, and the screen
 * closes on success or submitted.
 */
package com.fennotro.add_money.icici_bank;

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
import com.fennotro.add_money.icici_bank.data.GetQRString;
import com.fennotro.add_money.icici_bank.data.GetQRStringListener;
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

public class AddMoneyICICI extends AppCompatActivity implements GetQRStringListener, ServerResponseListener {

    /**
     * Kept as text rather than numbers so they can be placed straight into the instruction and
     * error strings; both start empty until a server response sets them.
     */
    private String MINIMUM_AMOUNT = "", MAXIMUM_AMOUNT = "";
    /**
     * Records which request is in flight, because onResponse is one callback shared by every
     * ServerRequest and must tell their replies apart by this tag.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer GET_MINIMUM_AMOUNT = 7, GET_AMOUNT_SETTING = 1;

    private LinearLayout denominationLayout;
    private RoundRectView view500, view1000, view1500, view2000, view3000, view4000, view5000, view10000;
    private TextView text1, text2;
    private TextView tvRupee500, tvRupee1000, tvRupee1500, tvRupee2000, tvRupee3000, tvRupee4000, tvRupee5000, tvRupee10000;
    private TextView tvAmount500, tvAmount1000, tvAmount1500, tvAmount2000, tvAmount3000, tvAmount4000, tvAmount5000, tvAmount10000;

    private EditText txtUPIAmount;
    private Button btnPayAmount;

    /**
     * Request code passed to startActivityForResult, matched again in onActivityResult to
     * recognise the payment app's result.
     */
    private final int UPI_PAYMENT = 0;

    /**
     * Read from the isDMT intent extra and passed unchanged to GetQRString; it stays false when
     * the extra is absent.
     */
    private Boolean is_dmt = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_icici);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = findViewById(R.id.txtUPIAmount);
        btnPayAmount = findViewById(R.id.btnPayAmount);

        text1 = findViewById(R.id.text1);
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

        // The preset tiles start hidden; their highlight state is still kept up to date by the
        // text watcher below.
        denominationLayout.setVisibility(View.GONE);

        // Sets SERVER_RESPONSE before the request goes out, so the reply is routed to the
        // minimum-amount branch of onResponse.
        getMinimumAmount();

        ClickGuard.guard(btnPayAmount);

        Intent intent = getIntent();

        // Checked with hasExtra first, so a missing extra leaves the default false.
        if (intent.hasExtra("isDMT")) {
            is_dmt = intent.getBooleanExtra("isDMT", false);
        }

        txtUPIAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field again instead of using s; both hold the same text at this point.
                String amount = txtUPIAmount.getText().toString().trim();

                // Text that is not a number, including an empty field, becomes 0.00 and so matches
                // no tile.
                Double amt;
                try {
                    amt = Double.parseDouble(amount);
                } catch (Exception e) {
                    amt = 0.00;
                }
                // Double.compareTo gives exact matches only, so "500" and "500.00" both highlight
                // the 500 tile, while "500.5" or "499" fall through to unselectAll.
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

    /**
     * onBackPressed closes this screen; the superclass result is then returned as the handled
     * flag.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Nothing is sent when validation fails; checkUPIInput has already put an error on the field.
     * The trimmed text is sent as entered, not the parsed number.
     */
    public void onPayAmountClick(View v) {
        if (checkUPIInput()) {
            // This activity acts as both the context and the listener, so the outcome arrives in
            // onQRResponse.
            new GetQRString(this, this, txtUPIAmount.getText().toString().trim(), "1", this, true, is_dmt).sendRequest();
        }
    }

    /**
     * Returns false and focuses the field for an amount of zero or less, or one below the minimum;
     * otherwise returns true. For example, with MINIMUM_AMOUNT "500", typing "499" shows inst_1
     * filled with "500".
     */
    private Boolean checkUPIInput() {
        String Amount = txtUPIAmount.getText().toString().trim();
        Double Amt, lamt, hamt = 0.0;
        try {
            Amt = Double.parseDouble(Amount);
        } catch (Exception e) {
            Amt = 0.0;
        }

        try {
            // An empty or non-numeric MINIMUM_AMOUNT, as before the server replies, becomes 0.0,
            // so any positive amount passes the minimum check.
            lamt = Double.parseDouble(MINIMUM_AMOUNT);
        } catch (Exception e) {
            lamt = 0.0;
        }

        // A failed parse leaves hamt at its 0.0 initial value.
        try {
            hamt = Double.parseDouble(MAXIMUM_AMOUNT);
        } catch (Exception ignored) {

        }
        // Unparseable input was turned into 0.0 above, so it lands here with the "please enter
        // amount" error rather than the minimum error.
        if (Amt.compareTo(0.0) <= 0) {
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
            return false;
        } else if (Amt.compareTo(lamt) < 0) {
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            txtUPIAmount.requestFocus();
            return false;
        }
        return true;
    }

    private void getMinimumAmount() {
        SERVER_RESPONSE = GET_MINIMUM_AMOUNT;
        HashMap<String, String> params = new HashMap<>();
        new ServerRequest(this, this, URLPaths.GET_MIN_AMOUNT, params, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_RESPONSE.compareTo(GET_MINIMUM_AMOUNT) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    BigDecimal minimumAmount;
                    try {
                        // A missing or non-numeric fund_request_lock value becomes zero, so the
                        // minimum shown is "0".
                        minimumAmount = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception e) {
                        minimumAmount = BigDecimal.ZERO;
                    }
                    // stripTrailingZeros with toPlainString drops trailing zeros without
                    // scientific notation: "500.00" becomes "500", and "150.50" becomes "150.5".
                    MINIMUM_AMOUNT = minimumAmount.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even after a parse failure, so text1 always shows whatever minimum is
                // current.
                text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            } else if (SERVER_RESPONSE.compareTo(GET_AMOUNT_SETTING) == 0) {
                parseAmountSettingJSON(response);
            }
        }
    }

    @Override
    public void onQRResponse(Boolean success, String url) {
        if (!success) {
            Global.showToast(this, ToastType.ERROR, url);
            return;
        }
        // The link is opened as an ACTION_VIEW intent, so any installed app that handles its
        // scheme can take the payment.
        Uri uri = Uri.parse(url);
        Intent upiPayIntent = new Intent();
        upiPayIntent.setAction(Intent.ACTION_VIEW);
        upiPayIntent.setData(uri);

        Intent chooser = Intent.createChooser(upiPayIntent, getResources().getString(R.string.pay_with));
        // Checks for an activity that can handle the link before starting the chooser. When none
        // is found, a warning toast is shown and nothing is launched.
        if (null != upiPayIntent.resolveActivity(getPackageManager())) {
            startActivityForResult(chooser, UPI_PAYMENT);
        } else {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.no_upi_app_found));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case UPI_PAYMENT:
                if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                    if (data != null) {
                        // The app's reply is read from the "response" extra; a null value is
                        // turned into "discard" later.
                        String trxt = data.getStringExtra("response");
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add(trxt);
                        upiPaymentDataOperation(dataList);
                    } else {
                        ArrayList<String> dataList = new ArrayList<>();
                        // With no result intent, the placeholder "nothing" has no "=" and so
                        // yields no status.
                        dataList.add("nothing");
                        upiPaymentDataOperation(dataList);
                    }
                }
                break;
        }
    }

    /**
     * Splits the reply on "&" into key=value pairs and takes the value of any key equal to Status
     * in any letter case, lowercased; a later Status pair overrides an earlier one. For example
     * "txnId=12&Status=SUCCESS" gives "success" and closes the screen.
     */
    private void upiPaymentDataOperation(ArrayList<String> data) {
        String str = data.get(0);

        if (str == null) str = "discard";
        String status = "";

        String[] response = str.split("&");

        for (int i = 0; i < response.length; i++) {
            // Only the text between the first and second "=" is kept as the value, and pairs
            // without "=" are skipped.
            String[] equalStr = response[i].split("=");

            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = equalStr[1].toLowerCase();
                }
            }
        }

        // Any other status, including the empty default when no Status pair was found, leaves the
        // activity open so the user can try again.
        if (status.equals("success") || status.equals("submitted")) {
            finish();
        }
    }

    /**
     * Expects a JSON array of objects with payment_mode, min_amount and max_amount, and takes the
     * limits from the first entry whose payment_mode is the text "3".
     */
    private void parseAmountSettingJSON(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String payment_mode = jsonObject.getString("payment_mode");
                String min_amount = jsonObject.getString("min_amount");
                String max_amount = jsonObject.getString("max_amount");

                if (payment_mode.equals(String.valueOf(3))) {
                    MINIMUM_AMOUNT = min_amount;
                    MAXIMUM_AMOUNT = max_amount;
                    // Stops at the first match, so later entries with the same mode are ignored.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both texts are updated even when parsing failed or no entry matched, showing the current
        // or empty values.
        text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        text2.setText(getResources().getString(R.string.inst_6, MAXIMUM_AMOUNT));
    }

    /**
     * Setting the text also fires the text watcher; the explicit setAmount call still highlights
     * this tile even when the label text does not parse to exactly this amount.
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
     * The amount and rupee labels both get the same colour, so their argument order does not
     * matter.
     */
    private void setSelectColor(RoundRectView view, TextView textView1, TextView textView2) {
        view.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        textView1.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        textView2.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    /**
     * Unselected tiles use a gray border and black text, while selected ones use color_2 for the
     * border and both labels.
     */
    private void setUnselectColor(RoundRectView view, TextView textView1, TextView textView2) {
        view.setBorderColor(ContextCompat.getColor(this, R.color.gray));
        textView1.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        textView2.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    /**
     * Each setAmount method highlights its own tile and resets the other seven, so at most one
     * tile looks selected after any call.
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
     * Used when the typed amount matches no preset, clearing any earlier highlight.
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
