/*
 * Collects the details for a new account (account type, mobile number, birth date, address and
 * business name), checks the mobile number with the server, and hands the filled-in form back to
 * the caller once the number is verified. onCreate wires the views, fills name, email, phone and
 * photo from the launching intent, and looks up taluka, district and state whenever the pincode
 * reaches six characters. Every server reply arrives in the single onResponse, which branches on
 * the SERVER_REQUEST field to tell which request it answers. A successful mobile check opens the
 * OTP screen for result, and onActivityResult turns its RESULT_OK into this activity's own result.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.data.BitmapLruCache;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetAcActivationChargesListener;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.data.VolleySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ServerResponseListener for the mobile check, and as the
 * GetAcActivationChargesListener that reveals account types together with their charges.
 */
public class UserRegistration extends AppCompatActivity implements ServerResponseListener, GetAcActivationChargesListener {

    private LinearLayout addressLayout;
    private TextInputEditText txtMobileNumber, txtCity, txtDistrict, txtState, txtTaluka, txtAddress, txtPincode;
    private TextView tvName, tvEmail, tvCountry;
    private NetworkImageView ivPhoto;
    private Button btnVerifyMobile;
    private RadioButton rbCustomer, rbRetailer, rbMasterDistributor, rbDistributor;
    private TextInputLayout txtIpBirthDate;
    private TextInputEditText txtBirthDate;
    private TextInputEditText txtBusinessName;

