/*
 * Drives one recharge or bill payment screen. It loads the operators for the service passed in the
 * intent, then fetches the chosen operator's parameter definitions and builds one input row per
 * parameter in parametersLayout, plus action buttons in glButton. Every ServerRequest reply comes
 * to one callback, so the SERVER_RESPONSE field records which request went out last and onResponse
 * dispatches on it. Picker screens started for a result fill single rows, found by list index
 * through getExtraParamIndex and getBackendIndex. The proceed and bill buttons validate the rows
 * with checkInput, copy their text into serviceParameters and hand everything to ServiceConfirm.
 */
package com.fennotro.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.R;
import com.fennotro.data.Circle;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.DTHBoxPackage;
import com.fennotro.data.GetBalance;
import com.fennotro.data.GetBalanceListener;
import com.fennotro.data.GetCircle;
import com.fennotro.data.GetCircleListener;
import com.fennotro.data.GetFundTransferStatusListener;
import com.fennotro.data.GetRecentRecharges;
import com.fennotro.data.GetRecentRechargesListener;
import com.fennotro.data.Global;
import com.fennotro.data.OTTPlan;
import com.fennotro.data.Operator;
import com.fennotro.data.PaymentGatewayStatus;
import com.fennotro.data.PaymentGatewayStatusListener;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceExtraParameters;
import com.fennotro.data.ServiceParameters;
import com.fennotro.data.ServiceParametersDetails;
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

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the callback for every helper it starts. ServerRequest replies arrive in
 * onResponse(String, boolean) and GetCircle results in onResponse(ArrayList); the balance, recent
 * recharge and gateway listener methods below receive the other helpers' answers. Screens opened
 * for a result come back through onActivityResult, keyed by the request code each launcher used.
 */
public class Service extends AppCompatActivity implements ServerResponseListener, GetCircleListener, GetBalanceListener, GetRecentRechargesListener, PaymentGatewayStatusListener, GetFundTransferStatusListener {

    /**
     * Hidden until operator details arrive. parseOperatorDetailsJSON then shows it, except when
     * the operator has has_bill "1" and amount_editable "0"; in that case the bill button is the
     * only route to ServiceConfirm.
     */
    AppCompatButton btnProceed;
    /**
     * Comes from the "ServiceStatus" intent extra. onCreate and loadRecentTransactions read its
     * service id straight away, so the launching screen must supply it.
     */
    private ServiceStatus serviceStatus;
    /**
     * Holds one inflated row per entry of serviceParameters.getParamsList(), added by addViews in
     * list order. Every lookup that calls getChildAt with a list index relies on this one-to-one
     * order. That includes hidden rows, which stay in the layout with visibility GONE.
     */
    LinearLayout parametersLayout;
    private LinearLayout recentTransactionsLayout, recentLayout, customerCareLayout;
    private GridLayout glButton;
    private TextView tvOperatorID, tvOperator, txtOperator, tvPlan, tvWalletBalance, tvOperatorRemark, btnAddMoney, tvCustomerCare;
    private TextView tvCheckNumberLabel;
    TextView tvCheckNumber;
    private RelativeLayout walletBalanceLayout;
    /**
     * Null until the first operator details response, and replaced by parseOperatorDetailsJSON on
     * each operator change. setParametersValues copies the row text into its parameter list just
     * before it is sent to ServiceConfirm.
     */
    ServiceParameters serviceParameters;
    /**
     * Rebuilt from the operator list response. Each entry starts without an icon, and
     * DownloadImageTask later swaps in a copy that carries the bitmap. The list is also passed to
     * SelectOperator and used to look up the icon of the chosen operator.
     */
    private ArrayList<Operator> operatorList = new ArrayList<>();
    /**
     * Packages for the set-top box chosen through the extra_parameter "4" row. It is filled after
     * the 7777 result, handed to SelectDTHBoxPackage by the "5" row, and stays empty until a box
     * is chosen.
     */
    private ArrayList<DTHBoxPackage> dthBoxPackageList = new ArrayList<>();
    /**
     * Tag of the last request sent through ServerRequest. onResponse has no other way to tell
     * replies apart, so every caller sets it immediately before execute. A reply is parsed
     * according to whatever tag is current when it arrives.
     */
    private Integer SERVER_RESPONSE = 0;
    /**
     * Tag values compared by onResponse, one per kind of ServerRequest call this screen makes.
     */
    private final Integer GET_OPERATORS = 1, GET_OPERATORS_DETAILS = 2, MOBILE_NO_DATA = 3, BILL_FETCH = 4, DTH_BOX_PACKAGES = 5;
    RoundRectView checkNumberLayout;

    /**
     * Set by addViews when any row has backend name latitude or longitude. addViews then starts
     * the location lookup once all rows exist.
     */
    private Boolean checkLocation = false;

    /**
     * Attached to rows whose operator_check is "1". Each completed edit that passes
     * Global.validateMobileNumber asks the server for the number's operator and circle, so both
     * can be filled in while the user types.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String number = editable.toString();

            // An empty field sends nothing, and neither does text that fails validation, so only
            // numbers the validator accepts reach the server.
            if (number.length() > 0) {
                Boolean validated = Global.validateMobileNumber(number);

                if (validated) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("number", Global.encrypt(editable.toString()));
                    params.put("service_type", Global.encrypt(serviceStatus.getService_id()));

                    // Set before execute so that onResponse routes the reply to parseJSON or to
                    // the circle reset branches.
                    SERVER_RESPONSE = MOBILE_NO_DATA;
                    String url = URLPaths.MOBILE_OPERATOR_CIRCLE_URL;
                    new ServerRequest(Service.this, Service.this, url, params, Service.this,  true).execute();
                }
            }
        }
    };
    /**
     * Snapshot of row values taken before an operator change. It survives because
     * parseOperatorDetailsJSON builds a new parameter list for the new operator.
     * getTempParametersValues then copies the old values into rows of the new list that share a
     * backend name.
     */
    private ArrayList<ServiceParametersDetails> tempParamsList = new ArrayList<>();

