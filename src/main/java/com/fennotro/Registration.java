/*
 * Runs a sign-up screen built as a three-tab form: personal details, address, and credentials.
 * checkInput validates the fields, and if they pass, onRegisterClick wraps each value with
 * Global.encrypt and posts the set to the registration URL. Typing a six-character pincode starts
 * a lookup whose reply fills in taluka, district and state. Replies to both requests go through
 * onResponse, which chooses its branch from the shared SERVER_RESPONSE tag, so the tag has to hold
 * the right value while a reply is handled. The credentials tab is hidden at start-up, and while
 * it stays hidden, validation and the request body both leave out the password and PIN.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetAcActivationChargesListener;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the registration reply, and as the charges listener whose callback
 * swaps the account-type choices for labels that include each charge.
 */
public class Registration extends AppCompatActivity implements ServerResponseListener, GetAcActivationChargesListener {

    /**
     * This is the only tag telling onResponse which request a reply belongs to. The registration
     * request sets it just before it is sent; a pincode lookup has its own listener, so it does not
     * change how a pending registration reply is read.
     */
    private Integer SERVER_RESPONSE = 0;
    /**
     * Neither branch in onResponse matches the starting tag value 0, so a reply handled before any
     * tag is set changes nothing.
     */
    private final Integer POST_REGISTER_DATA = 1, GET_PINCODE_DATA = 3;

    Button btnRegister;
    /**
     * checkInput and onRegisterClick read each of these fields after trimming, so leading and
     * trailing spaces are never validated or sent.
     */
    EditText txtBirthDate, txtFirstName, txtLastName, txtMobileNumber, txtEmailID, txtPincode, txtBusinessName, txtGSTNumber, txtAddress, txtCity, txtTaluka, txtDistrict, txtState;
    TextInputEditText txtPassword, txtConfirmPassword, txtPIN, txtConfirmPIN, txtReferCode;
    CheckBox cbTerms;
    AutoCompleteTextView txtAccount;
    TabHost host;
    TextInputLayout txtIpBirthDate, txtIpGSTNumber, txtIpEmail, txtILReferCode, txtILAccount;
    TextView tvCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // A TabHost looked up by id needs setup() before tabs can be added to it.
        host = findViewById(R.id.tabHost);
        host.setup();

        // Tabs are added in this order, which fixes the indices used elsewhere: 0 is personal, 1
        // is address and 2 is credentials.
        TabHost.TabSpec spec = host.newTabSpec(getResources().getString(R.string.personal));
        spec.setContent(R.id.tab1);
        spec.setIndicator(getResources().getString(R.string.personal));
        host.addTab(spec);

        spec = host.newTabSpec(getResources().getString(R.string.address));
        spec.setContent(R.id.tab2);
        spec.setIndicator(getResources().getString(R.string.address));
        host.addTab(spec);

        spec = host.newTabSpec(getResources().getString(R.string.credentials));
        spec.setContent(R.id.tab3);
        spec.setIndicator(getResources().getString(R.string.credentials));
        host.addTab(spec);

        txtAccount = findViewById(R.id.txtAccount);
        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        txtEmailID = findViewById(R.id.txtEmailID);
        txtPincode = findViewById(R.id.txtPincode);
        btnRegister = findViewById(R.id.btnRegister);
        cbTerms = findViewById(R.id.cbTerms);
        txtBusinessName = findViewById(R.id.txtBusinessName);
        txtGSTNumber = findViewById(R.id.txtGSTNumber);
        txtBirthDate = findViewById(R.id.txtBirthDate);
        txtIpGSTNumber = findViewById(R.id.txtIpGSTNumber);
        txtIpBirthDate = findViewById(R.id.txtIpBirthDate);
        txtIpEmail = findViewById(R.id.txtIpEmail);
        txtReferCode = findViewById(R.id.txtReferCode);
        txtILReferCode = findViewById(R.id.txtILReferCode);
        txtILAccount = findViewById(R.id.txtILAccount);
        txtPassword = findViewById(R.id.txtPassword);
        txtConfirmPassword = findViewById(R.id.txtConfirmPassword);
        txtPIN = findViewById(R.id.txtPIN);
        txtConfirmPIN = findViewById(R.id.txtConfirmPIN);
        // Hides the credentials tab indicator. checkInput and onRegisterClick read this visibility
        // to decide whether a password and PIN are required and sent, and nothing in this class
        // shows the tab again.
        host.getTabWidget().getChildAt(2).setVisibility(View.GONE);

