/*
 * Runs the main signed-in screen. It hosts the home, reports, profile and settings fragments
 * behind a bottom navigation bar, shows a toolbar menu with an unread-notification badge, and has
 * a floating button that opens money transfer or first asks the server for its activation status.
 * At creation it picks an in-app update mode from a remote config flag, falling back from
 * immediate to flexible to a version check, and asks for notification permission. Several server
 * calls report to one onResponse(String, boolean), so SERVER_REQUEST is set before each call to
 * say how the reply is parsed. Session values in Global and two static lists survive through the
 * saved instance state.
 */
package com.fennotro;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.fennotro.banking.MoneyTransferAEPS;
import com.fennotro.banking.MoneyTransferInstructions;
import com.fennotro.banking.MoneyTransferInstructions1;
import com.fennotro.banking.MoneyTransferInstructions2;
import com.fennotro.banking.MoneyTransferRequest;
import com.fennotro.banking.MoneyTransferRequest1;
import com.fennotro.banking.MoneyTransferRequest2;
import com.fennotro.banking.data.DMTRequestStatus;
import com.fennotro.banking.data.DMTRequestStatusListener;
import com.fennotro.banking.data.DMTRequestStatusListener1;
import com.fennotro.banking.data.DMTRequestStatusListener2;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.ConnectivityClass;
import com.fennotro.data.GetAccountStatusListener;
import com.fennotro.data.Global;
import com.fennotro.data.GooglePlayStoreAppVersionNameLoader;
import com.fennotro.data.KYCStatus;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.data.WSCallerVersionListener;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.home.uti_services.UTIServices;
import com.fennotro.profile.Profile;
import com.fennotro.settings.MyCommission;
import com.fennotro.settings.Support;
import com.fennotro.ui.HomeFragment1;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the listener for each request it starts, so replies arrive as calls on this
 * activity. The version loader answers through onGetResponse and generic server calls through
 * onResponse(String, boolean). The three DMT status checks have their own callbacks, and account
 * status arrives through onAccountStatusResponse.
 */
public class HomeActivity extends AppCompatActivity implements WSCallerVersionListener, DMTRequestStatusListener, ServerResponseListener, DMTRequestStatusListener1, GetAccountStatusListener, DMTRequestStatusListener2 {

    private NavController navController;
    private RelativeLayout container;
    /**
     * Static so other screens can reach these views. They hold the views of the most recently
     * created HomeActivity, and are null after that instance is destroyed.
     */
    public static BottomNavigationView custom_nav_view;
    public static FloatingActionButton fabBanking;
    /**
     * Anchor view for the support contact popup. onFabSupportClick stores the tapped view here and
     * parseSupportJSON later shows the popup against it, so it must be set before the support
     * request is sent.
     */
    private View view;

    /**
     * Starts true and nothing in this class changes it, so choosing No in the update dialog always
     * closes this screen.
     */
    private boolean isForceUpdate = true;
    /**
     * Read from remote config in checkUpdate. True selects the immediate update flow and false the
     * flexible one. onResume and onPause branch on it: they either resume a blocking update or
     * register and unregister the download listener.
     */
    private boolean mandatory_update_enabled = false;
    /**
     * True when the launching intent carries IsNotification set to true; onCreate then opens the
     * notifications screen on top of this one.
     */
    private Boolean is_notification = false;
    TextView textNotifItemCount;
    /**
     * Unread notification count kept as text for the toolbar badge. getNotificationCount rewrites
     * it and onCreateOptionsMenu copies it into the badge view.
     */
    String notif_count = "0";

    /**
     * Says which request the next reply to onResponse(String, boolean) belongs to: SUPPORT,
     * REFER_AND_EARN or CUSTOMER_SUPPORT. It is set just before each ServerRequest starts, so the
     * latest call decides how any reply is parsed. The starting value 0 matches none of the three,
     * so a reply then is ignored.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer SUPPORT = 1;
    private final Integer REFER_AND_EARN = 2;
    private final Integer CUSTOMER_SUPPORT = 3;
    /**
     * Public static so other screens can read it; onCreate sets it to true and nothing in this
     * class sets it back.
     */
    public static Boolean showAlertImage = false;

    /**
     * Created by immediateUpdate or flexibleUpdate, so it stays null when checkUpdate finds no
     * network and neither runs.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Request code for the flexible update flow started in flexibleUpdate.
     */
    private final int MY_REQUEST_CODE = 1;
    /**
     * Request code for the immediate update flow; onActivityResult closes this screen when that
     * flow ends cancelled or failed.
     */
    private final int MY_REQUEST_CODE_2 = 2;