    /**
     * Request code for READ_CONTACTS, matched in onRequestPermissionsResult to open the contact
     * picker.
     */
    final private int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 6571;
    /**
     * Request code for ACCESS_FINE_LOCATION, matched in onRequestPermissionsResult.
     */
    final private int REQUEST_LOCATION_PERMISSION = 101;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback mLocationCallback;
    /**
     * Last fix written by getLastLocation. Both stay 0.0 until a location arrives.
     */
    Double longitude = 0.0, latitude = 0.0;
    /**
     * Code passed to startResolutionForResult when the location settings need the user's action.
     */
    private static final int REQUEST_CHECK_SETTINGS = 100;
    /**
     * Interval between location updates, 10000 ms, with the fastest rate set to half of it, 5000
     * ms. Only the first update is used, because the callback stops updates as soon as it runs.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Request code for CALL_PHONE, used by phoneCall and matched in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 6479;

    /**
     * Binds the views and hides everything that depends on an operator. It then starts two
     * independent loads: the operator list through ServerRequest and the recent transactions
     * through GetRecentRecharges. The operator details request follows only after an operator is
     * picked or preselected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tvOperatorID = findViewById(R.id.tvOperatorID);
        txtOperator = findViewById(R.id.txtOperator);
        walletBalanceLayout = findViewById(R.id.walletBalanceLayout);
        btnProceed = findViewById(R.id.btnProceed);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        parametersLayout = findViewById(R.id.parametersLayout);
        glButton = findViewById(R.id.glButton);
        tvPlan = findViewById(R.id.tvPlan);
        tvOperator = findViewById(R.id.tvOperator);
        recentTransactionsLayout = findViewById(R.id.recentTransactionsLayout);
        recentLayout = findViewById(R.id.recent_recharge_layout);
        tvOperatorRemark = findViewById(R.id.tvOperatorRemark);
        btnAddMoney = findViewById(R.id.btnAddMoney);
        customerCareLayout = findViewById(R.id.customerCareLayout);
        tvCustomerCare = findViewById(R.id.tvCustomerCare);
        checkNumberLayout = findViewById(R.id.checkNumberLayout);
        tvCheckNumberLabel = findViewById(R.id.tvCheckNumberLabel);
        tvCheckNumber = findViewById(R.id.tvCheckNumber);

        // Marks the operator label as required. addViews gives parameter labels the same mark when
        // their required flag is "1".
        Global.markFieldRequired(tvOperator);

        // These stay hidden until an operator's details arrive. getOperatorDetails hides them
        // again on every operator change, and parseOperatorDetailsJSON and addViews show the ones
        // that apply.
        glButton.setVisibility(View.GONE);
        walletBalanceLayout.setVisibility(View.GONE);
        btnProceed.setVisibility(View.GONE);
        tvPlan.setVisibility(View.GONE);
        recentTransactionsLayout.setVisibility(View.GONE);
        customerCareLayout.setVisibility(View.GONE);
        checkNumberLayout.setVisibility(View.GONE);

        // Underlines the customer care number, which onCustomerCareClick dials.
        tvCustomerCare.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        Intent intent = getIntent();
        if(intent.hasExtra("ServiceStatus")) {
            serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            getSupportActionBar().setTitle(serviceStatus.getService_name());
        }

        // Set before the request so that the reply goes to parseOperatorJSON and then to the
        // preselection check in onResponse.
        SERVER_RESPONSE = GET_OPERATORS;
        HashMap<String,String> params = new HashMap<>();
        params.put("service_id", Global.encrypt(serviceStatus.getService_id()));

        String url = URLPaths.GET_OPERATORS;
        new ServerRequest(this, this, url, params, this, true).execute();

        txtOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOperatorClick();
            }
        });

        ClickGuard.guard(btnProceed, tvCustomerCare);

        loadRecentTransactions();
    }

    /**
     * Up navigation is handled as a back press.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Refreshes the wallet balance every time the screen comes back to the foreground, for example
     * on return from the add money flow. The value arrives in onBalanceResponse.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new GetBalance(this, this, this,false).sendRequest();
    }

    @Override
    protected void onDestroy() {
        // Stops any pending location request so the callback does not stay registered after the
        // screen is gone. Both fields are null when no row needed location.
        if (fusedLocationClient != null && mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();
    }

    /**
     * Routes every ServerRequest reply by SERVER_RESPONSE. Replies flagged as errors are dropped
     * without any message or change to the screen.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_RESPONSE.compareTo(GET_OPERATORS) == 0) {
                // A reply of "1" is shown as a package-not-assigned warning, and no operators are
                // loaded. The intent preselection below still runs.
                if (response.equals("1")) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    parseOperatorJSON(response);
                }

                Intent intent = getIntent();
                // A caller can preselect an operator through the OperatorID and OperatorName
                // extras. The details request then starts right after the list has loaded, so the
                // list is already there for icon lookups.
                if(intent.hasExtra("OperatorID") && intent.hasExtra("OperatorName")) {
                    String operatorId = intent.getStringExtra("OperatorID");
                    String operatorName = intent.getStringExtra("OperatorName");

                    tvOperatorID.setText(operatorId);
                    txtOperator.setText(operatorName);

                    getOperatorDetails();
                }
            } else if (SERVER_RESPONSE.compareTo(GET_OPERATORS_DETAILS) == 0) {
                parseOperatorDetailsJSON(response);
            } else if(SERVER_RESPONSE.compareTo(MOBILE_NO_DATA) == 0) {
                // For RECORD_NOT_FOUND, and for "1" below, the circle row (extra_parameter "1") is
                // reset to id "0" and empty text. checkInput and the plan button then treat the
                // circle as unselected, while the operator field keeps its value.
                if (response.equals(ResponseCodes.RECORD_NOT_FOUND.toString())) {
                    Global.showToast(this, ToastType.INFORMATION, getResources().getString(R.string.record_not_found));

                    try {
                        int index = getExtraParamIndex("1");
                        if (index > -1) {
                            View view = parametersLayout.getChildAt(index);
                            TextView tvParameterID = view.findViewById(R.id.tvParameterID);
                            EditText txtParameter = view.findViewById(R.id.txtParameter);

                            tvParameterID.setText("0");
                            txtParameter.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(response.equals("1")) {
                    Global.showToast(this, ToastType.INFORMATION, getResources().getString(R.string.unable_to_fetch_operator));

                    try {
                        int index = getExtraParamIndex("1");
                        if (index > -1) {
                            View view = parametersLayout.getChildAt(index);
                            TextView tvParameterID = view.findViewById(R.id.tvParameterID);
                            EditText txtParameter = view.findViewById(R.id.txtParameter);

                            tvParameterID.setText("0");
                            txtParameter.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other reply is expected to be the operator and circle JSON for the typed
                    // number.
                    parseJSON(response);
                }
            } else if(SERVER_RESPONSE.compareTo(BILL_FETCH) == 0) {
                parseBillFetchJSON(response);
            } else if(SERVER_RESPONSE.compareTo(DTH_BOX_PACKAGES) == 0) {
                // Reply to the set-top box choice made through the 7777 result.
                parseBoxPackagesJSON(response);
            }
        }
    }

    /**
     * Fetches one operator's icon from OPERATOR_IMAGE_PATH plus its image name, off the UI thread.
     * An empty image name, or any network or decode error, yields a null bitmap. The entry is
     * still replaced in that case, so that operator simply has no icon.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadImageTask extends AsyncTask<Operator, Void, Bitmap> {
        Operator operator;

        @Override
        protected Bitmap doInBackground(Operator... operators) {
            Bitmap operatorIcon = null;
            // Kept in a field so that onPostExecute can rebuild the entry on the UI thread.
            operator = operators[0];

            if (!operator.getImage_name().equals("")) {
                String imageURL = URLPaths.OPERATOR_IMAGE_PATH + operator.getImage_name();
                try {
                    InputStream input = FirebasePerfUrlConnection.openStream(new URL(imageURL));
                    try {
                        operatorIcon = BitmapFactory.decodeStream(input);
                    } finally {
                        // Closed in finally so the stream is released even when decoding throws.
                        input.close();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            return operatorIcon;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A new Operator with the same id, name and image name, plus the bitmap, replaces the
            // old entry. Its position comes from Global.getOperatorPosition, looked up by operator
            // id.
            Operator op = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            operatorList.set(Global.getOperatorPosition(operatorList, operator.getOperator_id()), op);
            setImage();
        }
    }

    /**
     * Replaces the package list before parsing, so a malformed reply leaves it empty or holding
     * only the packages read before the failing element. Each element needs package_name, amount,
     * description and package_key.
     */
    private void parseBoxPackagesJSON(String response) {
        dthBoxPackageList = new ArrayList<>();
        try {
            JSONArray jsonArray= new JSONArray(response);

            for(int i=0;i<jsonArray.length();i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String package_name = jsonObject.getString("package_name");
                String amount = jsonObject.getString("amount");
                String description = jsonObject.getString("description");
                String package_key = jsonObject.getString("package_key");

                DTHBoxPackage dthBoxPackage = new DTHBoxPackage(package_name, description, amount, package_key);
                dthBoxPackageList.add(dthBoxPackage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the operator and circle returned for a typed number. The circle row is filled before
     * setTempParametersValues, so the snapshot carries both the number and the circle.
     * getOperatorDetails then rebuilds the rows for the new operator, and addViews restores the
     * snapshot into them.
     */
    private void parseJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String operator_id = jsonObject.getString("operator_id");
            String operator_name = jsonObject.getString("operator_name");
            String circle_id = jsonObject.getString("circle_id");
            String circle_name = jsonObject.getString("circle_name");

            tvOperatorID.setText(operator_id);
            txtOperator.setText(operator_name);

            try {
                int index = getExtraParamIndex("1");
                if (index > -1) {
                    View view = parametersLayout.getChildAt(index);
                    EditText txtParameter = view.findViewById(R.id.txtParameter);
                    TextView tvParameterID = view.findViewById(R.id.tvParameterID);
                    tvParameterID.setText(circle_id);
                    txtParameter.setText(circle_name);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            setTempParametersValues();
            getOperatorDetails();
        } catch (JSONException e) {
            e.printStackTrace();

            try {
                int index = getExtraParamIndex("1");
                if (index > -1) {
                    View view = parametersLayout.getChildAt(index);
                    EditText txtParameter = view.findViewById(R.id.txtParameter);
                    TextView tvParameterID = view.findViewById(R.id.tvParameterID);

                    tvParameterID.setText("0");
                    txtParameter.setText("");
                }
            } catch(Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Snapshots the current row values first, so anything already typed is restored once the new
     * operator's rows are built. Electricity services pick through SelectState with changeOperator
     * set, and every other service picks from the loaded operatorList. Both come back under
     * request code 9876.
     */
    private void onOperatorClick() {
        setTempParametersValues();

        Intent intent;
        if(serviceStatus.getService_id().equals(ServiceType.ELECTRICITY_ID.toString())) {
            intent = new Intent(this, SelectState.class);
            intent.putExtra("ServiceStatus", serviceStatus);
            intent.putExtra("changeOperator", true);
        } else {
            intent = new Intent(this, SelectOperator.class);
            intent.putExtra("OperatorList", operatorList);
        }

        startActivityForResult(intent, 9876);
    }

    /**
     * Rebuilds operatorList from the reply array and starts one DownloadImageTask per operator, so
     * icons arrive later and in any order. Each element needs operator_id, operator_name and icon.
     * A failure keeps the operators read before it.
     */
    private void parseOperatorJSON(String response) {
        operatorList = new ArrayList<>();
        try {
            JSONArray jsonArray= new JSONArray(response);

            for(int i=0;i<jsonArray.length();i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String operator_id = jsonObject.getString("operator_id");
                String operator_name = jsonObject.getString("operator_name");
                String image_name = jsonObject.getString("icon");

                Operator operator = new Operator(operator_id, operator_name, image_name, null);
                operatorList.add(operator);
                new DownloadImageTask().execute(operator);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each branch handles one request code and requires RESULT_OK and a non-null intent; anything
     * else, including a cancelled picker, is ignored. The rows a result fills are found through
     * getExtraParamIndex or getBackendIndex. A result for a parameter the current operator lacks
     * therefore changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 9876 && resultCode == RESULT_OK && null != intent) {
            String operator_id = intent.getStringExtra("OperatorID");
            String operator_name = intent.getStringExtra("OperatorName");

            tvOperatorID.setText(operator_id);
            txtOperator.setText(operator_name);

            // The snapshot was taken in onOperatorClick before the picker opened, so the rows
            // rebuilt for this operator are refilled from it.
            getOperatorDetails();
        } else if (requestCode == 1654 && resultCode == RESULT_OK && null != intent) {
            // Result of SelectCircle, opened through GetCircle from the extra_parameter "1" row.
            String circle_id = intent.getStringExtra("CircleID");
            String circle_name = intent.getStringExtra("CircleName");

            try {
                int index = getExtraParamIndex("1");
                if (index > -1) {
                    View view = parametersLayout.getChildAt(index);
                    EditText txtParameter = view.findViewById(R.id.txtParameter);
                    TextView tvParameterID = view.findViewById(R.id.tvParameterID);
                    tvParameterID.setText(circle_id);
                    txtParameter.setText(circle_name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 5477 && resultCode == RESULT_OK && null != intent) {
            // Result of MobilePlansActivity or PlansActivity. The amount goes to the amount row
            // and the description to tvPlan, which ServiceConfirm receives as "plan" when the
            // operator has plans or R offers. Nothing changes when there is no amount row.
            String amount = intent.getStringExtra("Amount");
            String description = intent.getStringExtra("Description");

            try {
                int index = getBackendIndex("amount");
                if (index > -1) {
                    View view = parametersLayout.getChildAt(index);
                    EditText txtParameter = view.findViewById(R.id.txtParameter);
                    txtParameter.setText(amount);

                    tvPlan.setText(description);
                    tvPlan.setVisibility(View.VISIBLE);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2001 && resultCode == RESULT_OK && null != intent) {
            // Result of ServiceConfirm. Only RECHARGE_REQUEST_SUBMITTED shows the summary dialog,
            // titled for a recharge, a bill payment or any other payment according to the service
            // type. Other responses are ignored here.
            String response = intent.getStringExtra("Response");
            String amount = intent.getStringExtra("Amount");

            if(response.equals(ResponseCodes.RECHARGE_REQUEST_SUBMITTED.toString())) {
                int title;
                if(serviceStatus.getType().equals(ServiceType.RECHARGE)) {
                    title = R.string.recharge_request_submitted;
                } else if(serviceStatus.getType().equals(ServiceType.BILL_PAYMENT)) {
                    title = R.string.bill_payment_request_submitted;
                } else {
                    title = R.string.payment_request_submitted;
                }

                showDialog(getResources().getString(title), amount);
            }
        } else if (requestCode == 9999 && resultCode == RESULT_OK && null != intent) {
            // Result of SelectBillingUnit. The unit id is both the stored id and the shown text of
            // the extra_parameter "2" row.
            String unit_id = intent.getStringExtra("UnitID");

            try {
                int index = getExtraParamIndex("2");
                if (index > -1) {
                    View view = parametersLayout.getChildAt(index);
                    EditText txtParameter = view.findViewById(R.id.txtParameter);
                    TextView tvParameterID = view.findViewById(R.id.tvParameterID);
                    tvParameterID.setText(unit_id);
                    txtParameter.setText(unit_id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 6666 && resultCode == RESULT_OK && null != intent) {
            // Result of MobileToDTHID. The operator and customer number are set, then snapshotted
            // before the details request, so the number is put back into the new operator's number
            // row.
            String operatorId = intent.getStringExtra("OperatorID");
            String operatorName = intent.getStringExtra("OperatorName");
            String customerNumber = intent.getStringExtra("CustomerNumber");

            tvOperatorID.setText(operatorId);
            txtOperator.setText(operatorName);

            try {
                int index = getBackendIndex("number");
                if (index > -1) {
                    View view = parametersLayout.getChildAt(index);
                    EditText txtParameter = view.findViewById(R.id.txtParameter);
                    txtParameter.setText(customerNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            setTempParametersValues();
            getOperatorDetails();
        } else if (requestCode == 1001 && resultCode == RESULT_OK && null != intent) {
            // Result of the contact picker. The chosen phone entry is read from the NUMBER column
            // at the returned URI.
            Uri uri = intent.getData();
            @SuppressLint("Recycle") Cursor cursor = getContentResolver().query(uri, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Separators are removed, and a number that is not 10 characters long loses a
                    // leading "+91" or "91". For example, "+91 12345 67890" becomes
                    // "+911234567890", which has 13 characters, and then "1234567890". A
                    // 10-character number is kept even when it starts with 91.
                    number = PhoneNumberUtils.stripSeparators(number);

                    if(number.length() != 10) {
                        if(number.startsWith("+91")) {
                            number = number.substring(3);
                        } else if(number.startsWith("91")) {
                            number = number.substring(2);
                        }
                    }

                    EditText txtNumber = null;
                    int index = getBackendIndex("number");
                    if (index > -1) {
                        View view = parametersLayout.getChildAt(index);
                        txtNumber = view.findViewById(R.id.txtParameter);
                    }

                    if(txtNumber != null) {
                        // If this row has operator_check "1", setting its text fires textWatcher,
                        // so the picked number also triggers the operator lookup.
                        txtNumber.setText(number);
                    }
                }
                cursor.close();
            }
        } else if (requestCode == 2002 && resultCode == RESULT_OK && null != intent) {
            try {
                String status = intent.getStringExtra("status");
                String txnID = intent.getStringExtra("txn_id");
                String op_ref = intent.getStringExtra("op_ref");
                String message = intent.getStringExtra("message");
                String amount = intent.getStringExtra("amount");

                // The number shown on RechargeResponse joins the values of every parameter with
                // backend name number, as last saved by setParametersValues. This screen finishes
                // after starting the response screen.
                ArrayList<ServiceParametersDetails> serviceParametersDetails = serviceParameters.getParamsList();
                String number = "";
                for (int i=0; i<serviceParametersDetails.size(); i++) {
                    ServiceParametersDetails parametersDetails = serviceParametersDetails.get(i);

                    if(parametersDetails.getBackendName().equals("number")) {
                        number += parametersDetails.getValue();
                    }
                }

                Intent responseIntent = new Intent(Service.this, RechargeResponse.class);
                responseIntent.putExtra("status", status);
                responseIntent.putExtra("txn_id", txnID);
                responseIntent.putExtra("op_ref", op_ref);
                responseIntent.putExtra("message", message);
                responseIntent.putExtra("operator_image", Global.getOperatorImage(operatorList, tvOperatorID.getText().toString().trim()));
                responseIntent.putExtra("operator", txtOperator.getText().toString().trim());
                responseIntent.putExtra("number", number);
                responseIntent.putExtra("amount", amount);
                responseIntent.putExtra("service_image", serviceStatus.getImage());
                responseIntent.putExtra("service", serviceStatus.getService_name());
                startActivity(responseIntent);

                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1111 && resultCode == RESULT_OK && null != intent) {
            // Result of SelectOTTPlan. The extra_parameter "6" row gets the plan id, the plan code
            // as text and a duration remark. The amount row is filled and made visible even when
            // amount_editable "0" hid it in addViews; it stays disabled in that case.
            OTTPlan ottPlan = (OTTPlan)intent.getSerializableExtra("Plan");

            try {
                int index = getExtraParamIndex("6");
                if (index > -1) {
                    View view = parametersLayout.getChildAt(index);
                    EditText txtParameter = view.findViewById(R.id.txtParameter);
                    TextView tvParameterID = view.findViewById(R.id.tvParameterID);
                    TextView tvParameterRemark = view.findViewById(R.id.tvParameterRemark);

                    tvParameterID.setText(ottPlan.getPlan_id());
                    txtParameter.setText(ottPlan.getPlanCode());
                    tvParameterRemark.setText(getResources().getString(R.string.duration) + ": " + ottPlan.getDuration() + " [" + ottPlan.getDuration_in_days() + " " + getResources().getString(R.string.days) + "]");
                    tvParameterRemark.setVisibility(View.VISIBLE);
                }

                index = getBackendIndex("amount");
                if (index > -1) {
                    View view = parametersLayout.getChildAt(index);
                    EditText txtParameter = view.findViewById(R.id.txtParameter);
                    txtParameter.setText(ottPlan.getAmount());

                    view.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 8888 && resultCode == RESULT_OK && null != intent) {
            // Result of SelectVIPNumber. The number fills the extra_parameter "3" row, and the
            // amount row is filled and shown, as for OTT plans.
            String number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");

            try {
                int index = getExtraParamIndex("3");
                if (index > -1) {
                    View view = parametersLayout.getChildAt(index);
                    EditText txtParameter = view.findViewById(R.id.txtParameter);
                    TextView tvParameterID = view.findViewById(R.id.tvParameterID);
                    tvParameterID.setText(number);
                    txtParameter.setText(number);
                }

                index = getBackendIndex("amount");
                if (index > -1) {
                    View view = parametersLayout.getChildAt(index);
                    EditText txtParameter = view.findViewById(R.id.txtParameter);
                    txtParameter.setText(amount);

                    view.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 7777 && resultCode == RESULT_OK && null != intent) {
            // Result of SelectSetTopBox. The box name fills the extra_parameter "4" row. The box
            // id fetches that box's packages, which arrive under DTH_BOX_PACKAGES into
            // dthBoxPackageList for the "5" row.
            String name = intent.getStringExtra("Name");
            String box_id = intent.getStringExtra("BoxID");

            try {
                int index = getExtraParamIndex("4");
                if (index > -1) {
                    View view = parametersLayout.getChildAt(index);
                    EditText txtParameter = view.findViewById(R.id.txtParameter);
                    TextView tvParameterID = view.findViewById(R.id.tvParameterID);
                    tvParameterID.setText(name);
                    txtParameter.setText(name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            SERVER_RESPONSE = DTH_BOX_PACKAGES;
            HashMap<String, String> params = new HashMap<>();
            params.put("box_id", Global.encrypt(box_id));
            new ServerRequest(this, this, URLPaths.DTH_BOX_PACKAGES, params, this, true).execute();
        } else if (requestCode == 5555 && resultCode == RESULT_OK && null != intent) {
            // Result of SelectDTHBoxPackage. The package name goes into the "5" row with its key
            // and description as a remark, and its amount goes into the amount row, which is made
            // visible.
            String name = intent.getStringExtra("Name");
            String amount = intent.getStringExtra("Amount");
            String key = intent.getStringExtra("Key");
            String description = intent.getStringExtra("Description");

            try {
                int index = getExtraParamIndex("5");
                if (index > -1) {
                    View view = parametersLayout.getChildAt(index);
                    EditText txtParameter = view.findViewById(R.id.txtParameter);
                    TextView tvParameterID = view.findViewById(R.id.tvParameterID);
                    TextView tvParameterRemark = view.findViewById(R.id.tvParameterRemark);

                    tvParameterID.setText(name);
                    txtParameter.setText(name);
                    tvParameterRemark.setText("Key: " + key + "\n" + description);
                    tvParameterRemark.setVisibility(View.VISIBLE);
                }

                index = getBackendIndex("amount");
                if (index > -1) {
                    View view = parametersLayout.getChildAt(index);
                    EditText txtParameter = view.findViewById(R.id.txtParameter);
                    txtParameter.setText(amount);

                    view.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2003 && resultCode == RESULT_OK && null != intent) {
            // An empty Response shows nothing; any other value is parsed and shown by
            // showRechargeDialog.
            String response = intent.getStringExtra("Response");

            if(!response.equals("")) {
                showRechargeDialog(response);
            }
        }
    }

    /**
     * Clears every operator-dependent view before sending the details request, and the rows come
     * back only when parseOperatorDetailsJSON runs addViews. Until then parametersLayout is empty
     * while serviceParameters still describes the previous operator, so getChildAt returns null
     * for any index. The operator id is read from tvOperatorID, which callers set first.
     */
    private void getOperatorDetails() {
        glButton.setVisibility(View.GONE);
        walletBalanceLayout.setVisibility(View.GONE);
        btnProceed.setVisibility(View.GONE);
        tvPlan.setVisibility(View.GONE);
        tvOperatorRemark.setVisibility(View.GONE);
        customerCareLayout.setVisibility(View.GONE);
        parametersLayout.removeAllViews();
        glButton.removeAllViews();
        tvPlan.setText("");

        SERVER_RESPONSE = GET_OPERATORS_DETAILS;
        HashMap<String,String> params = new HashMap<>();
        params.put("operator_id", Global.encrypt(tvOperatorID.getText().toString().trim()));

        String url = URLPaths.GET_OPERATORS_DETAILS;
        new ServerRequest(this, this, url, params, this, true).execute();
    }

    /**
     * Validates with isBillPayment true, which also requires an amount above zero. It then sends
     * ServiceConfirm the operator, its icon as bytes, the filled parameters and any plan text.
     * setParametersValues runs before serviceParameters is put into the intent, so the extra holds
     * the current row text. The result comes back under 2001.
     */
    public void onProceedRechargeClick(View view) {
        if(checkInput(true)) {
            try {
                Intent intent = new Intent(this, ServiceConfirm.class);
                intent.putExtra("service_status", serviceStatus);
                intent.putExtra("operator_id", tvOperatorID.getText().toString().trim());
                intent.putExtra("operator_name", txtOperator.getText().toString().trim());
                intent.putExtra("operator_image", Global.convertBitmapToByteArray(Global.getOperatorBitmap(operatorList, tvOperatorID.getText().toString())));

                setParametersValues();
                intent.putExtra("service_parameters", serviceParameters);

                if(serviceParameters.getHas_plan().equals("1") || serviceParameters.getHas_roffer().equals("1")) {
                    String plan = tvPlan.getText().toString().trim();

                    if(!plan.equals("")) {
                        intent.putExtra("plan", plan);
                    }
                }

                startActivityForResult(intent, 2001);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies each row's text into the matching parameter by list index. A select row stores a JSON
     * object of its id and text, so id "12" with text "North" becomes
     * {"key":"12","value":"North"}; other rows store their trimmed text. If a row is missing, the
     * exception stops the loop and the remaining parameters keep their old values.
     */
    private void setParametersValues() {
        try {
            ArrayList<ServiceParametersDetails> serviceParametersDetails = serviceParameters.getParamsList();
            for (int i = 0; i < serviceParametersDetails.size(); i++) {
                ServiceParametersDetails parametersDetail = serviceParametersDetails.get(i);
                View view = parametersLayout.getChildAt(i);
                EditText txtParameter = view.findViewById(R.id.txtParameter);
                String value = "";

                if(parametersDetail.getField().equals("select")) {
                    TextView tvParameterID = view.findViewById(R.id.tvParameterID);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", tvParameterID.getText().toString().trim());
                    jsonObject.put("value", txtParameter.getText().toString().trim());

                    value = jsonObject.toString();
                } else {
                    value = txtParameter.getText().toString().trim();
                }

                parametersDetail.setValue(value);
                serviceParametersDetails.set(i, parametersDetail);
                serviceParameters.setParamsList(serviceParametersDetails);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the available balance is shown; used_balance is not displayed.
     */
    @Override
    public void onBalanceResponse(String balance, String used_balance) {
        tvWalletBalance.setText(balance);
    }

    /**
     * Builds serviceParameters from the details reply and then builds the rows. The keys read with
     * getString alone are required: a missing one throws, nothing is built and the rows stay
     * empty. Optional keys default to "", and a JSON null reads back as the text "null", which is
     * why later checks test for both.
     */
    private void parseOperatorDetailsJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            String operator_id = jsonObject.getString("operator_id");
            String operator_name = jsonObject.getString("operator_name");
            String operator_code = jsonObject.getString("operator_code");
            String service_id = jsonObject.getString("service_id");
            String operator_icon = jsonObject.getString("icon");
            String has_plan = jsonObject.getString("has_plan");
            String has_roffer = jsonObject.getString("has_roffer");
            String has_promo_code = jsonObject.getString("has_promo");
            String has_bill = jsonObject.getString("has_bill");
            String status = jsonObject.getString("status");
            String parameters = jsonObject.getString("parameters");
            String jsonService = jsonObject.getString("services");
            String amount_editable = jsonObject.getString("amount_editable");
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
            // These two are always empty here; of the three, only charges is read from the reply.
            String account_status = "";
            String operator_status = "";
            String charges = "";
            if (jsonObject.has("charges")) {
                charges = jsonObject.getString("charges");
            }

            ArrayList<ServiceParametersDetails> paramsList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(parameters);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String paramName = object.getString("paramName");
                String backendName = object.getString("backendName");
                String field = object.getString("field");
                String required = object.getString("required");
                // Optional per-parameter keys: flags default to "0" and text values to "". A
                // parameter without maxlength therefore gets no length limit, and a select without
                // extra_parameter opens the data popup.
                String maxlength = "0", isNumber = "0", extra_parameter = "0", operator_check = "0";
                String bill_fetch = "", bill_pay = "", capital = "", data = "";

                if (object.has("maxlength")) {
                    maxlength = object.getString("maxlength");
                }

                if (object.has("is_number")) {
                    isNumber = object.getString("is_number");
                }

                if (object.has("extra_parameter")) {
                    extra_parameter = object.getString("extra_parameter");
                }

                if(object.has("operator_check")) {
                    operator_check = object.getString("operator_check");
                }

                if(object.has("bill_fetch")) {
                    bill_fetch = object.getString("bill_fetch");
                }

                if(object.has("bill_pay")) {
                    bill_pay = object.getString("bill_pay");
                }

                if(object.has("capital")) {
                    capital = object.getString("capital");
                }

                if(object.has("data")) {
                    data = object.getString("data");
                }

                ServiceParametersDetails param = new ServiceParametersDetails(paramName, backendName, field, required, maxlength, isNumber, extra_parameter, operator_check, bill_fetch, bill_pay, capital, data);
                paramsList.add(param);
            }

            serviceParameters = new ServiceParameters(operator_id, operator_name, operator_code, service_id, operator_icon, has_plan, has_roffer, has_promo_code, has_bill, status, paramsList, jsonService, amount_editable, plan_sheet, operator_remark, amount_remark, number_remark, customer_care, account_status, operator_status, charges);
            // A bill with a fixed amount can only proceed through the bill button, which fetches
            // the bill first.
            if(has_bill.equals("1") && serviceParameters.getAmount_editable().equals("0")) {
                btnProceed.setVisibility(View.GONE);
            } else {
                btnProceed.setVisibility(View.VISIBLE);
            }
            // Rows are built before the remarks are shown. addViews also restores the snapshot and
            // may start the location lookup.
            addViews();

            if(!serviceParameters.getOperator_remark().equals("") && !serviceParameters.getOperator_remark().equals("null")) {
                tvOperatorRemark.setText(serviceParameters.getOperator_remark());
                tvOperatorRemark.setVisibility(View.VISIBLE);
            }

            if(!customer_care.equals("") && !customer_care.equals("null")) {
                tvCustomerCare.setText(customer_care);
                customerCareLayout.setVisibility(View.VISIBLE);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        setImage();
    }

    /**
     * Inflates one row per parameter, in list order, and adds to glButton the action buttons the
     * operator supports. Afterwards it restores values from tempParamsList, applies any Number and
     * Amount intent extras, and starts the location lookup when a row needs coordinates. Each call
     * resets checkLocation, so only the current operator's parameters decide it.
     */
    private void addViews() {
        checkLocation = false;
        ArrayList<ServiceParametersDetails> serviceParametersDetails = serviceParameters.getParamsList();
        for(int i=0; i<serviceParametersDetails.size(); i++) {
            final ServiceParametersDetails parametersDetails = serviceParametersDetails.get(i);
            String parameterType = parametersDetails.getField();
            int id;

            // The row layout depends on the field type: "select", "date", or any other value for a
            // plain text row.
            if(parameterType.equals("select")) {
                id = R.layout.service_parameter_select_view;
            } else if(parameterType.equals("date")) {
                id = R.layout.service_parameter_date_view;
            } else {
                id = R.layout.service_parameter_view;
            }

            View view = LayoutInflater.from(this).inflate(id, null);
            TextView tvParameter = view.findViewById(R.id.tvParameter);
            final EditText txtParameter = view.findViewById(R.id.txtParameter);
            ImageView ivParameter = view.findViewById(R.id.ivParameter);
            TextView tvParameterRemark = view.findViewById(R.id.tvParameterRemark);
            final TextInputLayout inputLayout = view.findViewById(R.id.inputLayout);

            tvParameter.setText(parametersDetails.getParamName());

            // Amount rows get the rupee icon and the operator's amount remark, and number rows get
            // the number remark. A latitude or longitude row marks the screen as needing location.
            if(parametersDetails.getBackendName().equals("amount")) {
                ivParameter.setImageResource(R.drawable.ic_baseline_currency_rupee_24);

                if(!serviceParameters.getAmount_remark().equals("") && !serviceParameters.getAmount_remark().equals("null")) {
                    tvParameterRemark.setText(serviceParameters.getAmount_remark());
                    tvParameterRemark.setVisibility(View.VISIBLE);
                }
            } else if(parametersDetails.getBackendName().equals("number")) {
                if(!serviceParameters.getNumber_remark().equals("") && !serviceParameters.getNumber_remark().equals("null")) {
                    tvParameterRemark.setText(serviceParameters.getNumber_remark());
                    tvParameterRemark.setVisibility(View.VISIBLE);
                }
            } else if(parametersDetails.getBackendName().equals("latitude")) {
                checkLocation = true;
            } else if(parametersDetails.getBackendName().equals("longitude")) {
                checkLocation = true;
            }

            if(parametersDetails.getRequired().equals("1")) {
                Global.markFieldRequired(tvParameter);
            }

            ArrayList<InputFilter> inputFilterArrayList = new ArrayList<>();

            // A maxlength that does not parse counts as 0, and 0 adds no length filter. For
            // example, "10" limits the field to 10 characters, while "" or "abc" leaves it
            // unlimited.
            int maxLength = 0;
            try {
                maxLength = Integer.parseInt(parametersDetails.getMaxlength());
            } catch (Exception e) {
                maxLength = 0;
            }

            if(maxLength > 0) {
                inputFilterArrayList.add(new InputFilter.LengthFilter(maxLength));
            }

            if(parametersDetails.getCapital().equals("1")) {
                inputFilterArrayList.add(new InputFilter.AllCaps());
            }

            // Filters are set only when at least one applies, so a row with neither limit keeps
            // its layout's filters.
            if(inputFilterArrayList.size() > 0) {
                txtParameter.setFilters(inputFilterArrayList.toArray(new InputFilter[inputFilterArrayList.size()]));
            }

            // An is_number of "1" switches the field to numeric input.
            if(parametersDetails.getIs_number().equals("1")) {
                txtParameter.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            // Select rows are filled by tapping, and extra_parameter decides how. "1" loads
            // circles through GetCircle, "2" opens SelectBillingUnit, "6" SelectOTTPlan, "3"
            // SelectVIPNumber, "4" SelectSetTopBox and "5" SelectDTHBoxPackage with the fetched
            // packages. Any other value opens a popup built from the parameter's data. The "6" and
            // "4" pickers need a chosen operator, meaning tvOperatorID is neither empty nor "0".
            if(parameterType.equals("select")) {
                txtParameter.setHint("Select " + parametersDetails.getParamName());
                txtParameter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(parametersDetails.getExtra_parameter().equals("1")) {
                            new GetCircle(Service.this, Service.this, Service.this).sendRequest();
                        } else if(parametersDetails.getExtra_parameter().equals("2")) {
                            Intent intent = new Intent(Service.this, SelectBillingUnit.class);
                            startActivityForResult(intent, 9999);
                        } else if(parametersDetails.getExtra_parameter().equals("6")) {
                            if (!tvOperatorID.getText().toString().trim().equals("") && !tvOperatorID.getText().toString().trim().equals("0")) {
                                Intent intent = new Intent(Service.this, SelectOTTPlan.class);
                                intent.putExtra("OperatorID", tvOperatorID.getText().toString().trim());
                                startActivityForResult(intent, 1111);
                            } else {
                                Global.showToast(Service.this, ToastType.ERROR, getResources().getString(R.string.please_select_operator));
                            }
                        } else if (parametersDetails.getExtra_parameter().equals("3")) {
                            Intent intent = new Intent(Service.this, SelectVIPNumber.class);
                            startActivityForResult(intent, 8888);
                        } else if (parametersDetails.getExtra_parameter().equals("4")) {
                            if (!tvOperatorID.getText().toString().trim().equals("") && !tvOperatorID.getText().toString().trim().equals("0")) {
                                Intent intent = new Intent(Service.this, SelectSetTopBox.class);
                                intent.putExtra("OperatorID", tvOperatorID.getText().toString().trim());
                                startActivityForResult(intent, 7777);
                            } else {
                                Global.showToast(Service.this, ToastType.ERROR, getResources().getString(R.string.please_select_operator));
                            }
                        } else if(parametersDetails.getExtra_parameter().equals("5")) {
                            Intent intent = new Intent(Service.this, SelectDTHBoxPackage.class);
                            intent.putExtra("PackageList", dthBoxPackageList);
                            startActivityForResult(intent, 5555);
                        } else {
                            // The popup lists the "value" of each object in the data JSON array.
                            // Empty data shows nothing, and data that fails to parse shows an
                            // empty popup.
                            try {
                                if(parametersDetails.getData().length() > 0) {
                                    final PopupMenu popupMenu = new PopupMenu(Service.this, txtParameter);
                                    JSONArray jsonArray = new JSONArray();

                                    try {
                                        String data = parametersDetails.getData();
                                        jsonArray = new JSONArray(data);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    for (int j=0; j<jsonArray.length(); j++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                                        popupMenu.getMenu().add(j, j, j, jsonObject.getString("value"));
                                    }

                                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem menuItem) {
                                            // Finds the first entry whose value equals the chosen
                                            // title, then stores its name as the row's id and its
                                            // value as the text. When values are duplicated, the
                                            // first entry wins.
                                            try {
                                                TextView tvParameterID = view.findViewById(R.id.tvParameterID);
                                                String title = menuItem.getTitle().toString();
                                                JSONArray jsonArray = new JSONArray();

                                                try {
                                                    String data = parametersDetails.getData();
                                                    jsonArray = new JSONArray(data);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                for (int i=0; i<jsonArray.length(); i++) {
                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                    if(title.equals(jsonObject.getString("value"))) {
                                                        tvParameterID.setText(jsonObject.getString("name"));
                                                        txtParameter.setText(jsonObject.getString("value"));
                                                        break;
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            return false;
                                        }
                                    });

                                    popupMenu.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                ClickGuard.guard(txtParameter);
            } else if(parameterType.equals("date")) {
                txtParameter.setHint("Enter " + parametersDetails.getParamName());
                // Every date row opens onBirthDateClick, which edits the first row whose field is
                // "date".
                txtParameter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBirthDateClick();
                    }
                });
            } else if(parameterType.equals("hidden")) {
                txtParameter.setHint("Enter " + parametersDetails.getParamName());
                // Hidden rows stay in parametersLayout with visibility GONE, so list indices and
                // row positions still line up, and their values are still collected and sent.
                view.setVisibility(View.GONE);
            } else {
                txtParameter.setHint("Enter " + parametersDetails.getParamName());
            }

            // Only rows flagged with operator_check "1" trigger the operator lookup while typing.
            if(parametersDetails.getOperator_check().equals("1")) {
                txtParameter.addTextChangedListener(textWatcher);
            } else if(parametersDetails.getBackendName().equals("number")) {

            }

            if(parametersDetails.getBackendName().equals("amount")) {
                // A fixed amount is disabled and hidden. The OTT, VIP and package results fill it
                // and make it visible again, and so do the Number and Amount extras.
                if(serviceParameters.getAmount_editable().equals("0")) {
                    txtParameter.setEnabled(false);
                    view.setVisibility(View.GONE);
                }
            }

            // Prepaid and postpaid number rows get a contacts icon at the end of the field.
            if(serviceParameters.getService_id().equals(String.valueOf(ServiceType.PREPAID_ID)) || serviceParameters.getService_id().equals(String.valueOf(ServiceType.POSTPAID_ID))) {
                if(parametersDetails.getBackendName().equals("number")) {
                    txtParameter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_contacts_24, 0);
                    txtParameter.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            final int DRAWABLE_RIGHT = 2;

                            // Only a release whose x lies within the icon's width of the field's
                            // right edge counts as a tap on the icon, and that event is consumed.
                            // Any other touch returns false, so typing and cursor placement work
                            // as usual.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                if (event.getRawX() >= (txtParameter.getRight() - txtParameter.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))  {
                                    // Without READ_CONTACTS the permission is requested, and once
                                    // it is granted the picker opens from
                                    // onRequestPermissionsResult.
                                    if (ContextCompat.checkSelfPermission(Service.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                                    {
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(Service.this, Manifest.permission.READ_CONTACTS))
                                        {
                                            ActivityCompat.requestPermissions(Service.this, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                                        } else
                                        {
                                            ActivityCompat.requestPermissions(Service.this, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                                        }
                                    } else
                                    {
                                        openContactsActivity();
                                    }
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                }
            }

            parametersLayout.addView(view);
        }

        // The wallet balance appears once at least one row exists.
        if(parametersLayout.getChildCount() > 0) {
            walletBalanceLayout.setVisibility(View.VISIBLE);
        }

        // The view-plan button checks the number, operator and circle before opening
        // MobilePlansActivity under 5477. It does nothing when the operator has no number row.
        if(serviceParameters.getHas_plan().equals("1")) {
            View view = LayoutInflater.from(this).inflate(R.layout.service_button_view, null);
            TextView button = view.findViewById(R.id.button);
            button.setText(R.string.view_plan);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText txtNumber = null;
                    int index = getBackendIndex("number");
                    if (index > -1) {
                        View view1 = parametersLayout.getChildAt(index);
                        txtNumber = view1.findViewById(R.id.txtParameter);
                    }

                    if(txtNumber != null) {
                        // Default circle id, used when the operator has no extra_parameter "1"
                        // row. When that row exists its id replaces this value, and an empty or
                        // "0" id is rejected below.
                        String circleID = "25";
                        index = getExtraParamIndex("1");

                        if (index > -1) {
                            View view1 = parametersLayout.getChildAt(index);
                            EditText txtParameter = view1.findViewById(R.id.txtParameter);
                            TextView tvParameterID = view1.findViewById(R.id.tvParameterID);
                            circleID = tvParameterID.getText().toString().trim();
                            String circleName = txtParameter.getText().toString().trim();
                        }

                        if (!tvOperatorID.getText().toString().trim().equals("") && !tvOperatorID.getText().toString().trim().equals("0")) {
                            // The checks run in order: an empty number; then, for prepaid only, a
                            // number that is not 10 characters or fails
                            // Global.validateMobileNumber; then the circle. For other services the
                            // empty-number error reuses the row's hint, which is "Enter " plus the
                            // parameter name.
                            if(txtNumber.getText().toString().trim().equals("")) {
                                String error;
                                if(serviceParameters.getService_id().equals(String.valueOf(ServiceType.PREPAID_ID))) {
                                    error = getResources().getString(R.string.please_enter_mobile_number);
                                } else {
                                    error = txtNumber.getHint().toString();
                                }

                                txtNumber.setError(error);
                                txtNumber.requestFocus();
                            } else if((serviceParameters.getService_id().equals(String.valueOf(ServiceType.PREPAID_ID))) && (txtNumber.getText().toString().trim().length() != 10 || !Global.validateMobileNumber(txtNumber.getText().toString().trim()))) {
                                txtNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                                txtNumber.requestFocus();
                            } else if (circleID.equals("") || circleID.equals("0")) {
                                Global.showToast(Service.this, ToastType.ERROR, getResources().getString(R.string.please_select_circle));
                            } else {
                                Intent intent = new Intent(Service.this, MobilePlansActivity.class);
                                intent.putExtra("OperatorID", tvOperatorID.getText().toString().trim());
                                intent.putExtra("CircleID", circleID);
                                intent.putExtra("MobileNumber", txtNumber.getText().toString().trim());
                                startActivityForResult(intent, 5477);
                            }
                        } else {
                            Global.showToast(Service.this, ToastType.ERROR, getResources().getString(R.string.please_select_operator));
                        }
                    }
                }
            });

            ClickGuard.guard(button);

            // A column spec with weight 1 and zero width gives each button an equal share of the
            // grid's width.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.width = 0;
            glButton.addView(view, params);
        }

        // The R offer button requires a 10-character number that passes
        // Global.validateMobileNumber whatever the service. Like the plan button, it opens
        // PlansActivity under 5477.
        if(serviceParameters.getHas_roffer().equals("1")) {
            View view = LayoutInflater.from(this).inflate(R.layout.service_button_view_1, null);
            TextView button = view.findViewById(R.id.button);
            button.setText("R Offer");

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText txtNumber = null;
                    int index = getBackendIndex("number");
                    if (index > -1) {
                        View view1 = parametersLayout.getChildAt(index);
                        txtNumber = view1.findViewById(R.id.txtParameter);
                    }

                    if(txtNumber != null) {
                        if (!tvOperatorID.getText().toString().trim().equals("") && !tvOperatorID.getText().toString().trim().equals("0")) {
                            if(txtNumber.getText().toString().trim().equals("")) {
                                txtNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
                                txtNumber.requestFocus();
                            } else if(txtNumber.getText().toString().trim().length() == 10 && Global.validateMobileNumber(txtNumber.getText().toString().trim())) {
                                Intent intent = new Intent(Service.this, PlansActivity.class);
                                intent.putExtra("MobileNumber", txtNumber.getText().toString().trim());
                                intent.putExtra("OperatorID", tvOperatorID.getText().toString().trim());
                                startActivityForResult(intent, 5477);
                            } else {
                                txtNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                                txtNumber.requestFocus();
                            }
                        } else {
                            Global.showToast(Service.this, ToastType.ERROR, getResources().getString(R.string.please_select_operator));
                        }
                    }
                }
            });

            ClickGuard.guard(button);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.width = 0;
            glButton.addView(view, params);
        }

        // The bill button uses the customer info label for DTH and the view bill label otherwise.
        // It validates with isBillPayment false, so the amount is not checked, then saves the rows
        // and posts every non-amount parameter under BILL_FETCH.
        if(serviceParameters.getHas_bill().equals("1")) {
            View view = LayoutInflater.from(this).inflate(R.layout.service_button_view_2, null);
            TextView button = view.findViewById(R.id.button);
            if(serviceStatus.getService_id().equals(ServiceType.DTH_ID.toString())) {
                button.setText(R.string.customer_info);
            } else {
                button.setText(R.string.view_bill);
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(checkInput(false)) {
                        try {
                            setParametersValues();

                            HashMap<String,String> params = new HashMap<>();
                            params.put("service_type", Global.encrypt(serviceStatus.getService_id()));
                            params.put("operator_id", Global.encrypt(tvOperatorID.getText().toString().trim()));

                            ArrayList<ServiceParametersDetails> parametersDetails = serviceParameters.getParamsList();

                            for(int j=0;j<parametersDetails.size();j++) {
                                ServiceParametersDetails paramsDetails = parametersDetails.get(j);
                                if(!paramsDetails.getBackendName().equals("amount")) {
                                    String value = "";

                                    // Select rows send only their stored id. Date rows are
                                    // converted by ServiceExtraParameters.getDate using the row's
                                    // bill_fetch value, and other rows send their saved text.
                                    if(paramsDetails.getField().equals("select")) {
                                        String jsonString = paramsDetails.getValue();
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        value = jsonObject.getString("key");
                                        params.put(paramsDetails.getBackendName(), Global.encrypt(value));
                                    } else if(paramsDetails.getField().equals("date")) {
                                        value = ServiceExtraParameters.getDate(paramsDetails.getBill_fetch(), paramsDetails.getValue());
                                        params.put(paramsDetails.getBackendName(), Global.encrypt(value));
                                    } else {
                                        value = paramsDetails.getValue();
                                        params.put(paramsDetails.getBackendName(), Global.encrypt(value));
                                    }
                                }
                            }

                            SERVER_RESPONSE = BILL_FETCH;
                            String url = URLPaths.BILL_FETCH_URL;
                            new ServerRequest(Service.this, Service.this, url, params, Service.this, true).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            ClickGuard.guard(button);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.width = 0;
            glButton.addView(view, params);
        }

        // The services field is a JSON object. Its heavyRefresh and mobileToDTHID flags, when "1",
        // add buttons for HeavyRefresh and for MobileToDTHID, which returns under 6666. If the
        // field fails to parse, neither button appears.
        if(!serviceParameters.getServices().equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(serviceParameters.getServices());

                if(jsonObject.has("heavyRefresh")) {
                    if(jsonObject.getString("heavyRefresh").equals("1")) {
                        View view = LayoutInflater.from(this).inflate(R.layout.service_button_view, null);
                        TextView button = view.findViewById(R.id.button);
                        button.setText(R.string.heavy_refresh);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Service.this, HeavyRefresh.class);
                                intent.putExtra("service_id", serviceStatus.getService_id());
                                startActivity(intent);
                            }
                        });

                        ClickGuard.guard(button);

                        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                        params.width = 0;
                        glButton.addView(view, params);
                    }
                }

                if(jsonObject.has("mobileToDTHID")) {
                    if(jsonObject.getString("mobileToDTHID").equals("1")) {
                        View view = LayoutInflater.from(this).inflate(R.layout.service_button_view_1, null);
                        TextView button = view.findViewById(R.id.button);
                        button.setText(R.string.mobile_number_to_dth_id);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Service.this, MobileToDTHID.class);
                                intent.putExtra("service_id", serviceStatus.getService_id());
                                startActivityForResult(intent, 6666);
                            }
                        });

                        ClickGuard.guard(button);

                        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                        params.width = 0;
                        glButton.addView(view, params);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A plan sheet value other than "" or "null" adds a button that passes it to PlanSheet.
        if(!serviceParameters.getPlan_sheet().equals("") && !serviceParameters.getPlan_sheet().equals("null")) {
            View view = LayoutInflater.from(this).inflate(R.layout.service_button_view_3, null);
            TextView button = view.findViewById(R.id.button);
            button.setText(R.string.plan_sheet);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Service.this, PlanSheet.class);
                    intent.putExtra("PlanImage", serviceParameters.getPlan_sheet());
                    startActivity(intent);
                }
            });

            ClickGuard.guard(button);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.width = 0;
            glButton.addView(view, params);
        }

        // The button grid is shown only when at least one button was added.
        if(glButton.getChildCount() > 0) {
            glButton.setVisibility(View.VISIBLE);
        }

        // Runs after every row exists, so the snapshot can be matched to rows by backend name.
        getTempParametersValues();

        Intent intent = getIntent();
        // The Number and Amount extras fill the extra_parameter "3" row and the amount row and
        // lock both fields. addViews runs for each operator, so the extras are reapplied after
        // every operator change.
        if(intent.hasExtra("Number") && intent.hasExtra("Amount")) {
            String number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");

            try {
                int index = getExtraParamIndex("3");
                if (index > -1) {
                    View view1 = parametersLayout.getChildAt(index);
                    EditText txtParameter = view1.findViewById(R.id.txtParameter);
                    TextView tvParameterID = view1.findViewById(R.id.tvParameterID);
                    tvParameterID.setText(number);
                    txtParameter.setText(number);
                    txtParameter.setEnabled(false);
                }

                index = getBackendIndex("amount");
                if (index > -1) {
                    View view1 = parametersLayout.getChildAt(index);
                    EditText txtParameter = view1.findViewById(R.id.txtParameter);
                    txtParameter.setText(amount);
                    view1.setVisibility(View.VISIBLE);
                    txtParameter.setEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Started last, so the latitude and longitude rows exist when the fix arrives.
        if(checkLocation) {
            checkLocation();
        }
    }

    /**
     * Circle list from GetCircle; the user's choice comes back under 1654.
     */
    @Override
    public void onResponse(ArrayList<Circle> circles) {
        Intent intent = new Intent(this, SelectCircle.class);
        intent.putExtra("CircleList", circles);
        startActivityForResult(intent, 1654);
    }

    /**
     * Recent transactions for this service, drawn by loadRecentRecharges.
     */
    @Override
    public void onRecentRchResponse(ArrayList<HashMap<String, String>> listMaps) {
        loadRecentRecharges(listMaps);
    }

    public void onAddMoneyClick(View view) {
        getAddMoneyStatus();
    }

    /**
     * Asks which payment gateways are available, sending no parameters. The answer arrives in
     * onStatusResponse.
     */
    private void getAddMoneyStatus() {
        HashMap<String,String> params = new HashMap<>();

        String url = URLPaths.PAYMENT_GATEWAY_STATUS;
        new PaymentGatewayStatus(this, this, url, params, this,true).sendRequest();
    }

    /**
     * Passes every gateway flag and value to ShowAddMoneyDialog.showAddMoneyMenu, unchanged and in
     * the same order.
     */
    @Override
    public void onStatusResponse(Boolean razorpay, String razorpay_api_key, Boolean phonepe, String phonepe_merchant_id, Boolean ccavenue, String ccavenue_merchant_id, Boolean ibl, Boolean eko, Boolean paytm, Boolean pmt1, Boolean pmt2, String min_amount_pmt, String max_amount_pmt, String instruction_pmt, String charges_pmt, String charges_level_pmt, Boolean hdfc, Boolean hdfc_upi_intent, String hdfc_mobile_number, Boolean nsdl, String bank_details_nsdl, Boolean payU,
            Boolean flag12, Boolean flag13, Boolean flag14, Boolean flag15, String value10, String value11, String value12, String value13, String value14, Boolean flag16,
            String value15, Boolean flag17, String value16, Boolean flag18, Boolean flag19, Boolean flag20, Boolean flag21, Boolean flag22,
            String value17, String value18, String value19, String value20, String value21, Boolean flag23, String value22, Boolean flag24,
            String value23, Boolean flag25, Boolean flag26, Boolean flag27, String value24, String value25, Boolean flag28, String value26,
            Boolean flag29, Boolean flag30, Boolean flag31, Boolean flag32, Boolean flag33, String value27, String value28, String value29,
            String value30, String value31, Boolean flag34, String value32, Boolean flag35, String value33, Boolean flag36, String value34,
            Boolean flag37, String value35, Boolean flag38, String value36, Boolean flag39, String value37) {
        ShowAddMoneyDialog.showAddMoneyMenu(this, razorpay, razorpay_api_key, phonepe, phonepe_merchant_id, ccavenue, ccavenue_merchant_id, ibl, eko, paytm, pmt1, pmt2, min_amount_pmt, max_amount_pmt, instruction_pmt, charges_pmt, charges_level_pmt, hdfc, hdfc_upi_intent, hdfc_mobile_number, nsdl, bank_details_nsdl, payU,
                flag12, flag13, flag14, flag15, value10, value11, value12, value13, value14, flag16, value15, flag17, value16, flag18, flag19, flag20, flag21,
                flag22, value17, value18, value19, value20, value21, flag23, value22, flag24, value23, flag25, flag26, flag27, value24, value25, flag28, value26, flag29, flag30, flag31, flag32,
                flag33, value27, value28, value29, value30, value31, flag34, value32, flag35, value33, flag36, value34, flag37, value35, flag38, value36, flag39, value37);
    }

    /**
     * Only addMoneyStatus is used here; it shows or hides the Add Money button.
     */
    @Override
    public void getStatus(Boolean balanceTransferStatus, Boolean fundRequests, Boolean transactionReport, Boolean profile, Boolean share, Boolean payout, Boolean addMoneyStatus, Boolean hasAadhar, Boolean hasPAN) {
        if(addMoneyStatus) {
            btnAddMoney.setVisibility(View.VISIBLE);
        } else {
            btnAddMoney.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the list index of the first parameter whose extra_parameter equals value, or -1 when
     * none does. The same index is the row's position in parametersLayout.
     */
    private int getExtraParamIndex(String value) {
        int position = -1;
        ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();

        for (int i=0;i<paramsList.size();i++) {
            ServiceParametersDetails details = paramsList.get(i);

            if(details.getExtra_parameter().equals(value)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Same search by backend name. For a list whose second entry is amount, "amount" gives 1, and
     * an absent name gives -1. Callers need serviceParameters to be set, which is why
     * getLastLocation checks it first.
     */
    final int getBackendIndex(String value) {
        int position = -1;
        ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();

        for (int i=0;i<paramsList.size();i++) {
            ServiceParametersDetails details = paramsList.get(i);

            if(details.getBackendName().equals(value)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Checks the operator, then each required row in list order, and stops at the first failure.
     * Select rows need an id other than "" or "0". Date rows need text and report the error by
     * toast, while other rows show the error on the field and take focus. Rows not marked required
     * are never checked.
     */
    private Boolean checkInput(Boolean isBillPayment) {
        Boolean valid = true;

        if(tvOperatorID.getText().toString().trim().equals("") || tvOperatorID.getText().toString().trim().equals("0")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_operator));
            valid = false;
        } else {
            ArrayList<ServiceParametersDetails> serviceParametersDetails = serviceParameters.getParamsList();
            for(int i=0; i<serviceParametersDetails.size(); i++) {
                ServiceParametersDetails parametersDetail = serviceParametersDetails.get(i);

                if(parametersDetail.getRequired().equals("1")) {
                    View view = parametersLayout.getChildAt(i);

                    if(parametersDetail.getField().equals("select")) {
                        TextView tvParameterID = view.findViewById(R.id.tvParameterID);
                        if(tvParameterID.getText().toString().trim().equals("") || tvParameterID.getText().toString().trim().equals("0")) {
                            Global.showToast(this, ToastType.ERROR, "Please select " + parametersDetail.getParamName() + ".");
                            valid = false;
                            break;
                        }
                    } else if(parametersDetail.getField().equals("date")) {
                        EditText txtParameter = view.findViewById(R.id.txtParameter);
                        if(txtParameter.getText().toString().trim().equals("")) {
                            Global.showToast(this, ToastType.ERROR, "Please enter " + parametersDetail.getParamName() + ".");
                            valid = false;
                            break;
                        }
                    } else {
                        EditText txtParameter = view.findViewById(R.id.txtParameter);
                        if(parametersDetail.getBackendName().equals("amount")) {
                            // An amount that does not parse counts as 0.0. When isBillPayment is
                            // true the amount must be above zero: "", "abc" and "0" fail, while
                            // "0.50" passes. When it is false, as for the bill fetch, any amount
                            // is accepted.
                            Double amount = 0.0;
                            try {
                                amount = Double.parseDouble(txtParameter.getText().toString().trim());
                            } catch (Exception e) {
                                amount = 0.0;
                            }

                            if(isBillPayment && amount.compareTo(0.0) <= 0) {
                                txtParameter.setError("Please enter " + parametersDetail.getParamName() + ".");
                                txtParameter.requestFocus();
                                valid = false;
                                break;
                            }
                        } else {
                            if(txtParameter.getText().toString().trim().equals("")) {
                                txtParameter.setError("Please enter " + parametersDetail.getParamName() + ".");
                                txtParameter.requestFocus();
                                valid = false;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return valid;
    }

    /**
     * Shows the submitted request: the operator icon and name, the amount after the rupee sign,
     * and one line for each parameter that is neither amount nor hidden. Pressing OK closes both
     * the dialog and this screen.
     */
    private void showDialog(String title, String amount) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setCancelable(false);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);

            TextView tvTitle = view.findViewById(R.id.tvTitle);
            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvOperatorCircle = view.findViewById(R.id.tvOperatorCircle);
            TextView tvAmount = view.findViewById(R.id.tvAmount);
            Button btnOk = view.findViewById(R.id.btnOk);

            tvTitle.setText(title);
            ivOperator.setImageBitmap(Global.getOperatorBitmap(operatorList, tvOperatorID.getText().toString()));

            ArrayList<ServiceParametersDetails> serviceParametersDetails = serviceParameters.getParamsList();
            String number = "";

            for(int i=0; i < serviceParametersDetails.size(); i++) {
                ServiceParametersDetails parametersDetails = serviceParametersDetails.get(i);

                // Lines are joined with newlines. Select rows show the text part of their stored
                // JSON, so {"key":"12","value":"North"} shows as North. A stored value that is not
                // JSON ends the method before the dialog is shown.
                if(!parametersDetails.getBackendName().equals("amount") && !parametersDetails.getField().equals("hidden")) {
                    if(!number.equals("")) {
                        number = number + "\n";
                    }

                    if(parametersDetails.getField().equals("select")) {
                        String jsonString = parametersDetails.getValue();
                        JSONObject jsonObject = new JSONObject(jsonString);

                        number += jsonObject.getString("value");
                    } else {
                        number = number + parametersDetails.getValue();
                    }
                }
            }

            tvNumber.setText(number);
            tvOperatorCircle.setText(txtOperator.getText().toString().trim());
            tvAmount.setText(getResources().getString(R.string.rupee) + amount);

            dialogBuilder.setView(view);
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    finish();
                }
            });

            ClickGuard.guard(btnOk);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a date picker for the first date row. It starts from the row's current dd/MM/yyyy
     * text, or from today when the text is empty or does not parse. Dates after the current moment
     * cannot be picked.
     */
    private void onBirthDateClick() {
        EditText txtBirthDate = null;
        int index = getFieldIndex();
        if (index > -1) {
            View view = parametersLayout.getChildAt(index);
            txtBirthDate = view.findViewById(R.id.txtParameter);
        }

        if (null != txtBirthDate) {
            final Calendar calendar = Calendar.getInstance();

            if (!txtBirthDate.getText().toString().trim().equals("")) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(txtBirthDate.getText().toString().trim());
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date();
                }
                calendar.setTime(date);
            }

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            final EditText finalTxtBirthDate = txtBirthDate;
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                    Date date;
                    try {
                        // DatePicker months are 0-based, hence selectedMonth + 1. Parsing and
                        // formatting pads the result, so day 5 with month index 2 gives "5/3/" and
                        // then "05/03/", followed by the year.
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = new Date();
                    }
                    String formatted = new SimpleDateFormat("dd/MM/yyyy").format(date);
                    finalTxtBirthDate.setText(formatted);
                }
            }, year, month, day);
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();
        }
    }

    /**
     * Index of the first parameter whose field is "date", or -1 when there is none; in that case
     * onBirthDateClick does nothing.
     */
    private int getFieldIndex() {
        int position = -1;
        ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();

        for (int i=0;i<paramsList.size();i++) {
            ServiceParametersDetails details = paramsList.get(i);

            if(details.getField().equals("date")) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * A status of "1" opens ServiceConfirm in the same way as the proceed button, adding the bill
     * object as a JSON string. serviceParameters already holds the row values saved by the bill
     * button. Any other status shows the reply's message, and the result comes back under 2001.
     */
    private void parseBillFetchJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            if(status.equals("1")) {
                JSONObject billObject = jsonObject.getJSONObject("bill");
                Intent intent = new Intent(this, ServiceConfirm.class);
                intent.putExtra("service_status", serviceStatus);
                intent.putExtra("operator_id", tvOperatorID.getText().toString().trim());
                intent.putExtra("operator_name", txtOperator.getText().toString().trim());
                intent.putExtra("operator_image", Global.convertBitmapToByteArray(Global.getOperatorBitmap(operatorList, tvOperatorID.getText().toString())));

                intent.putExtra("service_parameters", serviceParameters);

                if(serviceParameters.getHas_plan().equals("1") || serviceParameters.getHas_roffer().equals("1")) {
                    String plan = tvPlan.getText().toString().trim();

                    if(!plan.equals("")) {
                        intent.putExtra("plan", plan);
                    }
                }

                intent.putExtra("bill", billObject.toString());
                startActivityForResult(intent, 2001);
            } else {
                String message = jsonObject.getString("message");

                Global.showToast(this, ToastType.ERROR, message);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the recent transactions for this service's id; they arrive in onRecentRchResponse.
     */
    private void loadRecentTransactions() {
        HashMap<String,String> recentParams = new HashMap<>();
        recentParams.put("service_type", Global.encrypt(serviceStatus.getService_id()));

        new GetRecentRecharges(this, this, this, recentParams).sendRequest();
    }

    /**
     * Replaces the recent list with one row per entry and a divider between rows, so three entries
     * give three rows and two dividers. Each row shows the operator icon, number, amount, date and
     * a coloured status. A status that matches none of the five constants keeps the layout's
     * default text.
     */
    private void loadRecentRecharges(ArrayList<HashMap<String, String>> listMaps) {
        recentLayout.removeAllViews();
        for(int i=0; i<listMaps.size(); i++) {
            if(i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentLayout.addView(divider);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> map = listMaps.get(i);

            final String recharge_id = map.get("recharge_id");
            String operatorID = map.get("operator_id");
            String operatorImage = map.get("operator_image");

            Global.loadImage(this, ivOperator, URLPaths.OPERATOR_IMAGE_PATH + operatorImage);
            tvNumber.setText(map.get("number"));
            tvRechargeAmount.setText(map.get("amount"));
            tvRechargeDate.setText(map.get("date"));

            final String status = map.get("status");
            if(status.equals(TransactionStatus.CONST_SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if(status.equals(TransactionStatus.CONST_FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if(status.equals(TransactionStatus.CONST_PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if(status.equals(TransactionStatus.CONST_REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if(status.equals(TransactionStatus.CONST_REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Rows with a failed or request status open TransactionHistory; all others open
            // TransactionReport. Both receive the recharge id.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if(status.equals(TransactionStatus.CONST_FAILED.toString()) || status.equals(TransactionStatus.CONST_REQUEST.toString())) {
                        intent = new Intent(Service.this, TransactionHistory.class);
                    } else {
                        intent = new Intent(Service.this, TransactionReport.class);
                    }

                    intent.putExtra("recharge_id", recharge_id);
                    startActivity(intent);
                }
            });

            ClickGuard.guard(view);

            recentLayout.addView(view);
        }

        // The section is shown once there is at least one row; this method never hides it again.
        if(recentLayout.getChildCount() > 0) {
            recentTransactionsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the same values that setParametersValues would, then keeps the list as
     * tempParamsList. Before any operator details have loaded, serviceParameters is null, and the
     * exception leaves the previous snapshot in place.
     */
    private void setTempParametersValues() {
        try {
            ArrayList<ServiceParametersDetails> serviceParametersDetails = serviceParameters.getParamsList();
            for (int i = 0; i < serviceParametersDetails.size(); i++) {
                ServiceParametersDetails parametersDetail = serviceParametersDetails.get(i);
                View view = parametersLayout.getChildAt(i);
                EditText txtParameter = view.findViewById(R.id.txtParameter);
                String value = "";

                if(parametersDetail.getField().equals("select")) {
                    TextView tvParameterID = view.findViewById(R.id.tvParameterID);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", tvParameterID.getText().toString().trim());
                    jsonObject.put("value", txtParameter.getText().toString().trim());

                    value = jsonObject.toString();
                } else {
                    value = txtParameter.getText().toString().trim();
                }

                parametersDetail.setValue(value);
                serviceParametersDetails.set(i, parametersDetail);
            }

            tempParamsList = serviceParametersDetails;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each snapshot entry, the first row of the current list with the same backend name
     * receives its value. Number rows lose textWatcher while their text is set, so restoring does
     * not start another operator lookup; the watcher comes back only when operator_check is "1". A
     * select value that is not JSON stops the whole restore, leaving later entries unapplied.
     */
    private void getTempParametersValues() {
        try {
            for (int i=0; i<tempParamsList.size(); i++) {
                ServiceParametersDetails parameters = tempParamsList.get(i);
                ArrayList<ServiceParametersDetails> serviceParametersDetails = serviceParameters.getParamsList();

                for (int j=0; j<serviceParametersDetails.size(); j++) {
                    final ServiceParametersDetails parametersDetail = serviceParametersDetails.get(j);

                    if(parameters.getBackendName().equals(parametersDetail.getBackendName())) {
                        View view = parametersLayout.getChildAt(j);
                        EditText txtParameter = view.findViewById(R.id.txtParameter);

                        if(parametersDetail.getBackendName().equals("number")) {
                            txtParameter.removeTextChangedListener(textWatcher);
                        }

                        String value = parameters.getValue();

                        if(parametersDetail.getField().equals("select")) {
                            TextView tvParameterID = view.findViewById(R.id.tvParameterID);
                            JSONObject jsonObject = new JSONObject(value);

                            tvParameterID.setText(jsonObject.getString("key"));
                            txtParameter.setText(jsonObject.getString("value"));
                        } else {
                            txtParameter.setText(value);
                        }

                        if(parametersDetail.getBackendName().equals("number")) {
                            if(parametersDetail.getOperator_check().equals("1")) {
                                txtParameter.addTextChangedListener(textWatcher);
                            }
                        }

                        break;
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A location denial shows a non-cancellable dialog whose only button asks again. An operator
     * that needs location therefore keeps prompting until the permission is granted, or denied for
     * good, which only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                } else if (grantResults.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.location_is_required_for_this_transaction));
                } else {
                    showLocationDialog();
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // The customer care call goes ahead only when the permission was granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // A granted contacts permission opens the picker that the icon tap asked for.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openContactsActivity();
                } else {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
                }
                break;
            }
        }
    }

    /**
     * Opens a picker for phone-number entries, and the chosen one comes back under 1001. A toast
     * is shown when no app can handle the pick.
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

    /**
     * Requests fine location when it is missing and continues in onRequestPermissionsResult;
     * otherwise fetches the location at once.
     */
    private void checkLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            }
        } else {
            getLocation();
        }
    }

    /**
     * Checks that the device settings allow a high-accuracy request, then asks for updates every
     * 10 s, or every 5 s at the fastest. The callback stops updates on its first result, so each
     * call takes one fix. An earlier request is stopped first, so a repeated call replaces it.
     */
    private void getLocation() {
        if (fusedLocationClient != null && mLocationCallback != null) {
            stopLocationUpdates();
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location mCurrentLocation = locationResult.getLastLocation();

                stopLocationUpdates();
                getLastLocation(mCurrentLocation);

            }
        };
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);

        settingsClient.checkLocationSettings(builder.build())
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // RESOLUTION_REQUIRED shows the system dialog for changing the settings, under
                // REQUEST_CHECK_SETTINGS. SETTINGS_CHANGE_UNAVAILABLE shows a GPS message, and
                // other status codes show nothing.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(Service.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e1) {
                            Global.showToast(Service.this, ToastType.INFORMATION, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String locationErrorMessage = getResources().getString(R.string.gps_not_enabled);
                        Global.showToast(Service.this, ToastType.ERROR, locationErrorMessage);
                        break;
                }
            }
        });
    }

    /**
     * Writes the fix into the latitude and longitude rows as decimal text, so 12.5 becomes "12.5".
     * A null location only shows a toast and leaves the rows unchanged.
     */
    private void getLastLocation(Location location) {
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();

            // Skipped while serviceParameters is null, because the row lookups read its list.
            if(serviceParameters != null) {
                int index = getBackendIndex("latitude");
                if (index > -1) {
                    View view1 = parametersLayout.getChildAt(index);
                    EditText txtParameter = view1.findViewById(R.id.txtParameter);
                    txtParameter.setText(latitude.toString());
                }

                index = getBackendIndex("longitude");
                if (index > -1) {
                    View view1 = parametersLayout.getChildAt(index);
                    EditText txtParameter = view1.findViewById(R.id.txtParameter);
                    txtParameter.setText(longitude.toString());
                }
            }
        } else {
            Global.showToast(Service.this, ToastType.ERROR, getResources().getString(R.string.unable_to_fetch_location));
        }
    }

    /**
     * Removes mLocationCallback, and only a failure is logged. fusedLocationClient must be set,
     * which getLocation ensures before both of its calls.
     */
    private void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(Service.this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                }).addOnSuccessListener(Service.this, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        }).addOnFailureListener(Service.this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void showLocationDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkLocation();
            }
        });

        androidx.appcompat.app.AlertDialog alertDialog = builder.create();

        // If showing the dialog fails, the exception is only logged and no prompt appears.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCustomerCareClick(View view) {
        phoneCall();
    }

    /**
     * Asks for CALL_PHONE when it is missing, and the call follows from onRequestPermissionsResult
     * once granted; otherwise it calls at once.
     */
    private void phoneCall() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }
        } else {
            callPhone();
        }
    }

    /**
     * ACTION_CALL dials the trimmed customer care text directly as a tel: URI. Any failure is only
     * logged.
     */
    private void callPhone() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + tvCustomerCare.getText().toString().trim()));
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours the child with id view inside every row. The method is package-private, so other
     * classes in the package can call it.
     */
    final void setColor(int color) {
        for(int i=0; i<parametersLayout.getChildCount(); i++) {
            View view = parametersLayout.getChildAt(i);
            View view1 = view.findViewById(R.id.view);
            view1.setBackgroundColor(color);
        }
    }

    /**
     * Shows the outcome carried in a JSON response: RCH_SUCCESS in green, RCH_FAILED in red, and
     * any other status as pending in yellow. If parsing fails, status stays "0" and the message
     * stays empty, and both go through the same checks. The title also picks the sound from
     * Global.getSound, and OK closes the screen.
     */
    private void showRechargeDialog(String response) {
        String status = "0";
        String message = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            status = jsonObject.getString("status");
            message = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_view, null);

        TextView tvTitle = popupView.findViewById(R.id.tvTitle);
        ImageView ivImage = popupView.findViewById(R.id.ivImage);
        TextView tvMessage = popupView.findViewById(R.id.tvMessage);
        Button btnOk = popupView.findViewById(R.id.btnOk);

        String title;
        if(status.equals(ResponseCodes.RCH_SUCCESS.toString())) {
            tvTitle.setTextColor(getResources().getColor(R.color.green));
            ivImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
            ivImage.setColorFilter(getResources().getColor(R.color.green));

            title = "RECHARGE SUCCESS";
        } else if(status.equals(ResponseCodes.RCH_FAILED.toString())) {
            tvTitle.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            ivImage.setImageResource(R.drawable.ic_baseline_error_24);
            ivImage.setColorFilter(getResources().getColor(android.R.color.holo_red_dark));

            title = "RECHARGE FAILED";
        } else {
            tvTitle.setTextColor(getResources().getColor(R.color.yellow));
            ivImage.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
            ivImage.setColorFilter(getResources().getColor(R.color.yellow));

            title = "RECHARGE PENDING";
        }

        tvTitle.setText(title);
        tvMessage.setText(message);

        dialogBuilder.setView(popupView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        Uri uri = Global.getSound(this, title);
        Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
        if (ringtone != null) {
            ringtone.play();
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
    }

    private void showAddMoneyKYCVerificationDialog() {
        // Bottom sheet saying KYC is not verified. The upload button opens Profile with is_qr_view
        // set, and cancel only closes the sheet.
        new BottomSheetMaterialDialog.Builder(this)
                .setTitle(getResources().getString(R.string.kyc_not_verified))
                .setMessage(getResources().getString(R.string.add_money_kyc_not_verified_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(Service.this, Profile.class);
                        intent.putExtra("is_qr_view", true);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .build().show();
    }

    private void setImage() {

    }
}