        txtIpEmail.setVisibility(View.VISIBLE);
        txtIpGSTNumber.setVisibility(View.VISIBLE);

        // Turns the given phrase in the checkbox text into a link that opens WebViewActivity with
        // a title and URL extra, so the user can read the terms before ticking the box.
        Global.makeLinks(cbTerms, new Pair[] {
                new Pair<>("Terms and Conditions", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Registration.this, WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                        intent.putExtra("Url", BuildConfig.TERMS_AND_CONDITIONS);
                        startActivity(intent);
                    }
                })
        });

        Intent intent = getIntent();
        // Prefilling happens only when both the mobile number and the refer code were passed. The
        // mobile field is then locked, the email is locked only if an email extra also came, and
        // the refer code stays editable.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            txtMobileNumber.setText(intent.getStringExtra("MobileNumber"));
            txtMobileNumber.setEnabled(false);

            if(intent.hasExtra("EmailID")){
                txtEmailID.setText(intent.getStringExtra("EmailID"));
                txtEmailID.setEnabled(false);
            }

            String ReferCode = intent.getStringExtra("ReferCode");
            txtReferCode.setText(ReferCode);
        }

        // These plain labels are the starting choices; onAcActivationChargesResponse later
        // replaces them with labels that carry charges.
        ArrayList<String> accounts = new ArrayList<>();
        accounts.add(getResources().getString(R.string.customer));
        accounts.add(getResources().getString(R.string.retailer));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, accounts);
        txtAccount.setAdapter(adapter);
        // Opens the list on a tap so the user can pick a type without typing a matching prefix.
        txtAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtAccount.showDropDown();
            }
        });

        txtCity = findViewById(R.id.txtCity);
        txtDistrict = findViewById(R.id.txtDistrict);
        txtState = findViewById(R.id.txtState);
        txtTaluka = findViewById(R.id.txtTaluka);

        txtAddress = findViewById(R.id.txtAddress);
        tvCountry = findViewById(R.id.tvCountry);

        txtPincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field's trimmed text instead of s. A lookup is sent every time the
                // text lands on six characters, so changing one digit of a full pincode sends
                // another request.
                if(txtPincode.getText().toString().trim().length() == 6) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("pincode", Global.encrypt(txtPincode.getText().toString().trim()));
                    new ServerRequest(Registration.this, Registration.this, URLPaths.PINCODE_URL, data, new ServerResponseListener() {
                        @Override
                        public void onResponse(String response, boolean isError) {
                            // The activity handler runs synchronously between the swap and the
                            // restore, so no other reply can see the pincode tag.
                            Integer pending = SERVER_RESPONSE;
                            SERVER_RESPONSE = GET_PINCODE_DATA;
                            Registration.this.onResponse(response, isError);
                            SERVER_RESPONSE = pending;
                        }
                    }, true).execute();
                }
            }
        });

        txtBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBirthDateClick();
            }
        });

        ClickGuard.guard(btnRegister, new View[] { txtBirthDate });

        // AllCaps uppercases letters as they are typed. setFilters replaces any filters the layout
        // declared, such as a maximum length, for this field and the ones below.
        txtBusinessName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtFirstName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtLastName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        txtAddress.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtCity.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtTaluka.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtDistrict.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtState.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        txtILAccount.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // In the usual case onBackPressed finishes this screen, so the up arrow behaves like the
        // back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks the rules in a fixed order and stops at the first failure. It switches to the tab
     * holding the bad field, then sets an error and focus or shows a toast. It returns true only
     * when every rule passes, and the terms checkbox is checked last.
     */
    private Boolean checkInput(){
        Boolean result = false;
        String GSTNumber = txtGSTNumber.getText().toString().trim();
        // Read once, so every credential rule below uses the same snapshot of whether the
        // credentials tab is shown.
        int visibility = host.getTabWidget().getChildAt(2).getVisibility();

        // GST number is optional, so an empty value passes. Otherwise it needs exactly 15
        // characters and must pass Global.validateGSTNumber; a 14-character value fails on length
        // before the validator is called.
        if(!GSTNumber.equals("") && (GSTNumber.length() != 15 || !Global.validateGSTNumber(GSTNumber))) {
            txtGSTNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            txtGSTNumber.requestFocus();
            host.setCurrentTab(0);
        } else if(txtAccount.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_account_type));
            host.setCurrentTab(0);
        } else if(txtFirstName.getText().toString().trim().equals("")) {
            txtFirstName.setError(getResources().getString(R.string.please_enter_first_name));
            host.setCurrentTab(0);
            txtFirstName.requestFocus();
        } else if(txtLastName.getText().toString().trim().equals("")) {
            txtLastName.setError(getResources().getString(R.string.please_enter_last_name));
            host.setCurrentTab(0);
            txtLastName.requestFocus();
        } else if(txtMobileNumber.getText().toString().trim().equals("")){
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            host.setCurrentTab(0);
            txtMobileNumber.requestFocus();
        } else if (!txtMobileNumber.getText().toString().trim().equals("") && txtMobileNumber.getText().toString().trim().length() != 10) {
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            host.setCurrentTab(0);
            txtMobileNumber.requestFocus();
        } else if (txtEmailID.getText().toString().trim().equals("")) {
            txtEmailID.setError(getResources().getString(R.string.please_enter_email_id));
            host.setCurrentTab(0);
            txtEmailID.requestFocus();
        } else if (!txtEmailID.getText().toString().trim().equals("") && !Patterns.EMAIL_ADDRESS.matcher(txtEmailID.getText().toString().trim()).matches()) {
            txtEmailID.setError(getResources().getString(R.string.please_enter_valid_email_id));
            host.setCurrentTab(0);
            txtEmailID.requestFocus();
        } else if (txtBirthDate.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_birth_date));
            host.setCurrentTab(0);
        } else if(txtAddress.getText().toString().trim().equals("")) {
            txtAddress.setError(getResources().getString(R.string.please_enter_address));
            host.setCurrentTab(1);
            txtAddress.requestFocus();
        } else if (txtPincode.getText().toString().trim().equals("")) {
            txtPincode.setError(getResources().getString(R.string.please_enter_pincode));
            host.setCurrentTab(1);
            txtPincode.requestFocus();
        } else if (!txtPincode.getText().toString().trim().equals("") && txtPincode.getText().toString().trim().length() != 6) {
            txtPincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            host.setCurrentTab(1);
            txtPincode.requestFocus();
        } else if(txtCity.getText().toString().trim().equals("")) {
            txtCity.setError(getResources().getString(R.string.please_enter_village));
            host.setCurrentTab(1);
            txtCity.requestFocus();
        } else if(txtTaluka.getText().toString().trim().equals("")) {
            txtTaluka.setError(getResources().getString(R.string.please_enter_taluka));
            host.setCurrentTab(1);
            txtTaluka.requestFocus();
        } else if(txtDistrict.getText().toString().trim().equals("")) {
            txtDistrict.setError(getResources().getString(R.string.please_enter_district));
            host.setCurrentTab(1);
            txtDistrict.requestFocus();
        } else if(txtState.getText().toString().trim().equals("")) {
            txtState.setError(getResources().getString(R.string.please_enter_state));
            host.setCurrentTab(1);
            txtState.requestFocus();
        } else if (visibility == View.VISIBLE && !checkPassword(txtPassword.getText().toString().trim())) {
            host.setCurrentTab(2);
            txtPassword.setError(getResources().getString(R.string.please_enter_valid_password));
            txtPassword.requestFocus();
        } else if(visibility == View.VISIBLE && !txtPassword.getText().toString().trim().equals(txtConfirmPassword.getText().toString().trim())) {
            host.setCurrentTab(2);
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.password_and_confirm_password_do_not_match));
        } else if(visibility == View.VISIBLE && txtPIN.getText().toString().trim().length() != 4) {
            host.setCurrentTab(2);
            txtPIN.setError(getResources().getString(R.string.please_enter_valid_pin));
            txtPIN.requestFocus();
        } else if(visibility == View.VISIBLE && !txtPIN.getText().toString().trim().equals(txtConfirmPIN.getText().toString().trim())) {
            host.setCurrentTab(2);
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.pin_and_confirm_pin_do_not_match));
        } else if(!cbTerms.isChecked()) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_check_terms_and_conditions));
        } else {
            result = true;
        }

        return  result;
    }

    /**
     * Each lookahead needs at least one uppercase letter, one lowercase letter, one digit and one
     * of the listed symbols, and the whole string must be at least eight characters. For example,
     * "Abcdef1!" passes and "abcdef1!" fails for lack of an uppercase letter. The pattern is
     * compiled again on every call.
     */
    private Boolean checkPassword(String password){
        String patternString = "^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@$%^&*-]).{8,}$";
        Pattern p = Pattern.compile(patternString);

        Matcher m = p.matcher(password);
        return m.find();
    }

    /**
     * Does nothing when checkInput fails. Otherwise it builds the request body and sends it as a
     * registration request.
     */
    public void onRegisterClick(View v) {
        if (checkInput()) {
            HashMap<String, String> data = new HashMap<>();

            // Matching on the label's prefix means the plain labels and the charge labels, such as
            // the customer label followed by the charges in brackets, map to the same code. The
            // first match wins. If no prefix matches, customerType stays empty and the empty value
            // is still encrypted and sent.
            String customerType = "";
            if(txtAccount.getText().toString().trim().startsWith(getResources().getString(R.string.customer))){
                customerType = String.valueOf(6);
            } else if(txtAccount.getText().toString().trim().startsWith(getResources().getString(R.string.retailer))){
                customerType = String.valueOf(5);
            } else if(txtAccount.getText().toString().trim().startsWith(getResources().getString(R.string.distributor))){
                customerType = String.valueOf(4);
            } else if(txtAccount.getText().toString().trim().startsWith(getResources().getString(R.string.master_distributor))){
                customerType = String.valueOf(3);
            }

            data.put("customer_type", Global.encrypt(customerType));
            data.put("business_name", Global.encrypt(txtBusinessName.getText().toString().trim()));
            data.put("first_name", Global.encrypt(txtFirstName.getText().toString().trim()));
            data.put("last_name", Global.encrypt(txtLastName.getText().toString().trim()));
            data.put("gst_number", Global.encrypt(txtGSTNumber.getText().toString().trim()));
            // Converts the dd/MM/yyyy display format to yyyy-MM-dd, so 05/03/2000 becomes
            // 2000-03-05. If parsing fails, the empty string is sent as the date.
            String formattedDate = "";
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtBirthDate.getText().toString().trim());
                formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            data.put("date_of_birth", Global.encrypt(formattedDate));
            data.put("email", Global.encrypt(txtEmailID.getText().toString().trim()));
            data.put("address", Global.encrypt(txtAddress.getText().toString().trim()));
            data.put("village", Global.encrypt(txtCity.getText().toString().trim()));
            data.put("pincode", Global.encrypt(txtPincode.getText().toString().trim()));
            data.put("taluka", Global.encrypt(txtTaluka.getText().toString().trim()));
            data.put("district", Global.encrypt(txtDistrict.getText().toString().trim()));
            data.put("state", Global.encrypt(txtState.getText().toString().trim()));
            data.put("mobile", Global.encrypt(txtMobileNumber.getText().toString().trim()));
            data.put("refer_code", Global.encrypt(txtReferCode.getText().toString().trim()));

            // Password and PIN are added only while the credentials tab is visible; otherwise
            // these keys are left out of the body.
            if(host.getTabWidget().getChildAt(2).getVisibility() == View.VISIBLE){
                data.put("custom_password", Global.encrypt(txtPassword.getText().toString().trim()));
                data.put("pin", Global.encrypt(txtPIN.getText().toString().trim()));
            }

            // Setting the tag before execute makes onResponse read the reply as a registration
            // result.
            SERVER_RESPONSE = POST_REGISTER_DATA;
            new ServerRequest(this, this, URLPaths.REGISTER_URL, data, this, true).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError){
            if(SERVER_RESPONSE.compareTo(POST_REGISTER_DATA) == 0) {
                if (response.equals(ResponseCodes.REGISTRATION_SUCCESSFUL.toString())){
                    Global.showToast(this, ToastType.SUCCESS, getResources().getString(R.string.registration_successful));
                    finish();
                } else if(response.equals(ResponseCodes.REGISTRATION_FAILED.toString())) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.registration_failed));
                } else if(response.equals(ResponseCodes.EMAIL_ALREADY_EXISTS.toString())) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.email_id_already_exists));
                }
            } else if(SERVER_RESPONSE.compareTo(GET_PINCODE_DATA) == 0) {
                if (response.equals(ResponseCodes.INVALID_PINCODE.toString())){
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        // getString throws when a key is missing. Fields set before the missing
                        // key keep their new text: if "district" is absent, taluka has already
                        // been filled. The city field is never filled from this reply.
                        JSONObject object = new JSONObject(response);
                        txtTaluka.setText(object.getString("taluka"));
                        txtDistrict.setText(object.getString("district"));
                        txtState.setText(object.getString("state"));
                        // The country label is set to a fixed value once a lookup succeeds.
                        tvCountry.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Opens a date picker seeded from the current field text when it parses as dd/MM/yyyy, and
     * from today otherwise.
     */
    private void onBirthDateClick(){
        Calendar calendar = Calendar.getInstance();

        // An empty field keeps the calendar at the current date; unreadable text also falls back
        // to now in the catch below.
        if(!txtBirthDate.getText().toString().trim().equals("")){
            Date date = null;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtBirthDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            calendar.setTime(date);
        }

        int Year = calendar.get(Calendar.YEAR);
        int Month = calendar.get(Calendar.MONTH);
        int Day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picker's month is zero-based, hence month + 1. Picking 5 March 2000 gives
                // month 2, the text "5/3/2000", and after parsing and reformatting, "05/03/2000".
                String formattedDate;
                Date date = null;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date();
                }
                // Reformatting after the parse pads day and month to two digits, so
                // onRegisterClick and the next onBirthDateClick read the same pattern.
                formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
                txtBirthDate.setText(formattedDate);
            }
        }, Year, Month, Day);

        // Caps the picker at the present moment, so future birth dates cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    @Override
    public void onAcActivationChargesResponse(String customer, String retailer, String distributor, String masterDistributor) {
        ArrayList<String> accounts = new ArrayList<>();
        if (customer != null) {
            accounts.add(getResources().getString(R.string.customer) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + customer + ")");
        }
        if (retailer != null) {
            accounts.add(getResources().getString(R.string.retailer) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + retailer + ")");
        }
        if (distributor != null) {
            accounts.add(getResources().getString(R.string.distributor) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + distributor + ")");
        }
        if (masterDistributor != null) {
            accounts.add(getResources().getString(R.string.master_distributor) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + masterDistributor + ")");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, accounts);
        txtAccount.setAdapter(adapter);
    }
}
