/*
 * Builds a banking hub screen with two menu grids, one for money transfer (DMT) and one for AEPS.
 * Each grid is shown only when one of its two services is enabled in
 * HomeActivity.service_status_list and the customer holds that service's access code. onCreate
 * restores those shared static lists and calls initialize, which shows or hides the sections,
 * fills the grids and requests user data for the header. For IDs starting with DT or MD, the DMT
 * grid waits until GetFundTransferStatus answers through getStatus. Every onResume calls
 * loadBanners, whose reply in onResponse sets up the carousel on the first successful reply after
 * onCreate and refreshes the wallet balances and the recharge-to-DMT flag each time.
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
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.fennotro.banking.aeps.AEPSTransactionHistory;
import com.fennotro.banking.aeps.SettlementTransfer;
import com.fennotro.banking.aeps.data.SettlementType;
import com.fennotro.banking.aeps.eko.data.GetEkoAepsDetails;
import com.fennotro.banking.aeps.eko.data.GetEkoAepsDetailsListener;
import com.fennotro.banking.aeps.pay2new.Pay2NewAEPSBeneficiaries;
import com.fennotro.banking.aeps.pay2new.Pay2NewAEPSMenu;
import com.fennotro.banking.dmt.DMTCharges1;
import com.fennotro.banking.dmt.DMTMyEarning;
import com.fennotro.banking.dmt.DMTTransactionHistory;
import com.fennotro.banking.dmt.InternalPaymentTransfer;
import com.fennotro.banking.dmt.data.WalletType;
import com.fennotro.banking.dmt.eko.EkoMobileVerification;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTMobileVerification;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTWalletSummary;
import com.fennotro.data.AccessCode;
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
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.settings.DisputeSummary;
import com.fennotro.settings.FundTransfer;

import in.co.eko.ekopay.EkoPayActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for four callbacks: user data, fund-transfer status, AEPS detail fetch and
 * generic server replies. All of them land on this activity and update its views or fields.
 */
public class MoneyTransferAEPS1 extends AppCompatActivity implements GetUserDataListener, GetFundTransferStatusListener, GetEkoAepsDetailsListener, ServerResponseListener {

    private LinearLayout dmt_wallet_layout, aeps_wallet_layout;
    private TextView tvDMTWalletBalance, tvMemberName, tvDisplayID, tvAEPSWalletBalance;
    private ImageView ivPhoto;
    private CarouselView carouselView;
    /**
     * True from onCreate until the first banner reply is fully handled. onResponse builds the
     * carousel only while it is true, so later onResume refreshes update balances without
     * rebuilding the slides.
     */
    private Boolean onCreate = false;
    /**
     * Fund-transfer rights reported through getStatus. For users whose IDs do not start with DT or
     * MD, the grid is filled while both are still false, so the fund item is left out for them.
     */
    private Boolean is_credit = false, is_debit = false;
    /**
     * Tag of the request in flight. onResponse acts only when it equals GET_BANNERS, which
     * loadBanners sets right before sending.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer GET_BANNERS = 1;
    private GridLayout glDMT, glAEPS;
    private CardView dmt_layout, aeps_layout;
    /**
     * Request code passed to startActivityForResult when EkoPayActivity is launched, and matched
     * again in onActivityResult.
     */
    private int AEPS_REQUEST_CODE = 10923;
    /**
     * Set true when a banner reply lists the RECHARGE_TO_DMT access code, and read by
     * showTransferDialog to show the recharge-to-DMT row. Nothing in this class sets it back to
     * false.
     */
    private Boolean recharge_to_dmt_status = false;
    /**
     * Kept as fields because getStatus refills the DMT grid later and showSettlementDialog1
     * re-checks the DMT services, both after initialize has returned.
     */
    private String dmt1_access_code = "", dmt2_access_code = "";

