/*
 * Collects a UPI ID and an amount, checks the amount against a minimum fetched from the server,
 * and sends a collect-pay request; on success it passes the amount, UPI ID and returned app data
 * to PaymentCountdown and closes. Network calls go through ServerRequest with this activity as
 * listener. The SERVER_RESPONSE field records which request was sent last, so onResponse knows how
 * to parse the reply. Eight preset amount tiles and a text watcher on the amount field highlight
 * the tile equal to the typed amount and clear the rest. An amount passed in the launching intent
 * replaces the minimum fetch and locks the field.
 */
package com.fennotro.add_money.icici_bank;

import android.content.Intent;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectPayRequest extends AppCompatActivity implements ServerResponseListener {
    private EditText txtUPIID, txtUPIAmount;
    private Button btnPayAmount;
    private TextView text1, text2,tvRupee500, tvAmount500,tvRupee1000, tvAmount1000,tvRupee1500, tvAmount1500,tvRupee2000, tvAmount2000,tvRupee3000, tvAmount3000,tvRupee4000, tvAmount4000,tvRupee5000, tvAmount5000,tvRupee10000, tvAmount10000;
    private RoundRectView view500,view1000,view1500,view2000,view3000,view4000,view5000,view10000;
    private LinearLayout minLimitLayout,maxLimitLayout,denominationLayout;
    /**
     * Both limits stay empty strings until a server reply fills them; checkUPIInput parses an
     * empty value as 0, so with no reply any positive amount passes the minimum check.
     */
    private String  MINIMUM_AMOUNT = "", MAXIMUM_AMOUNT = "";
    /**
     * Holds the tag of the most recently started request; onResponse parses every reply by this
     * one value, so a reply is read as whichever request kind was started last.
     */
    private Integer SERVER_RESPONSE = 0;
    /**
     * Tags stored in SERVER_RESPONSE and compared in onResponse; their values only need to differ
     * from one another.
     */
    private final Integer GET_MINIMUM_AMOUNT = 7, COLLECT_PAY_REQUEST = 1, GET_AMOUNT_SETTING = 2;
    /**
     * Compared against the request code in onActivityResult.
     */
    private final int UPI_PAYMENT = 0;
    /**
     * Set from the launching intent's isDMT extra; when true the collect-pay request carries an
     * extra fund_request_type field.
     */
    private Boolean is_dmt = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_pay_request);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = findViewById(R.id.txtUPIAmount);
        btnPayAmount = findViewById(R.id.btnPayAmount);
        text1 = findViewById(R.id.text1);
        txtUPIID = findViewById(R.id.txtUPIID);
        minLimitLayout = findViewById(R.id.minLimitLayout);
        text2 = findViewById(R.id.text2);
        maxLimitLayout = findViewById(R.id.maxLimitLayout);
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
        // The maximum-limit text and the denomination block are hidden from the start; only the
        // minimum-limit line is shown unless a preset amount hides it too.
        maxLimitLayout.setVisibility(View.GONE);
        denominationLayout.setVisibility(View.GONE);
        ClickGuard.guard(btnPayAmount);


        Intent intent = getIntent();
        // Reading isDMT only when present keeps the default false for callers that never send it.
        if (intent.hasExtra("isDMT")) {
            is_dmt = intent.getBooleanExtra("isDMT",false);
        }


       // A caller-supplied amount is shown as fixed: the field is disabled and the minimum line
       // hidden, and no minimum is fetched, so MINIMUM_AMOUNT stays empty and the minimum check
       // compares against 0.
       if (intent.hasExtra("Amount")){
       String UPIAmount = intent.getStringExtra("Amount");
        txtUPIAmount.setText(UPIAmount);
        minLimitLayout.setVisibility(View.GONE);
        txtUPIAmount.setEnabled(false);

       }else {
           getMinimumAmount();
       }

       // Re-evaluates tile highlighting after every edit, including the setText calls made by the
       // tile click handlers and the preset amount in onCreate.
       txtUPIAmount.addTextChangedListener(new TextWatcher() {
           @Override
           public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

           }

           @Override
           public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

           }

           @Override
           public void afterTextChanged(Editable editable) {

               // Text that is empty or not a number becomes 0.0, which matches no tile and falls
               // through to unselectAll.
               String strAmount = txtUPIAmount.getText().toString().trim();
               Double amount;
               try {
                   amount = Double.parseDouble(strAmount);
               } catch (Exception e) { amount = 0.00; }

               // Matching is by numeric value, not text: "500", "500.0" and "500.00" all parse to
               // 500.0 and select the 500 tile, while 750 clears every tile.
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

    /**
     * Goes back through onBackPressed before letting the superclass handle the up action.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Runs only when checkUPIInput passes; it tags the request as a collect-pay call before
     * sending so onResponse routes the reply to the collect-pay branch.
     */
    public void onPayAmountClick(View view) {
        if (checkUPIInput()) {

            SERVER_RESPONSE = COLLECT_PAY_REQUEST;
            HashMap<String, String> data = new HashMap<>();
            // Each value is passed through Global.encrypt before it is put in the request map,
            // including the optional fund_request_type.
            data.put("upi", Global.encrypt(txtUPIID.getText().toString().trim()));
            data.put("amount", Global.encrypt(txtUPIAmount.getText().toString().trim()));
            // fund_request_type is added only for the isDMT flow; other requests carry just upi
            // and amount.
            if (is_dmt){
                data.put("fund_request_type",Global.encrypt("2"));
            }

            ServerRequest request = new ServerRequest(this, this, URLPaths.ICICI_COLLECT_PAY, data, this, true);
            request.execute();
        }
    }

    // Check Input fields
    private Boolean checkUPIInput() {
        // Each of the three numbers falls back to 0.00 when its text does not parse, so a field
        // that is blank or not a number never throws here.
        String strAmount = txtUPIAmount.getText().toString().trim();
        Double amount;
        try {
            amount = Double.parseDouble(strAmount);
        } catch (Exception e) { amount = 0.00; }

        Double minimumAmount;
        try {
            minimumAmount = Double.parseDouble(MINIMUM_AMOUNT);
        } catch (Exception e) { minimumAmount = 0.00; }

        Double maximumAmount;
        try {
            maximumAmount = Double.parseDouble(MAXIMUM_AMOUNT);
        } catch (Exception e) { maximumAmount = 0.00; }

        Boolean check;

        // Check empty UPI ID
        if (txtUPIID.getText().toString().trim().equals("")) {
            check = false;
            txtUPIID.setError(getResources().getString(R.string.please_enter_upi_id));
            txtUPIID.requestFocus();
        } else if (amount.compareTo(0.0) <= 0) {
            check = false;
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
        } else if (amount.compareTo(minimumAmount) < 0) {
            check = false;
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            txtUPIAmount.requestFocus();
        } else {
            check = true;
        }

        return check;
    }

    // Get Minimum amount
    private void getMinimumAmount() {
        SERVER_RESPONSE = GET_MINIMUM_AMOUNT;
        HashMap<String, String> data = new HashMap<>();
        ServerRequest request = new ServerRequest(this, this, URLPaths.GET_MIN_AMOUNT, data, this, true);
        request.execute();
    }

    @Override
    public void onResponse(String result, boolean isError) {
        // Nothing is handled when isError is true.
        if (!isError) {
            if (SERVER_RESPONSE.compareTo(GET_MINIMUM_AMOUNT) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    BigDecimal fund_request_lock;
                    try {
                        // A missing or non-numeric fund_request_lock becomes zero rather than
                        // aborting, so MINIMUM_AMOUNT then becomes "0".
                        fund_request_lock = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception e) { fund_request_lock = BigDecimal.ZERO; }

                    // Strips trailing zeros and prints without exponent: "100.00" becomes 1E+2
                    // after stripping and "100" after toPlainString, and "99.50" becomes "99.5".
                    MINIMUM_AMOUNT = fund_request_lock.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even when the reply is not valid JSON, in which case the text shows the
                // MINIMUM_AMOUNT value already held.
                text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            } else if (SERVER_RESPONSE.compareTo(COLLECT_PAY_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only status "1" moves on; any other status shows a failure toast, while a
                    // JSON parse error is only printed and the user stays on this screen.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject  jsonObject1 = jsonObject.getJSONObject("app");
                        String app = jsonObject1.getString("app");
                        String img = jsonObject1.getString("img");

                        // The amount and UPI ID are read again from the fields at reply time and
                        // sent in plain text; finish() then removes this screen so going back from
                        // PaymentCountdown does not return here.
                        Intent intent = new Intent(this, PaymentCountdown.class);

                        intent.putExtra("Amount", txtUPIAmount.getText().toString().trim());
                        intent.putExtra("UPIID", txtUPIID.getText().toString().trim());
                        intent.putExtra("app", app);
                        intent.putExtra("img", img);
                        startActivity(intent);
                        finish();
                    } else {
                        Global.showToast(this, ToastType.ERROR,
                                getResources().getString(R.string.failed_to_send_collect_pay_request));
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            } else if (SERVER_RESPONSE.compareTo(GET_AMOUNT_SETTING) == 0) {
                parseAmountSettingJSON(result);
            }
        }
    }

    // Parse Amount Setting JSON
    private void parseAmountSettingJSON(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String payment_mode_id = jsonObject.getString("payment_mode");
                String min_amount = jsonObject.getString("min_amount");
                String max_amount = jsonObject.getString("max_amount");

                // If no entry matches, or parsing fails partway, the limits keep their earlier
                // values and the labels below are still refreshed with them.
                if (payment_mode_id.equals(String.valueOf(5))) {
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

    // UPI Payment Response

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode== UPI_PAYMENT ) {
            // Result code 11 is handled the same as RESULT_OK; any other result code, or a
            // different request code, is ignored.
            if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                // A missing result intent is replaced by the text "nothing", which contains no
                // status and so leaves this screen open.
                if (intent != null) {
                    String trxt = intent.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(trxt);
                    upiPaymentDataOperation(dataList);
                }  else {
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    upiPaymentDataOperation(dataList);
                }
            }
        }
    }

    /**
     * Reads the first list entry as an ampersand-separated list of key=value pairs. Example:
     * "txnId=abc&Status=SUCCESS" splits into "txnId=abc" and "Status=SUCCESS"; the second key
     * matches "status" regardless of case and status becomes "success", so the screen closes.
     */
    private void upiPaymentDataOperation(ArrayList<String> data) {
        String str = data.get(0);
        // A null entry, such as a result intent without a response extra, becomes "discard", which
        // has no status pair.
        if(str == null) str = "discard";
        String status = "";
        String[] response = str.split("&");
        for (int i = 0; i < response.length; i++) {
            String[] equalStr = response[i].split("=");
            // Pairs without an equals sign are skipped; if Status appears more than once, the last
            // one wins.
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = equalStr[1].toLowerCase();
                }
            }
        }
        // Only "success" or "submitted" (any case) closes the screen; every other status,
        // including an empty one, leaves it open.
        if (status.equals("success") || status.equals("submitted")) {
            finish();
        }
    }

    /**
     * Copies the tile's displayed text into the amount field, which also triggers the text
     * watcher; the explicit setAmount call then applies the same highlight directly.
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
     * Marks one tile as selected by giving its border, amount text and rupee sign the color_2
     * color.
     */
    private void setSelectColor(RoundRectView view, TextView amount, TextView tvRupee) {
        view.setBorderColor(ContextCompat.getColor(this,R.color.color_2));
        amount.setTextColor(ContextCompat.getColor(this,R.color.color_2));
        tvRupee.setTextColor(ContextCompat.getColor(this,R.color.color_2));
    }

    /**
     * Returns one tile to its default look: gray border with black amount and rupee text.
     */
    private void setUnselectColor(RoundRectView view, TextView amount, TextView tvRupee) {
        view.setBorderColor(ContextCompat.getColor(this,R.color.gray));
        amount.setTextColor(ContextCompat.getColor(this,android.R.color.black));
        tvRupee.setTextColor(ContextCompat.getColor(this,android.R.color.black));
    }

    /**
     * Highlights the 500 tile and resets the other seven so that only one tile stays highlighted;
     * each setAmount method below follows the same pattern for its own tile.
     */
    private void setAmount500() {
        setSelectColor(view500,tvAmount500,tvRupee500);
        setUnselectColor(view1000,tvAmount1000,tvRupee1000);
        setUnselectColor(view1500,tvAmount1500,tvRupee1500);
        setUnselectColor(view2000,tvAmount2000,tvRupee2000);
        setUnselectColor(view3000,tvAmount3000,tvRupee3000);
        setUnselectColor(view4000,tvAmount4000,tvRupee4000);
        setUnselectColor(view5000,tvAmount5000,tvRupee5000);
        setUnselectColor(view10000,tvAmount10000,tvRupee10000);
    }

    private void setAmount1000() {
        setUnselectColor(view500,tvAmount500,tvRupee500);
        setSelectColor(view1000,tvAmount1000,tvRupee1000);
        setUnselectColor(view1500,tvAmount1500,tvRupee1500);
        setUnselectColor(view2000,tvAmount2000,tvRupee2000);
        setUnselectColor(view3000,tvAmount3000,tvRupee3000);
        setUnselectColor(view4000,tvAmount4000,tvRupee4000);
        setUnselectColor(view5000,tvAmount5000,tvRupee5000);
        setUnselectColor(view10000,tvAmount10000,tvRupee10000);
    }

    private void setAmount1500() {
        setUnselectColor(view500,tvAmount500,tvRupee500);
        setUnselectColor(view1000,tvAmount1000,tvRupee1000);
        setSelectColor(view1500,tvAmount1500,tvRupee1500);
        setUnselectColor(view2000,tvAmount2000,tvRupee2000);
        setUnselectColor(view3000,tvAmount3000,tvRupee3000);
        setUnselectColor(view4000,tvAmount4000,tvRupee4000);
        setUnselectColor(view5000,tvAmount5000,tvRupee5000);
        setUnselectColor(view10000,tvAmount10000,tvRupee10000);
    }

    private void setAmount2000() {
        setUnselectColor(view500,tvAmount500,tvRupee500);
        setUnselectColor(view1000,tvAmount1000,tvRupee1000);
        setUnselectColor(view1500,tvAmount1500,tvRupee1500);
        setSelectColor(view2000,tvAmount2000,tvRupee2000);
        setUnselectColor(view3000,tvAmount3000,tvRupee3000);
        setUnselectColor(view4000,tvAmount4000,tvRupee4000);
        setUnselectColor(view5000,tvAmount5000,tvRupee5000);
        setUnselectColor(view10000,tvAmount10000,tvRupee10000);
    }

    private void setAmount3000() {
        setUnselectColor(view500,tvAmount500,tvRupee500);
        setUnselectColor(view1000,tvAmount1000,tvRupee1000);
        setUnselectColor(view1500,tvAmount1500,tvRupee1500);
        setUnselectColor(view2000,tvAmount2000,tvRupee2000);
        setSelectColor(view3000,tvAmount3000,tvRupee3000);
        setUnselectColor(view4000,tvAmount4000,tvRupee4000);
        setUnselectColor(view5000,tvAmount5000,tvRupee5000);
        setUnselectColor(view10000,tvAmount10000,tvRupee10000);
    }

    private void setAmount4000() {
        setUnselectColor(view500,tvAmount500,tvRupee500);
        setUnselectColor(view1000,tvAmount1000,tvRupee1000);
        setUnselectColor(view1500,tvAmount1500,tvRupee1500);
        setUnselectColor(view2000,tvAmount2000,tvRupee2000);
        setUnselectColor(view3000,tvAmount3000,tvRupee3000);
        setSelectColor(view4000,tvAmount4000,tvRupee4000);
        setUnselectColor(view5000,tvAmount5000,tvRupee5000);
        setUnselectColor(view10000,tvAmount10000,tvRupee10000);
    }

    private void setAmount5000() {
        setUnselectColor(view500,tvAmount500,tvRupee500);
        setUnselectColor(view1000,tvAmount1000,tvRupee1000);
        setUnselectColor(view1500,tvAmount1500,tvRupee1500);
        setUnselectColor(view2000,tvAmount2000,tvRupee2000);
        setUnselectColor(view3000,tvAmount3000,tvRupee3000);
        setUnselectColor(view4000,tvAmount4000,tvRupee4000);
        setSelectColor(view5000,tvAmount5000,tvRupee5000);
        setUnselectColor(view10000,tvAmount10000,tvRupee10000);
    }

    private void setAmount10000() {
        setUnselectColor(view500,tvAmount500,tvRupee500);
        setUnselectColor(view1000,tvAmount1000,tvRupee1000);
        setUnselectColor(view1500,tvAmount1500,tvRupee1500);
        setUnselectColor(view2000,tvAmount2000,tvRupee2000);
        setUnselectColor(view3000,tvAmount3000,tvRupee3000);
        setUnselectColor(view4000,tvAmount4000,tvRupee4000);
        setUnselectColor(view5000,tvAmount5000,tvRupee5000);
        setSelectColor(view10000,tvAmount10000,tvRupee10000);
    }

    /**
     * Resets all eight tiles, used when the typed amount matches none of them.
     */
    private void unselectAll(){
        setUnselectColor(view500,tvAmount500,tvRupee500);
        setUnselectColor(view1000,tvAmount1000,tvRupee1000);
        setUnselectColor(view1500,tvAmount1500,tvRupee1500);
        setUnselectColor(view2000,tvAmount2000,tvRupee2000);
        setUnselectColor(view3000,tvAmount3000,tvRupee3000);
        setUnselectColor(view4000,tvAmount4000,tvRupee4000);
        setUnselectColor(view5000,tvAmount5000,tvRupee5000);
        setUnselectColor(view10000,tvAmount10000,tvRupee10000);
    }
}