    //Permission Request Code
    private final int REQUEST_NOTIFICATION_PERMISSION = 999;
    // Service Status
    public static ArrayList<ServiceStatus> service_status_list = new ArrayList<>();
    // Customer Access Codes
    public static ArrayList<String> customer_access_code_list = new ArrayList<>();

    /**
     * Assigns the static view references on every creation, so a newer HomeActivity replaces those
     * of an older one; onDestroy relies on that to clear only its own. Navigation is wired before
     * the notification jump, the update check and the permission request run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        custom_nav_view = findViewById(R.id.custom_nav_view);
        container = findViewById(R.id.container);
        fabBanking = findViewById(R.id.fabBanking);

        Intent intent = getIntent();
        // Only a true IsNotification extra sets the flag; an absent extra leaves it false.
        if (intent.hasExtra("IsNotification")) {
            is_notification = intent.getBooleanExtra("IsNotification", false);
        }

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(R.id.navigation_home, R.id.navigation_reports, R.id.navigation_profile, R.id.navigation_settings, R.id.navigation_home1, R.id.navigation_home2, R.id.navigation_home3, R.id.navigation_home4, R.id.navigation_home5).build();
        // The NavigationUI wiring keeps the toolbar title and the selected bottom tab in step with
        // the current destination. onBackPressed reads that selected tab to choose where back
        // goes.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(HomeActivity.this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(custom_nav_view, navController);

        // Starts the notifications screen on top, so closing it returns to this home screen.
        if (is_notification) {
            Intent notificationActivity = new Intent(HomeActivity.this, NotificationsActivity.class);
            startActivity(notificationActivity);
        }

        // Check Application Update
        checkUpdate();

        // Taps go to onMoneyTransferClick, which decides between opening the transfer screen and
        // checking activation.
        fabBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoneyTransferClick();
            }
        });

        showAlertImage = true;
        ClickGuard.guard(fabBanking);
        askNotificationPermission();
    }

    /**
     * Saves the session values held in static fields, so a recreated process still has the
     * customer ID, token, service statuses, access codes and push token. The two lists are stored
     * with putSerializable, so their elements must be Serializable for the state to be written.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("USER_ID", Global.CUSTOMER_ID);
        outState.putString("TOKEN", Global.TOKEN);
        outState.putSerializable("SERVICE_STATUS", service_status_list);
        outState.putSerializable("ACCESS_CODES", customer_access_code_list);
        outState.putString("FIREBASE_TOKEN", Global.FIREBASE_TOKEN);

        super.onSaveInstanceState(outState);
    }

    /**
     * Puts the saved values back into Global and the static lists after the base class has
     * restored view state. Keys must match those written in onSaveInstanceState; a missing key
     * yields null.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Global.CUSTOMER_ID = savedInstanceState.getString("USER_ID");
        Global.TOKEN = savedInstanceState.getString("TOKEN");
        service_status_list = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
        customer_access_code_list = (ArrayList<String>) savedInstanceState.getSerializable("ACCESS_CODES");
        Global.FIREBASE_TOKEN = savedInstanceState.getString("FIREBASE_TOKEN");
    }


    /**
     * Back acts per bottom tab. Any home tab asks to exit; reports goes to settings, profile to
     * reports and settings to home. For example, from profile three presses go to reports,
     * settings and home, and the fourth opens the exit prompt. Other tab ids do nothing, and super
     * is never called, so back never closes the activity directly.
     */
    @Override
    public void onBackPressed() {
        switch (custom_nav_view.getSelectedItemId()) {
            case R.id.navigation_home:
                exit();
                break;
            case R.id.navigation_reports:
                custom_nav_view.setSelectedItemId(R.id.navigation_settings);
                break;
            case R.id.navigation_profile:
                custom_nav_view.setSelectedItemId(R.id.navigation_reports);
                break;
            case R.id.navigation_settings:
                custom_nav_view.setSelectedItemId(R.id.navigation_home);
                break;
            case R.id.navigation_home1:
                exit();
                break;
            case R.id.navigation_home2:
                exit();
                break;
            case R.id.navigation_home3:
                exit();
                break;
            case R.id.navigation_home4:
                exit();
                break;
            case R.id.navigation_home5:
                exit();
                break;
        }
    }

