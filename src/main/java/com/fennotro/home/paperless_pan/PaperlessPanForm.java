/*
 * Runs a three-step PAN application form: identity and contact details first, then the father's
 * name and address, then images picked from the gallery. Next and Previous move currentStep
 * between 1 and 3 and swap the visible step, and Next only advances once that step validates. On
 * step 3 a confirmation sheet leads to a PostRequest. Picked images are matched by request code:
 * their names are shown on screen and their URI strings are kept in off-screen TextViews that both
 * validation and upload read. PanType from the intent decides the guardian uploads, the old PAN
 * field and the operator code.
 */
package com.fennotro.home.paperless_pan;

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
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.BuildConfig;
import com.fennotro.EnterPIN;
import com.fennotro.R;
import com.fennotro.data.DataPart;
import com.fennotro.data.ErrorMessage;
import com.fennotro.data.Global;
import com.fennotro.data.PKDF2Hashing;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.data.VolleyMultipartRequest;
import com.fennotro.data.VolleySingleton;

import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaperlessPanForm extends AppCompatActivity {

    private ServiceStatus serviceStatus;
    /**
     * Set from the intent and compared against "MINORPAN" and "CORRECTIONPAN"; any other value is
     * handled as a new application when the operator code is chosen.
     */
    private String PanType;
    private LinearLayout layoutGuardinBlock;

    private TextInputEditText firstName, middleName, lastName, nameOnCard, dob, contact, email, aadhaar, father_first_name,
            father_middle_name, father_last_name, father_husband_name, address, area, post_office, city, state, pincode,
            pan_number;
    private AutoCompleteTextView txtGender;
    private TextView tvGender, tvPassport, tvSignature, tvAadhaarFront, tvAadhaarBack, tvUriPassport, tvUriSignature,
            tvUriAadhaarFront, tvUriAadhaarBack, tvGuardianAadhaarFront, tvUriGuardianAadhaarFront, tvGuardianAadhaarBack,
            tvUriGuardianAadhaarBack, tvUploadSignature;

    /**
     * Which of the three step layouts is showing, from 1 to 3. Only the Next and Previous handlers
     * change it, one step at a time, so it stays in that range.
     */
    private int currentStep = 1;
    private LinearLayout step1, step2, step3;
    private Button btnNext, btnPrevious, btnSubmit;

    /**
     * Request code of the upload slot last tapped. It is kept across the asynchronous permission
     * prompt so openFileManager can still pass it to the picker. It is -1 until a slot is tapped.
     */
    int requestCodeClicked = -1;
    /**
     * Request codes for the six upload slots. onSelectFileClick reads them from numeric view tags,
     * and onActivityResult uses them to choose which pair of TextViews gets the result.
     */
    final int RC_PASSPORT = 101, RC_SIGNATURE = 102, RC_AADHAAR_FRONT = 103, RC_AADHAAR_BACK = 104,
            RC_GUARDIAN_AADHAAR_FRONT = 105, RC_GUARDIAN_AADHAAR_BACK = 106;
    /**
     * Request code for the gallery read-permission prompt, matched in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 7844;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paperless_pan_form);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        // Both extras are read as optional here, but PanType is dereferenced further down, so the
        // launching intent must supply it.
        if (intent.hasExtra("ServiceStatus")) {
            this.serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
        }
        if (intent.hasExtra("PanType")) {
            this.PanType = intent.getStringExtra("PanType");
            this.getSupportActionBar().setTitle(this.PanType);
        }

        firstName = (TextInputEditText) findViewById(R.id.first_name);
        middleName = (TextInputEditText) findViewById(R.id.middle_name);
        lastName = (TextInputEditText) findViewById(R.id.last_name);
        nameOnCard = (TextInputEditText) findViewById(R.id.name_on_card);
        dob = (TextInputEditText) findViewById(R.id.dob);
        contact = (TextInputEditText) findViewById(R.id.contact);
        email = (TextInputEditText) findViewById(R.id.email);
        aadhaar = (TextInputEditText) findViewById(R.id.aadhaar);
        txtGender = (AutoCompleteTextView) findViewById(R.id.txtGender);
        tvGender = (TextView) findViewById(R.id.tvGender);
        father_husband_name = (TextInputEditText) findViewById(R.id.father_husband_name);
        address = (TextInputEditText) findViewById(R.id.address);
        area = (TextInputEditText) findViewById(R.id.area);
        post_office = (TextInputEditText) findViewById(R.id.post_office);
        city = (TextInputEditText) findViewById(R.id.city);
        state = (TextInputEditText) findViewById(R.id.state);
        pincode = (TextInputEditText) findViewById(R.id.pincode);
        tvUploadSignature = (TextView) findViewById(R.id.tvUploadSignature);
        father_last_name = (TextInputEditText) findViewById(R.id.father_last_name);
        father_middle_name = (TextInputEditText) findViewById(R.id.father_middle_name);
        father_first_name = (TextInputEditText) findViewById(R.id.father_first_name);
        pan_number = findViewById(R.id.pan_number);

        tvPassport = (TextView) findViewById(R.id.tvPassport);
        tvSignature = (TextView) findViewById(R.id.tvSignature);
        tvAadhaarFront = (TextView) findViewById(R.id.tvAadhaarFront);
        tvAadhaarBack = (TextView) findViewById(R.id.tvAadhaarBack);
        tvGuardianAadhaarFront = (TextView) findViewById(R.id.tvGuardianAadhaarFront);
        tvGuardianAadhaarBack = (TextView) findViewById(R.id.tvGuardianAadhaarBack);

        // These TextViews are never added to the layout. They only hold the picked content URI
        // strings, and an empty text means that slot has no file yet.
        tvUriPassport = new TextView(this);
        tvUriSignature = new TextView(this);
        tvUriAadhaarFront = new TextView(this);
        tvUriAadhaarBack = new TextView(this);
        tvUriGuardianAadhaarFront = new TextView(this);
        tvUriGuardianAadhaarBack = new TextView(this);

        step1 = (LinearLayout) findViewById(R.id.step1);
        step2 = (LinearLayout) findViewById(R.id.step2);
        step3 = (LinearLayout) findViewById(R.id.step3);
        layoutGuardinBlock = (LinearLayout) findViewById(R.id.layoutGuardinBlock);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnPrevious = (Button) findViewById(R.id.btnPrevious);

        // One watcher is shared by all three name fields, so editing any of them rebuilds
        // nameOnCard and overwrites any manual edit made to it.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // getText turns a null Editable into "". An empty middle name is skipped together
                // with its separator space, so "ab", "", "cd" becomes "AB CD".
                String firstname = getText(firstName);
                String middlename = getText(middleName);
                String lastname = getText(lastName);
                String fullname = firstname + " " + (middlename.trim().isEmpty() ? "" : middlename + " ") + lastname;
                nameOnCard.setText(fullname.trim().toUpperCase());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
        firstName.addTextChangedListener(textWatcher);
        middleName.addTextChangedListener(textWatcher);
        lastName.addTextChangedListener(textWatcher);

        // The id is what gets sent as gender ("1", "2" or "3"), while AdapterObject.toString
        // supplies the label shown in the dropdown.
        final ArrayList<AdapterObject> genderList = new ArrayList<>();
        genderList.add(new AdapterObject("1", getResources().getString(R.string.male)));
        genderList.add(new AdapterObject("2", getResources().getString(R.string.female)));
        genderList.add(new AdapterObject("3", getResources().getString(R.string.other)));

        ArrayAdapter<AdapterObject> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, genderList);
        txtGender.setAdapter(adapter);
        // Copies the chosen item's id into tvGender, so tapping the second entry stores "2". The
        // request later sends this id rather than the visible label.
        txtGender.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                tvGender.setText(genderList.get(i).id);
            }
        });

        // Each branch validates only the step on screen. Step 2 relabels Next as submit, and step
        // 3 does not advance but starts submission.
        btnNext.setOnClickListener(view -> {
            if (currentStep == 1) {
                if (first_layout_validate()) {
                    step1.setVisibility(View.GONE);
                    step2.setVisibility(View.VISIBLE);
                    btnPrevious.setVisibility(View.VISIBLE);
                    currentStep++;
                }
            } else if (currentStep == 2) {
                if (second_layout_validate()) {
                    step2.setVisibility(View.GONE);
                    step3.setVisibility(View.VISIBLE);
                    btnNext.setText(getResources().getString(R.string.submit));
                    currentStep++;
                }
            } else if (currentStep == 3) {
                if (third_layout_validate()) {
                    submitForm();
                }
            }
        });

        // Going back to step 1 hides Previous again, since step 1 has no predecessor, and both
        // branches restore the Next label. At step 1 this click does nothing.
        btnPrevious.setOnClickListener(view -> {
            if (currentStep == 2) {
                step2.setVisibility(View.GONE);
                step1.setVisibility(View.VISIBLE);
                btnPrevious.setVisibility(View.GONE);
                btnNext.setText(getResources().getString(R.string.next));
                currentStep--;
            } else if (currentStep == 3) {
                step3.setVisibility(View.GONE);
                step2.setVisibility(View.VISIBLE);
                btnNext.setText(getResources().getString(R.string.next));
                currentStep--;
            }
        });

        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDobClick();
            }
        });

        // MINORPAN shows the guardian block and relabels the signature slot. CORRECTIONPAN reveals
        // the old PAN field, which first_layout_validate then requires.
        if (PanType.equals("MINORPAN")) {
            layoutGuardinBlock.setVisibility(View.VISIBLE);
            tvUploadSignature.setText(getResources().getString(R.string.upload_guarding_signature));
        }
        if (PanType.equals("CORRECTIONPAN")) {
            pan_number.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a date picker seeded with the current dob text, or with today when that text is empty
     * or unparseable, and writes the choice back as dd/MM/yyyy. Dates after today are blocked by
     * the picker's max date.
     */
    private void onDobClick() {
        Calendar calendar = Calendar.getInstance();
        if (!dob.getText().toString().trim().equals("")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(dob.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDate) {
                Date date;
                try {
                    // selectedMonth is zero-based, so +1 is needed. Picking 5 March 2001 gives
                    // month 2 and the string "5/3/2001", which the parse-and-format round trip
                    // pads to "05/03/2001".
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDate + "/" + (selectedMonth + 1) + "/" + selectedYear);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date();
                }
                String formatted_date = new SimpleDateFormat("dd/MM/yyyy").format(date);
                dob.setText(formatted_date);
            }
        }, year, month, day);
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Shared click handler for every upload slot. The view's tag must be one of the RC_ values
     * written as a number, or parseInt throws.
     */
    public void onSelectFileClick(View view) {
        requestCodeClicked = Integer.parseInt(view.getTag().toString());
        checkPermissions();
    }

    /**
     * On API 33 and above images are read with READ_MEDIA_IMAGES, and on earlier versions with
     * READ_EXTERNAL_STORAGE. If the permission is already granted the gallery opens at once;
     * otherwise opening waits for onRequestPermissionsResult.
     */
    private void checkPermissions() {
        int permissionCheck = -1;
        String permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        } else {
            openFileManager();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // grantResults can be empty when the prompt is interrupted, and that case is
                // treated as a denial here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFileManager();
                } else {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    private void openFileManager() {
        // ACTION_PICK on the external image collection. The result arrives in onActivityResult
        // under requestCodeClicked.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestCodeClicked);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no data leaves the slot unchanged.
        if (resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            try {
                // Name and size come from the provider's OpenableColumns, and try-with-resources
                // closes the cursor. Any failure here, including a null cursor or missing columns,
                // is caught below and the pick is ignored.
                try (Cursor returnCursor = getContentResolver().query(uri, null, null, null, null)) {
                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                    returnCursor.moveToFirst();
                    String name = returnCursor.getString(nameIndex);
                    // The URI string, not a file path, is what addImage later parses back into a
                    // Uri.
                    String path = uri.toString();

                    // Integer division truncates, so the limit is really under 201 KB. For
                    // example, 205,000 bytes gives 200 and passes, while 206,000 bytes gives 201
                    // and is rejected, leaving the slot as it was.
                    long sizeInKB = returnCursor.getLong(sizeIndex) / 1024;

                    if (sizeInKB > 200) {
                        Global.showToast(this, ToastType.ERROR, "File should be less than 200kb");
                        return;
                    }


                    // An unknown request code matches no case, so nothing is stored.
                    switch (requestCode) {
                        case RC_PASSPORT:
                            tvPassport.setText(name);
                            tvUriPassport.setText(path);
                            break;
                        case RC_SIGNATURE:
                            tvSignature.setText(name);
                            tvUriSignature.setText(path);
                            break;
                        case RC_AADHAAR_FRONT:
                            tvAadhaarFront.setText(name);
                            tvUriAadhaarFront.setText(path);
                            break;
                        case RC_AADHAAR_BACK:
                            tvAadhaarBack.setText(name);
                            tvUriAadhaarBack.setText(path);
                            break;
                        case RC_GUARDIAN_AADHAAR_FRONT:
                            tvGuardianAadhaarFront.setText(name);
                            tvUriGuardianAadhaarFront.setText(path);
                            break;
                        case RC_GUARDIAN_AADHAAR_BACK:
                            tvGuardianAadhaarBack.setText(name);
                            tvUriGuardianAadhaarBack.setText(path);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-runs all three validators, because fields on earlier steps can change while the user
     * steps back and forth, and then asks for confirmation. Only Yes sends the request.
     */
    private void submitForm() {
        if (first_layout_validate() && second_layout_validate() && third_layout_validate()) {
            final BottomSheetMaterialDialog mDialog = new BottomSheetMaterialDialog.Builder(this)
                    .setTitle(getSupportActionBar().getTitle().toString())
                    .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_proceed))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new BottomSheetMaterialDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            // Constructing PostRequest already shows the progress dialog; execute
                            // then queues the upload.
                            new PostRequest().execute();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new BottomSheetMaterialDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    })
                    .build();
            mDialog.show();
        }
    }

    /**
     * Gender list entry: id is the code sent to the server, and name is the text that ArrayAdapter
     * shows through toString.
     */
    private class AdapterObject {
        private String id, name;

        public AdapterObject(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @NonNull
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * The action bar's up arrow behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks step-one fields in a fixed order and stops at the first failure, marking it with an
     * error and focus or with a toast. Returns true only when every check passes. The two PAN
     * checks apply only to CORRECTIONPAN.
     */
    private boolean first_layout_validate() {
        if (PanType.equals("CORRECTIONPAN") && pan_number.getText().toString().trim().equals("")) {
            pan_number.setError(getResources().getString(R.string.please_enter_pan_number));
            pan_number.requestFocus();
        } else if (PanType.equals("CORRECTIONPAN") && !Global.validatePanNumber(pan_number.getText().toString().trim())) {
            pan_number.setError(getResources().getString(R.string.please_enter_valid_pan_number));
            pan_number.requestFocus();
        } else if (firstName.getText().toString().trim().equals("")) {
            firstName.setError(getResources().getString(R.string.please_enter_first_name));
            firstName.requestFocus();
        } else if (lastName.getText().toString().trim().equals("")) {
            lastName.setError(getResources().getString(R.string.please_enter_last_name));
            lastName.requestFocus();
        } else if (nameOnCard.getText().toString().trim().equals("")) {
            nameOnCard.setError(getResources().getString(R.string.please_enter_name_on_card));
            nameOnCard.requestFocus();
        } else if (dob.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_dob));
        } else if (txtGender.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_gender));
        } else if (contact.getText().toString().trim().equals("")) {
            contact.setError(getResources().getString(R.string.please_enter_mobile_number));
            contact.requestFocus();
        } else if (contact.getText().toString().trim().length() != 10 || !Global.validateMobileNumber(contact.getText().toString().trim())) {
            contact.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            contact.requestFocus();
        } else if (email.getText().toString().trim().equals("")) {
            email.setError(getResources().getString(R.string.please_enter_email_id));
            email.requestFocus();
        } else if (!email.getText().toString().trim().equals("") && !(Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches())) {
            email.setError(getResources().getString(R.string.please_enter_valid_email_id));
            email.requestFocus();
        } else if (aadhaar.getText().toString().trim().equals("")) {
            aadhaar.setError(getResources().getString(R.string.please_enter_aadhar_number));
            aadhaar.requestFocus();
        } else if (aadhaar.getText().toString().trim().length() != 12) {
            aadhaar.setError(getResources().getString(R.string.please_enter_valid_aadhar_number));
        } else {
            return true;
        }

        return false;
    }

    /**
     * Uses the same first-failure-wins scheme for step two. Father's middle name is optional and
     * is not checked.
     */
    private boolean second_layout_validate() {
        if (father_first_name.getText().toString().trim().equals("")) {
            father_first_name.setError(getResources().getString(R.string.please_enter_father_first_name));
            father_first_name.requestFocus();
        } else if (father_last_name.getText().toString().trim().equals("")) {
            father_last_name.setError(getResources().getString(R.string.please_enter_father_last_name));
            father_last_name.requestFocus();
        } else if (father_husband_name.getText().toString().trim().equals("")) {
            father_husband_name.setError(getResources().getString(R.string.please_enter_father_or_husband_name));
            father_husband_name.requestFocus();
        } else if (address.getText().toString().trim().equals("")) {
            address.setError(getResources().getString(R.string.please_enter_address));
            address.requestFocus();
        } else if (area.getText().toString().trim().equals("")) {
            area.setError(getResources().getString(R.string.please_enter_area));
            area.requestFocus();
        } else if (post_office.getText().toString().trim().equals("")) {
            post_office.setError(getResources().getString(R.string.please_enter_post_office));
            post_office.requestFocus();
        } else if (city.getText().toString().trim().equals("")) {
            city.setError(getResources().getString(R.string.please_enter_taluka_or_city));
            city.requestFocus();
        } else if (state.getText().toString().trim().equals("")) {
            state.setError(getResources().getString(R.string.please_enter_state));
            state.requestFocus();
        } else if (pincode.getText().toString().trim().equals("")) {
            pincode.setError(getResources().getString(R.string.please_enter_pincode));
            pincode.requestFocus();
        } else {
            return true;
        }

        return false;
    }

    /**
     * Checks that the four common images have URIs, plus the guardian front for MINORPAN. The
     * result is held in valid rather than returned at once.
     */
    private boolean third_layout_validate() {
        boolean valid = false;
        if (tvUriPassport.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_passport_photo));
        } else if (tvUriSignature.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_signature));
        } else if (tvUriAadhaarFront.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_aadhaar_front));
        } else if (tvUriAadhaarBack.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_aadhaar_back));
        } else if (PanType.equals("MINORPAN") && tvUriGuardianAadhaarFront.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_aadhaar_front));
        } else {
            valid = true;
        }

        // The guardian's Aadhaar back is checked regardless of the checks above
        if (PanType.equals("MINORPAN") && tvUriGuardianAadhaarBack.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_aadhaar_back));
            return false;
        }

        return valid;
    }

    /**
     * Null-tolerant text read used by the name watcher; other fields call getText().toString()
     * directly.
     */
    private String getText(TextInputEditText editText) {
        if (editText.getText() != null) {
            return editText.getText().toString();
        } else {
            return "";
        }
    }

    /**
     * One submission. The constructor shows a non-cancellable progress dialog, and execute sends
     * the multipart POST, whose success and error listeners both dismiss that dialog first.
     */
    private class PostRequest {
        Dialog dialog;

        private void showProgressDialog() {
            // Built once per PostRequest and reused. The transparent background lets the
            // progress_dialog layout show without a frame.
            if (dialog == null) {
                dialog = new Dialog(PaperlessPanForm.this);
                dialog.setContentView(R.layout.progress_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        }

        private void dismissProgressDialog() {
            // Exceptions from dismiss are caught and printed instead of thrown.
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public PostRequest() {
            showProgressDialog();
        }

        public void execute() {
            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(
                    Request.Method.POST, URLPaths.PAPERLESS_PAN_URL, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    dismissProgressDialog();
                    // The body is decoded with the platform default charset before decryption. A
                    // null from decrypt marks a reply that could not be decrypted.
                    String responseData = new String(response.data);
                    String decryptedResponse = Global.decrypt(responseData);
                    if (decryptedResponse != null) {
                        // The decrypted text is first compared with the string form of each
                        // ResponseCodes value, and only when none match is it treated as JSON.
                        if (decryptedResponse.equals(ResponseCodes.INVALID_API_KEY.toString()) || decryptedResponse.equals(ResponseCodes.INVALID_HASH.toString())) {
                            Global.showToast(PaperlessPanForm.this, ToastType.WARNING, getResources().getString(R.string.invalid_request));
                        } else if (decryptedResponse.equals(ResponseCodes.SOMETHING_WENT_WRONG.toString())) {
                            Global.showToast(PaperlessPanForm.this, ToastType.WARNING, getResources().getString(R.string.something_went_wrong));
                        } else if (decryptedResponse.equals(ResponseCodes.SESSION_TIMED_OUT.toString())) {
                            // A timed-out session opens PIN entry on top of this form without
                            // finishing it, so the entered data stays in place.
                            Intent i = new Intent(PaperlessPanForm.this, EnterPIN.class);
                            startActivity(i);
                        } else if (decryptedResponse.equals(ResponseCodes.INVALID_PASSWORD.toString())) {
                            Global.showToast(PaperlessPanForm.this, ToastType.WARNING, getResources().getString(R.string.invalid_password));
                            // Invalid password and deactivated account both warn and then log out,
                            // while LOGOUT logs out without a message.
                            Global.logout(PaperlessPanForm.this);
                        } else if (decryptedResponse.equals(ResponseCodes.CUSTOMER_DEACTIVE.toString())) {
                            Global.showToast(PaperlessPanForm.this, ToastType.WARNING, getResources().getString(R.string.your_account_has_been_deactivated));
                            Global.logout(PaperlessPanForm.this);
                        } else if (decryptedResponse.equals(ResponseCodes.LOGOUT.toString())) {
                            Global.logout(PaperlessPanForm.this);
                        } else {
                            try {
                                // Expected shape is an object with "status" and "message". Status
                                // "1" shows the message as a success and closes the form, and any
                                // other status keeps the form open. Missing keys or non-JSON text
                                // fall through to the no_response toast.
                                JSONObject jsonObject = new JSONObject(decryptedResponse);
                                String status = jsonObject.getString("status");
                                String msg = jsonObject.getString("message");
                                if (status.equals("1")) {
                                    Global.showToast(PaperlessPanForm.this, ToastType.SUCCESS, msg);
                                    finish();
                                } else {
                                    Global.showToast(PaperlessPanForm.this, ToastType.WARNING, msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Global.showToast(PaperlessPanForm.this, ToastType.WARNING, getResources().getString(R.string.no_response));
                            }
                        }
                    } else {
                        // On decryption failure, the URL and raw body are logged to Crashlytics
                        // along with a recorded exception. A generic error sheet then appears
                        // whose two buttons both just close it.
                        FirebaseCrashlytics.getInstance().log(URLPaths.PAPERLESS_PAN_URL);
                        FirebaseCrashlytics.getInstance().log(responseData);
                        FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
                        final BottomSheetMaterialDialog mDialog = new BottomSheetMaterialDialog.Builder(PaperlessPanForm.this)
                                .setTitle(getResources().getString(R.string.error))
                                .setMessage(getResources().getString(R.string.error_msg))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new BottomSheetMaterialDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new BottomSheetMaterialDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .build();
                        mDialog.show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    // Network and HTTP errors go to ErrorMessage, with the URL for context.
                    ErrorMessage.displayErrorMessage(PaperlessPanForm.this, error, URLPaths.PAPERLESS_PAN_URL);
                }
            }
            ) {
                // Text fields go as a form map holding only data and hash, built by getParameters.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return getParameters();
                }

                // Builds the file parts. Guardian images are attached only for MINORPAN, matching
                // third_layout_validate.
                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> dataPartMap = new HashMap<>();

                    addImage(dataPartMap, "passport_photo", tvUriPassport);
                    addImage(dataPartMap, "sign_photo", tvUriSignature);
                    addImage(dataPartMap, "aadhaar_front", tvUriAadhaarFront);
                    addImage(dataPartMap, "aadhaar_back", tvUriAadhaarBack);

                    if (PanType.equals("MINORPAN")) {
                        addImage(dataPartMap, "guardian_aadhaar_front", tvUriGuardianAadhaarFront);
                        addImage(dataPartMap, "guardian_aadhaar_back", tvUriGuardianAadhaarBack);
                    }

                    return dataPartMap;
                }

                // Reads the picked image through Global helpers and adds a part only when bytes,
                // MIME type and extension are all available; otherwise that key is silently left
                // out. The part's file name joins the key, the current millis and the extension,
                // as in passport_photo_<millis>.jpg.
                private void addImage(Map<String, DataPart> dataPartMap, String key, TextView textView) {
                    Uri uri = Uri.parse(textView.getText().toString().trim());
                    if (uri != null) {
                        byte[] imageData = Global.getByteArrayFromUri(PaperlessPanForm.this, uri);
                        String mimeType = Global.getMimeTypeFromUri(PaperlessPanForm.this, uri);
                        String extension = Global.getExtensionFromUri(PaperlessPanForm.this, uri);
                        if (imageData != null && mimeType != null && extension != null) {
                            dataPartMap.put(key, new DataPart(key + "_" + System.currentTimeMillis() + "." + extension, imageData, mimeType));
                        }
                    }
                }
            };

            // The request goes on the shared queue from VolleySingleton, obtained with the
            // application context.
            RequestQueue requestQueue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
            // A 60-second timeout with zero retries, so a slow multipart upload is attempted once
            // and never resent.
            volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(volleyMultipartRequest);
        }

        /**
         * Builds the plaintext JSON of every field, the session values and the stored password. It
         * returns that JSON encrypted under data, with a hash of the same plaintext under hash.
         */
        private HashMap<String, String> getParameters() {
            HashMap<String, String> param = new HashMap<>();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("first_name", firstName.getText().toString().trim());
                jsonObject.put("middle_name", middleName.getText().toString().trim());
                jsonObject.put("last_name", lastName.getText().toString().trim());
                jsonObject.put("f_fname", father_first_name.getText().toString().trim());
                jsonObject.put("f_mname", father_middle_name.getText().toString().trim());
                jsonObject.put("f_lname", father_last_name.getText().toString().trim());
                jsonObject.put("name_on_card", nameOnCard.getText().toString().trim());
                String formatted_dob;
                try {
                    // The picker stores dd/MM/yyyy, but the server gets yyyy-MM-dd, so
                    // "05/03/2001" becomes "2001-03-05". Unparseable text is sent as an empty
                    // string.
                    Date date = new SimpleDateFormat("dd/MM/yyyy").parse(dob.getText().toString().trim());
                    formatted_dob = new SimpleDateFormat("yyyy-MM-dd").format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    formatted_dob = "";
                }

                jsonObject.put("dob", formatted_dob);
                jsonObject.put("contact", contact.getText().toString().trim());
                jsonObject.put("email", email.getText().toString().trim());
                jsonObject.put("aadhaar", aadhaar.getText().toString().trim());
                jsonObject.put("father_husband_name", father_husband_name.getText().toString().trim());
                jsonObject.put("address", address.getText().toString().trim());
                jsonObject.put("area", area.getText().toString().trim());
                jsonObject.put("post_office", post_office.getText().toString().trim());
                jsonObject.put("city", city.getText().toString().trim());
                jsonObject.put("state", state.getText().toString().trim());
                jsonObject.put("pincode", pincode.getText().toString().trim());
                jsonObject.put("gender", tvGender.getText().toString().trim());
                // Sent for every PAN type; it is empty unless the correction field was filled.
                jsonObject.put("old_pan_number", pan_number.getText().toString().trim());
                // MINORPAN maps to PAN_MINOR, CORRECTIONPAN to PAN_CORRECTION, and anything else
                // to NEW_PAN.
                if (PanType.equals("MINORPAN")) {
                    jsonObject.put("operator_code", "PAN_MINOR");
                } else if (PanType.equals("CORRECTIONPAN")) {
                    jsonObject.put("operator_code", "PAN_CORRECTION");
                } else {
                    jsonObject.put("operator_code", "NEW_PAN");
                }

                // Session values from Global and the build's API key travel inside the encrypted
                // JSON.
                jsonObject.put("securityToken", BuildConfig.API_KEY);
                jsonObject.put("comman_token", Global.TOKEN);
                jsonObject.put("customer_id", Global.CUSTOMER_ID);
                jsonObject.put("firebase_token", Global.FIREBASE_TOKEN);

                // The password stored under "pass" in google_login_pref takes precedence over
                // "password" in login_pref. Both are stored encrypted and decrypted here, and if
                // neither exists an empty string is sent.
                final SharedPreferences googlePreferences = getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
                String password = "";
                if (googlePreferences.contains("pass")) {
                    String encodedPassword = googlePreferences.getString("pass", "");
                    password = Global.decrypt(encodedPassword);
                } else {
                    SharedPreferences preferences = getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                    if (preferences.contains("password")) {
                        String encodedPassword = preferences.getString("password", "");
                        password = Global.decrypt(encodedPassword);
                    }
                }
                jsonObject.put("password", password);

            } catch (JSONException e1) {
                // A JSONException is only printed, so the keys already put before it are still
                // encrypted and sent.
                e1.printStackTrace();
            }

            String json = jsonObject.toString();
            String encryptedData = Global.encrypt(json);
            // The hash is computed over the plaintext JSON, not over the encrypted data.
            String hashData = PKDF2Hashing.generateHash(json);
            param.put("data", encryptedData);
            param.put("hash", hashData);
            return param;
        }
    }
}