    /**
     * Tag of the request whose reply onResponse expects next; onResponse compares it with the
     * constants below, and a value that matches none of them, such as the initial 0, makes it
     * ignore the reply.
     */
    private Integer SERVER_REQUEST = 0;
    private Integer VALIDATE_MOBILE_NUMBER = 1;
    private Integer GET_PINCODE_DATA = 2;
    private final Integer POST_MOBILE_NUMBER = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registration);

        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ivPhoto = findViewById(R.id.ivPhoto);
        tvName = findViewById(R.id.tvName);
        tvEmail = findViewById(R.id.tvEmail);
        btnVerifyMobile = findViewById(R.id.btnVerifyMobile);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        rbCustomer = findViewById(R.id.rbCustomer);
        rbRetailer = findViewById(R.id.rbRetailer);
        addressLayout = findViewById(R.id.addressLayout);
        txtCity = findViewById(R.id.txtCity);
        txtDistrict = findViewById(R.id.txtDistrict);
        txtState = findViewById(R.id.txtState);
        txtTaluka = findViewById(R.id.txtTaluka);
        txtAddress = findViewById(R.id.txtAddress);
        tvCountry = findViewById(R.id.tvCountry);
        txtPincode = findViewById(R.id.txtPincode);
        txtBusinessName = findViewById(R.id.txtBusinessName);
        txtIpBirthDate = findViewById(R.id.txtIpBirthDate);
        txtBirthDate = findViewById(R.id.txtBirthDate);
        rbDistributor = findViewById(R.id.rbDistributor);
        rbMasterDistributor = findViewById(R.id.rbMasterDistributor);
        // Distributor and master distributor stay hidden until onAcActivationChargesResponse
        // receives a non-null charge for them, so by default only customer and retailer can be
        // picked.
        rbDistributor.setVisibility(View.GONE);
        rbMasterDistributor.setVisibility(View.GONE);


        txtPincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, but only a trimmed length of exactly 6 sends a lookup:
                // typing 56000 does nothing and the sixth digit, as in 560001, fires the request.
                // Any later edit that leaves six characters, such as replacing one digit, sends
                // another lookup.
                if(txtPincode.getText().toString().trim().length() == 6){
                    HashMap<String, String> data = new HashMap<>();
                    data.put("pincode", Global.encrypt(txtPincode.getText().toString().trim()));
                    // The pincode goes through Global.encrypt like the mobile number, and the
                    // reply goes to this dedicated listener rather than straight to the activity.
                    new ServerRequest(UserRegistration.this, UserRegistration.this, URLPaths.PINCODE_URL, data, new ServerResponseListener() {
                        @Override
                        public void onResponse(String response, boolean isError) {
                            // Switches the shared tag to GET_PINCODE_DATA only while this reply is
                            // dispatched, then restores the previous value, so a mobile check
                            // still awaiting its reply keeps its tag and is not routed into the
                            // pincode branch.
                            Integer pending = SERVER_REQUEST;
                            SERVER_REQUEST = GET_PINCODE_DATA;
                            UserRegistration.this.onResponse(response, isError);
                            SERVER_REQUEST = pending;
                        }
                    }, true).execute();
                }
            }
        });

        ivPhoto.setDefaultImageResId(R.drawable.gray_background);
        ivPhoto.setErrorImageResId(R.drawable.gray_background);

        Intent i = getIntent();
        // Profile fields are filled only when all four extras are present; the phone number may
        // still be null and is then left blank for the user to type.
        if(i.hasExtra("DisplayName") && i.hasExtra("Email") && i.hasExtra("PhoneNumber") && i.hasExtra("PhotoUrl")){
            String displayName = i.getStringExtra("DisplayName");
            String email = i.getStringExtra("Email");
            String phoneNumber = i.getStringExtra("PhoneNumber");
            String photoUrl = i.getStringExtra("PhotoUrl");
            tvName.setText(displayName.toUpperCase());
            tvEmail.setText(email);
            if(phoneNumber != null) {
                txtMobileNumber.setText(phoneNumber);
            }

            RequestQueue requestQueue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
            ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(64000));

            // The photo URL goes both to the view and to an explicit loader request; the gray
            // background shows while loading and on failure.
            ivPhoto.setImageUrl(photoUrl, imageLoader);
            imageLoader.get(photoUrl, ImageLoader.getImageListener(ivPhoto, R.drawable.gray_background, R.drawable.gray_background));
        }

        // Address parts and business name are forced to upper case as they are typed, in line with
        // the upper-cased display name.
        txtAddress.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtCity.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtTaluka.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtDistrict.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtState.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtBusinessName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        txtBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBirthDateClick();
            }
        });

        ClickGuard.guard(btnVerifyMobile,txtBirthDate);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button, so leaving this way sets no result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Bound from the layout, since it takes a View. The number is sent only after checkInput
     * passes, and the tag is set before the request so onResponse routes the reply to the mobile
     * branch.
     */
    public void onVerifyMobileClick(View view){
        if (checkInput()){
            HashMap<String, String> data = new HashMap<>();
            data.put("mobile", Global.encrypt(txtMobileNumber.getText().toString().trim()));
            SERVER_REQUEST = VALIDATE_MOBILE_NUMBER;
            new ServerRequest(this, this, URLPaths.CHECK_MOBILE_NO_URL, data, this, true).execute();
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first failure, which gets a field error
     * with focus, or a toast for account type and birth date; true comes back only when every
     * check passes. Business name is not checked, so it may be empty. Example: a 9-digit mobile
     * number fails the length test and the address is never looked at.
     */
    private Boolean checkInput(){
        Boolean isGenerate = false;
        Boolean validateInput = false;

        if(!rbCustomer.isChecked() && !rbRetailer.isChecked() && !rbDistributor.isChecked() && !rbMasterDistributor.isChecked()){       // If Account Type is not selected
            Global.showToast(UserRegistration.this, ToastType.ERROR, getResources().getString(R.string.please_select_account_type));
        }else if (txtMobileNumber.getText().toString().trim().equals("")){       // If Mobile Number is not entered
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            txtMobileNumber.requestFocus();
        }else if (txtMobileNumber.getText().toString().trim().length() != 10 || !Global.validateMobileNumber(txtMobileNumber.getText().toString().trim())) {     // If Mobile Number is not valid
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            txtMobileNumber.requestFocus();

        }else if (txtBirthDate.getText().toString().trim().equals("")){       // If Date of Birth is not entered
            Global.showToast(UserRegistration.this, ToastType.ERROR, getResources().getString(R.string.please_enter_birth_date));

        }else if (txtAddress.getText().toString().trim().equals("")){       // If Address is not entered
            txtAddress.setError(getResources().getString(R.string.please_enter_address));
            txtAddress.requestFocus();

        }else if (txtPincode.getText().toString().trim().equals("")){       // If Pincode is not entered
            txtPincode.setError(getResources().getString(R.string.please_enter_pincode));
            txtPincode.requestFocus();

        }else if (!txtPincode.getText().toString().trim().equals("") && (txtPincode.getText().toString().trim().length() != 6)){       // If Pincode is not valid
            txtPincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            txtPincode.requestFocus();

        }else if (txtCity.getText().toString().trim().equals("")){       // If Village is not entered
            txtCity.setError(getResources().getString(R.string.please_enter_village));
            txtCity.requestFocus();

        } else if (txtTaluka.getText().toString().trim().equals("")){       // If Taluka is not entered
            txtTaluka.setError(getResources().getString(R.string.please_enter_taluka));
            txtTaluka.requestFocus();

        }else if (txtDistrict.getText().toString().trim().equals("")){       // If District is not entered
            txtDistrict.setError(getResources().getString(R.string.please_enter_district));
            txtDistrict.requestFocus();

        }else if (txtState.getText().toString().trim().equals("")){       // If State is not entered
            txtState.setError(getResources().getString(R.string.please_enter_state));
            txtState.requestFocus();

        }else{      // If all input is valid
            validateInput = true;
        }
        return validateInput;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 is the request code used whenever the OTP screen is opened; any other code, or a
        // result other than RESULT_OK, leaves this screen open with nothing returned.
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                Intent i = new Intent(UserRegistration.this, LoginActivity.class);
                i.putExtra("Name", tvName.getText().toString().trim());
                i.putExtra("Email", tvEmail.getText().toString().trim());
                i.putExtra("Mobile", txtMobileNumber.getText().toString().trim());
                // Account type as a numeric string, tested from master distributor down: master
                // distributor gives 3, distributor 4, retailer 5, and anything else gives 6, which
                // means customer because checkInput required one type to be checked.
                i.putExtra("CustomerType", rbMasterDistributor.isChecked() ? String.valueOf(3) : rbDistributor.isChecked() ? String.valueOf(4) : rbRetailer.isChecked() ? String.valueOf(5) : String.valueOf(6));
                i.putExtra("address", txtAddress.getText().toString().trim());
                i.putExtra("village", txtCity.getText().toString().trim());
                i.putExtra("pincode", txtPincode.getText().toString().trim());
                i.putExtra("taluka", txtTaluka.getText().toString().trim());
                i.putExtra("district", txtDistrict.getText().toString().trim());
                i.putExtra("state", txtState.getText().toString().trim());
                i.putExtra("business_name", txtBusinessName.getText().toString().trim());

                // The picker stores dd/MM/yyyy but the result carries yyyy-MM-dd, so 05/03/1990
                // becomes 1990-03-05; if parsing fails the extra is sent as an empty string.
                String date_of_birth = "";
                try {
                    Date DOB = new SimpleDateFormat("dd/MM/yyyy").parse(txtBirthDate.getText().toString().trim());
                    date_of_birth = new SimpleDateFormat("yyyy-MM-dd").format(DOB);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                i.putExtra("date_of_birth", date_of_birth);

                // The intent is returned as result data to whichever activity started this one; it
                // is not started, so LoginActivity only names its target class.
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Replies flagged as errors are dropped without any message to the user.
        if(!isError) {
            if (SERVER_REQUEST.compareTo(VALIDATE_MOBILE_NUMBER) == 0) {
                // Only DOES_NOT_EXIST moves on to OTP verification; EXISTS warns that the number
                // is taken, and any other reply is ignored.
                if (response.equals(ResponseCodes.DOES_NOT_EXIST.toString())) {
                    Intent i = new Intent(UserRegistration.this, UserRegVerifyOTP.class);
                    i.putExtra("Name", tvName.getText().toString().trim());
                    i.putExtra("Email", tvEmail.getText().toString().trim());
                    i.putExtra("Mobile", txtMobileNumber.getText().toString().trim());
                    // The OTP screen receives only name, email and mobile; the rest of the form
                    // stays on this screen until onActivityResult reads it.
                    startActivityForResult(i, 1234);
                }else if(response.equals(ResponseCodes.EXISTS.toString())){
                    Global.showToast(UserRegistration.this, ToastType.WARNING, getResources().getString(R.string.mobile_number_already_exists));
                }

            } else if (SERVER_REQUEST.compareTo(GET_PINCODE_DATA) == 0) {
                // Response for get pincode data
                if (response.equals(ResponseCodes.INVALID_PINCODE.toString())) {
                    Global.showToast(UserRegistration.this, ToastType.WARNING, getResources().getString(R.string.invalid_pincode));

                } else {
                    try {
                        // Any reply other than INVALID_PINCODE is read as JSON with taluka,
                        // district and state; a missing key throws and is only logged, and fields
                        // set before that key keep their new values.
                        JSONObject jsonObject = new JSONObject(response);

                        txtTaluka.setText(jsonObject.getString("taluka"));
                        txtDistrict.setText(jsonObject.getString("district"));
                        txtState.setText(jsonObject.getString("state"));
                        tvCountry.setText("India"); // Always same

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (SERVER_REQUEST.compareTo(POST_MOBILE_NUMBER) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Status "1" carries an otp that is passed to the verification screen under
                    // the same request code 1234, so its success also ends in onActivityResult;
                    // any other status shows the server's message.
                    if(jsonObject.getString("status").equals("1")) {
                        String otp = jsonObject.getString("otp");
                        Intent i = new Intent(UserRegistration.this, VerifyMobileOTPNormal.class);
                        i.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
                        i.putExtra("OTP", otp);
                        i.putExtra("isGoogleRegistration", true);
                        startActivityForResult(i, 1234);
                    } else {
                        String message = jsonObject.getString("message");
                        Global.showToast(this, ToastType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the picker at the date already in the field, or at today when the field is empty or
     * cannot be parsed.
     */
    private void onBirthDateClick() {
        Calendar calendar = Calendar.getInstance();
        if (!txtBirthDate.getText().toString().trim().equals("")) {
            Date d;
            try {
                d = new SimpleDateFormat("dd/MM/yyyy").parse(txtBirthDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                d = new Date();
            }
            calendar.setTime(d);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(UserRegistration.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date d;
                try {
                    // The picker's month is zero-based, hence month + 1; parsing and reformatting
                    // pads each part, so day 5, month 2, year 1990 gives 5/3/1990 and then
                    // 05/03/1990.
                    d = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    e.printStackTrace();
                    d = new Date();
                }
                String date = new SimpleDateFormat("dd/MM/yyyy").format(d);
                txtBirthDate.setText(date);
            }
        }, year, month, day);
        // Future dates cannot be chosen; today is the latest birth date the picker allows.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    @Override
    public void onAcActivationChargesResponse(String customer_ac_activation_charges, String retailer_ac_activation_charges, String distributor_ac_activation_charges, String master_distributor_ac_activation_charges) {
        if (customer_ac_activation_charges != null){
            rbCustomer.setVisibility(View.VISIBLE);
            rbCustomer.setText(getResources().getString(R.string.customer) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + customer_ac_activation_charges +  ")");
        }
        if (retailer_ac_activation_charges != null){
            rbRetailer.setVisibility(View.VISIBLE);
            rbRetailer.setText(getResources().getString(R.string.retailer) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + retailer_ac_activation_charges +  ")");
        }
        if (distributor_ac_activation_charges != null){
            rbDistributor.setVisibility(View.VISIBLE);
            rbDistributor.setText(getResources().getString(R.string.distributor) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + distributor_ac_activation_charges +  ")");
        }
        if (master_distributor_ac_activation_charges != null){
            rbMasterDistributor.setVisibility(View.VISIBLE);
            rbMasterDistributor.setText(getResources().getString(R.string.master_distributor) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + master_distributor_ac_activation_charges +  ")");
        }

    }
}
