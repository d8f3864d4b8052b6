/*
 * Builds a form from operator-defined parameters, sends the entered values to request a payment
 * link, and then shows that link so it can be shared or opened. When the launching intent carries
 * an operator_id, the operator's details are requested; parsing the reply builds serviceParameters
 * and appends one inflated row per parameter to parametersLayout, in list order. On a create
 * click, checkInput validates the required rows, setParametersValues copies each row's text into
 * its parameter, and the values are encoded by field type, encrypted and posted. SERVER_RESPONSE
 * records which request was sent last, so the shared onResponse callback can choose a parser. Rows
 * are found by child index, so parameter i must match child i of parametersLayout.
 */
package com.fennotro.add_money.razorpay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceExtraParameters;
import com.fennotro.data.ServiceParameters;
import com.fennotro.data.ServiceParametersDetails;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatePaymentLink extends AppCompatActivity implements ServerResponseListener {

    private LinearLayout parametersLayout;
    private AppCompatButton btnCreateLink;
    private LinearLayout rvPaymentLinkLayout;
    private TextView tvPaymentLink;

    /**
     * Tag of the latest request sent, set just before each execute call; onResponse compares it
     * with the two constants below, so each reply is parsed according to whichever tag is current
     * when it arrives.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer GET_OPERATORS_DETAILS = 1, PAYMENT_LINK = 2;

    /**
     * Null until parseOperatorDetailsJSON succeeds; the create button only becomes visible at that
     * point, and the click path reads this object.
     */
    private ServiceParameters serviceParameters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_payment_link);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        parametersLayout = findViewById(R.id.parametersLayout);
        btnCreateLink = findViewById(R.id.btnCreateLink);
        rvPaymentLinkLayout = findViewById(R.id.rvPaymentLinkLayout);
        tvPaymentLink = findViewById(R.id.tvPaymentLink);

        // The button appears once operator details have parsed, and the link area appears once a
        // link is returned.
        btnCreateLink.setVisibility(View.GONE);
        rvPaymentLinkLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // With no operator_id extra, no request is made, so the form stays empty and the create
        // button stays hidden.
        if (intent.hasExtra("operator_id")) {
            String operator_id = intent.getStringExtra("operator_id");
            SERVER_RESPONSE = GET_OPERATORS_DETAILS;
            HashMap<String, String> request = new HashMap<>();
            // The id goes through Global.encrypt, as does every value this activity sends.
            request.put("operator_id", Global.encrypt(operator_id));
            ServerRequest sr = new ServerRequest(CreatePaymentLink.this, CreatePaymentLink.this, URLPaths.GET_OPERATORS_DETAILS, request, CreatePaymentLink.this, true);
            sr.execute();
        }

        ClickGuard.guard(btnCreateLink);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is handled the same way as Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Does nothing unless checkInput passes. It then refreshes each parameter's value from its row
     * and builds a request keyed by backendName, encoding each value according to its field type.
     */
    public void onCreateLinkClick(View view) {
        if (checkInput()) {
            try {
                setParametersValues();

                HashMap<String, String> request = new HashMap<>();
                ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
                for (int i = 0; i < paramsList.size(); i++) {
                    ServiceParametersDetails spd = paramsList.get(i);
                    // A select value is the JSON built in setParametersValues, so only its "key"
                    // (the hidden id text) is sent, not the label the user saw; for example
                    // {"key":"12","value":"Gold"} sends "12".
                    if (spd.getField().equals("select")) {
                        JSONObject jsonObject = new JSONObject(spd.getValue());
                        request.put(spd.getBackendName(), Global.encrypt(jsonObject.getString("key")));
                    } else if (spd.getField().equals("date")) {
                        // The date text is passed to ServiceExtraParameters.getDate together with
                        // the parameter's bill_fetch string, and the result is sent.
                        String formattedDate = ServiceExtraParameters.getDate(spd.getBill_fetch(), spd.getValue());
                        request.put(spd.getBackendName(), Global.encrypt(formattedDate));
                    } else {
                        request.put(spd.getBackendName(), Global.encrypt(spd.getValue()));
                    }
                }

                // The tag is set before the request so the reply is routed to
                // parsePaymentLinkJSON.
                SERVER_RESPONSE = PAYMENT_LINK;
                ServerRequest sr = new ServerRequest(CreatePaymentLink.this, CreatePaymentLink.this, URLPaths.PAYMENT_LINK, request, CreatePaymentLink.this, true);
                sr.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(String resp, boolean isError) {
        // Error replies are dropped without parsing or showing anything.
        if (!isError) {
            if (SERVER_RESPONSE.compareTo(GET_OPERATORS_DETAILS) == 0) {
                parseOperatorDetailsJSON(resp);
            } else if (SERVER_RESPONSE.compareTo(PAYMENT_LINK) == 0) {
                parsePaymentLinkJSON(resp);
            }
        }
    }

    private void parseOperatorDetailsJSON(String resp) {
        try {
            // The keys read with getString up to amount_editable are mandatory; if any is missing,
            // a JSONException ends parsing, so serviceParameters stays unset and the button stays
            // hidden. The later keys default to "".
            JSONObject jsonObject = new JSONObject(resp);
            String id = jsonObject.getString("operator_id");
            String operator_name = jsonObject.getString("operator_name");
            String operator_code = jsonObject.getString("operator_code");
            String service_id = jsonObject.getString("service_id");
            String icon = jsonObject.getString("icon");
            String has_plan = jsonObject.getString("has_plan");
            String has_roffer = jsonObject.getString("has_roffer");
            String has_promo = jsonObject.getString("has_promo");
            String has_bill = jsonObject.getString("has_bill");
            String status_1 = jsonObject.getString("status");
            // Read as text here and parsed as a JSON array below.
            String parameters = jsonObject.getString("parameters");
            String services = jsonObject.getString("services");
            String amountEditable = jsonObject.getString("amount_editable");

            String plan_sheet = "";
            if (jsonObject.has("plan_sheet")) {
                plan_sheet = jsonObject.getString("plan_sheet");
            }

            String operator_remark = "";
            if (jsonObject.has("operator_remark")) {
                operator_remark = jsonObject.getString("operator_remark");
            }

            String amount_remark = "";
            if (jsonObject.has("amount_remark")) {
                amount_remark = jsonObject.getString("amount_remark");
            }

            String number_remark = "";
            if (jsonObject.has("number_remark")) {
                number_remark = jsonObject.getString("number_remark");
            }

            String customer_care = "";
            if (jsonObject.has("customer_care")) {
                customer_care = jsonObject.getString("customer_care");
            }

            String min_amount = "";
            if (jsonObject.has("min_amount")) {
                min_amount = jsonObject.getString("min_amount");
            }

            String max_amount = "";
            if (jsonObject.has("max_amount")) {
                max_amount = jsonObject.getString("max_amount");
            }

            String charges = "";
            if (jsonObject.has("charges")) {
                charges = jsonObject.getString("charges");
            }

            ArrayList<ServiceParametersDetails> list = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(parameters);
            // Each array element becomes one ServiceParametersDetails, in array order, which later
            // fixes the row positions. When absent, maxlength, is_number, extra_parameter and
            // operator_check default to "0", and the remaining optional keys default to "".
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject j = jsonArray.getJSONObject(i);
                String paramName = j.getString("paramName");
                String backendName = j.getString("backendName");
                String field = j.getString("field");
                String required = j.getString("required");
                String maxlength = "0";
                if (j.has("maxlength")) {
                    maxlength = j.getString("maxlength");
                }
                String is_number = "0";
                if (j.has("is_number")) {
                    is_number = j.getString("is_number");
                }
                String extra_parameter = "0";
                if (j.has("extra_parameter")) {
                    extra_parameter = j.getString("extra_parameter");
                }
                String operator_check = "0";
                if (j.has("operator_check")) {
                    operator_check = j.getString("operator_check");
                }
                String bill_fetch = "";
                if (j.has("bill_fetch")) {
                    bill_fetch = j.getString("bill_fetch");
                }
                String bill_pay = "";
                if (j.has("bill_pay")) {
                    bill_pay = j.getString("bill_pay");
                }
                String capital = "";
                if (j.has("capital")) {
                    capital = j.getString("capital");
                }
                String data = "";
                if (j.has("data")) {
                    data = j.getString("data");
                }
                list.add(new ServiceParametersDetails(paramName, backendName, field, required, maxlength, is_number, extra_parameter, operator_check, bill_fetch, bill_pay, capital, data));
            }

            serviceParameters = new ServiceParameters(id, operator_name, operator_code, service_id, icon, has_plan, has_roffer, has_promo, has_bill, status_1, list, services, amountEditable, plan_sheet, operator_remark, amount_remark, number_remark, customer_care, min_amount, max_amount, charges);

            // The title, the button and the rows are only set up after the whole reply has parsed.
            getSupportActionBar().setTitle(operator_name);
            btnCreateLink.setVisibility(View.VISIBLE);

            addViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates and appends one row per parameter, in list order, so child i of parametersLayout
     * belongs to parameter i, which is the index that checkInput and setParametersValues rely on.
     */
    private void addViews() {
        ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
        for (int i = 0; i < paramsList.size(); i++) {
            ServiceParametersDetails serviceParametersDetails = paramsList.get(i);

            String fieldType = serviceParametersDetails.getField();
            int layout;
            // A field of "select" or "date" gets its own layout, and anything else gets the plain
            // text row; the lines below look up the same four ids in whichever layout was chosen.
            if (fieldType.equals("select")) {
                layout = R.layout.service_parameter_select_view;
            } else if (fieldType.equals("date")) {
                layout = R.layout.service_parameter_date_view;
            } else {
                layout = R.layout.service_parameter_view;
            }

            // Inflated with no parent, so the row root's layout attributes are not applied and
            // addView gives it the container's default parameters.
            @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(layout, null);

            TextView tvParameter = view.findViewById(R.id.tvParameter);
            EditText txtParameter = view.findViewById(R.id.txtParameter);
            ImageView ivParameter = view.findViewById(R.id.ivParameter);
            TextView tvParameterRemark = view.findViewById(R.id.tvParameterRemark);

            tvParameter.setText(serviceParametersDetails.getParamName());
            // Only rows whose backendName is "amount" or "number" can show a remark, and only when
            // the operator's remark is neither empty nor the literal text "null".
            if (serviceParametersDetails.getBackendName().equals("amount")) {
                ivParameter.setImageResource(R.drawable.ic_baseline_currency_rupee_24);
                if (!serviceParameters.getAmount_remark().equals("") && !serviceParameters.getAmount_remark().equals("null")) {
                    tvParameterRemark.setText(serviceParameters.getAmount_remark());
                    tvParameterRemark.setVisibility(View.VISIBLE);
                }
            } else if (serviceParametersDetails.getBackendName().equals("number")) {
                if (!serviceParameters.getNumber_remark().equals("") && !serviceParameters.getNumber_remark().equals("null")) {
                    tvParameterRemark.setText(serviceParameters.getNumber_remark());
                    tvParameterRemark.setVisibility(View.VISIBLE);
                }
            }
            if (serviceParametersDetails.getRequired().equals("1")) {
                Global.markFieldRequired(tvParameter);
            }

            // Filters are gathered and set in one call because setFilters replaces the earlier
            // list; for example maxlength "10" with capital "1" yields LengthFilter(10) plus
            // AllCaps.
            ArrayList<InputFilter> filterArrayList = new ArrayList<>();
            int maxlength = 0;
            // A maxlength of "0" (the default) or non-numeric text leaves 0, so no length limit is
            // added.
            try {
                maxlength = Integer.parseInt(serviceParametersDetails.getMaxlength());
            } catch (Exception ignored) {
            }
            if (maxlength > 0) {
                filterArrayList.add(new InputFilter.LengthFilter(maxlength));
            }
            String capital = serviceParametersDetails.getCapital();
            if (capital.equals("1")) {
                filterArrayList.add(new InputFilter.AllCaps());
            }

            // When no filter applies, the row keeps whatever filters its layout already had.
            if (filterArrayList.size() > 0) {
                InputFilter[] filters = filterArrayList.toArray(new InputFilter[filterArrayList.size()]);
                txtParameter.setFilters(filters);
            }

            // With is_number "1" the type becomes TYPE_CLASS_NUMBER with no decimal or signed
            // flag, so only digits can be typed.
            if (serviceParametersDetails.getIs_number().equals("1")) {
                txtParameter.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            txtParameter.setHint("Enter " + serviceParametersDetails.getParamName());
            parametersLayout.addView(view);

        }
    }

    /**
     * Checks only required parameters, in list order, reading row i from parametersLayout, and
     * stops at the first failure so one problem is reported at a time. Select and date failures
     * show a toast, while text failures set an error on the field and focus it.
     */
    private Boolean checkInput() {
        Boolean valid = true;

        ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
        for (int i = 0; i < paramsList.size(); i++) {
            ServiceParametersDetails serviceParametersDetails = paramsList.get(i);

            if (serviceParametersDetails.getRequired().equals("1")) {
                View child = parametersLayout.getChildAt(i);

                String fieldType = serviceParametersDetails.getField();

                if (fieldType.equals("select")) {
                    TextView tvParameterID = child.findViewById(R.id.tvParameterID);
                    // A select counts as unchosen when its hidden id text is blank or "0".
                    if (tvParameterID.getText().toString().trim().equals("") || tvParameterID.getText().toString().trim().equals("0")) {
                        valid = false;
                        Global.showToast(CreatePaymentLink.this, ToastType.ERROR, "Please select " + serviceParametersDetails.getParamName() + ".");
                    }
                } else if (fieldType.equals("date")) {
                    EditText txtParameter = child.findViewById(R.id.txtParameter);
                    if (txtParameter.getText().toString().trim().equals("")) {
                        valid = false;
                        Global.showToast(CreatePaymentLink.this, ToastType.ERROR, "Please enter " + serviceParametersDetails.getParamName() + ".");
                    }
                } else {
                    EditText txtParameter = child.findViewById(R.id.txtParameter);
                    // The amount is checked by value: text that cannot be parsed becomes 0 and is
                    // reported as missing. The limits fall back to 0 and Double.MAX_VALUE when the
                    // operator's values are absent or non-numeric. For example, with min "10" and
                    // max "5000", an entry of "5" gets the minimum message, "7500" gets the
                    // maximum one, and "100" passes.
                    if (serviceParametersDetails.getBackendName().equals("amount")) {
                        Double amount = 0.0, minAmount, maxAmount;
                        try {
                            amount = Double.parseDouble(txtParameter.getText().toString().trim());
                        } catch (Exception ignored) {
                        }
                        try {
                            minAmount = Double.parseDouble(serviceParameters.getMin_amount());
                        } catch (Exception ignored) {
                            minAmount = 0.0;
                        }
                        try {
                            maxAmount = Double.parseDouble(serviceParameters.getMax_amount());
                        } catch (Exception ignored) {
                            maxAmount = Double.MAX_VALUE;
                        }
                        if (amount.compareTo(0.0) <= 0) {
                            valid = false;
                            txtParameter.setError("Please enter " + serviceParametersDetails.getParamName() + ".");
                            txtParameter.requestFocus();
                        } else if (amount.compareTo(minAmount) < 0) {
                            valid = false;
                            txtParameter.setError("Minimum amount is \u20B9 " + serviceParameters.getMin_amount());
                            txtParameter.requestFocus();
                        } else if (amount.compareTo(maxAmount) > 0) {
                            valid = false;
                            txtParameter.setError("Maximum amount is \u20B9 " + serviceParameters.getMax_amount());
                            txtParameter.requestFocus();
                        }
                    } else {
                        if (txtParameter.getText().toString().trim().equals("")) {
                            valid = false;
                            txtParameter.setError("Please enter " + serviceParametersDetails.getParamName() + ".");
                            txtParameter.requestFocus();
                        }
                    }
                }
                // Stop at the first invalid required field
                if (!valid) {
                    break;
                }
            }
        }

        return valid;
    }

    /**
     * Stores each row's trimmed text as its parameter's value. A select row stores JSON with the
     * hidden id under "key" and the shown text under "value", which onCreateLinkClick later
     * unpacks. If an exception occurs, it is printed and the rows after it keep their previous
     * values.
     */
    private void setParametersValues() {
        try {
            ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
            for (int i = 0; i < paramsList.size(); i++) {
                ServiceParametersDetails serviceParametersDetails = paramsList.get(i);
                View child = parametersLayout.getChildAt(i);

                String value;
                EditText txtParameter = child.findViewById(R.id.txtParameter);
                if (serviceParametersDetails.getField().equals("select")) {
                    TextView tvParameterID = child.findViewById(R.id.tvParameterID);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", tvParameterID.getText().toString().trim());
                    jsonObject.put("value", txtParameter.getText().toString().trim());
                    value = jsonObject.toString();
                } else {
                    value = txtParameter.getText().toString().trim();
                }
                serviceParametersDetails.setValue(value);
                paramsList.set(i, serviceParametersDetails);
                serviceParameters.setParamsList(paramsList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A status of "1" swaps the create button for the link area showing the url, and any other
     * status shows the server's message; missing keys are only printed.
     */
    private void parsePaymentLinkJSON(String resp) {
        try {
            JSONObject jsonObject = new JSONObject(resp);
            String status_1 = jsonObject.getString("status");
            if (status_1.equals("1")) {
                String url = jsonObject.getString("url");

                btnCreateLink.setVisibility(View.GONE);
                rvPaymentLinkLayout.setVisibility(View.VISIBLE);

                tvPaymentLink.setText(url);
            } else {
                String message = jsonObject.getString("message");
                Global.showToast(CreatePaymentLink.this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onShareClick(View view) {
        try {
            // Shares the displayed link through the system chooser as plain text, prefixed by the
            // payment_link string.
            String message = getResources().getString(R.string.payment_link) + ":" + "\n" + tvPaymentLink.getText().toString().trim();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_to)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPayClick(View view) {
        try {
            // Opens whatever text tvPaymentLink holds as a URI; any failure, such as no app to
            // handle it, is only printed.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tvPaymentLink.getText().toString().trim()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