    /**
     * Binds views, restores the static service lists on recreation, then calls initialize.
     * initialize reads those lists, so the restore has to come first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_aeps1);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        onCreate = true;

        tvDMTWalletBalance = findViewById(R.id.tvDMTWalletBalance);
        carouselView = findViewById(R.id.carouselView);

        tvMemberName = findViewById(R.id.tvMemberName);
        ivPhoto = findViewById(R.id.ivPhoto);
        dmt_layout = findViewById(R.id.dmt_layout);
        aeps_layout = findViewById(R.id.aeps_layout);

        tvDisplayID = findViewById(R.id.tvDisplayID);
        aeps_wallet_layout = findViewById(R.id.aeps_wallet_layout);
        dmt_wallet_layout = findViewById(R.id.dmt_wallet_layout);

        tvAEPSWalletBalance = findViewById(R.id.tvAEPSWalletBalance);

        glDMT = findViewById(R.id.glDMT);
        glAEPS = findViewById(R.id.glAEPS);

        // When the activity is recreated, the copies saved in onSaveInstanceState are put back
        // into the static lists in HomeActivity before initialize reads them.
        if (savedInstanceState != null) {
            HomeActivity.service_status_list = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
            HomeActivity.customer_access_code_list = (ArrayList<String>) savedInstanceState.getSerializable("ACCESS_CODES");
        }

        initialize();
    }

    /**
     * Saves the two static lists shared with HomeActivity so that onCreate and
     * onRestoreInstanceState can put them back after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("SERVICE_STATUS", HomeActivity.service_status_list);
        outState.putSerializable("ACCESS_CODES", HomeActivity.customer_access_code_list);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the same two lists again. This runs after onCreate, so initialize has already used
     * the copies restored there.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        HomeActivity.service_status_list = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
        HomeActivity.customer_access_code_list = (ArrayList<String>) savedInstanceState.getSerializable("ACCESS_CODES");
    }

    /**
     * Treats the action bar's up arrow as a back press.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Reloads banners, balances and the recharge-to-DMT flag each time the screen returns to the
     * foreground, for example after a transfer screen opened from here is closed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        loadBanners();
    }

    /**
     * Decides which sections to show and fills their grids, so it needs the service lists to be in
     * place. A section shows when at least one of its two services is both enabled and covered by
     * the customer's access code list.
     */
    private void initialize() {

        // Looks up each service's access code from the status list. A service counts as usable
        // only when the customer's access code list contains that code.
        dmt1_access_code = ServiceStatus.getAccessCode(ServiceType.MONEY_TRANSFER_ID.toString(), HomeActivity.service_status_list);
        dmt2_access_code = ServiceStatus.getAccessCode(ServiceType.MONEY_TRANSFER_2_ID.toString(), HomeActivity.service_status_list);
        String aeps1_access_code = ServiceStatus.getAccessCode(ServiceType.AEPS_ID.toString(), HomeActivity.service_status_list);
        String aeps2_access_code = ServiceStatus.getAccessCode(ServiceType.AEPS_2_ID.toString(), HomeActivity.service_status_list);

        if ((ServiceStatus.getServiceStatus(ServiceType.MONEY_TRANSFER_ID, HomeActivity.service_status_list) && HomeActivity.customer_access_code_list.contains(dmt1_access_code)) || (ServiceStatus.getServiceStatus(ServiceType.MONEY_TRANSFER_2_ID, HomeActivity.service_status_list) && HomeActivity.customer_access_code_list.contains(dmt2_access_code))) {
            dmt_wallet_layout.setVisibility(View.VISIBLE);
            dmt_layout.setVisibility(View.VISIBLE);

            // Sets the order of steps for the DMT grid. For IDs starting with DT or MD, it is
            // built only after the getStatus callback supplies the rights. Every other user gets
            // it immediately, with both rights still false.
            if (Global.user.getId().startsWith("DT") || Global.user.getId().startsWith("MD")) {
                // Credit/debit rights decide whether the fund transfer item is shown
                GetFundTransferStatus getFundTransferStatus = new GetFundTransferStatus(this, this, this);
                getFundTransferStatus.sendRequest();
            } else
                fillDMTGridView(dmt1_access_code, dmt2_access_code);
        } else {
            // When neither DMT service is usable, the wallet balance row and the grid card are
            // hidden together.
            dmt_wallet_layout.setVisibility(View.GONE);
            dmt_layout.setVisibility(View.GONE);
        }

        // Applies the same rule to the two AEPS services. This grid needs no extra server check,
        // so it is filled immediately.
        if ((ServiceStatus.getServiceStatus(ServiceType.AEPS_ID, HomeActivity.service_status_list) && HomeActivity.customer_access_code_list.contains(aeps1_access_code)) || (ServiceStatus.getServiceStatus(ServiceType.AEPS_2_ID, HomeActivity.service_status_list) && HomeActivity.customer_access_code_list.contains(aeps2_access_code))) {
            aeps_wallet_layout.setVisibility(View.VISIBLE);
            aeps_layout.setVisibility(View.VISIBLE);

            fillAEPSGridView(aeps1_access_code, aeps2_access_code);
        } else {
            aeps_wallet_layout.setVisibility(View.GONE);
            aeps_layout.setVisibility(View.GONE);
        }

        // Requests user data. The reply arrives in onUserResponse, which fills the name, ID and
        // photo header. This call passes false, where the 9999 result branch passes true.
        new GetUserData(this, this, this, false).sendRequest();
    }

