/*
 * Lets the user enter or pick an amount to add through UPI, checks it against a server-supplied
 * minimum, and places an order whose reply either opens a chosen UPI app or falls back to a web
 * order page. onCreate hides the limit, denomination and wallet sections, asks the server for the
 * minimum, and watches the amount field so that an amount equal to one of the eight preset tiles
 * highlights that tile. Tile taps fill the field, and the pay button validates the field, encrypts
 * the amount and wallet type and sends the order. Every server reply arrives in onResponse, which
 * relies on SERVER_RESPONSE, set just before each request, to know which request it answers.
 */
package com.fennotro.add_money.upigateway;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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

/**
 * One activity serves both the amount screen and the reply handling, since it is itself the
 * ServerResponseListener passed to every ServerRequest.
 */
public class UpiPayment extends AppCompatActivity implements ServerResponseListener {

    private Button btnPayAmount;
    private EditText txtUPIAmount;
    private TextView text1, text2;
    private LinearLayout maxLimitLayout, denominationLayout, selectWalletLayout;
    private RadioButton rbRecharge, rbUtitlites;

    private TextView tvAmount500, tvAmount1000, tvAmount1500, tvAmount2000, tvAmount3000, tvAmount4000, tvAmount5000, tvAmount10000, tvRupee500, tvRupee1000, tvRupee1500, tvRupee2000, tvRupee3000, tvRupee4000, tvRupee5000, tvRupee10000;
    private RoundRectView view500, view1000, view1500, view2000, view3000, view4000, view5000, view10000;

    /**
     * The limits are kept as strings so they can be placed verbatim into the instruction and error
     * messages. They are empty until a reply fills them, and checkUPIInput parses an empty value
     * as 0, so before the minimum arrives any positive amount passes.
     */
    private String MINIMUM_AMOUNT = "", MAXIMUM_AMOUNT = "";