    /**
     * Asks for confirmation in a non-cancelable bottom sheet; only its Yes button leaves the app.
     */
    private void exit() {
        new BottomSheetMaterialDialog.Builder(this)
                .setTitle(getResources().getString(R.string.exit))
                .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_exit))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_exit_to_app_24, new BottomSheetMaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Yes sends the user to the launcher home screen and finishes this
                        // activity. It then ends the whole process with System.exit(0), so any
                        // other activities of the app in that process stop too.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        System.exit(0);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new BottomSheetMaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .build().show();
    }

    /**
     * Counts unread notifications stored as a JSON array under key notif in the notif_pref
     * preferences. For each CASHBACK entry whose is_cashback_shown is false it also shows a
     * scratch card. For example, three entries with is_read false, true and false give a count of
     * 2. With no stored key, or on any JSON error, the count stays 0, though scratch cards for
     * entries read before the error may already have appeared.
     */
    public void getNotificationCount() {
        int count = 0;
        String notif;
        JSONArray oldJsonArray, unreadJsonArray;

        SharedPreferences prefs = getSharedPreferences("notif_pref", MODE_PRIVATE);
        if (prefs.contains("notif")) {
            notif = prefs.getString("notif", "0");
            try {
                oldJsonArray = new JSONArray(notif);
                unreadJsonArray = new JSONArray();
                for (int i = 0; i < oldJsonArray.length(); i++) {
                    JSONObject jsonObject = oldJsonArray.getJSONObject(i);
                    // getBoolean throws if an entry lacks is_read; that ends the loop and leaves
                    // the count at 0.
                    Boolean isRead = jsonObject.getBoolean("is_read");
                    if (!isRead) {
                        unreadJsonArray.put(jsonObject);
                    }
                    String notif_title = jsonObject.getString("notif_title");
                    // Only entries titled exactly CASHBACK are checked for a scratch card, and
                    // only those must carry is_cashback_shown, id and notif_body.
                    if (notif_title.equals("CASHBACK")) {
                        Boolean isCashbackShown = jsonObject.getBoolean("is_cashback_shown");
                        if (!isCashbackShown) {
                            int notif_id = jsonObject.getInt("id");
                            String notif_body = jsonObject.getString("notif_body");
                            Global.showScratchCard(HomeActivity.this, this, notif_title, notif_body, notif_id);
                        }
                    }
                }
                count = unreadJsonArray.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Stored as text because onCreateOptionsMenu writes it straight into the badge TextView.
        notif_count = String.valueOf(count);
    }

    /**
     * Last fallback when the Play update manager cannot be created. It runs the version loader
     * with this activity as its listener, and the answer returns through onGetResponse.
     */
    private void manualUpdate() {
        new GooglePlayStoreAppVersionNameLoader(getApplicationContext(), this).execute();
    }

    /**
     * A true answer from the version loader opens the update dialog; false does nothing.
     */
    @Override
    public void onGetResponse(boolean update) {
        if (update) {
            showUpdateDialog();
        }
    }

    /**
     * Non-cancelable prompt. Update now opens the app's store page through a market URI. A failure
     * to start that intent, such as no app handling the URI, is only logged.
     */
    public void showUpdateDialog() {

        BottomSheetMaterialDialog mDialog = new BottomSheetMaterialDialog.Builder(this)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.app_update_available))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.update_now), R.drawable.ic_baseline_exit_to_app_24, new BottomSheetMaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fennotro.bksmartpay")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new BottomSheetMaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (isForceUpdate) {
                            finish();
                        }
                    }
                })
                .build();

        mDialog.show();
    }

    /**
     * Does nothing without a network connection, so no update manager exists in that case.
     * Otherwise the remote config flag chooses between the blocking immediate flow and the
     * background flexible flow. A failure to read the flag counts as true and selects the
     * immediate flow.
     */
    private void checkUpdate() {
        if (ConnectivityClass.checkNetworkStatus(HomeActivity.this)) {
            try {
                mandatory_update_enabled = FirebaseRemoteConfig.getInstance().getBoolean("mandatory_update_enabled");
            } catch (Exception e) {
                e.printStackTrace();
                mandatory_update_enabled = true;
            }
            if (mandatory_update_enabled) {
                immediateUpdate();
            } else {
                flexibleUpdate();
            }
        }
    }

    /**
     * Listener for the flexible download, which offers a restart through a snackbar once the
     * download has finished. It is registered in flexibleUpdate and on each flexible-mode
     * onResume, and removed in flexible-mode onPause.
     */
    private InstallStateUpdatedListener listener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState installState) {
            if (installState.installStatus() == InstallStatus.DOWNLOADING) {
                long bytesDownloaded = installState.bytesDownloaded();
                long totalBytesToDownload = installState.totalBytesToDownload();
            } else if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate();
            }
        }
    };

    //Flexible Update
    private void flexibleUpdate() {
        // Flexible flow: asks Play for update info. When an update is available and allowed as
        // flexible, it registers the listener and starts the prompt with MY_REQUEST_CODE. A failed
        // info task is only logged; an exception while creating the manager falls back to
        // manualUpdate.
        try {
            appUpdateManager = AppUpdateManagerFactory.create(HomeActivity.this);
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                            try {
                                // The listener is registered before the flow starts, so it is in
                                // place when the download reports its states.
                                appUpdateManager.registerListener(listener);
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, HomeActivity.this, MY_REQUEST_CODE);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            manualUpdate();
        }
    }

    /**
     * Only the immediate flow's result is acted on. If that flow ends cancelled or with the in-app
     * update failure code, this screen closes, so the user does not continue without the update.
     * Any other result code leaves it open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MY_REQUEST_CODE) {

        } else if (requestCode == MY_REQUEST_CODE_2) {
            if (resultCode != RESULT_OK) {
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                    finish();
                }
            }
        }
    }

    /**
     * In flexible mode this unregisters the download listener, pairing with the registration
     * onResume makes, so the listener is not called while the screen is paused. In immediate mode
     * the listener is left as it is.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (appUpdateManager != null) {
            try {
                if (!mandatory_update_enabled) {
                    appUpdateManager.unregisterListener(listener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recomputes the notification count before invalidating the menu, so the rebuilt menu in
     * onCreateOptionsMenu picks up the fresh badge value. It then re-checks the update state.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getNotificationCount();

        invalidateOptionsMenu();

        try {
            // In immediate mode, an update that Play reports as still in progress is resumed with
            // MY_REQUEST_CODE_2. Leaving during the blocking update and returning therefore puts
            // the user back into it.
            if (mandatory_update_enabled) {
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                        new OnSuccessListener<AppUpdateInfo>() {
                            @Override
                            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                                if (appUpdateInfo.updateAvailability()
                                        == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                    try {
                                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, HomeActivity.this, MY_REQUEST_CODE_2);
                                    } catch (IntentSender.SendIntentException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            } else {
                // In flexible mode the listener is registered again after onPause removed it. A
                // download that finished while the screen was away shows the restart snackbar on
                // return.
                appUpdateManager.registerListener(listener);
                appUpdateManager
                        .getAppUpdateInfo()
                        .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                            @Override
                            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                    popupSnackbarForCompleteUpdate();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the static view references only while they still point at this instance's views. A
     * newer HomeActivity may already have replaced them in its onCreate, and those must be kept.
     */
    @Override
    protected void onDestroy() {
        if (custom_nav_view == findViewById(R.id.custom_nav_view)) {
            custom_nav_view = null;
            fabBanking = null;
        }
        super.onDestroy();
    }

    /**
     * Indefinite snackbar on the container. RESTART calls completeUpdate on the same manager that
     * ran the flexible download, which installs the update and restarts the app.
     */
    private void popupSnackbarForCompleteUpdate() {
        Snackbar snackbar = Snackbar.make(container, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RESTART", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUpdateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.yellow));
        snackbar.show();
    }

    //Immediate Update
    private void immediateUpdate() {
        // Immediate flow: when Play reports an available update that may be installed as
        // immediate, this starts the blocking update screen with MY_REQUEST_CODE_2, whose result
        // onActivityResult checks. An exception while creating the manager falls back to the
        // flexible flow; a failed info task is only logged.
        try {
            appUpdateManager = AppUpdateManagerFactory.create(HomeActivity.this);
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            try {
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, HomeActivity.this, MY_REQUEST_CODE_2);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            flexibleUpdate();
        }
    }

    /**
     * The notification and WhatsApp support items use custom action views, which receive taps
     * themselves. Each view therefore forwards its click to onOptionsItemSelected with its own
     * item. Both action views are used without null checks, so the menu layout must give each of
     * those items one.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.action_notification);

        View actionView = MenuItemCompat.getActionView(menuItem);
        // The badge text is notif_count as last computed by getNotificationCount; setupBadge then
        // hides the badge when the count is zero.
        textNotifItemCount = actionView.findViewById(R.id.notification_badge);
        textNotifItemCount.setText(notif_count);
        setupBadge();

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });

        final MenuItem miWhatsappSupport = menu.findItem(R.id.miWhatsappSupport);
        miWhatsappSupport.setVisible(true);

        View actionViewWhatsappSupport = MenuItemCompat.getActionView(miWhatsappSupport);
        actionViewWhatsappSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(miWhatsappSupport);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Routes each known menu id to its screen or request. The base class result is returned for
     * every item, including ids not listed here.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_notification) {
            startActivity(new Intent(HomeActivity.this, NotificationsActivity.class));
        } else if (item.getItemId() == R.id.miWhatsappSupport) {
            onWhatsAppSupportClick();
        } else if (item.getItemId() == R.id.miShare) {
            // Marks the coming reply as REFER_AND_EARN before asking the server for the referral
            // code; the flow continues in onResponse(String, boolean).
            SERVER_REQUEST = REFER_AND_EARN;
            new ServerRequest(this, this, URLPaths.GET_REFER_CODE, new HashMap<String, String>(), this, true).execute();
        } else if (item.getItemId() == R.id.miOffers) {
            startActivity(new Intent(HomeActivity.this, OffersActivity.class));
        } else if (item.getItemId() == R.id.miSearch) {
            Intent intent = new Intent(HomeActivity.this, AllServices.class);
            intent.putExtra("isSearchView", true);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the reply as SUPPORT, so onResponse reads only the WhatsApp number and opens a chat.
     * onFabSupportClick calls the same URL but shows a contact popup instead.
     */
    private void onWhatsAppSupportClick() {
        SERVER_REQUEST = SUPPORT;
        new ServerRequest(this, this, URLPaths.SUPPORT_URL, new HashMap<String, String>(), this, true).execute();
    }

    /**
     * Shows the badge only for a nonzero number. Text that does not parse as an integer counts as
     * 0 and hides it; for example "0" hides the badge and "3" shows it. Visibility is changed only
     * when it differs from the wanted state.
     */
    private void setupBadge() {
        if (textNotifItemCount != null) {
            int notif_count = 0;
            try {
                notif_count = Integer.parseInt(textNotifItemCount.getText().toString().trim());
            } catch (Exception e) {
            }
            if (notif_count == 0) {
                if (textNotifItemCount.getVisibility() != View.GONE) {
                    textNotifItemCount.setVisibility(View.GONE);
                }
            } else {
                if (textNotifItemCount.getVisibility() != View.VISIBLE) {
                    textNotifItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * If the cached service statuses show DMT or AePS active, the combined money transfer screen
     * opens directly. Otherwise the activation status is requested with this activity as listener,
     * and the status callbacks choose between a request screen and an instructions screen.
     */
    private void onMoneyTransferClick() {
        if (ServiceStatus.getServiceStatus("DMT", service_status_list) || ServiceStatus.getServiceStatus("AePS", service_status_list)) {
            Intent intent = new Intent(HomeActivity.this, MoneyTransferAEPS.class);
            startActivity(intent);
        } else {
            HashMap<String, String> params = new HashMap<>();
            new DMTRequestStatus(this, this, params, this, true).sendRequest();
        }
    }

    /**
     * DMTRequestStatusListener callback with two flags; it leads to MoneyTransferRequest or
     * MoneyTransferInstructions.
     */
    @Override
    public void onResponse(boolean dmtActivated, boolean aepsActivated) {
        // A DMT or an AEPS request leads to the request screen; otherwise the instructions open.
        if (dmtActivated || aepsActivated) {
            Intent intent = new Intent(HomeActivity.this, MoneyTransferRequest.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(HomeActivity.this, MoneyTransferInstructions.class);
            startActivity(intent);
        }
    }

    /**
     * Replies with error set are ignored. Otherwise SERVER_REQUEST decides the parse: SUPPORT
     * opens WhatsApp with whatsapp_support, REFER_AND_EARN checks the referral limit, and
     * CUSTOMER_SUPPORT shows the contact popup.
     */
    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            if (SERVER_REQUEST.compareTo(SUPPORT) == 0) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);

                    String whatsappNo = jsonObject.getString("whatsapp_support");
                    sendMessage(whatsappNo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (SERVER_REQUEST.compareTo(REFER_AND_EARN) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String refer_code = jsonObject.getString("refer_code");
                    // An empty refer_code means the account has no code yet, so only a warning is
                    // shown.
                    if (refer_code.equals("")) {
                        Global.showToast(HomeActivity.this, ToastType.WARNING, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    } else {

                        JSONObject jsonConditions = jsonObject.getJSONObject("conditions");
                        String refer_image = jsonConditions.getString("refer_image");
                        String refer_message = jsonConditions.getString("refer_message");
                        String max_refer = jsonConditions.getString("max_refer");
                        String refer_count = jsonObject.getString("refer_count");

                        // Counts that fail to parse stay 0. For example, max_refer "10" and
                        // refer_count "3" give 3 < 10, so a link is built. A max_refer that does
                        // not parse leaves 0, so with any count of 0 or more the limit message
                        // appears.
                        int maxRefers = 0, referCount = 0;
                        try {
                            maxRefers = Integer.parseInt(max_refer);
                        } catch (Exception e) {
                        }
                        try {
                            referCount = Integer.parseInt(refer_count);
                        } catch (Exception e) {
                        }

                        if (referCount < maxRefers) {
                            createLink(refer_code, refer_image, refer_message, refer_code);
                        } else {
                            Global.showToast(HomeActivity.this, ToastType.ERROR, getResources().getString(R.string.you_have_exceeded_max_referrals));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SERVER_REQUEST.compareTo(CUSTOMER_SUPPORT) == 0) {
                parseSupportJSON(response);
            }
        }
    }

    /**
     * Opens a WhatsApp chat link for the number through a chooser. The code 91 is prefixed, so the
     * number must come without it: "12345" becomes phone=9112345.
     */
    private void sendMessage(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=91" + phoneNumber));
        startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Shows a non-cancelable progress dialog while the short link is built. Both completion
     * branches dismiss it. The listener is not tied to this activity, so it still runs after the
     * activity stops; once the activity is destroyed it does nothing.
     */
    private void createLink(String referrerCode, String referImage, String refer_message, String refer_code) {
        Dialog progressDialog = new Dialog(HomeActivity.this);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        String websiteUrl = getResources().getString(R.string.website_url);
        String referrerLink = "https://" + websiteUrl + "/refer?referrer=" + referrerCode;
        // Firebase builds a short link under BuildConfig.DYNAMIC_LINK that points at the deep
        // link. setMinimumVersion(7) sets the lowest app version code expected to open it.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(referrerLink))
                .setDomainUriPrefix(BuildConfig.DYNAMIC_LINK)
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.fennotro.bksmartpay")
                                .setMinimumVersion(7)
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (isDestroyed()) {
                            return;
                        }
                        // On success the short link, message, image name and code go to
                        // sendInvitation, which downloads the image before anything is shared.
                        if (task.isSuccessful()) {
                            progressDialog.dismiss();
                            Uri shortLink = task.getResult().getShortLink();
                            String message = refer_message;
                            sendInvitation(shortLink.toString(), referImage, message, refer_code);
                        } else {
                            progressDialog.dismiss();
                            Global.showToast(HomeActivity.this, ToastType.ERROR, getResources().getString(R.string.failed_to_create_referral_link));
                        }
                    }
                });
    }

    /**
     * Picasso keeps only a weak reference to a Target. This field holds the latest one strongly
     * until its bitmap arrives; without it the target could be collected and no share would
     * follow. A new share replaces it.
     */
    private Target referTarget;

    /**
     * Downloads the referral image from REFER_IMAGE_PATH plus its name, saves it to a local file
     * and then opens the share sheet. If the download fails, only an error toast appears and
     * nothing is shared.
     */
    private void sendInvitation(String shortLink, String referImage, String textMessage, String referCode) {
        try {
            String imageURL = URLPaths.REFER_IMAGE_PATH + referImage;

            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Picasso calls this on the main thread, so the file write and the share
                    // chooser both start from there.
                    Uri saveImageUri = getLocalBitmapUri(bitmap);
                    share(textMessage, shortLink, saveImageUri, referCode);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Global.showToast(HomeActivity.this, ToastType.ERROR, getResources().getString(R.string.failed_to_fetch_image));
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            referTarget = target;
            Picasso.get().load(imageURL).into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as PNG to a new temp file in the app's external Pictures folder, named
     * from the current time in milliseconds. The quality argument has no effect for PNG. It
     * returns a content URI from the FileProvider authority so the receiving app can read the
     * file. On an IOException it returns null, and the share then carries no image URI.
     */
    private Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File filesDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File imagePath = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png", filesDir);
            FileOutputStream out = new FileOutputStream(imagePath);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            bmpUri = FileProvider.getUriForFile(HomeActivity.this, "com.fennotro.bksmartpay.fileprovider", imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Shares the image and text through a chooser. For example, text Join, code ABC and link L
     * give "Join", a blank line, "REFERRAL CODE: ABC", a blank line and "L"; trim removes the
     * leading newline.
     */
    private void share(String text, String shortLink, Uri uri, String referCode) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

        text = "\n" + text + "\n\n";

        text += "REFERRAL CODE: " + referCode + "\n\n";
        String shareMessage = (text + shortLink).trim();
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, shareMessage);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the FileProvider URI passed in EXTRA_STREAM.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share using"));
    }

    /**
     * Public with a View parameter, the form a layout onClick handler needs. It opens a popup with
     * support and e-commerce shortcuts at the container's bottom-right corner. The close icon
     * dismisses it; the shortcuts start their screens and leave the popup open.
     */
    public void onSupportClick(View view) {
        View popupView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.home_popup, null);

        RoundRectView rrvEcommerce = popupView.findViewById(R.id.rrvEcommerce);
        RoundRectView rrvSupport = popupView.findViewById(R.id.rrvSupport);
        ImageView ivClose = popupView.findViewById(R.id.ivClose);

        rrvSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, Support.class);
                startActivity(intent);

            }
        });
        rrvEcommerce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, EcommerceActivity.class);
                startActivity(intent);

            }
        });

        // locateView gives the container's screen rectangle. showAtLocation with TOP|LEFT then
        // places the popup's top-left at that rectangle's right and bottom.
        Rect location = locateView(container);
        final PopupWindow popUp = new PopupWindow(this);
        popUp.setContentView(popupView);
        popUp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popUp.showAtLocation(view, Gravity.TOP | Gravity.LEFT, location.right, location.bottom);


        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUp.dismiss();
            }
        });
    }

    /**
     * Same placement as onSupportClick, with shortcuts to Support, MyCommission, VerifyOTP with
     * the stored mobile number, and ForgotPIN.
     */
    private void onSupport1Click(View view) {
        View popupView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.home_popup_1, null);

        RoundRectView rrvMyCommission = popupView.findViewById(R.id.rrvMyCommission);
        RoundRectView rrvSupport = popupView.findViewById(R.id.rrvSupport);
        RoundRectView rrvForgotPassword = popupView.findViewById(R.id.rrvForgotPassword);
        RoundRectView rrvForgotPIN = popupView.findViewById(R.id.rrvForgotPIN);
        ImageView ivClose = popupView.findViewById(R.id.ivClose);


        rrvSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, Support.class);
                startActivity(intent);

            }
        });
        rrvMyCommission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, MyCommission.class);
                startActivity(intent);

            }
        });
        rrvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, VerifyOTP.class);
                intent.putExtra("MobileNumber", Global.user.getMobile());
                startActivity(intent);
            }
        });
        rrvForgotPIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ForgotPIN.class);
                startActivity(intent);
            }
        });
        Rect location = locateView(container);
        final PopupWindow popUp = new PopupWindow(this);
        popUp.setContentView(popupView);
        popUp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popUp.showAtLocation(view, Gravity.TOP | Gravity.LEFT, location.right, location.bottom);


        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUp.dismiss();
            }
        });
    }

    /**
     * Returns the view's screen bounds, or null for a null view. Example: a 1080 by 1800 view
     * whose top-left sits at (0, 100) gives left 0, top 100, right 1080, bottom 1900.
     */
    private Rect locateView(View v) {
        int[] loc_int = new int[2];
        if (v == null) return null;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    /**
     * Runs only on API 33 and later and only while the permission is not granted. If the system
     * says a rationale should be shown, a bottom sheet explains first and OK requests the
     * permission; otherwise the launcher asks at once.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Show a pop up dialog if permission should be requested.
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    // Show Dialog
                    new BottomSheetMaterialDialog.Builder(this)
                            .setTitle("Enable Notification Permission")
                            .setMessage("Notifications will not be shown unless you enable this permission.")
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), R.drawable.ic_baseline_check_24, new BottomSheetMaterialDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();

                                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION_PERMISSION);
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new BottomSheetMaterialDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .build().show();

                } else {
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity is started. A denial only shows an error toast.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (!isGranted) {
                    Global.showToast(HomeActivity.this, ToastType.ERROR, "Permission Denied! You will not be able to view notifications.");
                }
            });

    /**
     * The KYC status from Global.user must equal the VERIFIED name. Then UTI services open with
     * the registration and coupon values held by HomeFragment1; any other status shows the KYC
     * prompt.
     */
    private void onUTIServicesClick() {
        String userKYCStatus = Global.user.getKyc_status();

        if (userKYCStatus.equals(KYCStatus.VERIFIED.toString())) {
            Intent intent = new Intent(HomeActivity.this, UTIServices.class);
            intent.putExtra("uti_registration", HomeFragment1.uti_registration);
            intent.putExtra("uti_coupon", HomeFragment1.uti_coupon);
            startActivity(intent);
        } else {
            showUtiKYCVerificationDialog();
        }
    }

    /**
     * Upload KYC opens Profile with is_qr_view set; Cancel only closes the sheet.
     */
    private void showUtiKYCVerificationDialog() {
        new BottomSheetMaterialDialog.Builder(this)
                .setTitle(getResources().getString(R.string.kyc_not_verified))
                .setMessage(getResources().getString(R.string.uti_kyc_not_verified_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new BottomSheetMaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(HomeActivity.this, Profile.class);
                        intent.putExtra("is_qr_view", true);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new BottomSheetMaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .build().show();
    }

    /**
     * Remembers the tapped view as the popup anchor and requests the support URL marked
     * CUSTOMER_SUPPORT, so the reply goes to parseSupportJSON.
     */
    public void onFabSupportClick(View view) {
        this.view = view;
        SERVER_REQUEST = CUSTOMER_SUPPORT;
        new ServerRequest(this, this, URLPaths.SUPPORT_URL, new HashMap<>(), this, true).execute();
    }

    /**
     * Builds the contact popup from customer_support, whatsapp_support and support_email. A
     * missing key or bad JSON lands in the catch and no popup appears. Only the first of several
     * comma-separated phone numbers is kept: "111, 222" shows as "111".
     */
    private void parseSupportJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            String customerSupport = jsonObject.getString("customer_support");
            String whatsappSupport = jsonObject.getString("whatsapp_support");
            String supportEmail = jsonObject.getString("support_email");

            if (customerSupport.contains(",")) {
                customerSupport = customerSupport.split(",")[0].trim();
            }

            View popupView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.support_popup, null);

            TextView tvCustomerSupport = popupView.findViewById(R.id.tvCustomerSupport);
            TextView tvWhatsAppSupport = popupView.findViewById(R.id.tvWhatsAppSupport);
            TextView tvSupportEmail = popupView.findViewById(R.id.tvSupportEmail);
            ImageView ivClose = popupView.findViewById(R.id.ivClose);

            tvCustomerSupport.setText(customerSupport);
            tvWhatsAppSupport.setText(whatsappSupport);
            tvSupportEmail.setText(supportEmail);

            // Tapping the WhatsApp number opens a chat with it through sendMessage.
            tvWhatsAppSupport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage(tvWhatsAppSupport.getText().toString().trim());
                }
            });

            // Placed like onSupportClick, but anchored on the view saved by onFabSupportClick.
            Rect location = locateView(container);
            final PopupWindow popUp = new PopupWindow(this);
            popUp.setContentView(popupView);
            popUp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popUp.showAtLocation(view, Gravity.TOP | Gravity.LEFT, location.right, location.bottom);

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popUp.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void activateService() {
        Intent intent = new Intent(HomeActivity.this, ActivateServices.class);
        startActivity(intent);
    }

    /**
     * DMTRequestStatusListener1 callback with four flags; it leads to MoneyTransferRequest1 or
     * MoneyTransferInstructions1.
     */
    @Override
    public void onResponse(boolean dmtActivated, boolean aepsActivated, boolean dmt2Activated, boolean aeps2Activated) {
        // Any activation request leads to the request screen; otherwise the instructions open.
        if (dmtActivated || aepsActivated || dmt2Activated || aeps2Activated) {
            Intent intent = new Intent(HomeActivity.this, MoneyTransferRequest1.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(HomeActivity.this, MoneyTransferInstructions1.class);
            startActivity(intent);
        }
    }

    /**
     * Shows the welcome dialog only when deactive is false, with the app name filled into the
     * welcome_to string. Back and outside taps cannot close it, only OK can. A failure to show it
     * is logged.
     */
    @Override
    public void onAccountStatusResponse(Boolean deactive) {
        if (!deactive) {
            final LayoutInflater inflater = LayoutInflater.from(this);
            final View dialogView = inflater.inflate(R.layout.wallet_deactive_dialog, null);

            TextView tvWelcomeString = dialogView.findViewById(R.id.tvWelcomeString);
            Button button = dialogView.findViewById(R.id.btnOK);

            tvWelcomeString.setText(getResources().getString(R.string.welcome_to, getResources().getString(R.string.app_name)));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setView(dialogView);

            final AlertDialog dialog = builder.create();
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * DMTRequestStatusListener2 callback. Any true flag opens MoneyTransferRequest2; all false
     * open MoneyTransferInstructions2.
     */
    @Override
    public void on2Response(boolean dmtActivated, boolean aepsActivated, boolean dmt2Activated, boolean aeps2Activated) {
        if (dmtActivated || aepsActivated || dmt2Activated || aeps2Activated) {
            Intent intent = new Intent(HomeActivity.this, MoneyTransferRequest2.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(HomeActivity.this, MoneyTransferInstructions2.class);
            startActivity(intent);
        }
    }
}
