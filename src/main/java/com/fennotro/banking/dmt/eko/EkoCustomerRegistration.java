/*
 * Registers a new customer from a mobile number, name, birth date and address, then hands off to
 * OTP verification. The mobile can arrive prefilled through the MobileNumber extra. The birth date
 * is chosen in a DatePickerDialog and kept as dd/MM/yyyy text. onRegisterClick validates the form,
 * converts that date to yyyy-MM-dd and sends every field encrypted in a ServerRequest. When the
 * EkoVerifyOTP screen opened under request code 1234 returns RESULT_OK, this screen passes
 * RESULT_OK back and finishes; EkoMobileVerification answers that on its own 1234 code with a
 * fresh customer lookup.
 */
package com.fennotro.banking.dmt.eko;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class EkoCustomerRegistration extends AppCompatActivity implements ServerResponseListener {

    private TextInputEditText txtMobileNumber, txtName, txtBirthDate, txtAddress;
    private Button btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_customer_registration);
        getSupportActionBar().setTitle(R.string.customer_registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        txtName = findViewById(R.id.txtName);
        txtBirthDate = findViewById(R.id.txtBirthDate);
        txtAddress = findViewById(R.id.txtAddress);
        btnRegister = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            // The extra only prefills the field; whatever the field holds at submit time is what
            // gets sent and later passed to EkoVerifyOTP.
            txtMobileNumber.setText(intent.getStringExtra("MobileNumber"));
        }

        ClickGuard.guard(btnRegister);

        // Tapping the birth-date field opens the date picker through onBirthDateClick.
        txtBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBirthDateClick();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onRegisterClick(View view) {
        if (checkInput()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("mobile_number", Global.encrypt(txtMobileNumber.getText().toString().trim()));
            map.put("name", Global.encrypt(txtName.getText().toString().trim()));
            map.put("address", Global.encrypt(txtAddress.getText().toString().trim()));

            // The birth date is shown as dd/MM/yyyy but sent as yyyy-MM-dd, so 05/03/1990 becomes
            // 1990-03-05. If parsing fails, the catch leaves date empty and the request still goes
            // out.
            String date = "";
            try {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date convertedDate = simpleDateFormat.parse(txtBirthDate.getText().toString().trim());
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                date = simpleDateFormat.format(convertedDate);
            } catch (Exception e) {
            }

            map.put("dob", Global.encrypt(date));

            new ServerRequest(EkoCustomerRegistration.this, EkoCustomerRegistration.this, URLPaths.EKO_CUSTOMER_REGISTRATION, map, this, true).execute();
        }
    }

    /**
     * Stops at the first failing check. Mobile and birth-date problems are reported by toast, and
     * name and address problems by setError with focus. For the mobile only the length is checked:
     * it must be exactly 10 characters.
     */
    private Boolean checkInput() {
        Boolean valid = false;

        if (txtMobileNumber.getText().toString().trim().equals("")) {
            Global.showToast(EkoCustomerRegistration.this, ToastType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
        } else if (txtMobileNumber.getText().toString().trim().length() != 10) {
            Global.showToast(EkoCustomerRegistration.this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (txtName.getText().toString().trim().equals("")) {
            txtName.setError(getResources().getString(R.string.please_enter_name));
            txtName.requestFocus();
        } else if (txtBirthDate.getText().toString().trim().equals("")) {
            Global.showToast(EkoCustomerRegistration.this, ToastType.ERROR, getResources().getString(R.string.please_enter_birth_date));
        } else if (txtAddress.getText().toString().trim().equals("")) {
            txtAddress.setError(getResources().getString(R.string.please_enter_address));
            txtAddress.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Opens the picker at the date already in the field, or at today when the field is empty or
     * cannot be parsed.
     */
    private void onBirthDateClick() {
        final Calendar c = Calendar.getInstance();
        if (!txtBirthDate.getText().toString().trim().equals("")) {
            Date date;
            try {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                date = simpleDateFormat.parse(txtBirthDate.getText().toString().trim());

            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            c.setTime(date);
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    date = simpleDateFormat.parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date();
                }
                @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                String selectedDate = format.format(date);
                txtBirthDate.setText(selectedDate);
            }
        }, year, month, day);
        // The maximum is the current time, so no future birth date can be picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        datePickerDialog.show();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {

            try {
                JSONObject object = new JSONObject(response);
                String status = object.getString("status");
                String message = object.getString("message");

                // Status "1" carries an OTP reference, which is passed with the mobile to
                // EkoVerifyOTP under request code 1234. Status "2" shows the message as
                // information and stays; any other status shows the message as an error.
                if (status.equals("1")) {
                    JSONObject data = object.getJSONObject("data");
                    String otp_ref_id = data.getString("otp_ref_id");

                    Global.showToast(EkoCustomerRegistration.this, ToastType.SUCCESS, message);
                    Intent intent = new Intent(EkoCustomerRegistration.this, EkoVerifyOTP.class);
                    intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
                    intent.putExtra("otp_ref_id", otp_ref_id);
                    startActivityForResult(intent, 1234);

                } else if (status.equals("2")) {
                    Global.showToast(EkoCustomerRegistration.this, ToastType.INFORMATION, message);
                } else {
                    Global.showToast(EkoCustomerRegistration.this, ToastType.ERROR, message);
                }

            } catch (Exception e) {
                // A reply that cannot be parsed, or a status "1" reply without data.otp_ref_id, is
                // only logged; no toast is shown.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 is the code used when opening EkoVerifyOTP; any other result leaves this screen
        // open for another try.
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                // The result intent carries no extras; EkoMobileVerification only checks the
                // result code.
                setResult(RESULT_OK, new Intent(EkoCustomerRegistration.this, EkoMobileVerification.class));
                finish();
            }
        }
    }
}
