/*
 * Lets a user file a request to add money. The user picks a source and a destination bank, a
 * payment mode, a date, a reference number, an amount and a remark, and may attach an image of the
 * payment proof. On start, three server calls are chained through the one onResponse callback: the
 * destination banks, then the minimum amount, then the user's own banks, with each reply starting
 * the next call. The shared SERVER_RESPONSE field tells onResponse which reply it is handling, so
 * it must be set before each request runs. When no image is chosen, sending goes through
 * ServerRequest with each field encrypted on its own. When an image is chosen, the inner
 * PostFundRequestData class sends a multipart upload carrying one encrypted JSON payload and a
 * hash. The image picker and permission callbacks fill in the image URI that decides between these
 * two paths.
 */
package com.fennotro.add_money;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.BuildConfig;
import com.fennotro.EnterPIN;
import com.fennotro.R;
import com.fennotro.data.Bank;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.DataPart;
import com.fennotro.data.ErrorMessage;
import com.fennotro.data.Global;
import com.fennotro.data.PKDF2Hashing;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.data.VolleyMultipartRequest;
import com.fennotro.data.VolleySingleton;
import com.fennotro.settings.AddBank;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the replies of every ServerRequest started here through the single onResponse method,
 * which tells them apart by SERVER_RESPONSE rather than by URL.
 */
public class FundRequest extends AppCompatActivity implements ServerResponseListener {