    /**
     * Tag of the most recent request. Because there is a single slot, a reply is always read as
     * the kind of request that was sent last, so each sender must set it before calling execute.
     */
    private Integer SERVER_RESPONSE = 0;
    /**
     * Tags compared in onResponse to pick the parsing branch for a reply.
     */
    private final Integer GET_MINIMUM_AMOUNT = 1, UPI_PAYMENT_ORDER = 2, GET_AMOUNT_SETTING = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_payment);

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
        selectWalletLayout = findViewById(R.id.selectWalletLayout);
        rbRecharge = findViewById(R.id.rbRecharge);
        rbUtitlites = findViewById(R.id.rbUtitlites);

        maxLimitLayout.setVisibility(View.GONE);
        denominationLayout.setVisibility(View.GONE);
        selectWalletLayout.setVisibility(View.GONE);

        // The first request. It sets SERVER_RESPONSE to GET_MINIMUM_AMOUNT, so its reply fills
        // MINIMUM_AMOUNT and the instruction in text1.
        getMinimumAmount();

        ClickGuard.guard(btnPayAmount);

        // Keeps tile highlighting in step with the field, whether the text was typed or written by
        // a tile handler through setText.
        txtUPIAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or non-numeric text falls back to 0, which matches no tile, so every tile
                // is unhighlighted. For example "abc" gives 0 and unselectAll, while "1000.00"
                // parses to 1000.0 and highlights the 1000 tile.
                String amt1 = txtUPIAmount.getText().toString().trim();

                Double amt = Double.valueOf(0);

                try {
                    amt = Double.parseDouble(amt1);
                } catch (Exception e) {
                    amt = Double.valueOf(0);
                }

                // Matching is exact, so "999.99" or "1000.5" highlights nothing.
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
     * Takes a View so it can serve as a layout click handler. Nothing is sent unless checkUPIInput
     * passes, and both request values go through Global.encrypt before they are put in the map.
     */
    public void onPayAmountClick(View view) {
        if (checkUPIInput()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("amount", Global.encrypt(txtUPIAmount.getText().toString().trim()));
            // The first radio gives "1" and the second gives "2". If neither is checked, an
            // encrypted empty string is sent as fund_request_type.
            String wallet_type = "";
            if (rbRecharge.isChecked()) {
                wallet_type = "1";
            } else if (rbUtitlites.isChecked()) {
                wallet_type = "2";
            }
            map.put("fund_request_type", Global.encrypt(wallet_type));
            // Set before execute so that onResponse reads the reply as an order result.
            SERVER_RESPONSE = UPI_PAYMENT_ORDER;
            new ServerRequest(this, UpiPayment.this, URLPaths.UPI_GATEWAY_ORDER, map, this, true).execute();
        }
    }

    /**
     * The action-bar up arrow behaves like the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Returns false and puts an error on the field in two cases. An amount that is zero, negative,
     * empty or unparsable gets please_enter_amount. An amount below the minimum gets inst_1 with
     * MINIMUM_AMOUNT. For example, with MINIMUM_AMOUNT "100", an input of "50" fails with the
     * minimum message and "150" passes. If MINIMUM_AMOUNT cannot be parsed, the minimum becomes 0
     * and only the positive check applies.
     */
    private Boolean checkUPIInput() {
        Boolean flag = true;
        String amt1 = txtUPIAmount.getText().toString().trim();

        Double amt = 0.0, mnAmt = 0.0, mxAmt = 0.0;

        try {
            amt = Double.parseDouble(amt1);
        } catch (Exception e) {
            amt = 0.0;
        }

        try {
            mnAmt = Double.parseDouble(MINIMUM_AMOUNT);
        } catch (Exception e) {
            mnAmt = 0.0;
        }

        try {
            mxAmt = Double.parseDouble(MAXIMUM_AMOUNT);
        } catch (Exception e) {
            mxAmt = 0.0;
        }

        if (amt.compareTo(Double.valueOf(0)) <= 0) {
            flag = false;
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
        } else if (amt.compareTo(mnAmt) < 0) {
            flag = false;
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            txtUPIAmount.requestFocus();
        }
        return flag;
    }

    /**
     * Sends an empty parameter map. The reply is routed by the tag set on the line above.
     */
    private void getMinimumAmount() {
        SERVER_RESPONSE = GET_MINIMUM_AMOUNT;

        HashMap<String, String> map = new HashMap<>();
        new ServerRequest(this, UpiPayment.this, URLPaths.GET_MIN_AMOUNT, map, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (SERVER_RESPONSE.compareTo(GET_MINIMUM_AMOUNT) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                BigDecimal decimal;

                // A missing or non-numeric fund_request_lock becomes zero. stripTrailingZeros plus
                // toPlainString gives a compact display form, for example "100.00" becomes 1E+2
                // and then prints as "100", and zero prints as "0".
                try {
                    decimal = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    decimal = BigDecimal.ZERO;
                }

                MINIMUM_AMOUNT = decimal.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the reply was not valid JSON. In that case MINIMUM_AMOUNT keeps its
            // earlier value, which is empty on the first reply.
            text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        } else if (SERVER_RESPONSE.compareTo(UPI_PAYMENT_ORDER) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // Only the exact string "1" counts as success. Any other status takes the message
                // branch below.
                String status = jsonObject.getString("status");
                if (status.equals("1")) {
                    // getString throws if "url" is absent, and the outer catch then drops the
                    // whole reply with an error toast.
                    String url = jsonObject.getString("url");

                    // Each link defaults to empty. A missing upi_intent or a missing key leaves it
                    // that way.
                    String bhim_link = "", phonepe_link = "", paytm_link = "", gpay_link = "";
                    if (jsonObject.has("upi_intent")) {
                        // A failure while reading upi_intent is swallowed here. Links read before
                        // the failure are kept and the rest stay empty, so the fallback test below
                        // still runs.
                        try {
                            JSONObject upi_intent = jsonObject.getJSONObject("upi_intent");
                            if (upi_intent.has("bhim_link")) {
                                bhim_link = upi_intent.getString("bhim_link");
                            }
                            if (upi_intent.has("phonepe_link")) {
                                phonepe_link = upi_intent.getString("phonepe_link");
                            }
                            if (upi_intent.has("paytm_link")) {
                                paytm_link = upi_intent.getString("paytm_link");
                            }
                            if (upi_intent.has("gpay_link")) {
                                gpay_link = upi_intent.getString("gpay_link");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Only when every link is empty or the literal "null" does the flow fall back to
                    // the web order page. This activity is then closed.
                    if ((bhim_link.equals("") || bhim_link.equals("null")) && (phonepe_link.equals("") || phonepe_link.equals("null")) && (paytm_link.equals("") || paytm_link.equals("null")) && (gpay_link.equals("") || gpay_link.equals("null"))) {
                        Intent intent = new Intent(UpiPayment.this, UpiGatewayOrder.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        finish();
                    } else {
                        // At least one link is usable here, so the chooser dialog has at least one
                        // visible row.
                        openApp(bhim_link, phonepe_link, paytm_link, gpay_link);
                    }
                } else {
                    // If "message" is missing, getString throws and the outer catch shows an error
                    // toast.
                    String message = jsonObject.getString("message");
                    Global.showToast(this, ToastType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The generic error toast is shown only when the reply was not flagged as an
                // error. A flagged reply that fails to parse therefore produces no toast from this
                // method.
                if (!isError) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.error_msg));
                }
            }
        } else if (SERVER_RESPONSE.compareTo(GET_AMOUNT_SETTING) == 0) {
            parseAmountSettingJSON(response);
        }
    }

    /**
     * Shows a chooser dialog with one row per usable link, using the same empty-or-"null" test as
     * onResponse. Tapping a row dismisses the dialog and hands that link, together with the app's
     * package id, to openLink. Any exception while building the dialog is swallowed, and the user
     * then sees nothing.
     */
    private void openApp(@NonNull String bhim_link, @NonNull String phonepe_link, @NonNull String paytm_link, @NonNull String gpay_link) {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.select_app_dialog, null);

            LinearLayout bhimLayout = view.findViewById(R.id.bhimLayout), phonepeLayout = view.findViewById(R.id.phonepeLayout), paytmLayout = view.findViewById(R.id.paytmLayout), gpayLayout = view.findViewById(R.id.gpayLayout);

            if (!bhim_link.equals("") && !bhim_link.equals("null")) {
                bhimLayout.setVisibility(View.VISIBLE);
            } else {
                bhimLayout.setVisibility(View.GONE);
            }

            if (!phonepe_link.equals("") && !phonepe_link.equals("null")) {
                phonepeLayout.setVisibility(View.VISIBLE);
            } else {
                phonepeLayout.setVisibility(View.GONE);
            }

            if (!paytm_link.equals("") && !paytm_link.equals("null")) {
                paytmLayout.setVisibility(View.VISIBLE);
            } else {
                paytmLayout.setVisibility(View.GONE);
            }

            if (!gpay_link.equals("") && !gpay_link.equals("null")) {
                gpayLayout.setVisibility(View.VISIBLE);
            } else {
                gpayLayout.setVisibility(View.GONE);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            // The dialog is captured by the row listeners below, so it has to exist before they
            // are attached.
            AlertDialog dialog = builder.create();

            dialog.show();

            bhimLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    openLink(bhim_link, "in.org.npci.upiapp");
                }
            });

            phonepeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    openLink(phonepe_link, "com.phonepe.app");
                }
            });

            paytmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    openLink(paytm_link, "net.one97.paytm");
                }
            });

            gpayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    openLink(gpay_link, "com.google.android.apps.nbu.paisa.user");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openLink(@NonNull String link, @NonNull String package_name) {
        try {
            Boolean isAppInstalled = Global.isAppInstalled(UpiPayment.this, package_name);
            if (isAppInstalled) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                myIntent.setPackage(package_name);
                startActivity(myIntent);
                finish();
            } else {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.setData(Uri.parse("market://details?id=" + package_name));
                startActivity(goToMarket);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON array of objects. The first object whose payment_mode is "12" and api_id is
     * "20" sets both limits, and the loop stops there. A missing key in an earlier element throws
     * and ends the loop, leaving the limits unchanged, as does finding no match. The two
     * instruction texts are refreshed either way.
     */
    private void parseAmountSettingJSON(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String payment_mode = jsonObject.getString("payment_mode");
                String min_amount = jsonObject.getString("min_amount");
                String max_amount = jsonObject.getString("max_amount");
                String api_id = jsonObject.getString("api_id");
                // String.valueOf(12) is "12", so both fields are compared as strings. A
                // numeric-looking value such as "12.0" does not match.
                if (payment_mode.equals(String.valueOf(12)) && api_id.equals("20")) {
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
     * setText already triggers the watcher, which highlights the tile when the label parses to
     * 500. The direct call afterwards makes sure the tile stays highlighted even if the label text
     * does not parse to exactly that number, because in that case the watcher first clears every
     * tile.
     */
    public void on500Click(View view) {
        txtUPIAmount.setText(tvAmount500.getText().toString().trim());
        setAmount500();
    }

    /**
     * Same pattern as on500Click: the field gets the tile's trimmed label, and then the tile is
     * highlighted directly.
     */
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
     * A selected tile gets color_2 on its border, its amount text and its rupee sign.
     */
    private void setSelectColor(RoundRectView view, TextView tvAmount, TextView tvRupee) {
        view.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        tvAmount.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        tvRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    /**
     * An unselected tile returns to a gray border with black amount and rupee text.
     */
    private void setUnselectColor(RoundRectView view, TextView tvAmount, TextView tvRupee) {
        view.setBorderColor(ContextCompat.getColor(this, R.color.gray));
        tvAmount.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        tvRupee.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    /**
     * Each setAmount method highlights exactly one tile and resets the other seven, so at most one
     * tile is highlighted at any time. A new tile has to be added to every one of these methods
     * and to unselectAll to keep this true.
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
     * Used by the watcher when the typed amount matches none of the eight tiles.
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