    /**
     * Rebuilds the DMT menu from scratch: tiles for usable services first, then fixed tiles, with
     * the fund tile only when credit or debit is set. Each tap is routed by comparing the tile's
     * label text with string resources. If two resources ever had identical text, both tiles would
     * go to the first matching branch.
     */
    private void fillDMTGridView(String dmt1_access_code, String dmt2_access_code) {
        try {
            ArrayList<MenuDataItem> itemList = new ArrayList<>();

            // Money transfer 1 adds its own charges tile, while money transfer 2 adds a single
            // tile. With both usable, the grid holds 9 tiles, or 10 with the fund tile. With only
            // service 2 usable, it holds 7 or 8.
            if (ServiceStatus.getServiceStatus(ServiceType.MONEY_TRANSFER_ID, HomeActivity.service_status_list) && HomeActivity.customer_access_code_list.contains(dmt1_access_code)) {
                itemList.add(new MenuDataItem(R.drawable.ic_money_transfer, getResources().getString(R.string.money_transfer_1)));
                itemList.add(new MenuDataItem(R.drawable.ic_charges, getResources().getString(R.string.dmt_charges_1)));

            }
            if (ServiceStatus.getServiceStatus(ServiceType.MONEY_TRANSFER_2_ID, HomeActivity.service_status_list) && HomeActivity.customer_access_code_list.contains(dmt2_access_code)) {
                itemList.add(new MenuDataItem(R.drawable.ic_money_transfer, getResources().getString(R.string.money_transfer_2)));
            }

            itemList.add(new MenuDataItem(R.drawable.ic_add_money, getResources().getString(R.string.add_money)));
            itemList.add(new MenuDataItem(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
            itemList.add(new MenuDataItem(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));
            itemList.add(new MenuDataItem(R.drawable.ic_earning, getResources().getString(R.string.my_earning)));
            itemList.add(new MenuDataItem(R.drawable.ic_dispute, getResources().getString(R.string.raise_dispute_summary)));
            // Either right alone is enough to add the tile. FundTransfer receives both flags
            // separately, plus is_dmt_wallet set to true.
            if (is_credit || is_debit) {
                itemList.add(new MenuDataItem(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));
            }
            itemList.add(new MenuDataItem(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.internal_payment_transfer)));

            // Clearing first keeps a repeated call from stacking duplicate tiles.
            glDMT.removeAllViews();
            if (itemList.size() > 0) {
                for (int i = 0; i < itemList.size(); i++) {

                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_1, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);

                    MenuDataItem item = itemList.get(i);
                    imageView.setImageResource(item.getServiceImageID());
                    textView.setText(item.getServiceName());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.getServiceName().equals(getResources().getString(R.string.money_transfer_1))) {
                                Intent intent = new Intent(MoneyTransferAEPS1.this, EkoMobileVerification.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.dmt_charges_1))) {
                                Intent intent = new Intent(MoneyTransferAEPS1.this, DMTCharges1.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.transaction_history))) {
                                Intent intent = new Intent(MoneyTransferAEPS1.this, DMTTransactionHistory.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.wallet_summary))) {
                                // The wallet summary and dispute screens here pass isDMT as true.
                                // The AEPS grid's wallet summary tap opens the same summary class
                                // without that extra.
                                Intent intent = new Intent(MoneyTransferAEPS1.this, Pay2NewDMTWalletSummary.class);
                                intent.putExtra("isDMT", true);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.raise_dispute_summary))) {
                                Intent intent = new Intent(MoneyTransferAEPS1.this, DisputeSummary.class);
                                intent.putExtra("isDMT", true);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.add_debit_fund))) {
                                // Passes the rights fetched by GetFundTransferStatus along with
                                // the intent.
                                Intent intent = new Intent(MoneyTransferAEPS1.this, FundTransfer.class);
                                intent.putExtra("is_credit", is_credit);
                                intent.putExtra("is_debit", is_debit);
                                intent.putExtra("is_dmt_wallet", true);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.add_money))) {
                                Intent intent = new Intent(MoneyTransferAEPS1.this, FundRequest.class);
                                intent.putExtra("isDMT", true);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.my_earning))) {
                                Intent intent = new Intent(MoneyTransferAEPS1.this, DMTMyEarning.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.internal_payment_transfer))) {
                                // Internal transfer opens a dialog instead of a screen. Its
                                // recharge row depends on the most recent banner reply.
                                showTransferDialog();
                            } else if (item.getServiceName().equals(getResources().getString(R.string.money_transfer_2))) {
                                Intent intent = new Intent(MoneyTransferAEPS1.this, Pay2NewDMTMobileVerification.class);
                                startActivity(intent);
                            }
                        }
                    });

                    ClickGuard.guard(view);

                    // A column spec with weight 1 and a width of 0 lets the GridLayout share each
                    // row's width among columns by weight rather than by tile content. The 5-pixel
                    // side margins keep the tiles apart.
                    GridLayout.LayoutParams gridParam = new GridLayout.LayoutParams();
                    gridParam.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    gridParam.leftMargin = 5;
                    gridParam.rightMargin = 5;

                    gridParam.width = 0;

                    glDMT.addView(view, gridParam);
                }
            }

        } catch (Exception e) {
            // Any exception stops the filling and leaves the tiles already added in place.
            e.printStackTrace();
        }
    }

    /**
     * Built the same way as the DMT grid. Each usable AEPS service contributes an entry tile and a
     * settlement tile, followed by history and wallet summary, so the grid holds either four or
     * six tiles.
     */
    private void fillAEPSGridView(String aeps1_access_code, String aeps2_access_code) {
        try {
            ArrayList<MenuDataItem> itemList = new ArrayList<>();
            if (ServiceStatus.getServiceStatus(ServiceType.AEPS_ID, HomeActivity.service_status_list) && HomeActivity.customer_access_code_list.contains(aeps1_access_code)) {
                itemList.add(new MenuDataItem(R.drawable.aeps, getResources().getString(R.string.aeps_1)));
                itemList.add(new MenuDataItem(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.settlement_1)));
            }
            if (ServiceStatus.getServiceStatus(ServiceType.AEPS_2_ID, HomeActivity.service_status_list) && HomeActivity.customer_access_code_list.contains(aeps2_access_code)) {
                itemList.add(new MenuDataItem(R.drawable.aeps, getResources().getString(R.string.aeps_2)));
                itemList.add(new MenuDataItem(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.settlement_2)));
            }
            itemList.add(new MenuDataItem(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
            itemList.add(new MenuDataItem(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));

            glAEPS.removeAllViews();
            if (itemList.size() > 0) {
                for (int i = 0; i < itemList.size(); i++) {

                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_1, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);

                    MenuDataItem item = itemList.get(i);
                    imageView.setImageResource(item.getServiceImageID());
                    textView.setText(item.getServiceName());

                    // Service entry tiles get a wider icon. The value 300 is in pixels, because
                    // LayoutParams widths are pixel values.
                    if (item.getServiceName().equals(getResources().getString(R.string.aeps_1)) || item.getServiceName().equals(getResources().getString(R.string.aeps_2))) {
                        imageView.getLayoutParams().width = 300;
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The aeps_1 tap does not open a screen directly. It requests details
                            // with an empty body, and onEkoDetailsResponse launches the payment
                            // activity once they arrive.
                            if (item.getServiceName().equals(getResources().getString(R.string.aeps_1))) {
                                HashMap<String, String> postData = new HashMap<String, String>();
                                new GetEkoAepsDetails(MoneyTransferAEPS1.this, MoneyTransferAEPS1.this, URLPaths.EKO_AEPS_DETAILS, postData, MoneyTransferAEPS1.this, true).sendRequest();
                            } else if (item.getServiceName().equals(getResources().getString(R.string.settlement_1))) {
                                // Both settlement tiles share one dialog. The flag decides whether
                                // its bank row opens the Pay2New beneficiary list or only shows a
                                // coming-soon toast.
                                showSettlementDialog1(false);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.transaction_history))) {
                                Intent intent = new Intent(MoneyTransferAEPS1.this, AEPSTransactionHistory.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.wallet_summary))) {
                                Intent intent = new Intent(MoneyTransferAEPS1.this, Pay2NewDMTWalletSummary.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.aeps_2))) {
                                Intent intent = new Intent(MoneyTransferAEPS1.this, Pay2NewAEPSMenu.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.settlement_2))) {
                                showSettlementDialog1(true);
                            }
                        }
                    });

                    ClickGuard.guard(view);

                    GridLayout.LayoutParams gridParam = new GridLayout.LayoutParams();
                    gridParam.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    gridParam.leftMargin = 5;
                    gridParam.rightMargin = 5;

                    gridParam.width = 0;

                    glAEPS.addView(view, gridParam);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only the banner request; error replies and other tags are ignored, so the balances
     * stay as they were. The whole reply is parsed in one try block, so a missing key stops
     * everything after it, including the reset of onCreate. The next reply will then try to build
     * the carousel again.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // Integer objects are compared with compareTo, because == would compare object
            // identity.
            if (SERVER_REQUEST.compareTo(GET_BANNERS) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (onCreate) {
                        JSONArray jsonArray = jsonObject.getJSONArray("slider");

                        final ArrayList<String> urls = new ArrayList<>();

                        // Each slider entry contributes one image file name. The full address is
                        // BuildConfig.SLIDE followed by that name.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            urls.add(jsonArray.getJSONObject(i).getString("slider_image"));
                        }

                        // With no slides, the carousel is left unconfigured.
                        if (urls.size() > 0) {
                            carouselView.setSize(urls.size());
                            // Each call to onBindView starts a new download for that position, so
                            // a slide bound again fetches its image again.
                            carouselView.setCarouselViewListener(new CarouselViewListener() {
                                @Override
                                public void onBindView(View view, int position) {
                                    ImageView sliderImage = view.findViewById(R.id.slider_image);
                                    new DownloadImageTask(sliderImage).execute(BuildConfig.SLIDE + urls.get(position));

                                }
                            });
                            carouselView.show();
                        }
                    }

                    // DMT Wallet Balance
                    String dmt_balance = jsonObject.getString("dmt_balance");
                    // Balances are shown with two decimals, rounded half up: "1234.5" shows as ₹
                    // 1234.50 and "10.005" as ₹ 10.01. Text that is not a number falls back to
                    // zero and shows as ₹ 0.00.
                    BigDecimal dmt_wallet_balance;
                    try {
                        dmt_wallet_balance = new BigDecimal(dmt_balance);
                    } catch (Exception e) {
                        dmt_wallet_balance = BigDecimal.ZERO;
                    }
                    dmt_balance = "₹ " + dmt_wallet_balance.setScale(2, RoundingMode.HALF_UP);
                    tvDMTWalletBalance.setText(dmt_balance);

                    // The AEPS balance is optional in the reply. When it is absent, the AEPS label
                    // keeps its previous text.
                    if (jsonObject.has("aeps_balance")) {
                        // AEPS Wallet Balance
                        String aeps_balance = jsonObject.getString("aeps_balance");
                        BigDecimal aeps_wallet_balance;
                        try {
                            aeps_wallet_balance = new BigDecimal(aeps_balance);
                        } catch (Exception e) {
                            aeps_wallet_balance = BigDecimal.ZERO;
                        }
                        aeps_balance = "₹ " + aeps_wallet_balance.setScale(2, RoundingMode.HALF_UP);
                        tvAEPSWalletBalance.setText(aeps_balance);
                    }

                    // Sets the flag as soon as one entry matches RECHARGE_TO_DMT. An absent list
                    // or no match leaves the flag unchanged.
                    if (jsonObject.has("access_code")) {
                        JSONArray access_code = jsonObject.getJSONArray("access_code");
                        for (int j = 0; j < access_code.length(); j++) {
                            String accessCode = access_code.getJSONObject(j).getString("access_code");

                            if (accessCode.equals(AccessCode.RECHARGE_TO_DMT.toString())) {
                                recharge_to_dmt_status = true;
                                break;
                            }
                        }
                    }

                    // Cleared only after the whole reply has parsed, so later refreshes from
                    // onResume skip the carousel.
                    onCreate = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills the header when the user fetch succeeded. A false status leaves the header as it was.
     */
    @Override
    public void onUserResponse(Boolean status) {
        if (status) {
            tvMemberName.setText(Global.user.getFname() + " " + Global.user.getLname());
            tvDisplayID.setText(Global.user.getId());

            // Only a non-blank photo file name triggers a download, from BuildConfig.IMAGE_PATH
            // followed by that name.
            if (!Global.user.getPhoto_file().trim().equals("")) {
                DownloadPhotoImage downloadPhotoImage = new DownloadPhotoImage();
                downloadPhotoImage.execute(BuildConfig.IMAGE_PATH + Global.user.getPhoto_file());
            }
        }
    }

    /**
     * Fetches the profile picture off the main thread and puts it into ivPhoto. The stream is
     * opened through FirebasePerfUrlConnection so Firebase Performance Monitoring records the
     * request, and try-with-resources closes it. Any failure is printed and yields null, which
     * onPostExecute passes to the image view unchanged.
     */
    private class DownloadPhotoImage extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            String imageurl = params[0];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(imageurl))) {
                bitmap = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            ivPhoto.setImageBitmap(result);
        }
    }

    /**
     * Performs the same download as DownloadPhotoImage, but each task is given its own target
     * ImageView, so each carousel slide receives its own bitmap.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String imageurl = params[0];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(imageurl))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            imageView.setImageBitmap(result);
        }
    }

    /**
     * Callback from the GetFundTransferStatus request that initialize sends for DT and MD IDs.
     * Only the credit and debit flags are kept. The DMT grid is built now because they are known.
     */
    @Override
    public void getStatus(Boolean is_bank_1_enabled, Boolean is_bank_2_enabled, Boolean is_bank_transfer_enabled, Boolean is_dmt_enabled, Boolean is_credit, Boolean is_debit, Boolean is_view, Boolean is_ticket_enabled, Boolean is_ticket_requires) {
        this.is_credit = is_credit;
        this.is_debit = is_debit;

        fillDMTGridView(dmt1_access_code, dmt2_access_code);
    }

    /**
     * Turns the fetched details into the extras EkoPayActivity reads, then starts it for a result
     * under AEPS_REQUEST_CODE. The secret key and its timestamp are also packed into a JSON object
     * sent as callback_url_custom_params, and the custom headers are left empty. Environment is
     * fixed to production and product to aeps. The partner name comes from app_name and the
     * language from the current locale. A JSON or launch failure is printed, and nothing opens.
     */
    @Override
    public void onEkoDetailsResponse(String secret_key, String secret_key_timestamp, String developer_key, String initiator_id, String callback_url, String user_code, String initiator_logo_url) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("secret_key", secret_key);
            jsonObject.put("secret_key_timestamp", secret_key_timestamp);

            Intent eko_intent = new Intent(this, EkoPayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("environment", "production");
            bundle.putString("product", "aeps");
            bundle.putString("secret_key_timestamp", secret_key_timestamp);
            bundle.putString("secret_key", secret_key);
            bundle.putString("developer_key", developer_key);
            bundle.putString("initiator_id", initiator_id);
            bundle.putString("callback_url", callback_url);
            bundle.putString("callback_url_custom_headers", "");
            bundle.putString("callback_url_custom_params", jsonObject.toString());
            bundle.putString("user_code", user_code);
            bundle.putString("initiator_logo_url", initiator_logo_url);
            bundle.putString("partner_name", getResources().getString(R.string.app_name));
            bundle.putString("language", Global.getCurrentLocale(this));

            eko_intent.putExtras(bundle);
            startActivityForResult(eko_intent, AEPS_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tags the request as GET_BANNERS before sending, because onResponse checks that tag to decide
     * how to parse the reply. The request body is empty.
     */
    private void loadBanners() {
        SERVER_REQUEST = GET_BANNERS;
        HashMap<String, String> postData = new HashMap<>();

        ServerRequest request = new ServerRequest(MoneyTransferAEPS1.this, MoneyTransferAEPS1.this, URLPaths.GET_MONEY_TRANSFER_BANNERS, postData, this, false);
        request.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AEPS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String message = data.getStringExtra("result");
            } else if (resultCode == RESULT_CANCELED) {
                if (data != null) {
                    String message = data.getStringExtra("result");
                    if (message != null) {
                        if (!message.equalsIgnoreCase("")) {

                        }
                    }
                }
            }
        } else if (requestCode == 9999) {
            // A successful result under request code 9999 reloads user data, passing true, and
            // onUserResponse then refreshes the header.
            if (resultCode == RESULT_OK) {
                new GetUserData(this, this, this, true).sendRequest();
            }
        }
    }

    /**
     * Shows the settlement choice dialog for an AEPS service. isPay2New is true for settlement_2
     * and false for settlement_1. The recharge and DMT rows open SettlementTransfer with the
     * matching SettlementType.
     */
    private void showSettlementDialog1(Boolean isPay2New) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.settlement_menu_1, null);

        RoundRectView recharge_layout = mView.findViewById(R.id.recharge_layout);
        // This local dmt_layout is the dialog's row, and it hides the CardView field of the same
        // name for the rest of this method.
        RoundRectView dmt_layout = mView.findViewById(R.id.dmt_layout);
        RoundRectView bank_layout = mView.findViewById(R.id.bank_layout);
        RoundRectView offline_bank_transfer_layout = mView.findViewById(R.id.offline_bank_transfer_layout);
        // The offline bank transfer row from the layout is always hidden in this dialog.
        offline_bank_transfer_layout.setVisibility(View.GONE);

        // The DMT wallet target is offered under the same rule that shows the DMT section.
        if ((ServiceStatus.getServiceStatus(ServiceType.MONEY_TRANSFER_2_ID, HomeActivity.service_status_list) && HomeActivity.customer_access_code_list.contains(dmt2_access_code)) || (ServiceStatus.getServiceStatus(ServiceType.MONEY_TRANSFER_ID, HomeActivity.service_status_list) && HomeActivity.customer_access_code_list.contains(dmt1_access_code))) {
            dmt_layout.setVisibility(View.VISIBLE);
        } else {
            dmt_layout.setVisibility(View.GONE);
        }

        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        // A transparent window background lets the layout's own rounded shape show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        recharge_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row dismisses the dialog before starting its screen, so the dialog is gone
                // when the user comes back.
                dialog.dismiss();

                Intent intent = new Intent(MoneyTransferAEPS1.this, SettlementTransfer.class);
                intent.putExtra("SettlementType", SettlementType.RECHARGE_WALLET);
                startActivity(intent);
            }
        });

        dmt_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(MoneyTransferAEPS1.this, SettlementTransfer.class);
                intent.putExtra("SettlementType", SettlementType.DMT_WALLET);
                startActivity(intent);
            }
        });

        bank_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (isPay2New) {
                    Intent intent = new Intent(MoneyTransferAEPS1.this, Pay2NewAEPSBeneficiaries.class);
                    startActivity(intent);
                } else {
                    Global.showToast(MoneyTransferAEPS1.this, ToastType.INFORMATION, getResources().getString(R.string.coming_soon));
                }
            }
        });

        ClickGuard.guard(recharge_layout, dmt_layout, bank_layout);
    }

    /**
     * Offers two internal transfer directions between the recharge and DMT wallets, and opens
     * InternalPaymentTransfer with from_wallet and to_wallet set. The DMT-to-recharge row is
     * always shown. The recharge-to-DMT row appears only when a banner reply granted
     * RECHARGE_TO_DMT.
     */
    private void showTransferDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.internal_payment_transfer_menu, null);

        RoundRectView recharge_layout = mView.findViewById(R.id.recharge_layout);
        RoundRectView dmt_layout = mView.findViewById(R.id.dmt_layout);

        if (recharge_to_dmt_status) {
            recharge_layout.setVisibility(View.VISIBLE);
        } else {
            recharge_layout.setVisibility(View.GONE);
        }

        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        recharge_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(MoneyTransferAEPS1.this, InternalPaymentTransfer.class);
                intent.putExtra("from_wallet", WalletType.RECHARGE);
                intent.putExtra("to_wallet", WalletType.DMT);
                startActivity(intent);

            }
        });

        dmt_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(MoneyTransferAEPS1.this, InternalPaymentTransfer.class);
                intent.putExtra("from_wallet", WalletType.DMT);
                intent.putExtra("to_wallet", WalletType.RECHARGE);
                startActivity(intent);

            }
        });

        ClickGuard.guard(recharge_layout, dmt_layout);
    }

}