    /**
     * The ID and payment-mode TextViews hold the chosen bank ids and the numeric mode code as
     * text. checkInput treats "0" in them as nothing chosen, and both send paths read them back.
     * tvUriFileName holds the picked image URI as a string; when it is empty, onSendRequestClick
     * uses the plain request path.
     */
    private TextView tvFromBankID, tvToBankID, tvPaymentMode, tvFileName, tvUriFileName;
    private AutoCompleteTextView txtFromBank, txtToBank, txtPaymentMode;
    private TextInputEditText txtPaymentDate, txtTransactionNumber, txtAmount, txtRemark;
    private TextInputLayout ipAmount, ipTransactionNumber;
    private Button btnSendRequest, btnChooseFile;
    /**
     * Banks the user can send from. parseAllBanksJSON fills this list and checkInput uses it to
     * confirm the typed source bank. The destination list lives only in its adapter.
     */
    private ArrayList<Bank> bankList = new ArrayList<>();
    /**
     * Labels shown in the payment mode dropdown. The item click handler maps the chosen label back
     * to a numeric code by comparing text.
     */
    private ArrayList<String> payment_mode_list;
    private RadioButton rbRecharge, rbUtitlites;
    private LinearLayout photo_layout,selectWalletLayout;
    /**
     * Code of the request in flight, compared in onResponse against the codes below. It holds only
     * one value, so each reply is matched to the request that set it last.
     */
    private Integer SERVER_RESPONSE = 0;
    /**
     * These request codes are only compared against SERVER_RESPONSE and are never sent, so only
     * their being distinct matters.
     */
    private final Integer GET_BANKS = 1;
    private final Integer GET_ALL_BANKS = 8;
    private final Integer GET_MINIMUM_AMOUNT = 7;
    private final Integer POST_FUND_REQUEST = 2;
    /**
     * Minimum amount as plain text from the server. It stays empty until the GET_MINIMUM_AMOUNT
     * reply arrives. checkInput reads an empty or unparsable value as 0, which leaves no lower
     * bound.
     */
    private String MINIMUM_AMOUNT = "";
    /**
     * Request code for the AddBank screen opened by parseAllBanksJSON. It shares the value 1 with
     * GET_BANKS, but one is compared in onActivityResult and the other in onResponse.
     */
    private final int ADD_BANK = 1;
    /**
     * Code passed to requestPermissions and matched in onRequestPermissionsResult. It is used for
     * both the media-image and the external-storage permission.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 7844;

    /**
     * Binds the form views and fills the payment mode choices. It then applies the launch extras
     * and starts the first server call of the loading chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request);

        // Home-as-up is turned on so the action bar arrow reaches onSupportNavigateUp.
        getSupportActionBar().setTitle(R.string.fund_request);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvFromBankID = findViewById(R.id.tvFromBankID);
        txtFromBank = findViewById(R.id.txtFromBank);
        txtPaymentDate = findViewById(R.id.txtPaymentDate);
        txtTransactionNumber = findViewById(R.id.txtTransactionNumber);
        txtAmount = findViewById(R.id.txtAmount);
        txtRemark = findViewById(R.id.txtRemark);
        ipAmount = findViewById(R.id.ipAmount);
        btnSendRequest = findViewById(R.id.btnSendRequest);
        ipTransactionNumber = findViewById(R.id.ipTransactionNumber);
        tvToBankID = findViewById(R.id.tvToBankID);
        txtToBank = findViewById(R.id.txtToBank);
        tvPaymentMode = findViewById(R.id.tvPaymentMode);
        txtPaymentMode = findViewById(R.id.txtPaymentMode);
        selectWalletLayout = findViewById(R.id.selectWalletLayout);
        rbRecharge = findViewById(R.id.rbRecharge);
        rbUtitlites = findViewById(R.id.rbUtitlites);
        photo_layout = findViewById(R.id.photo_layout);
        tvFileName = findViewById(R.id.tvFileName);
        tvUriFileName = findViewById(R.id.tvUriFileName);
        btnChooseFile = findViewById(R.id.btnChooseFile);

        selectWalletLayout.setVisibility(View.GONE);
        photo_layout.setVisibility(View.GONE);

        // Clicking a dropdown field opens its full list at once, without waiting for typed text.
        // Typed text on the source bank field only brings suggestions after three characters (set
        // in parseAllBanksJSON).
        txtFromBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtFromBank.showDropDown();
            }
        });

        txtToBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtToBank.showDropDown();
            }
        });

        txtPaymentMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtPaymentMode.showDropDown();
            }
        });

        // The date field opens a picker instead of taking typed input.
        txtPaymentDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPaymentClick();
            }
        });

        // This order is the order shown in the dropdown. The click handler matches labels by text,
        // not by position, so reordering them does not change the codes stored.
        payment_mode_list = new ArrayList<>();
        payment_mode_list.add(getResources().getString(R.string.cash));
        payment_mode_list.add(getResources().getString(R.string.upi));
        payment_mode_list.add(getResources().getString(R.string.cheque));
        payment_mode_list.add(getResources().getString(R.string.neft));
        payment_mode_list.add(getResources().getString(R.string.rtgs));
        payment_mode_list.add(getResources().getString(R.string.imps));
        payment_mode_list.add(getResources().getString(R.string.third_party_app));
        payment_mode_list.add(getResources().getString(R.string.payment_gateway));

        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.list_item, R.id.txt, payment_mode_list);
        txtPaymentMode.setAdapter(adapter);
        // Each label sets the reference field's hint, the numeric mode code in tvPaymentMode, and
        // the reference field's input type and length filter. Every mode clears or replaces the
        // field, so a value typed under one mode is not carried into another. For example,
        // choosing IMPS stores "5", switches to digits and caps input at 12 characters, and
        // checkInput later demands exactly 12.
        txtPaymentMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                String selectedPaymentMode = txtPaymentMode.getAdapter().getItem(position).toString();
                // Cash has no user reference, so "CASH" plus the current time in milliseconds is
                // generated and the field is disabled. This lets the non-empty check in checkInput
                // pass. The filters are reset so a 12-character cap left by IMPS or UPI cannot cut
                // the generated value.
                if (selectedPaymentMode.equals(getResources().getString(R.string.cash))) {
                    ipTransactionNumber.setHint(getResources().getString(R.string.transaction_number));
                    txtTransactionNumber.setText("CASH" + System.currentTimeMillis());
                    txtTransactionNumber.setEnabled(false);
                    tvPaymentMode.setText(String.valueOf(1));
                    txtTransactionNumber.setFilters(new InputFilter[] {});
                    txtTransactionNumber.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (selectedPaymentMode.equals(getResources().getString(R.string.cheque))) {
                    ipTransactionNumber.setHint(getResources().getString(R.string.cheque_number));
                    txtTransactionNumber.setEnabled(true);
                    txtTransactionNumber.setText("");
                    tvPaymentMode.setText(String.valueOf(2));
                    txtTransactionNumber.setFilters(new InputFilter[] {});
                    txtTransactionNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (selectedPaymentMode.equals(getResources().getString(R.string.neft))) {
                    ipTransactionNumber.setHint(getResources().getString(R.string.bank_utr_number));
                    txtTransactionNumber.setEnabled(true);
                    txtTransactionNumber.setText("");
                    tvPaymentMode.setText(String.valueOf(3));
                    txtTransactionNumber.setFilters(new InputFilter[] {});
                    txtTransactionNumber.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (selectedPaymentMode.equals(getResources().getString(R.string.rtgs))) {
                    ipTransactionNumber.setHint(getResources().getString(R.string.bank_utr_number));
                    txtTransactionNumber.setEnabled(true);
                    txtTransactionNumber.setText("");
                    tvPaymentMode.setText(String.valueOf(4));
                    txtTransactionNumber.setFilters(new InputFilter[] {});
                    txtTransactionNumber.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (selectedPaymentMode.equals(getResources().getString(R.string.imps))) {
                    ipTransactionNumber.setHint(getResources().getString(R.string.imps_reference_number));
                    txtTransactionNumber.setEnabled(true);
                    txtTransactionNumber.setText("");
                    tvPaymentMode.setText(String.valueOf(5));
                    // This 12-character filter matches the exact-length rule for code 5 in
                    // checkInput.
                    txtTransactionNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
                    txtTransactionNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (selectedPaymentMode.equals(getResources().getString(R.string.upi))) {
                    ipTransactionNumber.setHint(getResources().getString(R.string.upi_transaction_id));
                    txtTransactionNumber.setEnabled(true);
                    txtTransactionNumber.setText("");
                    tvPaymentMode.setText(String.valueOf(6));
                    // UPI (code 6) gets the same 12-digit cap and the same exact-length rule as
                    // IMPS.
                    txtTransactionNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
                    txtTransactionNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (selectedPaymentMode.equals(getResources().getString(R.string.third_party_app))) {
                    ipTransactionNumber.setHint(getResources().getString(R.string.payment_reference_number));
                    txtTransactionNumber.setEnabled(true);
                    txtTransactionNumber.setText("");
                    tvPaymentMode.setText(String.valueOf(7));
                    txtTransactionNumber.setFilters(new InputFilter[] {});
                    txtTransactionNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (selectedPaymentMode.equals(getResources().getString(R.string.upi_app_payment))) {
                    ipTransactionNumber.setHint(getResources().getString(R.string.upi_transaction_id));
                    txtTransactionNumber.setEnabled(true);
                    txtTransactionNumber.setText("");
                    tvPaymentMode.setText(String.valueOf(8));
                    txtTransactionNumber.setFilters(new InputFilter[] {});
                    txtTransactionNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (selectedPaymentMode.equals(getResources().getString(R.string.collect_pay_request))) {
                    ipTransactionNumber.setHint(getResources().getString(R.string.upi_transaction_id));
                    txtTransactionNumber.setEnabled(true);
                    txtTransactionNumber.setText("");
                    tvPaymentMode.setText(String.valueOf(9));
                    txtTransactionNumber.setFilters(new InputFilter[] {});
                    txtTransactionNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (selectedPaymentMode.equals(getResources().getString(R.string.upi_payment))) {
                    ipTransactionNumber.setHint(getResources().getString(R.string.upi_transaction_id));
                    txtTransactionNumber.setEnabled(true);
                    txtTransactionNumber.setText("");
                    tvPaymentMode.setText(String.valueOf(10));
                    txtTransactionNumber.setFilters(new InputFilter[] {});
                    txtTransactionNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (selectedPaymentMode.equals(getResources().getString(R.string.qr))) {
                    ipTransactionNumber.setHint(getResources().getString(R.string.upi_transaction_id));
                    txtTransactionNumber.setEnabled(true);
                    txtTransactionNumber.setText("");
                    tvPaymentMode.setText(String.valueOf(11));
                    txtTransactionNumber.setFilters(new InputFilter[] {});
                    txtTransactionNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (selectedPaymentMode.equals(getResources().getString(R.string.payment_gateway))) {
                    ipTransactionNumber.setHint(getResources().getString(R.string.transaction_number));
                    txtTransactionNumber.setEnabled(true);
                    txtTransactionNumber.setText("");
                    tvPaymentMode.setText(String.valueOf(12));
                    txtTransactionNumber.setFilters(new InputFilter[] {});
                    txtTransactionNumber.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    ipTransactionNumber.setHint(getResources().getString(R.string.transaction_number));
                    txtTransactionNumber.setEnabled(true);
                    txtTransactionNumber.setText("");
                    tvPaymentMode.setText(String.valueOf(0));
                    txtPaymentMode.setText("");
                    txtTransactionNumber.setFilters(new InputFilter[] {});
                    txtTransactionNumber.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        Intent intent = getIntent();
        // When isDMT is true, the utilities request type is preselected. A false value, or no
        // extra at all, leaves the radio buttons as the layout sets them.
        if(intent.hasExtra("isDMT")) {
            Boolean isDMT = intent.getBooleanExtra("isDMT",false);
            if(isDMT) {
                rbUtitlites.setChecked(true);
            }
        }

        // A passed Amount is filled in and locked, and its helper text is hidden, so the user
        // cannot change the amount the caller asked for.
        if (intent.hasExtra("Amount")) {
            String amount = intent.getStringExtra("Amount");
            txtAmount.setText(amount);
            ipAmount.setHelperTextEnabled(false);
            txtAmount.setEnabled(false);
        }
        // The code is set before execute so the reply goes to parseBankListJSON. That method then
        // starts the minimum amount request, and the minimum amount reply starts loadBanks.
        SERVER_RESPONSE = GET_BANKS;
        new ServerRequest(FundRequest.this, FundRequest.this, URLPaths.BANK_DETAILS_LIST, new HashMap<String, String>(), FundRequest.this, true).execute();

        ClickGuard.guard(btnSendRequest, new View[]{txtPaymentDate, btnChooseFile});
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Sends only when checkInput passes. If no image URI is stored, each field is encrypted on its
     * own with Global.encrypt and posted through ServerRequest. If a URI is stored,
     * PostFundRequestData sends the same fields inside one encrypted JSON payload with a hash and
     * the image.
     */
    public void onSendRequestClick(View view) {
        if (checkInput()) {
            String photo_file_uri = tvUriFileName.getText().toString().trim();
            if(photo_file_uri.equals("")) {
                HashMap<String, String> postData = new HashMap<>();
                postData.put("from_bank", Global.encrypt(tvFromBankID.getText().toString().trim()));
                postData.put("to_bank", Global.encrypt(tvToBankID.getText().toString().trim()));
                postData.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));
                postData.put("payment_mode", Global.encrypt(tvPaymentMode.getText().toString().trim()));
                postData.put("utr_number", Global.encrypt(txtTransactionNumber.getText().toString().trim()));

                // Converts the shown dd/MM/yyyy text to yyyy-MM-dd for the server; for example,
                // "07/03" followed by a year becomes that year then "-03-07". If parsing fails,
                // the empty string is sent.
                String request_date = "";
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    request_date = sdf.format(new SimpleDateFormat("dd/MM/yyyy").parse(txtPaymentDate.getText().toString().trim()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                postData.put("payment_date", Global.encrypt(request_date));
                postData.put("remark", Global.encrypt(txtRemark.getText().toString().trim()));

                // "1" means recharge and "2" means utilities. If neither radio button is checked,
                // an empty type is sent.
                String fund_request_type = "";
                if (rbRecharge.isChecked()) {
                    fund_request_type = "1";
                } else if (rbUtitlites.isChecked()) {
                    fund_request_type = "2";
                }
                postData.put("fund_request_type", Global.encrypt(fund_request_type));

                // The code is set before the request so onResponse handles the reply as a fund
                // request result.
                SERVER_RESPONSE = POST_FUND_REQUEST;
                ServerRequest request = new ServerRequest(FundRequest.this, FundRequest.this, URLPaths.FUND_REQUEST_URL, postData, FundRequest.this, true);
                request.execute();
            } else {
                PostFundRequestData requestData = new PostFundRequestData();
                requestData.execute();
            }
        }
    }

