/*
 * Launch screen that decides how the app starts. startApplication checks connectivity.
 * getRemoteConfigData then copies Firebase Remote Config values into the static IDs of ServiceType
 * and Operator, and either shows the system dialog or calls login. login tries a saved Google
 * sign-in by validating the stored email with the server, and otherwise falls back to
 * loginWithPassword, which gets the device IP through GetIP and posts the stored number and
 * password from onIPResponse. Both server calls report to the single onResponse, which tells them
 * apart by SERVER_REQUEST. Success fills Global.CUSTOMER_ID and Global.TOKEN and hands off to
 * Token, while login failures open LoginActivity.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.fennotro.data.ConnectivityClass;
import com.fennotro.data.GetIP;
import com.fennotro.data.GetIPListener;
import com.fennotro.data.Global;
import com.fennotro.data.Operator;
import com.fennotro.data.RemoteConfigFetcherWorker;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceType;
import com.fennotro.data.ToastType;
import com.fennotro.data.Token;
import com.fennotro.data.URLPaths;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ServerResponseListener, GetIPListener {
    private TextView tvVersion;

    /**
     * Read from the "IsNotification" extra and passed to Token on both successful login paths.
     */
    private Boolean is_notification = false;
    /**
     * Tag of the request in flight, set just before each execute. It stays 0 until a request is
     * made, and onResponse ignores a reply whose tag matches neither LOGIN nor
     * VALIDATE_GOOGLE_EMAIL. The flow sends each request only after the previous reply arrives, so
     * one field is enough to route replies.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer LOGIN = 1;
    private final Integer VALIDATE_GOOGLE_EMAIL = 2;

    /**
     * Decrypted Google email, kept so parseValidateGoogleEmailJSON can store it again together
     * with the password the server returns.
     */
    private String googleEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText("Version v1.6");
        // For Crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Subscribe all users topic (Firebase)
        Global.subscribeToTopic("all");

        Intent intent = getIntent();
        // Read only when present, so the flag otherwise keeps its default of false.
        if (intent.hasExtra("IsNotification"))
            is_notification = intent.getBooleanExtra("IsNotification", false);

        startApplication();
    }

    /**
     * When offline, a bottom sheet that can't be canceled offers either Retry, which runs this
     * method again, or a settings screen. The app flow cannot continue until a connection is seen.
     */
    private void startApplication() {
        if (ConnectivityClass.checkNetworkStatus(MainActivity.this)) {
            // To fetch data from FirebaseRemoteConfig
            getRemoteConfigData();
        } else {
            // If Internet is not available, show alert
            BottomSheetMaterialDialog mbottomSheetDialog = new BottomSheetMaterialDialog.Builder(MainActivity.this)
                    .setTitle(getResources().getString(R.string.no_internet))
                    .setMessage(getResources().getString(R.string.no_internet_msg))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.retry), R.drawable.ic_baseline_replay_24, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            // The dialog is dismissed before retrying, so a still-offline retry
                            // shows a fresh dialog instead of stacking on the old one.
                            startApplication();
                        }
                    }).setNegativeButton(getResources().getString(R.string.go_to_settings), R.drawable.ic_baseline_settings_24, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // On Android 10 and above the connectivity panel opens and the dialog
                            // stays up, so Retry is still there on return. Older versions dismiss
                            // the dialog and open settings with request code 101, and
                            // onActivityResult restarts the flow when the user comes back.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                                Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                                startActivity(panelIntent);
                            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                dialogInterface.dismiss();
                                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                startActivityForResult(intent, 101);
                            } else {
                                dialogInterface.dismiss();
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivityForResult(intent, 101);
                            }
                        }
                    })
                    .build();

            // Show Dialog
            mbottomSheetDialog.show();
        }
    }

    // To fetch data from FirebaseRemoteConfig
    private void getRemoteConfigData() {
        // The settings, defaults and fetch worker are all asynchronous. The values read below may
        // therefore be defaults or earlier activated values rather than anything fetched on this
        // launch.
        initFirebaseRemoteConfig();
        Boolean turnAppOff = false;

        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

            turnAppOff = remoteConfig.getBoolean("turn_app_off");

            // To fetch services ID
            ServiceType.PREPAID_ID = Double.valueOf(remoteConfig.getValue("prepaid_id").asDouble()).intValue();
            ServiceType.POSTPAID_ID = Double.valueOf(remoteConfig.getValue("postpaid_id").asDouble()).intValue();
            ServiceType.DTH_ID = Double.valueOf(remoteConfig.getValue("dth_id").asDouble()).intValue();
            ServiceType.ELECTRICITY_ID = Double.valueOf(remoteConfig.getValue("electricity_id").asDouble()).intValue();
            ServiceType.GAS_ID = Double.valueOf(remoteConfig.getValue("gas_id").asDouble()).intValue();
            ServiceType.MONEY_TRANSFER_ID = Double.valueOf(remoteConfig.getValue("money_transfer_id").asDouble()).intValue();
            ServiceType.PAN_ID = Double.valueOf(remoteConfig.getValue("pan_id").asDouble()).intValue();
            ServiceType.AEPS_ID = Double.valueOf(remoteConfig.getValue("aeps_id").asDouble()).intValue();
            ServiceType.UTI_SERVICES_ID = Double.valueOf(remoteConfig.getValue("uti_services_id").asDouble()).intValue();
            ServiceType.GOOGLE_PLAY_ID = Double.valueOf(remoteConfig.getValue("google_play_id").asDouble()).intValue();
            ServiceType.UTILITIES_PAYMENTS_ID = Double.valueOf(remoteConfig.getValue("utilities_payments_id").asDouble()).intValue();
            ServiceType.MONEY_TRANSFER_2_ID = Double.valueOf(remoteConfig.getValue("money_transfer_2_id").asDouble()).intValue();
            ServiceType.AEPS_2_ID = Double.valueOf(remoteConfig.getValue("aeps_2_id").asDouble()).intValue();
            ServiceType.CMS_ID = Double.valueOf(remoteConfig.getValue("cms_id").asDouble()).intValue();
            ServiceType.VIP_NUMBER_ID = Double.valueOf(remoteConfig.getValue("vip_number_id").asDouble()).intValue();
            ServiceType.WATER_PARK_ID = Double.valueOf(remoteConfig.getValue("water_park_id").asDouble()).intValue();

            // To fetch operator ID
            Operator.OPEN_UPI_ID = Double.valueOf(remoteConfig.getValue("open_upi_id").asDouble()).intValue();
            Operator.UPI_APPS_ID = Double.valueOf(remoteConfig.getValue("upi_apps_id").asDouble()).intValue();
            Operator.ICICI_INTENT_ID = Double.valueOf(remoteConfig.getValue("icici_intent_id").asDouble()).intValue();
            Operator.ICICI_QR_ID = Double.valueOf(remoteConfig.getValue("icici_qr_id").asDouble()).intValue();
            Operator.ICICI_COLLECT_PAY_ID = Double.valueOf(remoteConfig.getValue("icici_collect_pay_id").asDouble()).intValue();
            Operator.RZP_CREDIT_CARD_ID = Double.valueOf(remoteConfig.getValue("rzp_credit_card_id").asDouble()).intValue();
            Operator.RZP_DEBIT_CARD_ID = Double.valueOf(remoteConfig.getValue("rzp_debit_card_id").asDouble()).intValue();
            Operator.RZP_NETBANKING_ID = Double.valueOf(remoteConfig.getValue("rzp_netbanking_id").asDouble()).intValue();
            Operator.RZP_UPI_ID = Double.valueOf(remoteConfig.getValue("rzp_upi_id").asDouble()).intValue();
            Operator.RZP_VPA_ID = Double.valueOf(remoteConfig.getValue("rzp_vpa_id").asDouble()).intValue();
            Operator.RZP_QR_CODE_ID = Double.valueOf(remoteConfig.getValue("rzp_qr_code_id").asDouble()).intValue();
            Operator.RZP_WALLET_ID = Double.valueOf(remoteConfig.getValue("rzp_wallet_id").asDouble()).intValue();
            Operator.CREATE_PAYMENT_LINK_ID = Double.valueOf(remoteConfig.getValue("create_payment_link_id").asDouble()).intValue();
            Operator.HDFC_INTENT_ID = Double.valueOf(remoteConfig.getValue("hdfc_intent_id").asDouble()).intValue();
            Operator.CF_CREDIT_CARD_ID = Double.valueOf(remoteConfig.getValue("cf_credit_card_id").asDouble()).intValue();
            Operator.CF_DEBIT_CARD_ID = Double.valueOf(remoteConfig.getValue("cf_debit_card_id").asDouble()).intValue();
            Operator.CF_NETBANKING_ID = Double.valueOf(remoteConfig.getValue("cf_netbanking_id").asDouble()).intValue();
            Operator.CF_UPI_ID = Double.valueOf(remoteConfig.getValue("cf_upi_id").asDouble()).intValue();
            Operator.CF_WALLET_ID = Double.valueOf(remoteConfig.getValue("cf_wallet_id").asDouble()).intValue();
            Operator.UPI_GATEWAY_ID = Double.valueOf(remoteConfig.getValue("upi_gateway_id").asDouble()).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            turnAppOff = false;
        }

        // When the flag is on, login is never attempted from this screen.
        if (turnAppOff) {
            // If Turn App Off is true then show the system dialog
            Global.showSystemDialog(this);
        } else {
            // Otherwise proceed with login
            login();
        }
    }

    /**
     * With a saved language code, the locale is applied and login starts at once. Otherwise
     * ChooseLanguage opens with request code 1, and login waits for onActivityResult.
     */
    private void loadLanguage() {
        SharedPreferences sharedPreferences = getSharedPreferences("language_pref", MODE_PRIVATE);
        if (sharedPreferences.contains("language_code")) {
            Global.setLocale(this, sharedPreferences.getString("language_code", "en"));
            login();
        } else {
            Intent intent = new Intent(this, ChooseLanguage.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 continues only on RESULT_OK, so a canceled language choice leaves this screen
        // idle. Request 101 restarts the flow whatever the result.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            login();
        } else {
            if (requestCode == 101)
                startApplication();
        }
    }

    /**
     * The Google path is taken only when both keys exist and the flag is true. Every other case
     * goes to the password flow.
     */
    private void login() {
        SharedPreferences sharedPreferences = getSharedPreferences("google_login_pref", MODE_PRIVATE);
        if (sharedPreferences.contains("is_google_login") && sharedPreferences.contains("email")) {
            if (sharedPreferences.getBoolean("is_google_login", false)) {
                // The stored email is encrypted, so it is decrypted for later reuse and encrypted
                // again for the post.
                googleEmail = Global.decrypt(sharedPreferences.getString("email", ""));

                HashMap<String, String> postData = new HashMap<>();
                postData.put("email", Global.encrypt(googleEmail));

                // The tag is set before execute so onResponse routes the reply to
                // parseValidateGoogleEmailJSON.
                SERVER_REQUEST = VALIDATE_GOOGLE_EMAIL;
                ServerRequest request = new ServerRequest(MainActivity.this, this, URLPaths.VALIDATE_GOOGLE_EMAIL, postData, this, false);
                request.execute();
            } else {
                loginWithPassword();
            }
        } else {
            loginWithPassword();
        }
    }

    /**
     * Both the saved username and the saved password must exist. Otherwise the user is sent to
     * LoginActivity.
     */
    private void loginWithPassword() {
        SharedPreferences sharedPreferences = getSharedPreferences("login_pref", MODE_PRIVATE);
        if (sharedPreferences.contains("username") && sharedPreferences.contains("password")) {
            /** Get the device IP before logging in **/
            GetIP getIP = new GetIP(this, this, this);
            // The login request itself is built in onIPResponse once GetIP reports back.
            getIP.sendRequest();
        } else {
            openLoginActivity();
        }
    }

    private void openLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes this launch screen from the back stack, so Back from the login screen
        // doesn't return here.
        finish();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // compareTo compares the Integer values, not the object references.
            if (SERVER_REQUEST.compareTo(LOGIN) == 0) {
                // Bare response codes are checked first. Any other reply is treated as JSON.
                if (response.equals(ResponseCodes.ACCOUNT_DEACTIVE.toString())) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.account_deactive));
                    openLoginActivity();
                } else if (response.equals(ResponseCodes.LOGIN_SOMETHING_WENT_WRONG.toString())) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.something_went_wrong));
                    openLoginActivity();
                } else if (response.equals(ResponseCodes.LOGIN_INVALID_PASSWORD.toString())) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_enter_valid_password));
                    openLoginActivity();
                } else if (response.equals(ResponseCodes.INVALID_MOBILE_NUMBER.toString())) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_enter_valid_mobile_number));
                    openLoginActivity();
                } else {
                    try {
                        JSONObject object = new JSONObject(response);
                        // Only a status equal to LOGIN_SUCCESS stores the ID and token, and they
                        // are set before Token runs. Any other status, a missing key or unparsable
                        // text sends the user to the login screen.
                        if (object.getString("status").equals(ResponseCodes.LOGIN_SUCCESS.toString())) {
                            Global.CUSTOMER_ID = object.getString("customer_id");
                            Global.TOKEN = object.getString("token");

                            /* Get the Firebase token */
                            Token t = new Token(false, is_notification);
                            t.getToken(MainActivity.this, MainActivity.this);
                        } else {
                            openLoginActivity();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        openLoginActivity();
                    }
                }
            } else if (SERVER_REQUEST.compareTo(VALIDATE_GOOGLE_EMAIL) == 0) {
                parseValidateGoogleEmailJSON(response);
            }
        } else {
            // A transport error on either request opens the login screen. Even a failed Google
            // check gets no password fallback in this case.
            openLoginActivity();
        }
    }

    /**
     * FAILED, a status other than "1", or any parse error including a missing key all fall back to
     * the password flow. A rejected Google check still tries the saved mobile credentials.
     */
    private void parseValidateGoogleEmailJSON(String response) {
        if (response.equals(ResponseCodes.FAILED.toString())) {
            loginWithPassword();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("1")) {
                    String customerID = jsonObject.getString("customer_id");
                    String token = jsonObject.getString("token");
                    String password = jsonObject.getString("password");

                    saveGoogleLoginPref(customerID, token, googleEmail, password);
                } else {
                    loginWithPassword();
                }
            } catch (Exception e) {
                e.printStackTrace();
                loginWithPassword();
            }
        }
    }

    /**
     * The globals are set first, then the preferences are rewritten. commit writes synchronously,
     * so the data is on disk before Token starts. The password is saved under "pass", the key
     * ForgotPassword checks when choosing to log out.
     */
    private void saveGoogleLoginPref(String customerID, String token, String email, String password) {
        Global.CUSTOMER_ID = customerID;
        Global.TOKEN = token;

        SharedPreferences.Editor editor = getSharedPreferences("google_login_pref", MODE_PRIVATE).edit();
        editor.putBoolean("is_google_login", true);
        editor.putString("email", Global.encrypt(email));
        editor.putString("pass", Global.encrypt(password));
        editor.commit();

        /* Get the Firebase token */
        Token t = new Token(false, is_notification);
        t.getToken(MainActivity.this, MainActivity.this);
    }

    /**
     * Exceptions here are only printed, so getRemoteConfigData still reads values and continues to
     * login.
     */
    private void initFirebaseRemoteConfig() {
        try {
            FirebaseApp.initializeApp(this);
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // A minimum fetch interval of zero stops fetches from being served from the cache
            // throttle, so each fetch goes to the server.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0).build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            enqueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Using a unique name with KEEP means a fetch still pending or running under that name is left
     * in place instead of being joined by a second one. The CONNECTED constraint holds the work
     * until a network is available.
     */
    private void enqueue(Context context) {
        Constraints constraint = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(RemoteConfigFetcherWorker.class).setConstraints(constraint);
        WorkManager.getInstance(context).enqueueUniqueWork(
                "RemoteConfigFetcherWorker", ExistingWorkPolicy.KEEP, builder.build()
        );
    }

    @Override
    public void onIPResponse(String ip) {
        /** Load values from SharedPreferences and login **/
        SharedPreferences sharedPreferences = getSharedPreferences("login_pref", MODE_PRIVATE);
        // Values are stored encrypted. They are decrypted here and then encrypted again for the
        // post, the same as in the Google flow.
        String number = sharedPreferences.getString("username", "");
        String pass = sharedPreferences.getString("password", "");

        number = Global.decrypt(number);
        pass = Global.decrypt(pass);

        HashMap<String, String> postData = new HashMap<>();
        postData.put("mobile_number", Global.encrypt(number));
        postData.put("password", Global.encrypt(pass));
        postData.put("ip", Global.encrypt(ip));
        postData.put("latitude", Global.encrypt(""));
        postData.put("longitude", Global.encrypt(""));
        postData.put("device_name", Global.encrypt(Build.MODEL));

        // The tag is set before execute so the reply takes the LOGIN branch of onResponse.
        SERVER_REQUEST = LOGIN;
        ServerRequest request = new ServerRequest(MainActivity.this, this, URLPaths.LOGIN_URL, postData, this, false);
        request.execute();
    }
}
