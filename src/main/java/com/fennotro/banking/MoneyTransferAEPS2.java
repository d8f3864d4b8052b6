/*
 * Builds a banking hub screen with a banner carousel, the member's name, ID and photo, a DMT
 * wallet balance, two grids of tiles that open other screens, and buttons for activating services.
 * onCreate calls initialize, which reads the service status and access code lists kept as static
 * fields on HomeActivity to decide which cards and tiles appear. initialize then sends a user data
 * request, and onCreate sends a service status request, with this activity as listener; their
 * callbacks fill the profile header, the fund tile and the activation buttons. Each onResume
 * reloads the banner endpoint, whose reply fills the carousel after creation and refreshes the
 * balance. Images download on AsyncTasks and are set on the views in onPostExecute.
 */
package com.fennotro.banking;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.jama.carouselview.CarouselViewListener;
import com.fennotro.BuildConfig;
import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.add_money.FundRequest;
import com.fennotro.banking.aeps.SettlementTransfer;
import com.fennotro.banking.aeps.data.SettlementType;
import com.fennotro.banking.aeps.fingpay.FingpayAEPSMenu;
import com.fennotro.banking.aeps.pay2new.Pay2NewAEPSBeneficiaries;
import com.fennotro.banking.aeps.pay2new.Pay2NewAEPSMenu;
import com.fennotro.banking.data.DMTRequestStatus1;
import com.fennotro.banking.data.DMTRequestStatusListener1;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTMobileVerification;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTTransactionHistory;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTWalletSummary;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetFundTransferStatus;
import com.fennotro.data.GetFundTransferStatusListener;
import com.fennotro.data.GetUserData;
import com.fennotro.data.GetUserDataListener;
import com.fennotro.data.Global;
import com.fennotro.data.MenuDataItem;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ServiceType;
import com.fennotro.data.URLPaths;
import com.fennotro.settings.DisputeSummary;
import com.fennotro.settings.FundTransfer;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyTransferAEPS2 extends AppCompatActivity implements GetUserDataListener, ServerResponseListener, GetFundTransferStatusListener, DMTRequestStatusListener1 {

    private TextView tvDMTWalletBalance;
    private CarouselView carouselView;
    private TextView tvMemberName;
    private ImageView ivPhoto;
    /**
     * buttonLayout receives one activation button per service the customer may still activate; the
     * other two grids hold the menu tiles.
     */
    private GridLayout glDMT, glAEPS, buttonLayout;
    private CardView dmt_layout, aeps_layout;
    /**
     * True from onCreate until a banner reply parses fully, so the carousel is built once per
     * activity instance while later resumes only refresh the balance.
     */
    private Boolean onCreate = false;

    private TextView tvDisplayID;
    /**
     * Credit and debit rights are fetched only for IDs starting with DT or MD; for other users
     * both stay false, which keeps the fund tile out of the DMT grid.
     */
    private Boolean is_credit = false, is_debit = false;

    /**
     * Marks which request the shared onResponse(String, boolean) callback is answering;
     * loadBanners sets it to GET_BANNERS before sending, and replies are ignored unless it
     * matches.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer GET_BANNERS = 1;

    /**
     * Kept as fields because getStatus rebuilds the DMT grid later from these same codes.
     */
    private String dmt1_access_code = "", dmt2_access_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_aeps2);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Set before any request goes out, so the first banner reply, sent from onResume, builds
        // the carousel.
        onCreate = true;

        tvDMTWalletBalance = findViewById(R.id.tvDMTWalletBalance);
        carouselView = findViewById(R.id.carouselView);

        tvMemberName = findViewById(R.id.tvMemberName);
        ivPhoto = findViewById(R.id.ivPhoto);
        dmt_layout = findViewById(R.id.dmt_layout);
        aeps_layout = findViewById(R.id.aeps_layout);
        tvDisplayID = findViewById(R.id.tvDisplayID);

        glDMT = findViewById(R.id.glDMT);
        glAEPS = findViewById(R.id.glAEPS);
        buttonLayout = findViewById(R.id.buttonLayout);

        // Static fields do not survive the process being recreated, so the lists saved in
        // onSaveInstanceState are put back here before initialize reads them.
        if (savedInstanceState != null) {
            HomeActivity.service_status_list = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
            HomeActivity.customer_access_code_list = (ArrayList<String>) savedInstanceState.getSerializable("ACCESS_CODES");
        }

        initialize();

        HashMap<String, String> params = new HashMap<>();
        // Sent after initialize, so the cards and grids already exist when the status reply
        // arrives.
        new DMTRequestStatus1(this, this, params, this, true).sendRequest();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both lists are ArrayLists and go into the Bundle as Serializable values, under the same
        // keys onCreate reads back.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.service_status_list);
        outState.putSerializable("ACCESS_CODES", HomeActivity.customer_access_code_list);
        super.onSaveInstanceState(outState);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Android calls this after onStart. onCreate has already put the lists back before
        // building the grids from them.
        super.onRestoreInstanceState(savedInstanceState);
        HomeActivity.service_status_list = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
        HomeActivity.customer_access_code_list = (ArrayList<String>) savedInstanceState.getSerializable("ACCESS_CODES");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar up arrow act like the back button, leaving this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the balance is
        // refreshed each time the user returns.
        loadBanners();
    }

    private void loadBanners() {
        // Set before the request is sent so the reply can be matched in onResponse.
        SERVER_REQUEST = GET_BANNERS;
        ServerRequest sendRequest = new ServerRequest(this, this, URLPaths.GET_MONEY_TRANSFER_BANNERS,
                new HashMap<>(), this, false);
        sendRequest.execute();
    }

    /**
     * A card is shown when at least one of its two services is enabled in the status list, the
     * group flag ("DMT" or "AePS") is enabled, and the customer's code list holds that service's
     * access code. Example: with "DMT" on, MONEY_TRANSFER_ID on but its code not held, and
     * MONEY_TRANSFER_2_ID on with its code held, the DMT card is shown.
     */
    private void initialize() {

        // Looked up by service id string; the same codes decide which tiles appear inside the
        // grids.
        dmt1_access_code = ServiceStatus.getAccessCode(ServiceType.MONEY_TRANSFER_ID.toString(), HomeActivity.service_status_list);
        dmt2_access_code = ServiceStatus.getAccessCode(ServiceType.MONEY_TRANSFER_2_ID.toString(), HomeActivity.service_status_list);

        String access_code2 = ServiceStatus.getAccessCode(ServiceType.AEPS_ID.toString(), HomeActivity.service_status_list);
        String access_code3 = ServiceStatus.getAccessCode(ServiceType.AEPS_2_ID.toString(), HomeActivity.service_status_list);

        if ((ServiceStatus.getServiceStatus(ServiceType.MONEY_TRANSFER_ID, HomeActivity.service_status_list) &&
                ServiceStatus.getServiceStatus("DMT", HomeActivity.service_status_list) &&
                HomeActivity.customer_access_code_list.contains(dmt1_access_code)) ||
                (ServiceStatus.getServiceStatus(ServiceType.MONEY_TRANSFER_2_ID, HomeActivity.service_status_list)
                        && ServiceStatus.getServiceStatus("DMT", HomeActivity.service_status_list)
                        && HomeActivity.customer_access_code_list.contains(dmt2_access_code))) {
            dmt_layout.setVisibility(View.VISIBLE);
            // Distributors and master distributors first fetch their credit/debit rights
            if (Global.user.getId().startsWith("DT") || Global.user.getId().startsWith("MD")) {
                new GetFundTransferStatus(this, this, this).sendRequest();
            } else {
                // Other users get the grid at once with is_credit and is_debit still false, so no
                // fund tile is added.
                fillDMTGridView(dmt1_access_code, dmt2_access_code);
            }
        } else {
            dmt_layout.setVisibility(View.GONE);
        }

        if ((ServiceStatus.getServiceStatus(ServiceType.AEPS_ID, HomeActivity.service_status_list)
                && ServiceStatus.getServiceStatus("AePS", HomeActivity.service_status_list)
                && HomeActivity.customer_access_code_list.contains(access_code2)) ||
                (ServiceStatus.getServiceStatus(ServiceType.AEPS_2_ID, HomeActivity.service_status_list)
                        && ServiceStatus.getServiceStatus("AePS", HomeActivity.service_status_list)
                        && HomeActivity.customer_access_code_list.contains(access_code3))) {
            aeps_layout.setVisibility(View.VISIBLE);
            fillAEPSGridView(access_code2, access_code3);
        } else {
            aeps_layout.setVisibility(View.GONE);
        }

        // The reply fills the name, ID and photo in onUserResponse.
        new GetUserData(this, this, this, false).sendRequest();
    }

    @Override
    public void onUserResponse(Boolean status) {
        // Only a successful load writes the header; on failure the views keep what the layout
        // gives them.
        if (status) {
            tvMemberName.setText(Global.user.getFname() + " " + Global.user.getLname());
            tvDisplayID.setText(Global.user.getId());

            // A blank file name skips the download and ivPhoto keeps its layout image; otherwise
            // the URL is BuildConfig.IMAGE_PATH with the file name appended.
            if (!Global.user.getPhoto_file().trim().equals("")) {
                new DownloadPhotoImage().execute(BuildConfig.IMAGE_PATH + Global.user.getPhoto_file());
            }
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // Error replies and replies to any other request code are dropped without touching the
            // views.
            if (SERVER_REQUEST.compareTo(GET_BANNERS) == 0) {
                try {
                    JSONObject object = new JSONObject(response);

                    if (onCreate) {
                        // Each entry's slider_image is appended to BuildConfig.SLIDE only when the
                        // carousel binds that page, so each page downloads its own image.
                        JSONArray array = object.getJSONArray("slider");

                        ArrayList<String> urls = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            urls.add(jsonObject.getString("slider_image"));
                        }

                        // An empty slider array leaves the carousel unconfigured.
                        if (urls.size() > 0) {
                            carouselView.setSize(urls.size());
                            carouselView.setCarouselViewListener(new CarouselViewListener() {
                                @Override
                                public void onBindView(View view, int position) {

                                    ImageView ivSliderImage = view.findViewById(R.id.slider_image);

                                    new DownloadImageTask(ivSliderImage).execute(BuildConfig.SLIDE + urls.get(position));
                                }
                            });
                            carouselView.show();
                        }
                    }

                    // If "slider" or "dmt_balance" is missing, the outer catch skips the rest, so
                    // the balance text stays as it was and onCreate stays true for the next
                    // resume.
                    String dmt_wallet_balance = object.getString("dmt_balance");

                    // Unparseable text becomes zero, then the value is shown with two decimals
                    // rounded half up: "1234.567" shows as "₹ 1234.57", "50" as "₹ 50.00" and
                    // "abc" as "₹ 0.00".
                    BigDecimal balance;
                    try {
                        balance = new BigDecimal(dmt_wallet_balance);
                    } catch (Exception e) {
                        balance = BigDecimal.ZERO;
                    }

                    String dmt_balance = "\u20b9 " + balance.setScale(2, RoundingMode.HALF_UP);
                    tvDMTWalletBalance.setText(dmt_balance);

                    // Cleared only after both the carousel and the balance succeeded.
                    onCreate = false;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void getStatus(Boolean settlement, Boolean dmt_wallet_transfer,
                          Boolean dmt_wallet_refund,
                          Boolean dmt_wallet_recharge,
                          Boolean is_credit, Boolean is_debit,
                          Boolean dmt_stock, Boolean movement, Boolean pancard) {

        // Only the credit and debit flags are kept; the other rights passed in are not used here.
        // The grid is built afterwards so the fund tile reflects them.
        this.is_credit = is_credit;
        this.is_debit = is_debit;

        fillDMTGridView(dmt1_access_code, dmt2_access_code);

    }

    /**
     * The money transfer tile needs MONEY_TRANSFER_ID enabled and its code held; add money,
     * transaction history, wallet summary and dispute are always added; the fund tile needs either
     * right. Example: a user without DT or MD who holds the first service gets 5 tiles; a
     * distributor who also has credit rights gets 6.
     */
    private void fillDMTGridView(String access_code1, String access_code2) {

        try {

            ArrayList<MenuDataItem> list = new ArrayList<>();

            if (ServiceStatus.getServiceStatus(ServiceType.MONEY_TRANSFER_ID, HomeActivity.service_status_list) && HomeActivity.customer_access_code_list.contains(access_code1)) {
                list.add(new MenuDataItem(R.drawable.ic_money_transfer, getResources().getString(R.string.money_transfer)));
            }

            list.add(new MenuDataItem(R.drawable.ic_add_money, getResources().getString(R.string.add_money)));
            list.add(new MenuDataItem(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
            list.add(new MenuDataItem(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));
            list.add(new MenuDataItem(R.drawable.ic_dispute, getResources().getString(R.string.raise_dispute_summary)));
            if (is_credit || is_debit) {
                list.add(new MenuDataItem(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));
            }

            // Cleared first so a rebuild replaces the tiles rather than appending to them.
            glDMT.removeAllViews();
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_1, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);

                    final MenuDataItem item = list.get(i);

                    imageView.setImageResource(item.getServiceImageID());
                    textView.setText(item.getServiceName());

                    // Clicks are routed by comparing the tile label with string resources, so
                    // labels must differ from one another; if two resources had the same text, the
                    // first matching branch would win.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.getServiceName().equals(getResources().getString(R.string.money_transfer))) {
                                Intent intent = new Intent(MoneyTransferAEPS2.this, Pay2NewDMTMobileVerification.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.transaction_history))) {
                                Intent intent = new Intent(MoneyTransferAEPS2.this, Pay2NewDMTTransactionHistory.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.wallet_summary))) {
                                Intent intent = new Intent(MoneyTransferAEPS2.this, Pay2NewDMTWalletSummary.class);
                                // Wallet summary, dispute and add money all pass isDMT true, while
                                // the AePS grid's wallet summary tile passes no such extra.
                                intent.putExtra("isDMT", true);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.raise_dispute_summary))) {
                                Intent intent = new Intent(MoneyTransferAEPS2.this, DisputeSummary.class);
                                intent.putExtra("isDMT", true);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.add_debit_fund))) {
                                Intent intent = new Intent(MoneyTransferAEPS2.this, FundTransfer.class);
                                // The fund screen receives both rights and is_dmt_wallet true.
                                intent.putExtra("is_credit", is_credit);
                                intent.putExtra("is_debit", is_debit);
                                intent.putExtra("is_dmt_wallet", true);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.add_money))) {
                                Intent intent = new Intent(MoneyTransferAEPS2.this, FundRequest.class);
                                intent.putExtra("isDMT", true);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.money_transfer_2))) {

                            }
                        }
                    });
                    ClickGuard.guard(view);

                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    // Width 0 with FILL and weight 1 lets GridLayout give each cell an equal share
                    // of the row width; each side has a 5 pixel margin.
                    layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f);
                    layoutParams.leftMargin = 5;
                    layoutParams.rightMargin = 5;
                    layoutParams.width = 0;
                    glDMT.addView(view, layoutParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first AePS service adds two tiles (AePS and its settlement) and the second adds one,
     * while transaction history and wallet summary are always added. With both services held the
     * grid has 5 tiles; with neither it has 2.
     */
    private void fillAEPSGridView(String access_code2, String access_code3) {

        try {

            ArrayList<MenuDataItem> list = new ArrayList<>();

            if (ServiceStatus.getServiceStatus(ServiceType.AEPS_ID, HomeActivity.service_status_list) && HomeActivity.customer_access_code_list.contains(access_code2)) {
                list.add(new MenuDataItem(R.drawable.aeps, getResources().getString(R.string.aeps_1)));
                list.add(new MenuDataItem(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.settlement_1)));
            }

            if (ServiceStatus.getServiceStatus(ServiceType.AEPS_2_ID, HomeActivity.service_status_list) && HomeActivity.customer_access_code_list.contains(access_code3)) {
                list.add(new MenuDataItem(R.drawable.aeps, getResources().getString(R.string.aeps_2)));
            }

            list.add(new MenuDataItem(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
            list.add(new MenuDataItem(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));

            glAEPS.removeAllViews();
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_1, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);

                    final MenuDataItem item = list.get(i);

                    imageView.setImageResource(item.getServiceImageID());
                    textView.setText(item.getServiceName());

                    if (item.getServiceName().equals(getResources().getString(R.string.aeps_1)) || item.getServiceName().equals(getResources().getString(R.string.aeps_2))) {
                        // AePS tiles widen their icon to 300 pixels by editing the inflated layout
                        // params before the view is added to the grid.
                        imageView.getLayoutParams().width = 300;
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each AePS service opens its own menu screen.
                            if (item.getServiceName().equals(getResources().getString(R.string.aeps_1))) {
                                Intent intent = new Intent(MoneyTransferAEPS2.this, Pay2NewAEPSMenu.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.settlement_1))) {

                                // Settlement opens a choice dialog instead of starting a screen
                                // directly.
                                showSettlementDialog(true);

                            } else if (item.getServiceName().equals(getResources().getString(R.string.transaction_history))) {
                                // Opens the same screen as the DMT grid's tile, but without the
                                // isDMT extra.
                                Intent intent = new Intent(MoneyTransferAEPS2.this, Pay2NewDMTTransactionHistory.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.wallet_summary))) {
                                Intent intent = new Intent(MoneyTransferAEPS2.this, Pay2NewDMTWalletSummary.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.aeps_2))) {
                                Intent intent = new Intent(MoneyTransferAEPS2.this, FingpayAEPSMenu.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.settlement_2))) {

                            }
                        }
                    });
                    ClickGuard.guard(view);

                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f);
                    layoutParams.leftMargin = 5;
                    layoutParams.rightMargin = 5;
                    layoutParams.width = 0;
                    glAEPS.addView(view, layoutParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog with two options from the settlement_menu layout. The transparent window
     * background lets the layout's own shape show without the default dialog frame. Each option
     * dismisses the dialog before starting the next screen, so the dialog is gone when the user
     * comes back.
     */
    private void showSettlementDialog(Boolean isPay2NewSettlement) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.settlement_menu, null);

        RoundRectView recharge_layout = view.findViewById(R.id.recharge_layout);
        RoundRectView bank_layout = view.findViewById(R.id.bank_layout);

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        recharge_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MoneyTransferAEPS2.this, SettlementTransfer.class);
                // The wallet option passes SettlementType.RECHARGE_WALLET to the settlement
                // screen.
                intent.putExtra("SettlementType", SettlementType.RECHARGE_WALLET);
                startActivity(intent);
            }
        });
        bank_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The bank option opens the AePS beneficiaries screen only when the flag is true;
                // the one caller in this class passes true.
                if (isPay2NewSettlement) {
                    Intent intent = new Intent(MoneyTransferAEPS2.this, Pay2NewAEPSBeneficiaries.class);
                    startActivity(intent);
                }
            }
        });
        ClickGuard.guard(recharge_layout, bank_layout);
    }

    /**
     * Adds an activation button for each enabled service of type DMT_AEPS whose access code the
     * customer does not hold and whose matching flag is false. Example: AEPS_ID enabled, code not
     * held and isAPActive false gives one button; with isAPActive true it gives none. Services
     * with any other id are skipped.
     */
    @Override
    public void onResponse(boolean isMTActive, boolean isAPActive,
                           boolean isMT2Active, boolean isAP2Active) {

        for (ServiceStatus item : HomeActivity.service_status_list) {
            if (item.getStatus()) {
                if (item.getType().equals(ServiceType.DMT_AEPS) && !HomeActivity.customer_access_code_list.contains(item.getAccess_code())) {
                    String id = item.getService_id();

                    if (id.equals(ServiceType.MONEY_TRANSFER_ID.toString())) {
                        if (!isMTActive) {
                            addButton(item);
                        }
                    } else if (id.equals(ServiceType.AEPS_ID.toString())) {
                        if (!isAPActive) {
                            addButton(item);
                        }
                    } else if (id.equals(ServiceType.MONEY_TRANSFER_2_ID.toString())) {
                        if (!isMT2Active) {
                            addButton(item);
                        }
                    } else if (id.equals(ServiceType.AEPS_2_ID.toString())) {
                        if (!isAP2Active) {
                            addButton(item);
                        }
                    }
                }
            }
        }
    }

    private void addButton(ServiceStatus item) {
        Button button = new Button(this);
        // The label comes from the activate_service format string filled with the service name;
        // the tag keeps the service id for the click handler.
        button.setText(getResources().getString(R.string.activate_service, item.getService_name()));
        button.setTag(item.getService_id());

        // Keeps long service names on one line so the row height does not grow.
        button.setSingleLine();

        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED,
                GridLayout.FILL, 1f);
        // Same equal-width rule as the grid tiles, without margins.
        params.width = 0;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() removes this screen from the back stack; startActivity still works
                // afterwards because the activity is only marked as finishing, and the service id
                // goes along as the "tag" extra.
                finish();
                Intent intent = new Intent(MoneyTransferAEPS2.this, MoneyTransferInstructions1.class);
                intent.putExtra("tag", v.getTag().toString());
                startActivity(intent);
            }
        });
        buttonLayout.addView(button, params);
    }

    /**
     * Downloads one bitmap on a background thread and sets it on the ImageView passed in, which is
     * the carousel page being bound.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap image = null;
            try {
                // FirebasePerfUrlConnection.openStream opens the URL like URL.openStream while
                // recording the request for Firebase Performance Monitoring; try-with-resources
                // closes the stream.
                try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                    image = BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null when opening or decoding fails, so onPostExecute then clears the image.
            return image;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            imageView.setImageBitmap(result);
        }
    }

    /**
     * Same download as DownloadImageTask, but the result always goes to the ivPhoto header view.
     */
    private class DownloadPhotoImage extends AsyncTask<String, Void, Bitmap> {
        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap image = null;
            try {
                try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                    image = BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            ivPhoto.setImageBitmap(result);
        }
    }
}
