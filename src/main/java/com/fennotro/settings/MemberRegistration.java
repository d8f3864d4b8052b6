/*
 * Collects a new member's personal and address details on two tabs, checks them, and posts them
 * with Global.encrypt applied to every value in one registration request. Startup asks for the
 * caller's commission type, and onCommissionTypeResponse switches the form between two modes. In
 * the regular mode, picking an account type loads a package list, and the package dialog picks
 * from it. In the other mode, a commission entry capped by the server's value replaces the
 * package. Replies from ServerRequest all come back through onResponse, which tells them apart
 * only by the shared SERVER_RESPONSE field. That field must be set before each request goes out.
 * Typing a six-character pincode fills taluka, district and state from a lookup.
 */
package com.fennotro.settings;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.CommissionType;
import com.fennotro.data.GetMemberCommissionType;
import com.fennotro.data.GetMemberCommissionTypeListener;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.data.ValueType;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberRegistration extends AppCompatActivity implements ServerResponseListener, GetMemberCommissionTypeListener {

    TextInputEditText txtFirstName, txtLastName, txtMobileNumber, txtEmailID, txtPincode, txtCity, txtTaluka, txtDistrict, txtState, txtAddress, txtSelectPackage, txtBusinessName, txtGSTNumber, txtBirthDate;
    TextView tvCountry, tvPackageID;
    Button btnRegister;
    AutoCompleteTextView txtAccountType;
    /**
     * Holds the kind of the last request sent, and onResponse routes every reply by it alone. A
     * pincode lookup has its own listener, so it does not change how other pending replies are read.
     */
    private Integer SERVER_RESPONSE = 0;
    /**
     * Request kinds compared against SERVER_RESPONSE in onResponse; each value must stay distinct
     * from the others, or replies would be routed to the wrong branch.
     */
    private final Integer POST_REGISTER_DATA = 1, GET_PINCODE_DATA = 3, GET_PACKAGES = 2;
    TabHost host;
    private LinearLayout commissionTypeLayout, commissionLayout;
    private TextInputLayout txtIpSelectPackage, txtIpMobileNumber, txtIpEmail, txtIpGSTNumber, txtIpCommission;
    /**
     * Defaults keep the form in regular package mode with a zero cap until
     * onCommissionTypeResponse overwrites all three. checkInput, onRegisterClick and the
     * account-type listener read them at the time they run.
     */
    private String commission_type = CommissionType.REGULAR, commission = "0", is_percent = ValueType.PERCENT.toString();
    TextInputEditText txtCommission;
    TextView tvCommission;
    /**
     * A new list replaces this one on each packages reply, and onPackageClick builds its dialog
     * adapter from whichever list is current at click time. Before any reply arrives, the dialog
     * opens empty.
     */
    ArrayList<Package> package_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_registration);

        getSupportActionBar().setTitle(R.string.member_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        host = findViewById(R.id.tabHost);
        host.setup();
        TabHost.TabSpec tab = host.newTabSpec(getResources().getString(R.string.personal));
        tab.setContent(R.id.tab1);
        tab.setIndicator(getResources().getString(R.string.personal));
        host.addTab(tab);
        tab = host.newTabSpec(getResources().getString(R.string.address));
        tab.setContent(R.id.tab2);
        tab.setIndicator(getResources().getString(R.string.address));
        host.addTab(tab);

        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        txtEmailID = findViewById(R.id.txtEmailID);
        txtPincode = findViewById(R.id.txtPincode);
        btnRegister = findViewById(R.id.btnRegister);
        txtSelectPackage = findViewById(R.id.txtSelectPackage);
        txtAccountType = findViewById(R.id.txtAccountType);
        tvPackageID = findViewById(R.id.tvPackageID);
        txtBusinessName = findViewById(R.id.txtBusinessName);
        txtGSTNumber = findViewById(R.id.txtGSTNumber);
        txtBirthDate = findViewById(R.id.txtBirthDate);
        commissionTypeLayout = findViewById(R.id.commissionTypeLayout);
        commissionLayout = findViewById(R.id.commissionLayout);
        txtIpSelectPackage = findViewById(R.id.txtIpSelectPackage);
        tvCommission = findViewById(R.id.tvCommission);
        txtIpCommission = findViewById(R.id.txtIpCommission);
        txtCommission = findViewById(R.id.txtCommission);
        txtIpMobileNumber = findViewById(R.id.txtIpMobileNumber);
        txtIpEmail = findViewById(R.id.txtIpEmail);
        txtIpGSTNumber = findViewById(R.id.txtIpGSTNumber);
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.customer));
        list.add(getResources().getString(R.string.retailer));
        // The distributor choice is offered only when the logged-in user's id starts with "MD";
        // customer and retailer are always listed.
        if(Global.user.getId().startsWith("MD"))
            list.add(getResources().getString(R.string.distributor));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, list);
        txtAccountType.setAdapter(adapter);
        txtAccountType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtAccountType.showDropDown();
            }
        });
        txtAccountType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Packages are fetched only in regular mode; in commission mode the package field
                // is hidden and never sent.
                if(commission_type.equals(CommissionType.REGULAR)) {
                    getPackages();
                    // "0" is the value checkInput treats as "no package chosen", so changing the
                    // account type forces a new package pick before registration passes. The reply
                    // to getPackages arrives later, so resetting here after the call does not
                    // clear fresh data.
                    tvPackageID.setText("0");
                    txtSelectPackage.setText("");
                }
            }
        });

        Intent intent = getIntent();
        // A caller that passes a mobile number gets it prefilled and locked. An email extra is
        // read only in that case. Without the extras, both fields stay editable, get a white box,
        // and lose their compound drawables.
        if(intent.hasExtra("MobileNumber")) {
            txtMobileNumber.setText(intent.getStringExtra("MobileNumber"));
            txtMobileNumber.setEnabled(false);
            if(intent.hasExtra("EmailID")) {
                txtEmailID.setText(intent.getStringExtra("EmailID"));
                txtEmailID.setEnabled(false);
            } else {
                txtIpEmail.setBoxBackgroundColor(Color.WHITE);
                txtEmailID.setCompoundDrawables(null, null, null, null);
            }
        } else {
            txtIpMobileNumber.setBoxBackgroundColor(Color.WHITE);
            txtMobileNumber.setCompoundDrawables(null, null, null, null);

            txtIpEmail.setBoxBackgroundColor(Color.WHITE);
            txtEmailID.setCompoundDrawables(null, null, null, null);
        }
        txtCity = findViewById(R.id.txtCity);
        txtDistrict = findViewById(R.id.txtDistrict);
        txtState = findViewById(R.id.txtState);
        txtTaluka = findViewById(R.id.txtTaluka);
        txtAddress = findViewById(R.id.txtAddress);
        tvCountry = findViewById(R.id.tvCountry);

        txtPincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit that leaves exactly six characters after trimming fires a new lookup.
                // For example, typing the sixth digit sends one request, and replacing one digit
                // of the six sends another. Setting the text from code also triggers it, because
                // the watcher sees every change.
                if(txtPincode.getText().toString().trim().length() == 6) {
                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("pincode", Global.encrypt(txtPincode.getText().toString().trim()));
                    new ServerRequest(MemberRegistration.this, MemberRegistration.this, URLPaths.PINCODE_URL, postData, new ServerResponseListener() {
                        @Override
                        public void onResponse(String response, boolean isError) {
                            // The pincode reply is run through the shared onResponse with the
                            // routing value briefly switched. Restoring the saved value afterwards
                            // keeps a registration or packages reply still in flight from being
                            // read as pincode data.
                            Integer pending = SERVER_RESPONSE;
                            SERVER_RESPONSE = GET_PINCODE_DATA;
                            MemberRegistration.this.onResponse(response, isError);
                            SERVER_RESPONSE = pending;
                        }
                    }, true).execute();
                }
            }
        });
        txtSelectPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPackageClick();
            }
        });

        txtBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBirthDateClick();
            }
        });

        ClickGuard.guard(btnRegister, new View[] {txtSelectPackage, txtBirthDate});

        txtBusinessName.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtFirstName.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtLastName.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtAddress.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtCity.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtTaluka.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtDistrict.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtState.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        // Both commission sections start hidden so the form shows regular mode until the
        // commission-type reply says otherwise.
        commissionTypeLayout.setVisibility(View.GONE);
        commissionLayout.setVisibility(View.GONE);
        HashMap<String, String> postData = new HashMap<>();
        // The reply comes back through onCommissionTypeResponse, not onResponse, so it does not
        // touch SERVER_RESPONSE.
        new GetMemberCommissionType(this, this, URLPaths.GET_MEMBER_COMMISSION_TYPE, postData, this, true).sendRequest();

        txtIpEmail.setVisibility(View.VISIBLE);
        txtIpGSTNumber.setVisibility(View.VISIBLE);
    }

    /**
     * Loads packages for the chosen account type. It refuses with a toast when no type is chosen,
     * and otherwise sends the type code for the packages request.
     */
    private void getPackages() {
        String account_type = txtAccountType.getText().toString().trim();
        if(account_type.equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_account_type));
        } else {
            // Set before the request is created so the packages reply is parsed by the
            // GET_PACKAGES branch of onResponse.
            SERVER_RESPONSE = GET_PACKAGES;
            HashMap<String, String> postData = new HashMap<>();
            String type = "";
            account_type = txtAccountType.getText().toString().trim();
            // Account type codes: customer 6, retailer 5, distributor 4
            if (account_type.equals(getResources().getString(R.string.customer)))
                type = String.valueOf(6);
            else if (account_type.equals(getResources().getString(R.string.retailer)))
                type = String.valueOf(5);
            else if (account_type.equals(getResources().getString(R.string.distributor)))
                type = String.valueOf(4);
            // If the text matches none of the three labels, an empty type string is still sent.
            postData.put("type", Global.encrypt(type));
            new ServerRequest(this, this, URLPaths.GET_PACKAGES, postData, this, true).execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure. Only one error is shown per
     * tap, and the tab holding that field is brought forward (tab 0 personal, tab 1 address).
     * Returns true only when every check passes.
     */
    private Boolean checkInput() {
        Boolean flag = true;
        String gst_number = txtGSTNumber.getText().toString().trim();
        BigDecimal max_commission, given_commission;
        try {
            // The server-supplied cap falls back to zero when it is not a number, so any positive
            // entry then fails the final check.
            max_commission = new BigDecimal(commission);
        } catch (Exception e) {
            max_commission = BigDecimal.ZERO;
        }

        try {
            // A blank or non-numeric entry counts as zero, which passes the cap check whenever the
            // cap is zero or more.
            given_commission = new BigDecimal(txtCommission.getText().toString().trim());
        } catch (Exception e) {
            given_commission = BigDecimal.ZERO;
        }

        if(txtAccountType.getText().toString().trim().equals("")) {
            flag = false;
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_account_type));
            host.setCurrentTab(0);
        } else if (txtFirstName.getText().toString().trim().equals("")) {
            flag = false;
            txtFirstName.setError(getResources().getString(R.string.please_enter_first_name));
            host.setCurrentTab(0);
            txtFirstName.requestFocus();
        } else if (txtLastName.getText().toString().trim().equals("")) {
            flag = false;
            txtLastName.setError(getResources().getString(R.string.please_enter_last_name));
            host.setCurrentTab(0);
            txtLastName.requestFocus();
        } else if (txtMobileNumber.getText().toString().trim().equals("")) {
            flag = false;
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            host.setCurrentTab(0);
            txtMobileNumber.requestFocus();
        } else if(!txtMobileNumber.getText().toString().trim().equals("") &&
                txtMobileNumber.getText().toString().trim().length() != 10) {
            flag = false;
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            host.setCurrentTab(0);
            txtMobileNumber.requestFocus();
        } else if (txtEmailID.getText().toString().trim().equals("")) {
            flag = false;
            txtEmailID.setError(getResources().getString(R.string.please_enter_email_id));
            host.setCurrentTab(0);
            txtEmailID.requestFocus();
        } else if(!txtEmailID.getText().toString().trim().equals("") &&
                !Patterns.EMAIL_ADDRESS.matcher(txtEmailID.getText().toString().trim()).matches()) {
            flag = false;
            txtEmailID.setError(getResources().getString(R.string.please_enter_valid_email_id));
            host.setCurrentTab(0);
            txtEmailID.requestFocus();
        } else if(this.commission_type.equals(CommissionType.REGULAR) && tvPackageID.getText().toString().trim().equals("0")) {
            flag = false;
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_package));
            host.setCurrentTab(0);
        } else if (!gst_number.equals("") && (gst_number.length() != 15 || !Global.validateGSTNumber(gst_number))) {
            flag = false;
            txtGSTNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            txtGSTNumber.requestFocus();
            host.setCurrentTab(0);
        } else if (txtBirthDate.getText().toString().trim().equals("")) {
            flag = false;
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_birth_date));
            host.setCurrentTab(0);
        } else if(txtAddress.getText().toString().trim().equals("")) {
            flag = false;
            txtAddress.setError(getResources().getString(R.string.please_enter_address));
            host.setCurrentTab(1);
            txtAddress.requestFocus();
        } else if(txtPincode.getText().toString().trim().equals("")) {
            flag = false;
            txtPincode.setError(getResources().getString(R.string.please_enter_pincode));
            host.setCurrentTab(1);
            txtPincode.requestFocus();
        } else if(!txtPincode.getText().toString().trim().equals("") && txtPincode.getText().toString().trim().length() != 6) {
            flag = false;
            txtPincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            host.setCurrentTab(1);
            txtPincode.requestFocus();
        } else if(txtCity.getText().toString().trim().equals("")) {
            flag = false;
            txtCity.setError(getResources().getString(R.string.please_enter_village));
            host.setCurrentTab(1);
            txtCity.requestFocus();
        } else if(txtTaluka.getText().toString().trim().equals("")) {
            flag = false;
            txtTaluka.setError(getResources().getString(R.string.please_enter_taluka));
            host.setCurrentTab(1);
            txtTaluka.requestFocus();
        } else if(txtDistrict.getText().toString().trim().equals("")) {
            flag = false;
            txtDistrict.setError(getResources().getString(R.string.please_enter_district));
            host.setCurrentTab(1);
            txtDistrict.requestFocus();
        } else if(txtState.getText().toString().trim().equals("")) {
            flag = false;
            txtState.setError(getResources().getString(R.string.please_enter_state));
            host.setCurrentTab(1);
            txtState.requestFocus();
        } else if(!this.commission_type.equals(CommissionType.REGULAR) && given_commission.compareTo(max_commission) == 1) {
            flag = false;
            host.setCurrentTab(0);
            txtCommission.setError(getResources().getString(R.string.commission_message));
            txtCommission.requestFocus();
        }
        return flag;
    }

    /**
     * Returns true when the text holds at least one character other than an ASCII letter or digit.
     * find stops at the first such character, so "abc1" gives false and "ab#1" gives true.
     */
    private Boolean checkPassword(String password) {
        Pattern pattern = Pattern.compile("[^A-Za-z0-9]");
        Matcher matcher = pattern.matcher(password);
        return matcher.find();
    }

    /**
     * Sends registration only after checkInput passes. Every field is trimmed and passed through
     * Global.encrypt. Package fields or commission fields are added depending on the mode.
     */
    public void onRegisterClick(View view) {
        if (checkInput()) {
            HashMap<String, String> postData = new HashMap<>();

            String type = "", account_type = txtAccountType.getText().toString().trim();
            if(account_type.equals(getResources().getString(R.string.customer)))
                type = String.valueOf(6);
            else if(account_type.equals(getResources().getString(R.string.retailer)))
                type = String.valueOf(5);
            else if(account_type.equals(getResources().getString(R.string.distributor)))
                type = String.valueOf(4);

            postData.put("customer_type", Global.encrypt(type));
            postData.put("business_name", Global.encrypt(txtBusinessName.getText().toString().trim()));
            postData.put("gst_number", Global.encrypt(txtGSTNumber.getText().toString().trim()));
            postData.put("first_name", Global.encrypt(txtFirstName.getText().toString().trim()));
            postData.put("last_name", Global.encrypt(txtLastName.getText().toString().trim()));
            Date birthday;
            String birth_date = "";
            try {
                // Converts the picker's display form to the server form, e.g. "05/03/1990" becomes
                // "1990-03-05". If parsing fails, the empty default is sent as the date of birth.
                birthday = new SimpleDateFormat("dd/MM/yyyy").parse(txtBirthDate.getText().toString().trim());
                birth_date = new SimpleDateFormat("yyyy-MM-dd").format(birthday);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            postData.put("date_of_birth", Global.encrypt(birth_date));
            postData.put("address", Global.encrypt(txtAddress.getText().toString().trim()));
            postData.put("village", Global.encrypt(txtCity.getText().toString().trim()));
            postData.put("pincode", Global.encrypt(txtPincode.getText().toString().trim()));
            postData.put("taluka", Global.encrypt(txtTaluka.getText().toString().trim()));
            postData.put("district", Global.encrypt(txtDistrict.getText().toString().trim()));
            postData.put("state", Global.encrypt(txtState.getText().toString().trim()));
            postData.put("email", Global.encrypt(txtEmailID.getText().toString().trim()));
            postData.put("mobile", Global.encrypt(txtMobileNumber.getText().toString().trim()));
            // The upline is taken from Global.CUSTOMER_ID, not from anything on this form.
            postData.put("upline_id", Global.encrypt(Global.CUSTOMER_ID));

            // Mode decides the payload: commission mode sends commission_type, commission and
            // is_percent, while regular mode sends only package_id.
            if(!this.commission_type.equals(CommissionType.REGULAR)) {
                postData.put("commission_type", Global.encrypt(this.commission_type));
                BigDecimal given_commission;
                try {
                    given_commission = new BigDecimal(txtCommission.getText().toString().trim());
                } catch (Exception e) {
                    given_commission = BigDecimal.ZERO;
                }
                // stripTrailingZeros plus toPlainString gives a compact plain number. For example,
                // "10.50" is sent as "10.5", and "100" stays "100" and not "1E+2".
                postData.put("commission", Global.encrypt(given_commission.stripTrailingZeros().toPlainString()));
                postData.put("is_percent", Global.encrypt(this.is_percent));
            } else {
                postData.put("package_id", Global.encrypt(tvPackageID.getText().toString().trim()));
            }

            // Routing is set just before the request so the reply is read as a registration
            // result.
            SERVER_RESPONSE = POST_REGISTER_DATA;
            new ServerRequest(this, this, URLPaths.REGISTER_URL, postData, this, true).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Replies arriving with isError set are ignored here, so no branch below handles them.
        if(!isError) {
            // Only success closes the screen. The other codes shown below leave the form open for
            // correction, and a reply matching none of them does nothing.
            if(SERVER_RESPONSE.compareTo(POST_REGISTER_DATA) == 0) {
                if (response.equals(ResponseCodes.REGISTRATION_SUCCESSFUL.toString())) {
                    Global.showToast(this, ToastType.SUCCESS, getResources().getString(R.string.registration_successful));
                    finish();
                } else if (response.equals(ResponseCodes.REGISTRATION_FAILED.toString())) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.registration_failed));
                } else if (response.equals(ResponseCodes.EMAIL_ALREADY_EXISTS.toString())) {
                    Global.showToast(this, ToastType.INFORMATION, getResources().getString(R.string.email_id_already_exists));
                } else if (response.equals("4")) {
                    Global.showToast(this, ToastType.INFORMATION, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if(SERVER_RESPONSE.compareTo(GET_PINCODE_DATA) == 0) {
                // Any reply other than the invalid-pincode code is treated as a JSON object. A
                // missing key throws JSONException after the earlier fields are already set.
                if(response.equals(ResponseCodes.INVALID_PINCODE.toString())) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        txtTaluka.setText(jsonObject.getString("taluka"));
                        txtDistrict.setText(jsonObject.getString("district"));
                        txtState.setText(jsonObject.getString("state"));
                        // The country label is set to a fixed value whenever a lookup succeeds;
                        // the city field is not filled by the lookup.
                        tvCountry.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if(SERVER_RESPONSE.compareTo(GET_PACKAGES) == 0) {
                // A fresh list is built before parsing. If an element fails mid-array, the
                // packages parsed before it are kept and the rest are dropped.
                package_list = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String package_id = jsonObject.getString("package_id");
                        String package_name = jsonObject.getString("package_name");
                        package_list.add(new Package(package_id, package_name));
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the current package_list in a dialog. Picking one stores its id in tvPackageID for
     * checkInput and onRegisterClick, and shows its name in the package field.
     */
    private void onPackageClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_package);

        final ListView listView = new ListView(this);
        ArrayAdapter<Package> adapter = new ArrayAdapter<Package>(this, android.R.layout.simple_list_item_1, package_list);
        listView.setAdapter(adapter);
        builder.setView(listView);

        final AlertDialog alert_dialog = builder.create();
        // Showing can throw if the window is no longer valid; the exception is only logged, and
        // the item listener is still attached afterwards.
        try {
            alert_dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l){
                Package item = (Package) listView.getItemAtPosition(i);
                tvPackageID.setText(item.package_id);
                txtSelectPackage.setText(item.package_name);
                alert_dialog.dismiss();
            }
        });
    }

    /**
     * Pairs a server package id with its display name. toString returns the name so the
     * ArrayAdapter rows show names, while the click handler reads the id.
     */
    private class Package {
        private String package_id;
        private String package_name;

        public Package(String package_id, String package_name) {
            this.package_id = package_id;
            this.package_name = package_name;
        }

        @Override
        public String toString() {
            return package_name;
        }
    }

    @Override
    public void onCommissionTypeResponse(String commission_type, String commission, String is_percent) {
        BigDecimal given_commission;
        this.commission_type = commission_type;
        this.commission = commission;
        this.is_percent = is_percent;

        if(!commission_type.equals(CommissionType.REGULAR)) {
            commissionTypeLayout.setVisibility(View.VISIBLE);
            commissionLayout.setVisibility(View.VISIBLE);
            txtIpSelectPackage.setVisibility(View.GONE);

            if(is_percent.equals(ValueType.PERCENT.toString())) {
                try {
                    given_commission = new BigDecimal(commission);
                } catch (Exception e) {
                    given_commission = BigDecimal.ZERO;
                }
                // Percent caps are shown trimmed, e.g. "12.50" displays as "12.5%", and a
                // non-numeric cap displays as "0%".
                tvCommission.setText(given_commission.stripTrailingZeros().toPlainString() + "%");
                txtIpCommission.setHint(getResources().getString(R.string.given_commission) + " (%)");
            } else {
                // Fixed-amount caps are shown exactly as received, with no number formatting.
                tvCommission.setText(getResources().getString(R.string.rupee) + " " + commission);
                txtIpCommission.setHint(getResources().getString(R.string.given_commission) + " (" +
                        getResources().getString(R.string.rupee) + ")");
            }
        } else {
            commissionTypeLayout.setVisibility(View.GONE);
            commissionLayout.setVisibility(View.GONE);
            txtIpSelectPackage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a date picker that starts at the current field value, or at today when the field is
     * empty. The choice is written back as dd/MM/yyyy, the form onRegisterClick expects.
     */
    private void onBirthDateClick() {
        final Calendar c = Calendar.getInstance();
        if (!txtBirthDate.getText().toString().trim().equals("")) {
            Date date = null;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtBirthDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                // An unparseable field value falls back to today so the picker still opens at a
                // valid date.
                date = new Date();
            }
            c.setTime(date);
        }

        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Date date;
                try {
                    // DatePicker months are zero-based, hence month + 1. For 5 March 1990 the
                    // picker gives month 2, the text "5/3/1990" is parsed, and formatting pads it
                    // to "05/03/1990".
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date();
                }
                String s = new SimpleDateFormat("dd/MM/yyyy").format(date);
                txtBirthDate.setText(s);
            }
        }, mYear, mMonth, mDay);
        // Dates later than now cannot be chosen, so a birth date is never in the future.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }
}