    /**
     * Opens a date picker that starts at the date already in the field, or at today when the field
     * is empty or its text cannot be parsed.
     */
    private void onPaymentClick() {
        final Calendar c = Calendar.getInstance();
        Date selectedDate;

        if (!txtPaymentDate.getText().toString().trim().equals("")) {
            try {
                selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(txtPaymentDate.getText().toString().trim());
            } catch (ParseException e) {
                selectedDate = new Date();
                e.printStackTrace();
            }
            c.setTime(selectedDate);
        }

        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dp = new DatePickerDialog(FundRequest.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date selectedDate;
                try {
                    // DatePicker months count from zero, hence the +1. Parsing and then formatting
                    // pads the day and month to two digits; for example, day 7 with month index 2
                    // becomes "07/03/" followed by the year.
                    selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    selectedDate = new Date();
                    e.printStackTrace();
                }
                String sdf = new SimpleDateFormat("dd/MM/yyyy").format(selectedDate);
                txtPaymentDate.setText(sdf);
            }
        }, mYear, mMonth, mDay);
        // Capping the picker at the current time prevents a future payment date.
        dp.getDatePicker().setMaxDate(System.currentTimeMillis());
        dp.show();
    }

    /**
     * Dispatches a successful reply by SERVER_RESPONSE. Replies with isError true are ignored
     * here. A POST_FUND_REQUEST reply that matches none of the three fund request codes shows
     * nothing.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_RESPONSE.compareTo(GET_ALL_BANKS) == 0) {
                parseAllBanksJSON(response);
            } else if (SERVER_RESPONSE.compareTo(GET_BANKS) == 0) {
                parseBankListJSON(response);
            } else if (SERVER_RESPONSE.compareTo(GET_MINIMUM_AMOUNT) == 0) {
                // Reads "fund_request_lock"; a missing or non-numeric value becomes zero.
                // stripTrailingZeros followed by toPlainString turns "100.00" into "100" rather
                // than "1E+2". If the reply is not JSON at all, MINIMUM_AMOUNT keeps its previous
                // value, but the helper text and the next step still run.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    BigDecimal minAmount;
                    try {
                        minAmount = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception e) {
                        minAmount = BigDecimal.ZERO;
                    }
                    MINIMUM_AMOUNT = minAmount.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ipAmount.setHelperText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
                // Loading the user's own banks is the last step of the chain.
                loadBanks();
            } else if (SERVER_RESPONSE.compareTo(POST_FUND_REQUEST) == 0) {
                if (response.equals(ResponseCodes.FUND_REQUEST_SENT.toString())) {
                    Global.showToast(FundRequest.this, ToastType.SUCCESS, getResources().getString(R.string.fund_request_sent_successfully));
                    finish();
                } else if (response.equals(ResponseCodes.UNABLE_TO_SEND_FUND_REQUEST.toString())) {
                    Global.showToast(FundRequest.this, ToastType.ERROR, getResources().getString(R.string.unable_to_send_fund_request));
                } else if (response.equals(ResponseCodes.FUND_REQUEST_ALREADY_EXISTS.toString())) {
                    // The duplicate warning uses the reference field's current hint, such as the
                    // cheque number or UTR label, so the message names the kind of number for the
                    // chosen mode.
                    String message = String.format(getResources().getString(R.string.fund_request_already_exists), ipTransactionNumber.getHint().toString().trim());
                    Global.showToast(FundRequest.this, ToastType.WARNING, message);
                }
            }
        }
    }

    /**
     * Rebuilds bankList from objects with the keys "bank_id" and "name" and binds it to the source
     * bank field. A parse error keeps the banks read before it. If the list ends up empty,
     * including after an unreadable reply, AddBank is opened. Its result comes back to
     * onActivityResult under ADD_BANK, which reloads the banks on RESULT_OK.
     */
    private void parseAllBanksJSON(String response) {
        bankList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String bank_id = object.getString("bank_id");
                String bank_name = object.getString("name");

                Bank bank = new Bank(bank_id, bank_name);
                bankList.add(bank);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayAdapter adapter = new ArrayAdapter(FundRequest.this, R.layout.list_item, R.id.txt, bankList);
        txtFromBank.setAdapter(adapter);
        // Suggestions for typed text begin after three characters. A click still shows the full
        // list.
        txtFromBank.setThreshold(3);

        txtFromBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Stores the chosen bank's id. If a name is then typed without choosing from the
                // list, checkInput compares the stored id and the typed name against bankList
                // through Bank.isBankExists.
                Bank bank = (Bank) txtFromBank.getAdapter().getItem(position);
                tvFromBankID.setText(bank.getBank_id());
            }
        });

        if (bankList.size() == 0) {
            Intent intent = new Intent(FundRequest.this, AddBank.class);
            intent.putExtra("isFundRequest", true);
            startActivityForResult(intent, ADD_BANK);
        }
    }

    /**
     * Destination banks use the key "id" rather than "bank_id". The list here is a local that
     * hides the field of the same name, so bankList keeps only the source banks used in
     * validation. After binding, this method starts the minimum amount request, even when parsing
     * failed.
     */
    public void parseBankListJSON(String response) {
        ArrayList<Bank> bankList = new ArrayList<Bank>();
        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String bank_id = object.getString("id");
                String bank_name = object.getString("name");

                Bank bank = new Bank(bank_id, bank_name);
                bankList.add(bank);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayAdapter adapter = new ArrayAdapter(FundRequest.this, R.layout.list_item, R.id.txt, bankList);
        txtToBank.setAdapter(adapter);

        txtToBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                Bank bank = (Bank) txtToBank.getAdapter().getItem(position);
                tvToBankID.setText(bank.getBank_id());
            }
        });

        SERVER_RESPONSE = GET_MINIMUM_AMOUNT;
        HashMap<String, String> postData = new HashMap<>();
        ServerRequest request = new ServerRequest(FundRequest.this, FundRequest.this, URLPaths.GET_MIN_AMOUNT, postData, FundRequest.this, true);
        request.execute();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure. It shows a toast or a
     * field error and moves focus to the field. An unparsable amount or minimum counts as 0, so an
     * empty amount fails the positive check, and with no minimum only that check applies. For
     * example, with minimum "500", an amount of "250" fails with the minimum message and "500"
     * passes.
     */
    private Boolean checkInput() {
        String amount = txtAmount.getText().toString().trim();
        String payment_mode = tvPaymentMode.getText().toString().trim();
        Double Amount, minAmount;

        try {
            Amount = Double.parseDouble(amount);
        } catch (Exception e) {
            Amount = Double.parseDouble("0");
        }

        try {
            minAmount = Double.parseDouble(MINIMUM_AMOUNT);
        } catch (Exception e) {
            minAmount = Double.parseDouble("0");
        }

        // "0" in an id or code field means nothing has been chosen.
        if (tvFromBankID.getText().toString().trim().equals("0")) {
            Global.showToast(FundRequest.this, ToastType.ERROR, getResources().getString(R.string.please_enter_from_bank));
            return false;
        } else if (!Bank.isBankExists(tvFromBankID.getText().toString().trim(), txtFromBank.getText().toString().trim(), bankList)) {
            Global.showToast(FundRequest.this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_from_bank));
            return false;
        } else if (tvToBankID.getText().toString().trim().equals("0")) {
            Global.showToast(FundRequest.this, ToastType.ERROR, getResources().getString(R.string.please_select_to_bank));
            return false;
        } else if (txtPaymentDate.getText().toString().trim().equals("")) {
            Global.showToast(FundRequest.this, ToastType.ERROR, getResources().getString(R.string.please_enter_payment_date));
            return false;
        } else if (tvPaymentMode.getText().toString().trim().equals("0")) {
            Global.showToast(FundRequest.this, ToastType.ERROR, getResources().getString(R.string.please_select_payment_mode));
            return false;
        } else if (txtTransactionNumber.getText().toString().trim().equals("")) {
            txtTransactionNumber.requestFocus();
            if (payment_mode.equals(String.valueOf(2))) {
                txtTransactionNumber.setError(getResources().getString(R.string.please_enter_cheque_number));
            } else if (payment_mode.equals(String.valueOf(3)) || payment_mode.equals(String.valueOf(4))) {
                txtTransactionNumber.setError(getResources().getString(R.string.please_enter_bank_utr_number));
            } else if (payment_mode.equals(String.valueOf(5))) {
                txtTransactionNumber.setError(getResources().getString(R.string.please_enter_imps_reference_number));
            } else if (payment_mode.equals(String.valueOf(6)) || payment_mode.equals(String.valueOf(8)) || payment_mode.equals(String.valueOf(9)) || payment_mode.equals(String.valueOf(10)) || payment_mode.equals(String.valueOf(11))) {
                txtTransactionNumber.setError(getResources().getString(R.string.please_enter_upi_transaction_id));
            } else if (payment_mode.equals(String.valueOf(7))) {
                txtTransactionNumber.setError(getResources().getString(R.string.please_enter_payment_reference_number));
            } else if (payment_mode.equals(String.valueOf(12))) {
                txtTransactionNumber.setError(getResources().getString(R.string.please_enter_transaction_number));
            } else {
                txtTransactionNumber.setError(getResources().getString(R.string.please_enter_transaction_number));
            }
            return false;
        } else if (payment_mode.equals(String.valueOf(5)) && txtTransactionNumber.getText().toString().trim().length() != 12) {
            txtTransactionNumber.setError(getResources().getString(R.string.please_enter_valid_12_digit_imps_reference_number));
            txtTransactionNumber.requestFocus();
            return false;
        }else if (payment_mode.equals(String.valueOf(6)) && txtTransactionNumber.getText().toString().trim().length() != 12) {
            txtTransactionNumber.setError(getResources().getString(R.string.please_enter_valid_12_digit_upi_transaction_id));
            txtTransactionNumber.requestFocus();
            return false;
        } else if (Amount <= 0) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
            return false;
        } else if (Amount < minAmount) {
            txtAmount.setError(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            txtAmount.requestFocus();
            return false;
        } else if (txtRemark.getText().toString().trim().equals("")) {
            txtRemark.setError(getResources().getString(R.string.please_enter_remark));
            txtRemark.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Handles two results. ADD_BANK reloads the banks once a bank was added. Code 100 is the image
     * picker started by openFileManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_BANK) {
            if (resultCode == RESULT_OK) {
                loadBanks();
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null) {
                Uri fileUri = data.getData();
                // Reads the image's display name for the visible label and stores its URI string
                // in tvUriFileName, which switches sending to the multipart path. A failed lookup
                // is caught before either label is set, so the plain path stays in use.
                try (Cursor cursor = getContentResolver().query(fileUri, null, null, null, null)) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    cursor.moveToFirst();
                    String fileName = cursor.getString(columnIndex);

                    tvFileName.setText(fileName);
                    tvUriFileName.setText(fileUri.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the user's own banks; the reply goes to parseAllBanksJSON. It runs after the minimum
     * amount reply and again when AddBank returns RESULT_OK.
     */
    private void loadBanks() {
        SERVER_RESPONSE = GET_ALL_BANKS;
        new ServerRequest(FundRequest.this, FundRequest.this, URLPaths.GET_CUSTOMER_BANKS, new HashMap<String, String>(), FundRequest.this, true).execute();
    }

    /**
     * The picker opens only after the read permission is confirmed.
     */
    public void onSelectFileClick(View view) {
        checkPermissions();
    }

    /**
     * Android 13 (TIRAMISU) and later ask for READ_MEDIA_IMAGES; older versions ask for
     * READ_EXTERNAL_STORAGE. If the permission is already granted, the picker opens at once.
     * Otherwise the request is made, and the answer continues in onRequestPermissionsResult.
     */
    private void checkPermissions() {
        String permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        if (ContextCompat.checkSelfPermission(FundRequest.this, permission) != PackageManager.PERMISSION_GRANTED) {
            // Both rationale branches make the same request with the same code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(FundRequest.this, permission)) {
                ActivityCompat.requestPermissions(FundRequest.this, new String[]{permission}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            } else {
                //Just request for permission
                ActivityCompat.requestPermissions(FundRequest.this, new String[]{permission}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        } else {
            //Permission already granted, so do your work directly
            openFileManager();
        }
    }

    private void openFileManager() {
        // Picks an image from shared media. The result returns under code 100 to onActivityResult.
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // An empty grantResults array, as after an interrupted request, counts as a denial
                // and shows the warning.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permission Granted, Now you can use the required feature.
                    openFileManager();
                } else {
                    Global.showToast(FundRequest.this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
                }
            }
        }
    }

    /**
     * Posts the fund request as a multipart form with an optional image through the shared Volley
     * queue. Creating an instance shows a non-cancelable progress dialog straight away. execute
     * must then be called, because only its success and error listeners dismiss that dialog.
     */
    private class PostFundRequestData {
        Dialog dialog;

        private void showProgressDialog() {
            // The dialog is built once per instance with a transparent window background, then
            // reused.
            if (dialog == null) {
                dialog = new Dialog(FundRequest.this);
                dialog.setContentView(R.layout.progress_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        }

        public PostFundRequestData() {
            showProgressDialog();
        }

        private void dismissProgressDialog() {
            // Dismissal is skipped when the dialog is absent or hidden, and any exception it
            // throws is caught.
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Builds the multipart request: form fields come from getParameters and the file part from
         * getByteData. It then adds the request to the queue. Both listeners close the progress
         * dialog first.
         */
        public void execute() {
            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, URLPaths.FUND_REQUEST_URL,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            dismissProgressDialog();
                            // The body bytes become a string in the platform's default charset and
                            // are then decrypted. A null result from decrypt is treated as a
                            // failed decryption.
                            String resultResponse = new String(response.data);
                            String decryptedResponse = Global.decrypt(resultResponse);
                            if (decryptedResponse != null) {
                                // General server codes are checked before the fund request codes.
                                // Invalid key or hash and general failure show a warning. An
                                // expired session opens EnterPIN, and an invalid password, a
                                // deactivated account or a logout code log the user out.
                                if (decryptedResponse.equals(ResponseCodes.INVALID_API_KEY.toString()) || decryptedResponse.equals(ResponseCodes.INVALID_HASH.toString())) {
                                    Global.showToast(FundRequest.this, ToastType.WARNING, getResources().getString(R.string.invalid_request));
                                } else if (decryptedResponse.equals(ResponseCodes.SOMETHING_WENT_WRONG.toString())) {
                                    Global.showToast(FundRequest.this, ToastType.WARNING, getResources().getString(R.string.something_went_wrong));
                                } else if (decryptedResponse.equals(ResponseCodes.SESSION_TIMED_OUT.toString())) {
                                    Intent intent = new Intent(FundRequest.this, EnterPIN.class);
                                    startActivity(intent);
                                } else if (decryptedResponse.equals(ResponseCodes.INVALID_PASSWORD.toString())) {
                                    Global.showToast(FundRequest.this, ToastType.WARNING, getResources().getString(R.string.invalid_password));
                                    Global.logout(FundRequest.this);
                                } else if (decryptedResponse.equals(ResponseCodes.CUSTOMER_DEACTIVE.toString())) {
                                    Global.showToast(FundRequest.this, ToastType.WARNING, getResources().getString(R.string.your_account_has_been_deactivated));
                                    Global.logout(FundRequest.this);
                                } else if (decryptedResponse.equals(ResponseCodes.LOGOUT.toString())) {
                                    Global.logout(FundRequest.this);
                                } else {
                                    try {
                                        // These are the same three outcomes as the
                                        // POST_FUND_REQUEST branch of onResponse; any other code
                                        // shows nothing.
                                        if (decryptedResponse.equals(ResponseCodes.FUND_REQUEST_SENT.toString())) {
                                            Global.showToast(FundRequest.this, ToastType.SUCCESS, getResources().getString(R.string.fund_request_sent_successfully));
                                            finish();
                                        } else if (decryptedResponse.equals(ResponseCodes.UNABLE_TO_SEND_FUND_REQUEST.toString())) {
                                            Global.showToast(FundRequest.this, ToastType.ERROR, getResources().getString(R.string.unable_to_send_fund_request));
                                        } else if (decryptedResponse.equals(ResponseCodes.FUND_REQUEST_ALREADY_EXISTS.toString())) {
                                            String message = String.format(getResources().getString(R.string.fund_request_already_exists), ipTransactionNumber.getHint().toString().trim());
                                            Global.showToast(FundRequest.this, ToastType.WARNING, message);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Global.showToast(FundRequest.this, ToastType.WARNING, getResources().getString(R.string.no_response));
                                    }
                                }
                            } else {
                                // Logs the URL and the raw reply to Crashlytics and records an
                                // exception. It then shows an error sheet whose buttons both just
                                // close it.
                                FirebaseCrashlytics.getInstance().log(URLPaths.FUND_REQUEST_URL);
                                FirebaseCrashlytics.getInstance().log(resultResponse);
                                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));

                                new BottomSheetMaterialDialog.Builder(FundRequest.this)
                                        .setTitle(getResources().getString(R.string.error))
                                        .setMessage(getResources().getString(R.string.error_msg))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .build().show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissProgressDialog();
                            ErrorMessage.displayErrorMessage(FundRequest.this, error, URLPaths.FUND_REQUEST_URL);
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The form carries two fields: "data" with the encrypted JSON and "hash".
                    return getParameters();
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    // The image goes in part "photo_file", named "photo_" plus the current
                    // milliseconds and the resolved extension. If the bytes, MIME type or
                    // extension cannot be resolved, the part is left out and the request goes
                    // without the file.
                    Map<String, DataPart> params = new HashMap<>();

                    Uri file_uri = Uri.parse(tvUriFileName.getText().toString().trim());
                    if (file_uri != null) {
                        byte[] imgBytes = Global.getByteArrayFromUri(FundRequest.this, file_uri);
                        String resolvedMimeType = Global.getMimeTypeFromUri(FundRequest.this, file_uri);
                        String extension = Global.getExtensionFromUri(FundRequest.this, file_uri);
                        if (imgBytes != null && resolvedMimeType != null && extension != null) {
                            long millis = System.currentTimeMillis();
                            params.put("photo_file", new DataPart("photo_" + millis + "." + extension, imgBytes, resolvedMimeType));
                        }
                    }

                    return params;
                }
            };
            RequestQueue requestQueue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
            // Timeout of 60000 ms with zero retries, so a slow upload is not sent a second time.
            volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(volleyMultipartRequest);
        }

        /**
         * Puts the same fields as the plain path, unencrypted, into one JSON object, together with
         * the session values and the stored password. The whole object is then encrypted once. A
         * JSONException stops filling the object, and whatever was added so far is still sent.
         */
        private HashMap<String, String> getParameters() {
            HashMap<String, String> params = new HashMap<>();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("from_bank", tvFromBankID.getText().toString().trim());
                jsonObject.put("to_bank", tvToBankID.getText().toString().trim());
                jsonObject.put("amount", txtAmount.getText().toString().trim());
                jsonObject.put("payment_mode", tvPaymentMode.getText().toString().trim());
                jsonObject.put("utr_number", txtTransactionNumber.getText().toString().trim());

                String request_date = "";
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    request_date = sdf.format(new SimpleDateFormat("dd/MM/yyyy").parse(txtPaymentDate.getText().toString().trim()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                jsonObject.put("payment_date", request_date);

                jsonObject.put("remark", txtRemark.getText().toString().trim());
                String fund_request_type = "";
                if (rbRecharge.isChecked()) {
                    fund_request_type = "1";
                } else if (rbUtitlites.isChecked()) {
                    fund_request_type = "2";
                }
                jsonObject.put("fund_request_type", fund_request_type);

                // The security token comes from BuildConfig; the common token, customer id and
                // Firebase token come from Global.
                jsonObject.put("securityToken", BuildConfig.API_KEY);
                jsonObject.put("comman_token", Global.TOKEN);
                jsonObject.put("customer_id", Global.CUSTOMER_ID);
                jsonObject.put("firebase_token", Global.FIREBASE_TOKEN);

                // The password is taken from "pass" in google_login_pref first, otherwise from
                // "password" in login_pref, and is decrypted. It stays empty when neither key
                // exists.
                String password = "";
                SharedPreferences mPref = getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
                if (mPref.contains("pass")) {
                    password = Global.decrypt(mPref.getString("pass", ""));
                } else {
                    mPref = getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                    if (mPref.contains("password")) {
                        password = Global.decrypt(mPref.getString("password", ""));
                    }
                }
                jsonObject.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The hash is generated from the plain JSON string, while "data" carries the encrypted
            // form of that same string.
            String data = jsonObject.toString();
            String encryptedData = Global.encrypt(data);
            String hash = PKDF2Hashing.generateHash(data);
            params.put("data", encryptedData);
            params.put("hash", hash);
            return params;
        }
    }
}
