/*
 * Runs a recharge entry screen. The user types or picks a mobile number, and the operator and
 * circle are either looked up from it or chosen by hand. The amount is typed or taken from a plan
 * screen, and the checked entry is handed to a confirmation screen. String replies arrive through
 * one callback and are routed by the SERVER_RESPONSE tag, which each request sets just before it
 * starts, so a reply is parsed as whichever request began last. The hidden operator and circle ID
 * text views hold the form's state. Changing the operator ID starts a details fetch that shows or
 * hides the plan, offer, plan sheet, remark and customer care views. Child screens return their
 * picks through onActivityResult under fixed request codes, and the wallet balance is fetched
 * again on every resume.
 */
package com.fennotro.home;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.R;
import com.fennotro.data.Circle;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetBalance;
import com.fennotro.data.GetBalanceListener;
import com.fennotro.data.GetCircle;
import com.fennotro.data.GetCircleListener;
import com.fennotro.data.GetFundTransferStatusListener;
import com.fennotro.data.GetRecentRecharges;
import com.fennotro.data.GetRecentRechargesListener;
import com.fennotro.data.Global;
import com.fennotro.data.Operator;
import com.fennotro.data.PaymentGatewayStatus;
import com.fennotro.data.PaymentGatewayStatusListener;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ServiceType;
import com.fennotro.data.ShowAddMoneyDialog;
import com.fennotro.data.ToastType;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.URLPaths;
import com.fennotro.profile.Profile;
import com.fennotro.reports.TransactionHistory;
import com.fennotro.reports.TransactionReport;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * String replies from ServerRequest come to onResponse(String, boolean), while circles, balance,
 * recent recharges and gateway settings each come through their own callback below, so only the
 * string replies depend on SERVER_RESPONSE.
 */
public class MobilePrepaid extends AppCompatActivity implements GetCircleListener, ServerResponseListener, GetBalanceListener, GetRecentRechargesListener, PaymentGatewayStatusListener, GetFundTransferStatusListener {

    /**
     * Read from the launching intent; its service ID goes into the operator, lookup and recent
     * recharge requests, and its type picks the message shown after submission.
     */
    private ServiceStatus serviceStatus;
    private TextView btnViewPlan, btnROffer, btnPlanSheet, btnAddMoney, tvPlan, tvWalletBalance, tvMobileNumber, tvOperatorID, tvOperator, tvCircleID, tvCircle, tvAmount, tvOperatorRemark, tvAmountRemark, tvNumberRemark, tvCustomerCare, tvCheckNumberLabel, tvCheckNumber;
    private EditText txtMobileNumber, txtOperator, txtCircle, txtAmount;
    private LinearLayout recentTransactionsLayout, recentLayout, customerCareLayout;
    private RoundRectView checkNumberLayout;
    /**
     * Package-private so VibrantColorListener can tint these accent views from a palette.
     */
    View view1,view2,view3;

    /**
     * Tag for the request whose string reply onResponse expects next; each new request overwrites
     * it, so only the latest one is remembered.
     */
    private Integer SERVER_RESPONSE = 0;
    /**
     * Values for SERVER_RESPONSE; they are compared with compareTo and serve only as distinct
     * tags.
     */
    private final Integer GET_OPERATORS = 1, MOBILE_NO_DATA = 2, GET_OPERATORS_DETAILS = 3;

    /**
     * Filled from the operator list reply with entries that start without a bitmap; each entry is
     * swapped for a copy with its icon when that download finishes, and icon lookups by operator
     * ID read from this list.
     */
    private ArrayList<Operator> operatorList = new ArrayList<>();
    /**
     * Replaced whole by the circle callback and passed to the circle picker; it stays empty until
     * that reply arrives.
     */
    private ArrayList<Circle> circleList = new ArrayList<>();

    /**
     * Request code that ties the contacts permission reply back to opening the contact picker.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 6571;
    /**
     * Both come from the operator details reply: the plan sheet image goes to the plan sheet
     * screen and the promo flag goes on to the confirm screen.
     */
    private String plan_sheet = "", has_promo = "";
    /**
     * Package-private so VibrantColorListener can recolour it.
     */
    AppCompatButton btnProceed;

    /**
     * While this is "1", typing a valid number starts the operator and circle lookup; the operator
     * details reply can change it and sets "0" when its first parameter lacks the key.
     */
    private String operator_check = "1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_prepaid);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tvMobileNumber = findViewById(R.id.tvMobileNumber);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        tvOperatorID = findViewById(R.id.tvOperatorID);
        tvOperator = findViewById(R.id.tvOperator);
        txtOperator = findViewById(R.id.txtOperator);
        tvCircleID = findViewById(R.id.tvCircleID);
        tvCircle = findViewById(R.id.tvCircle);
        txtCircle = findViewById(R.id.txtCircle);
        tvAmount = findViewById(R.id.tvAmount);
        txtAmount = findViewById(R.id.txtAmount);
        btnViewPlan = findViewById(R.id.btnViewPlan);
        btnROffer = findViewById(R.id.btnROffer);
        tvPlan = findViewById(R.id.tvPlan);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        btnProceed = findViewById(R.id.btnProceed);
        recentTransactionsLayout = findViewById(R.id.recentTransactionsLayout);
        recentLayout = findViewById(R.id.recent_recharge_layout);
        btnPlanSheet = findViewById(R.id.btnPlanSheet);
        tvOperatorRemark = findViewById(R.id.tvOperatorRemark);
        tvAmountRemark = findViewById(R.id.tvAmountRemark);
        tvNumberRemark = findViewById(R.id.tvNumberRemark);
        btnAddMoney = findViewById(R.id.btnAddMoney);
        customerCareLayout = findViewById(R.id.customerCareLayout);
        tvCustomerCare = findViewById(R.id.tvCustomerCare);
        view1 = (View) findViewById(R.id.view1);
        view2 = (View) findViewById(R.id.view2);
        view3 = (View) findViewById(R.id.view3);
        checkNumberLayout = findViewById(R.id.checkNumberLayout);
        tvCheckNumberLabel = findViewById(R.id.tvCheckNumberLabel);
        tvCheckNumber = findViewById(R.id.tvCheckNumber);

        Global.markFieldRequired(tvOperator);
        Global.markFieldRequired(tvMobileNumber);
        Global.markFieldRequired(tvCircle);
        Global.markFieldRequired(tvAmount);

        // Optional controls start hidden; the operator details reply and the recent recharge list
        // reveal them as data arrives.
        tvPlan.setVisibility(View.GONE);
        recentTransactionsLayout.setVisibility(View.GONE);
        btnPlanSheet.setVisibility(View.GONE);
        btnViewPlan.setVisibility(View.GONE);
        btnROffer.setVisibility(View.GONE);
        customerCareLayout.setVisibility(View.GONE);
        checkNumberLayout.setVisibility(View.GONE);

        // Fills the check-number label's format placeholder with the localised word for mobile
        // number.
        tvCheckNumberLabel.setText(String.format(getResources().getString(R.string.check_your_number), getResources().getString(R.string.mobile_number)));
        tvCustomerCare.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        Intent intent = getIntent();
        // The ServiceStatus extra is needed to open this screen, because later steps read
        // serviceStatus directly, starting with the operator request below.
        if(intent.hasExtra("ServiceStatus")) {
            serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            getSupportActionBar().setTitle(serviceStatus.getService_name());
        }

        // The tag is set before execute so the reply is parsed as an operator list.
        SERVER_RESPONSE = GET_OPERATORS;
        HashMap<String, String> params = new HashMap<>();
        params.put("service_id", Global.encrypt(serviceStatus.getService_id()));
        new ServerRequest(this, MobilePrepaid.this, URLPaths.GET_OPERATORS, params, this, true).execute();

        // Circles come back through their own listener, so this request does not touch
        // SERVER_RESPONSE.
        GetCircle getCircle = new GetCircle(this, this, this);
        getCircle.sendRequest();

        txtMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {

                String mobileNo=txtMobileNumber.getText().toString().trim();

                // Runs on every edit, but only for the prepaid service, while operator_check is
                // "1" and once the text passes the number validator; each qualifying edit sends a
                // new lookup and retags SERVER_RESPONSE.
                if(serviceStatus.getService_id().equals(ServiceType.PREPAID_ID.toString()) && operator_check.equals("1") && mobileNo.length()>0 && Global.validateMobileNumber(mobileNo)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("number", Global.encrypt(txtMobileNumber.getText().toString().trim()));
                    params.put("service_type", Global.encrypt(serviceStatus.getService_id()));
                    SERVER_RESPONSE = MOBILE_NO_DATA;
                    new ServerRequest(MobilePrepaid.this, MobilePrepaid.this, URLPaths.MOBILE_OPERATOR_CIRCLE_URL, params, MobilePrepaid.this, true).execute();
                }
            }
        });

        txtOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOperatorClick();
            }
        });

        txtCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked circle comes back under request code 1654.
                Intent intent = new Intent(MobilePrepaid.this, SelectCircle.class);
                intent.putExtra("CircleList", circleList);
                startActivityForResult(intent, 1654);
            }
        });

        btnViewPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks stop at the first failure: empty number, then a number that is not 10
                // digits or fails the validator, then an unset operator, then an unset circle. An
                // ID of "" or "0" counts as unset, since "0" is what a failed lookup writes.
                if (txtMobileNumber.getText().toString().trim().equals("")) {
                    txtMobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
                    txtMobileNumber.requestFocus();
                }
                else if(txtMobileNumber.getText().toString().trim().length() != 10 || !Global.validateMobileNumber(txtMobileNumber.getText().toString().trim())) {
                    txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    txtMobileNumber.requestFocus();
                } else if (tvOperatorID.getText().toString().trim().equals("") || tvOperatorID.getText().toString().trim().equals("0")) {
                    Global.showToast(MobilePrepaid.this, ToastType.ERROR, getResources().getString(R.string.please_select_operator));
                } else if (tvCircleID.getText().toString().trim().equals("") || tvCircleID.getText().toString().trim().equals("0")) {
                    Global.showToast(MobilePrepaid.this, ToastType.ERROR, getResources().getString(R.string.please_select_circle));
                } else {
                    // The chosen plan returns under 5477 and fills the amount and plan
                    // description.
                    Intent intent = new Intent(MobilePrepaid.this, MobilePlansActivity.class);
                    intent.putExtra("OperatorID", tvOperatorID.getText().toString().trim());
                    intent.putExtra("Operator", txtOperator.getText().toString().trim());
                    intent.putExtra("CircleID", tvCircleID.getText().toString().trim());
                    intent.putExtra("Circle", txtCircle.getText().toString().trim());
                    // The icon is found by operator ID in operatorList and sent as a byte array.
                    intent.putExtra("OperatorImage", Global.convertBitmapToByteArray(Global.getOperatorBitmap(operatorList, tvOperatorID.getText().toString())));
                    intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
                    startActivityForResult(intent, 5477);
                }
            }
        });

        btnROffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same checks as View Plan minus the circle, because this screen takes only number
                // and operator; it shares request code 5477, so its pick is handled the same way.
                if (txtMobileNumber.getText().toString().trim().equals("")) {
                    txtMobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
                    txtMobileNumber.requestFocus();
                }
                else if(txtMobileNumber.getText().toString().trim().length() != 10 || !Global.validateMobileNumber(txtMobileNumber.getText().toString().trim())) {
                    txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    txtMobileNumber.requestFocus();
                } else if (tvOperatorID.getText().toString().trim().equals("") || tvOperatorID.getText().toString().trim().equals("0")) {
                    Global.showToast(MobilePrepaid.this, ToastType.ERROR, getResources().getString(R.string.please_select_operator));
                } else {
                    Intent intent = new Intent(MobilePrepaid.this, PlansActivity.class);
                    intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
                    intent.putExtra("OperatorID", tvOperatorID.getText().toString().trim());
                    intent.putExtra("Operator", txtOperator.getText().toString().trim());
                    intent.putExtra("OperatorImage", Global.convertBitmapToByteArray(Global.getOperatorBitmap(operatorList, tvOperatorID.getText().toString())));
                    startActivityForResult(intent, 5477);
                }
            }
        });

        btnPlanSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an operator is needed here; plan_sheet holds the value from the latest
                // operator details reply, and this screen returns nothing.
                if (tvOperatorID.getText().toString().trim().equals("") || tvOperatorID.getText().toString().trim().equals("0")) {
                    Global.showToast(MobilePrepaid.this, ToastType.ERROR, getResources().getString(R.string.please_select_operator));
                } else {
                    Intent intent = new Intent(MobilePrepaid.this, PlanSheet.class);
                    intent.putExtra("PlanImage", plan_sheet);
                    startActivity(intent);
                }
            }
        });
        ClickGuard.guard(btnProceed,txtOperator,btnViewPlan,btnROffer,btnPlanSheet,tvCustomerCare);

        loadRecentTransactions();

        tvOperatorID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) { }

            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) { }

            @Override
            public void afterTextChanged(Editable p1) {
                // Any new operator ID other than "0" fetches that operator's details; the "0"
                // written by a failed lookup or parse is skipped, so clearing the form sends no
                // request. Every path that sets the ID starts this fetch, including the picker
                // result and the intent preselect. This request passes false as its last flag,
                // unlike the others.
                if (!tvOperatorID.getText().toString().trim().equals("0")) {
                    SERVER_RESPONSE = GET_OPERATORS_DETAILS;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("operator_id", Global.encrypt(tvOperatorID.getText().toString().trim()));
                    new ServerRequest(MobilePrepaid.this, MobilePrepaid.this, URLPaths.GET_OPERATORS_DETAILS, params, MobilePrepaid.this, false).execute();
                }
            }
        });

        // Index 2 of the compound drawables is the right-hand icon set here; the touch handler
        // below reads its width from that slot.
        txtMobileNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_contacts_24, 0);
        txtMobileNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // A release whose raw X lies within the icon's width of the field's right edge
                    // counts as a tap on the contacts icon; any other touch returns false and goes
                    // to normal editing.
                    if(event.getRawX() >= (txtMobileNumber.getRight() - txtMobileNumber.getCompoundDrawables()[2].getBounds().width())) {

                        // With permission already held, the picker opens at once; otherwise the
                        // permission reply opens it if granted. Both request branches ask for the
                        // same permission.
                        if (ContextCompat.checkSelfPermission(MobilePrepaid.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                            openContactsActivity();
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(MobilePrepaid.this, Manifest.permission.READ_CONTACTS)) {
                                ActivityCompat.requestPermissions(MobilePrepaid.this, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                            } else {
                                ActivityCompat.requestPermissions(MobilePrepaid.this, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                            }
                        }
                        // Returning true consumes the tap so the field does not also handle it as
                        // an edit touch.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the balance shown is fetched again after returning from any
        // screen opened from here.
        GetBalance getBalance = new GetBalance(this, this, this, false);
        getBalance.sendRequest();
    }

    @Override
    public void onResponse(String result, boolean isError) {
        // When isError is true, nothing changes on screen.
        if (!isError) {
            if (SERVER_RESPONSE.compareTo(GET_OPERATORS) == 0) {
                // Whichever branch runs, the preselect step below still applies any operator
                // passed in the intent.
                if(result.equals("1")) {
                    //Package not assigned
                    Global.showToast(MobilePrepaid.this, ToastType.WARNING, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    parseOperatorJSON(result);
                }

                // The preselect runs after the list is parsed, so icon lookups use the new list;
                // setting the ID fires the watcher, which retags SERVER_RESPONSE for the details
                // request.
                Intent intent = getIntent();
                if (intent.hasExtra("OperatorID") && intent.hasExtra("OperatorName")) {
                    tvOperatorID.setText(intent.getStringExtra("OperatorID"));
                    txtOperator.setText(intent.getStringExtra("OperatorName"));
                }
            } else if (SERVER_RESPONSE.compareTo(MOBILE_NO_DATA) == 0) {
                // A not-found reply and a "1" reply both reset the form to "0" IDs and empty
                // names; writing "0" stops the operator ID watcher from sending a details request.
                if(result.equals(ResponseCodes.RECORD_NOT_FOUND.toString())) {
                    Global.showToast(MobilePrepaid.this, ToastType.INFORMATION, getResources().getString(R.string.record_not_found));
                    tvOperatorID.setText("0");
                    txtOperator.setText("");
                    tvCircleID.setText("0");
                    txtCircle.setText("");
                } else if(result.equals("1")) {
                    //Unable to fetch Operator
                    Global.showToast(MobilePrepaid.this, ToastType.INFORMATION, getResources().getString(R.string.unable_to_fetch_operator));
                    tvOperatorID.setText("0");
                    txtOperator.setText("");
                    tvCircleID.setText("0");
                    txtCircle.setText("");
                } else {
                    // Any other reply is treated as a lookup result object.
                    parseJSON(result);
                }
            } else if(SERVER_RESPONSE.compareTo(GET_OPERATORS_DETAILS) == 0) {
                parseOperatorDetailsJSON(result);
            }
        }
    }

    /**
     * Fills operator and circle only when all four fields are non-empty and not the text "null";
     * otherwise the previous choice stays. A malformed reply or a missing key throws, and the
     * catch clears both IDs to "0" and empties the names.
     */
    private void parseJSON(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String operator_id = jsonObject.getString("operator_id");
            String operator_name = jsonObject.getString("operator_name");
            String circle_id = jsonObject.getString("circle_id");
            String circle_name = jsonObject.getString("circle_name");

            if(!operator_id.equals("") && !operator_id.equals("null") && !circle_id.equals("") && !circle_id.equals("null") && !operator_name.equals("") && !operator_name.equals("null") && !circle_name.equals("") && !circle_name.equals("null")) {

                tvOperatorID.setText(operator_id);
                txtOperator.setText(operator_name);
                tvCircleID.setText(circle_id);
                txtCircle.setText(circle_name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tvOperatorID.setText("0");
            txtOperator.setText("");
            tvCircleID.setText("0");
            txtCircle.setText("");
        }
    }

    /**
     * The picked operator returns under request code 9876.
     */
    private void onOperatorClick() {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("OperatorList", operatorList);
        startActivityForResult(intent, 9876);
    }

    /**
     * Starts a fresh list each time, so a later reply discards earlier entries; a parse error
     * stops the loop and keeps the operators read so far.
     */
    private void parseOperatorJSON(String json) {
        operatorList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String operator_id = jsonObject.getString("operator_id");
                String operator_name = jsonObject.getString("operator_name");
                String image_name = jsonObject.getString("icon");

                Operator operator = new Operator(operator_id, operator_name, image_name, null);
                operatorList.add(operator);
                // One download task per operator; each task later swaps its operator's entry for a
                // copy that carries the bitmap.
                new DownloadImageTask().execute(operator);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one operator icon off the main thread and writes it into operatorList in
     * onPostExecute. An empty icon name or any failure gives a null bitmap, which is still written
     * back.
     */
    private class DownloadImageTask extends AsyncTask<Operator, Void, Bitmap> {

        Operator operator;

        @Override
        protected Bitmap doInBackground(Operator... operators) {

            // Kept in a field because onPostExecute receives only the bitmap.
            operator = operators[0];
            String image_name = operator.getImage_name();
            if (!image_name.equals("")) {
                String imageURL = URLPaths.OPERATOR_IMAGE_PATH + image_name;
                // try-with-resources closes the stream once decoding ends, whether it succeeds or
                // throws.
                try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(imageURL))) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Builds a new Operator instead of changing the old one, then replaces the entry whose
            // position is looked up by operator ID when the task finishes, not by the index it had
            // when queued.
            Operator operator = new Operator(this.operator.getOperator_id(), this.operator.getOperator_name(), this.operator.getImage_name(), bitmap);
            operatorList.set(Global.getOperatorPosition(operatorList, this.operator.getOperator_id()), operator);

            // setImage is called only when the finished icon belongs to the operator currently
            // selected.
            if(operator.getOperator_id().equals(tvOperatorID.getText().toString().trim())) {
                setImage();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch needs RESULT_OK and non-null data, so a cancelled or empty return leaves
        // the form unchanged.
        if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operator_id = data.getStringExtra("OperatorID");
            String operator_name = data.getStringExtra("OperatorName");

            // Setting the ID fires the operator ID watcher, which fetches the new operator's
            // details.
            tvOperatorID.setText(operator_id);
            txtOperator.setText(operator_name);
        } else if (requestCode == 1654 && resultCode == RESULT_OK && data != null) {
            String circleID = data.getStringExtra("CircleID");
            String CircleName = data.getStringExtra("CircleName");

            tvCircleID.setText(circleID);
            txtCircle.setText(CircleName);
        } else if (requestCode == 5477 && resultCode == RESULT_OK && data != null) {
            // Both plan screens return here. The amount replaces whatever was typed, and the plan
            // text shown is later sent to confirm as "plan".
            String amount = data.getStringExtra("Amount");
            String description = data.getStringExtra("Description");
            txtAmount.setText(amount);
            tvPlan.setText(description);
            tvPlan.setVisibility(View.VISIBLE);
        } else if(requestCode == 2001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            String amt = data.getStringExtra("Amount");

            // Only a submitted-request response opens the summary dialog; other responses are
            // ignored here. The message follows the service type: recharge, bill payment, or
            // otherwise a generic payment.
            if (response.equals(ResponseCodes.RECHARGE_REQUEST_SUBMITTED.toString())) {
                int msg;

                if (serviceStatus.getType().equals(ServiceType.RECHARGE)) {
                    msg = R.string.recharge_request_submitted;
                } else if (serviceStatus.getType().equals(ServiceType.BILL_PAYMENT)) {
                    msg = R.string.bill_payment_request_submitted;
                } else {
                    msg = R.string.payment_request_submitted;
                }
                showDialog(getResources().getString(msg), amt);
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            // Reads the NUMBER column of the picked phone row and strips separators. A country
            // prefix is dropped only when the result is not already ten digits.
            Uri contactUri = data.getData();
            Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                number = PhoneNumberUtils.stripSeparators(number);

                if(number.length() != 10) {
                    // For example, "+91" plus ten digits is 13 characters and substring(3) leaves
                    // ten, while "91" plus ten digits is 12 and substring(2) leaves ten. A
                    // ten-digit number that begins with 91 is kept whole because the length check
                    // comes first.
                    if(number.startsWith("+91")) {
                        number = number.substring(3);
                    } else if(number.startsWith("91")) {
                        number = number.substring(2);
                    }
                }

                // Setting the text fires the number watcher and its operator lookup.
                txtMobileNumber.setText(number);
            }
            // Closed whether or not moveToFirst found a row.
            if (cursor != null) {
                cursor.close();
            }
        } else if (requestCode == 2002 && resultCode == RESULT_OK && data != null) {
            // Forwards the transaction outcome with the current operator, number and service
            // details to the response screen, then closes this one so Back does not return to the
            // filled form.
            String status = data.getStringExtra("status");
            String txn_id = data.getStringExtra("txn_id");
            String op_ref = data.getStringExtra("op_ref");
            String message = data.getStringExtra("message");
            String amount = data.getStringExtra("amount");

            Intent i = new Intent(this, RechargeResponse.class);
            i.putExtra("status", status);
            i.putExtra("txn_id", txn_id);
            i.putExtra("op_ref", op_ref);
            i.putExtra("message", message);
            i.putExtra("operator_image", Global.getOperatorImage(operatorList, tvOperatorID.getText().toString().trim()));
            i.putExtra("operator", txtOperator.getText().toString().trim());
            i.putExtra("number", txtMobileNumber.getText().toString().trim());
            i.putExtra("amount", amount);
            i.putExtra("service_image", serviceStatus.getImage());
            i.putExtra("service", serviceStatus.getService_name());
            startActivity(i);
            finish();
        }
    }

    public void onProceedRechargeClick(View view) {

        // Validation includes the amount here. On success every form value goes to the confirm
        // screen, whose result comes back under 2001; an exception while building the intent is
        // printed and nothing opens.
        if (checkInput(true)) {
            try {
                Intent intent = new Intent(this, MobilePrepaidConfirm.class);
                intent.putExtra("service_status", serviceStatus);
                intent.putExtra("operator_id", tvOperatorID.getText().toString().trim());
                intent.putExtra("operator_name", txtOperator.getText().toString().trim());
                intent.putExtra("operator_image", Global.convertBitmapToByteArray(Global.getOperatorBitmap(operatorList, tvOperatorID.getText().toString())));
                intent.putExtra("mobile_number", txtMobileNumber.getText().toString().trim());
                intent.putExtra("circle_id", tvCircleID.getText().toString().trim());
                intent.putExtra("circle", txtCircle.getText().toString().trim());
                intent.putExtra("amount", txtAmount.getText().toString().trim());
                intent.putExtra("has_promo", has_promo);

                // The plan extra is added only when a plan description was picked.
                String plan = tvPlan.getText().toString().trim();
                if (!plan.equals("")) {
                    intent.putExtra("plan", plan);
                }
                startActivityForResult(intent, 2001);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBalanceResponse(String walletBalance, String retailerCommission) {
        // Only the wallet balance is shown; the commission argument is not used.
        tvWalletBalance.setText(walletBalance);
    }

    @Override
    public void onResponse(ArrayList<Circle> circleList) {
        // Replaces the list reference, so the picker gets whichever list is held when it is
        // tapped.
        this.circleList = circleList;
    }

    @Override
    public void onRecentRchResponse(ArrayList<HashMap<String, String>> recentRecharges) {
        loadRecentRecharges(recentRecharges);
    }

    public void onAddMoneyClick(View view) {
        getAddMoneyStatus();
    }

    private void getAddMoneyStatus() {
        // Sent with empty params; the reply arrives in onStatusResponse with the full gateway
        // setup.
        PaymentGatewayStatus paymentGatewayStatus = new PaymentGatewayStatus(this, this, URLPaths.PAYMENT_GATEWAY_STATUS, new HashMap<String, String>(), this, true);
        paymentGatewayStatus.sendRequest();
    }

    @Override
    public void onStatusResponse(Boolean payU, String payU_key, Boolean phonePe, String phonePe_key, Boolean razorpay, String razorpay_key, Boolean instantPay, Boolean amountPay, Boolean payTM, Boolean freeCharge, Boolean billDesk, String phonePeKey, String merchantId, String receiverId, String salt, String environment, Boolean easeBuzz, Boolean payJunction, String beneficiaryId, Boolean neoPay, String neoPayKey, Boolean zaakPay, Boolean cashFree, Boolean atomH2H, Boolean razorpayCustomCheckout, Boolean enabled15, String value10, String value11, String value12, String value13, String value14, Boolean enabled16, String value15, Boolean enabled17, String value16, Boolean enabled18, Boolean enabled19, Boolean enabled20, Boolean enabled21, Boolean enabled22, String value17, String value18, String value19, String value20, String value21, Boolean enabled23, String value22, Boolean enabled24, String value23, Boolean enabled25, Boolean enabled26, Boolean enabled27, String value24, String value25, Boolean enabled28, String value26, Boolean enabled29, Boolean enabled30, Boolean enabled31, Boolean enabled32, Boolean enabled33, String value27, String value28, String value29, String value30, String value31, Boolean enabled34, String value32, Boolean enabled35, String value33, Boolean enabled36, String value34, Boolean enabled37, String value35, Boolean enabled38, String value36, Boolean enabled39, String value37) {
        // Passes every gateway flag and value on to the add money menu unchanged and in the same
        // order.
        ShowAddMoneyDialog.showAddMoneyMenu(this, payU, payU_key, phonePe, phonePe_key, razorpay, razorpay_key, instantPay, amountPay, payTM, freeCharge, billDesk, phonePeKey, merchantId, receiverId, salt, environment, easeBuzz, payJunction, beneficiaryId, neoPay, neoPayKey, zaakPay, cashFree, atomH2H, razorpayCustomCheckout, enabled15, value10, value11, value12, value13, value14, enabled16, value15, enabled17, value16, enabled18, enabled19, enabled20, enabled21, enabled22, value17, value18, value19, value20, value21, enabled23, value22, enabled24, value23, enabled25, enabled26, enabled27, value24, value25, enabled28, value26, enabled29, enabled30, enabled31, enabled32, enabled33, value27, value28, value29, value30, value31, enabled34, value32, enabled35, value33, enabled36, value34, enabled37, value35, enabled38, value36, enabled39, value37);
    }

    @Override
    public void getStatus(Boolean payu_status, Boolean phonePe_status, Boolean razorpay_status, Boolean instantPay_status, Boolean amountPay_status, Boolean payTM_status, Boolean freeCharge_status, Boolean billDesk, Boolean easeBuzz_status) {
        // Add money visibility depends only on freeCharge_status; the other flags are not read
        // here.
        if (freeCharge_status) {
            btnAddMoney.setVisibility(View.VISIBLE);
        } else {
            btnAddMoney.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only if every check passes. Checks stop at the first problem, each showing its
     * own error: an empty number, then, for a 10-digit validated number, the operator, the circle
     * and, when isCheckAmount is set, an amount above zero; any other number is flagged invalid.
     */
    private Boolean checkInput(Boolean isCheckAmount) {

        Boolean valid = true;
        String mobileNo = txtMobileNumber.getText().toString().trim();
        String amt = txtAmount.getText().toString().trim();
        Double amount = 0.0;

        try {
            // An amount that does not parse stays 0.0, so "abc" or "" fails the amount check as if
            // zero had been typed, while "0.50" passes.
            amount = Double.parseDouble(amt);
        } catch (Exception ignored) {
        }

        if (mobileNo.equals("")) {
            valid = false;
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            txtMobileNumber.requestFocus();
        } else if (mobileNo.length() == 10 && Global.validateMobileNumber(mobileNo)) {
            if (tvOperatorID.getText().toString().trim().equals("") || tvOperatorID.getText().toString().trim().equals("0")) {
                valid = false;
                Global.showToast(MobilePrepaid.this, ToastType.ERROR, getResources().getString(R.string.please_select_operator));
            } else if (tvCircleID.getText().toString().trim().equals("") || tvCircleID.getText().toString().trim().equals("0")) {
                valid = false;
                Global.showToast(MobilePrepaid.this, ToastType.ERROR, getResources().getString(R.string.please_select_circle));
            } else if (isCheckAmount && amount.compareTo(0.0) <= 0) {
                valid = false;
                txtAmount.setError(getResources().getString(R.string.please_enter_amount));
                txtAmount.requestFocus();
            }
        } else {
            valid = false;
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            txtMobileNumber.requestFocus();
        }
        return valid;
    }

    /**
     * Shows a summary of the submitted request with operator icon, number, operator name and AMT
     * prefixed by the rupee string. The dialog cannot be cancelled, so OK is the only way out, and
     * it also finishes this activity; any failure while building it is printed and no dialog
     * appears.
     */
    private void showDialog(String title, String AMT) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);

            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogLayout = inflater.inflate(R.layout.dialog_view, null);

            TextView tvTitle = dialogLayout.findViewById(R.id.tvTitle);
            ImageView imgOperator = dialogLayout.findViewById(R.id.ivOperator);
            TextView tvMobileNumber = dialogLayout.findViewById(R.id.tvNumber);
            TextView tvOperatorCircle = dialogLayout.findViewById(R.id.tvOperatorCircle);
            TextView tvAmount = dialogLayout.findViewById(R.id.tvAmount);
            Button btnOk = dialogLayout.findViewById(R.id.btnOk);

            tvTitle.setText(title);

            imgOperator.setImageBitmap(Global.getOperatorBitmap(operatorList, tvOperatorID.getText().toString()));
            tvMobileNumber.setText(txtMobileNumber.getText().toString().trim());
            tvOperatorCircle.setText(txtOperator.getText().toString());
            tvAmount.setText(getResources().getString(R.string.rupee) + AMT);

            builder.setView(dialogLayout);
            final AlertDialog dialog = builder.create();
            // A transparent window background means only the inflated layout's own background is
            // drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            ClickGuard.guard(btnOk);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the service ID as service_type; the list arrives in onRecentRchResponse.
     */
    public void loadRecentTransactions() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service_type", Global.encrypt(serviceStatus.getService_id()));
        GetRecentRecharges getRecentRecharges = new GetRecentRecharges(this, this, this, params);
        getRecentRecharges.sendRequest();
    }

    /**
     * Rebuilds the list from scratch and places a divider before every row except the first, so
     * three recharges give three rows and two dividers. The outer section is shown once any child
     * exists, and is not hidden here when the list is empty.
     */
    private void loadRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        recentLayout.removeAllViews();
        for (int j = 0; j < recentRecharges.size(); j++) {
            if (j > 0) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View dividerView = inflater.inflate(R.layout.divider, null);
                recentLayout.addView(dividerView);
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = layout.findViewById(R.id.ivOperator);
            TextView tvNumber = layout.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = layout.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = layout.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = layout.findViewById(R.id.tvStatus);

            HashMap<String, String> map = recentRecharges.get(j);
            String recharge_id = map.get("recharge_id");
            String operator_id = map.get("operator_id");
            String operator_image = map.get("operator_image");
            // The operator icon for each row loads from the image path plus the name given in the
            // map, separately from operatorList.
            Global.loadImage(this, ivOperator, URLPaths.OPERATOR_IMAGE_PATH + operator_image);
            tvNumber.setText(map.get("number"));
            tvRechargeAmount.setText(map.get("amount"));
            tvRechargeDate.setText(map.get("date"));

            String status = map.get("status");

            // Text and colour follow the status constant; a status matching none of the five keeps
            // the layout's default status view.
            if (status.equals(TransactionStatus.CONST_SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.CONST_FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.CONST_PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.CONST_REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.CONST_REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i;
                    // Failed and request-stage entries open transaction history, and all others
                    // open the report; each gets only the recharge ID.
                    if (status.equals(TransactionStatus.CONST_FAILED.toString()) || status.equals(TransactionStatus.CONST_REQUEST.toString())) {
                        i = new Intent(MobilePrepaid.this, TransactionHistory.class);
                    } else {
                        i = new Intent(MobilePrepaid.this, TransactionReport.class);
                    }
                    i.putExtra("recharge_id", recharge_id);
                    startActivity(i);
                }
            });
            // ClickGuard is applied to each row before it is added.
            ClickGuard.guard(layout);
            recentLayout.addView(layout);
        }

        // Dividers count as children too, but one can only be added after a row, so a non-zero
        // count means at least one row.
        if (recentLayout.getChildCount() > 0) {
            recentTransactionsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The picker is limited to phone entries, so the returned URI points at a row with a NUMBER
     * column, which is read under request code 1001; if no app can handle it, a toast is shown.
     */
    private void openContactsActivity() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        try {
            startActivityForResult(intent, 1001);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.no_application_found_to_perform_this_action));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_READ_CONTACTS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openContactsActivity();
                } else {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
                }
                break;
                case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        callPhone();
                    } else {
                        Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
                    }
                    break;
        }
    }

    private void setImage() {
    }

    /**
     * Reads one operator's settings and shows or hides the matching views. has_plan, has_roffer,
     * has_promo and parameters must be present; if one is missing, the throw stops the update
     * partway and views after that point keep their old state. Other fields default to empty.
     * Empty text or the text "null" hides the related view.
     */
    private void parseOperatorDetailsJSON(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            // plan_sheet and has_promo are stored in fields because later taps and the confirm
            // screen read them.
            plan_sheet = jsonObject.has("plan_sheet") ? jsonObject.getString("plan_sheet") : "";
            String operator_remark = jsonObject.has("operator_remark") ? jsonObject.getString("operator_remark") : "";
            String amount_remark = jsonObject.has("amount_remark") ? jsonObject.getString("amount_remark") : "";
            String has_plan = jsonObject.getString("has_plan");
            String has_roffer = jsonObject.getString("has_roffer");
            has_promo = jsonObject.getString("has_promo");
            String number_remark = jsonObject.has("number_remark") ? jsonObject.getString("number_remark") : "";
            String customer_care = jsonObject.has("customer_care") ? jsonObject.getString("customer_care") : "";
            String parameters = jsonObject.getString("parameters");

            JSONArray jsonArray = new JSONArray(parameters);
            if(jsonArray.length() > 0) {
                JSONObject object = jsonArray.getJSONObject(0);
                // Only the first parameters entry sets operator_check; an empty array keeps the
                // previous value.
                operator_check = object.has("operator_check") ? object.getString("operator_check") : "0";
            }

            if (!plan_sheet.equals("") && !plan_sheet.equals("null")) {
                btnPlanSheet.setVisibility(View.VISIBLE);
            } else {
                btnPlanSheet.setVisibility(View.GONE);
            }

            if (!operator_remark.equals("") && !operator_remark.equals("null")) {
                tvOperatorRemark.setText(operator_remark);
                tvOperatorRemark.setVisibility(View.VISIBLE);
            } else {
                tvOperatorRemark.setVisibility(View.GONE);
            }

            if (!amount_remark.equals("") && !amount_remark.equals("null")) {
                tvAmountRemark.setText(amount_remark);
                tvAmountRemark.setVisibility(View.VISIBLE);
            } else {
                tvAmountRemark.setVisibility(View.GONE);
            }

            if (!number_remark.equals("") && !number_remark.equals("null")) {
                tvNumberRemark.setText(number_remark);
                tvNumberRemark.setVisibility(View.VISIBLE);
            } else {
                tvNumberRemark.setVisibility(View.GONE);
            }

            if (!customer_care.equals("") && !customer_care.equals("null")) {
                tvCustomerCare.setText(customer_care);
                customerCareLayout.setVisibility(View.VISIBLE);
            } else {
                customerCareLayout.setVisibility(View.GONE);
            }

            // Each button is shown only for the exact text "1".
            if (has_roffer.equals("1")) {
                btnROffer.setVisibility(View.VISIBLE);
            } else {
                btnROffer.setVisibility(View.GONE);
            }

            if (has_plan.equals("1")) {
                btnViewPlan.setVisibility(View.VISIBLE);
            } else {
                btnViewPlan.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setImage();
    }

    /**
     * Wired from the layout; it dials whatever number the customer care view currently shows.
     */
    public void onCustomerCareClick(View view) {
        phoneCall();
    }

    private void phoneCall() {
        // Same pattern as contacts: call at once if permission is held, otherwise request it and
        // let the permission reply place the call.
        if (ActivityCompat.checkSelfPermission(MobilePrepaid.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MobilePrepaid.this, Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(MobilePrepaid.this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
            } else {
                ActivityCompat.requestPermissions(MobilePrepaid.this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }
        } else {
            callPhone();
        }
    }

    /**
     * Request code for call permission replies, matched in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 6479;

    private void callPhone() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // Dials the customer care text, trimmed, as set by the latest operator details reply.
            callIntent.setData(Uri.parse("tel:" + tvCustomerCare.getText().toString().trim()));
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancellable bottom sheet saying KYC is not verified. The positive button opens Profile
     * with is_qr_view set to true, and the negative one only closes the sheet.
     */
    private void showAddMoneyKYCVerificationDialog() {
        new BottomSheetMaterialDialog.Builder(this)
                .setTitle(getResources().getString(R.string.kyc_not_verified))
                .setMessage(getResources().getString(R.string.add_money_kyc_not_verified_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30,
                        new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                Intent i = new Intent(MobilePrepaid.this, Profile.class);
                                i.putExtra("is_qr_view", true);
                                startActivity(i);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24,
                        new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        })
                .build()
                .show();
    }
}
