/*
 * Shows the banking hub screen for money transfer (DMT) and AePS, driven by the service statuses
 * held in the shared service_status_list. When neither service is active it shows a not-activated
 * message; otherwise it shows wallet balances, a banner carousel, a member card and tile grids
 * that launch the DMT and AePS screens. onCreate restores the list and decides whether the
 * activation buttons appear, then onResume picks the layout, calls initialize to build grids and
 * request user data, and posts a banner request. Replies arrive through listener callbacks:
 * onResponse(String, boolean) fills banners, balances and the recharge-to-DMT and AePS login
 * flags, getStatus rebuilds the DMT grid with credit or debit rights, and onUserResponse fills the
 * member card. Tile handlers read those flags at tap time, so a tap before the replies arrive sees
 * their default of false.
 */
package com.fennotro.banking;

import static com.fennotro.BuildConfig.IMAGE_PATH;
import static com.fennotro.BuildConfig.SLIDE;
import static com.fennotro.HomeActivity.service_status_list;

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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.jama.carouselview.CarouselViewListener;
import com.fennotro.R;
import com.fennotro.add_money.FundRequest;
import com.fennotro.banking.aeps.OfflineBankTransfer;
import com.fennotro.banking.aeps.OfflineBankTransferReport;
import com.fennotro.banking.aeps.SettlementTransfer;
import com.fennotro.banking.aeps.data.SettlementType;
import com.fennotro.banking.aeps.eko.EkoAEPSBeneficiaries;
import com.fennotro.banking.aeps.eko.data.GetEkoAepsDetailsListener;
import com.fennotro.banking.aeps.pay2new.AEPSLogin;
import com.fennotro.banking.aeps.pay2new.Pay2NewAEPSBeneficiaries;
import com.fennotro.banking.aeps.pay2new.Pay2NewAEPSMenu;
import com.fennotro.banking.data.DMTRequestStatusListener;
import com.fennotro.banking.dmt.DMTCharges;
import com.fennotro.banking.dmt.DMTMyEarning;
import com.fennotro.banking.dmt.InternalPaymentTransfer;
import com.fennotro.banking.dmt.data.WalletType;
import com.fennotro.banking.dmt.netlink.NetlinkMobileVerification;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTMobileVerification;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTTransactionHistory;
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

public class MoneyTransferAEPS extends AppCompatActivity implements DMTRequestStatusListener, GetFundTransferStatusListener, GetUserDataListener, ServerResponseListener, GetEkoAepsDetailsListener {

    private AppCompatButton btnDMT, btnAEPS;
    private LinearLayout not_activated_layout, dmt_wallet_layout, aeps_wallet_layout;
    private ScrollView activated_layout;
    /**
     * Flags shared between request callbacks and click handlers. onCreate stays true from creation
     * until the first banner reply is fully parsed, so the carousel is built only once. is_credit
     * and is_debit come from getStatus and decide whether the fund transfer tile is added.
     * aeps_login_status picks between the AePS login screen and the AePS menu.
     */
    private Boolean load_data = false, onCreate = false, is_credit = false, is_debit = false, aeps_login_status = false;
    /**
     * Tag of the request in flight: loadBanners sets it to GET_BANNERS, and onResponse ignores
     * replies while it holds any other value. Both are boxed Integers, so they are compared with
     * compareTo rather than ==.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer GET_BANNERS = 1;
    private TextView tvDMTWalletLabel, tvDMTWalletBalance, tvAEPSWalletBalance, tvMessage, tvDisplayID, tvMemberName;
    private CarouselView carouselView;
    private ImageView ivPhoto;
    private GridLayout glDMT, glAEPS;
    private CardView dmt_layout, aeps_layout;
    private Boolean dmt_request_status = false, aeps_request_status = false;
    /**
     * Request code passed with the EkoPayActivity launch and matched again in onActivityResult.
     */
    private int AEPS_REQUEST_CODE = 10923;
    /**
     * Set to true once a banner reply lists the RECHARGE_TO_DMT access code. The shown code never
     * sets it back to false. showTransferDialog reads it to show or hide the recharge-to-DMT
     * option.
     */
    private Boolean recharge_to_dmt_status = false;
    /**
     * Taken from the launching intent. When one is true, initialize hides the other service's
     * card, so the screen shows a single service.
     */
    private Boolean isDMT = false, isAEPS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the process is recreated, the static service_status_list can be empty. It is put
        // back from the saved bundle before any status check below reads it.
        if (savedInstanceState != null) {
            service_status_list = (ArrayList) savedInstanceState.getSerializable("SERVICE_STATUS");
        }
        setContentView(R.layout.activity_money_transfer_aeps);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        onCreate = true;

        not_activated_layout = findViewById(R.id.not_activated_layout);
        activated_layout = findViewById(R.id.activated_layout);
        btnDMT = findViewById(R.id.btnDMT);
        btnAEPS = findViewById(R.id.btnAEPS);

        Intent intent = getIntent();
        // isDMT wins: when the intent carries it, an isAEPS extra is not read at all, so both
        // flags are never true together.
        if (intent.hasExtra("isDMT")) {
            isDMT = intent.getBooleanExtra("isDMT", false);
        } else if (intent.hasExtra("isAEPS")) {
            isAEPS = intent.getBooleanExtra("isAEPS", false);
        }

        // The DMT activation button appears only when the money transfer service check is true and
        // the DMT check is false. For example, service on with DMT false gives VISIBLE, while
        // service off gives GONE whatever the DMT entry says.
        if (ServiceStatus.getServiceStatus(ServiceType.MONEY_TRANSFER_ID, service_status_list)) {
            if (ServiceStatus.getServiceStatus("DMT", service_status_list)) {
                btnDMT.setVisibility(View.GONE);
            } else {
                btnDMT.setVisibility(View.VISIBLE);
            }
        } else {
            btnDMT.setVisibility(View.GONE);
        }

        // Same rule for the AePS button, using the AePS service id and the AePS status entry.
        if (ServiceStatus.getServiceStatus(ServiceType.AEPS_ID, service_status_list)) {
            if (ServiceStatus.getServiceStatus("AePS", service_status_list)) {
                btnAEPS.setVisibility(View.GONE);
            } else {
                btnAEPS.setVisibility(View.VISIBLE);
            }
        } else {
            btnAEPS.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the shared list so onCreate and onRestoreInstanceState can put it back when the
        // activity is recreated.
        outState.putSerializable("SERVICE_STATUS", service_status_list);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        service_status_list = (ArrayList) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts like the back key and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The activated layout is used when either the DMT or the AePS entry reports true. Only
        // when both are false does the not-activated message show, with the app name formatted
        // into its text.
        if (ServiceStatus.getServiceStatus("DMT", service_status_list) || ServiceStatus.getServiceStatus("AePS", service_status_list)) {
            load_data = true;

            not_activated_layout.setVisibility(View.GONE);
            activated_layout.setVisibility(View.VISIBLE);

            // Runs on every resume, so grids are rebuilt and user data is requested again each
            // time the user returns to this screen.
            initialize();
        } else {
            load_data = false;

            not_activated_layout.setVisibility(View.VISIBLE);
            activated_layout.setVisibility(View.GONE);

            tvMessage = findViewById(R.id.tvMessage);
            String message = String.format(getResources().getString(R.string.money_transfer_aeps_not_activated), getResources().getString(R.string.app_name));
            tvMessage.setText(message);
        }

        // Banners, balances and flags are fetched only on the activated path. On the other path,
        // the views the reply would fill are never looked up.
        if (load_data) {
            loadBanners();
        }
    }

    /**
     * Looks up the activated-layout views and decides which service cards to show. It starts two
     * requests whose callbacks finish the work, so the member card, and the DMT grid for DT and MD
     * ids, appear only after their replies arrive.
     */
    private void initialize() {
        tvDMTWalletBalance = findViewById(R.id.tvDMTWalletBalance);
        carouselView = findViewById(R.id.carouselView);
        tvMemberName = findViewById(R.id.tvMemberName);
        ivPhoto = findViewById(R.id.ivPhoto);
        dmt_layout = findViewById(R.id.dmt_layout);
        aeps_layout = findViewById(R.id.aeps_layout);
        tvDisplayID = findViewById(R.id.tvDisplayID);
        tvDMTWalletLabel = findViewById(R.id.tvDMTWalletLabel);
        aeps_wallet_layout = findViewById(R.id.aeps_wallet_layout);
        dmt_wallet_layout = findViewById(R.id.dmt_wallet_layout);
        tvAEPSWalletBalance = findViewById(R.id.tvAEPSWalletBalance);
        glDMT = findViewById(R.id.glDMT);
        glAEPS = findViewById(R.id.glAEPS);

        // The AePS wallet row starts hidden and nothing shown here makes it visible again. Its
        // balance text is still set whenever a reply carries aeps_balance.
        aeps_wallet_layout.setVisibility(View.GONE);

        // The DMT card needs both the money transfer service and the DMT entry. Ids starting with
        // DT or MD wait for GetFundTransferStatus, whose getStatus callback builds the grid with
        // their credit and debit rights. All other ids get the grid at once, built while is_credit
        // and is_debit still hold their default of false.
        if (ServiceStatus.getServiceStatus(ServiceType.MONEY_TRANSFER_ID, service_status_list) && ServiceStatus.getServiceStatus("DMT", service_status_list)) {
            dmt_layout.setVisibility(View.VISIBLE);
            if (!Global.user.getId().startsWith("DT") && !Global.user.getId().startsWith("MD")) {
                fillDMTGridView();
            } else {
                GetFundTransferStatus obj = new GetFundTransferStatus(this, this, this);
                obj.sendRequest();
            }
        } else {
            dmt_layout.setVisibility(View.GONE);
        }

        if (ServiceStatus.getServiceStatus(ServiceType.AEPS_ID, service_status_list) && ServiceStatus.getServiceStatus("AePS", service_status_list)) {
            aeps_layout.setVisibility(View.VISIBLE);
            fillAEPSGridView();
        } else {
            aeps_layout.setVisibility(View.GONE);
        }

        // Member name, id and photo are filled later, in onUserResponse.
        GetUserData getUserData = new GetUserData(this, this, this, false);
        getUserData.sendRequest();

        // Placed after the service checks so a single-service launch overrides the visibility they
        // set.
        if (isDMT) {
            aeps_layout.setVisibility(View.GONE);
        } else if (isAEPS) {
            dmt_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the DMT tile grid from icon and label pairs, then gives each tile a click handler
     * that picks its target screen by comparing the tile's label with string resources. Because
     * dispatch goes by label text, a tile whose label matches none of the compared strings does
     * nothing when tapped. With the money transfer service on, the grid holds six tiles when
     * either credit or debit right is set, and five otherwise.
     */
    private void fillDMTGridView() {
        try {
            ArrayList<MenuDataItem> MenuData = new ArrayList<>();

            if (ServiceStatus.getServiceStatus(ServiceType.MONEY_TRANSFER_ID, service_status_list)) {
                MenuData.add(new MenuDataItem(R.drawable.ic_money_transfer, getResources().getString(R.string.money_transfer)));
            }

            MenuData.add(new MenuDataItem(R.drawable.ic_add_money, getResources().getString(R.string.add_money)));
            MenuData.add(new MenuDataItem(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
            MenuData.add(new MenuDataItem(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));
            MenuData.add(new MenuDataItem(R.drawable.ic_dispute, getResources().getString(R.string.raise_dispute_summary)));

            // Either right is enough to add the tile. Both flags are passed on to FundTransfer
            // when it is tapped, together with is_dmt_wallet.
            if (is_credit || is_debit) {
                MenuData.add(new MenuDataItem(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));
            }

            // Clearing first is needed because this method runs on each resume and again when
            // getStatus arrives. Without it, tiles would pile up in the grid.
            glDMT.removeAllViews();

            if (MenuData.size() > 0) {
                for (int i = 0; i < MenuData.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_1, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);

                    MenuDataItem item = MenuData.get(i);
                    imageView.setImageResource(item.getServiceImageID());
                    textView.setText(item.getServiceName());

                    // The anonymous listener captures item, a fresh local on each pass, so every
                    // tile keeps its own label for dispatch.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (item.getServiceName().equals(getResources().getString(R.string.money_transfer))) {
                                Intent intent = new Intent(MoneyTransferAEPS.this, Pay2NewDMTMobileVerification.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.dmt_charges))) {
                                Intent intent = new Intent(MoneyTransferAEPS.this, DMTCharges.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.transaction_history))) {
                                Intent intent = new Intent(MoneyTransferAEPS.this, Pay2NewDMTTransactionHistory.class);
                                // isDMT tells the shared history, summary, dispute and fund
                                // request screens to work on the DMT side. The AePS grid opens the
                                // same history and summary screens without this extra.
                                intent.putExtra("isDMT", true);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.wallet_summary))) {
                                Intent intent = new Intent(MoneyTransferAEPS.this, Pay2NewDMTWalletSummary.class);
                                intent.putExtra("isDMT", true);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.raise_dispute_summary))) {
                                Intent intent = new Intent(MoneyTransferAEPS.this, DisputeSummary.class);
                                intent.putExtra("isDMT", true);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.add_debit_fund))) {
                                Intent intent = new Intent(MoneyTransferAEPS.this, FundTransfer.class);
                                intent.putExtra("is_credit", is_credit);
                                intent.putExtra("is_debit", is_debit);
                                intent.putExtra("is_dmt_wallet", true);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.add_money))) {
                                Intent intent = new Intent(MoneyTransferAEPS.this, FundRequest.class);
                                intent.putExtra("isDMT", true);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.my_earning))) {
                                Intent intent = new Intent(MoneyTransferAEPS.this, DMTMyEarning.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.upi_transfer))) {
                                Intent intent = new Intent(MoneyTransferAEPS.this, NetlinkMobileVerification.class);
                                intent.putExtra("isUPITransfer", true);
                                startActivity(intent);
                            }
                        }
                    });

                    ClickGuard.guard(view);

                    // A width of 0 with a column weight of 1 makes GridLayout share each row's
                    // width equally among the columns. Each tile also gets 5-pixel left and right
                    // margins.
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.leftMargin = 5;
                    param.rightMargin = 5;
                    param.width = 0;
                    glDMT.addView(view, param);
                }
            }
        } catch (Exception ex) {
            // A failure while building leaves the grid with whatever tiles were added so far; the
            // error is only logged.
            ex.printStackTrace();
        }
    }

    /**
     * Builds the AePS tile grid the same way as fillDMTGridView, with label-matched click dispatch
     * and equal-weight columns. With the AePS service on it shows four tiles (AePS, settlement,
     * transaction history, wallet summary); otherwise only the last two.
     */
    private void fillAEPSGridView() {
        try {
            ArrayList<MenuDataItem> MenuData = new ArrayList<>();

            if (ServiceStatus.getServiceStatus(ServiceType.AEPS_ID, service_status_list)) {
                MenuData.add(new MenuDataItem(R.drawable.aeps, getResources().getString(R.string.aeps)));
                MenuData.add(new MenuDataItem(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.settlement)));
            }

            MenuData.add(new MenuDataItem(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
            MenuData.add(new MenuDataItem(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));

            glAEPS.removeAllViews();

            if (MenuData.size() > 0) {
                for (int i = 0; i < MenuData.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_1, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);

                    MenuDataItem item = MenuData.get(i);
                    imageView.setImageResource(item.getServiceImageID());
                    textView.setText(item.getServiceName());

                    // The AePS tile's image is widened to 300 pixels by changing the inflated
                    // layout params before the view is added to the grid.
                    if (item.getServiceName().equals(getResources().getString(R.string.aeps)) || item.getServiceName().equals(getResources().getString(R.string.aeps_1)) || item.getServiceName().equals(getResources().getString(R.string.aeps_2))) {
                        imageView.getLayoutParams().width = 300;
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.getServiceName().equals(getResources().getString(R.string.aeps))) {
                                // aeps_login_status comes from the latest banner reply. Until a
                                // reply sets it, it is false and the tap goes to AEPSLogin.
                                if (aeps_login_status) {
                                    Intent intent = new Intent(MoneyTransferAEPS.this, Pay2NewAEPSMenu.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MoneyTransferAEPS.this, AEPSLogin.class);
                                    startActivity(intent);
                                }
                            } else if (item.getServiceName().equals(getResources().getString(R.string.settlement))) {
                                // Settlement does not open a screen directly; it shows a dialog
                                // that lets the user choose the destination first.
                                showSettlementDialog();
                            } else if (item.getServiceName().equals(getResources().getString(R.string.transaction_history))) {
                                Intent intent = new Intent(MoneyTransferAEPS.this, Pay2NewDMTTransactionHistory.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.wallet_summary))) {
                                Intent intent = new Intent(MoneyTransferAEPS.this, Pay2NewDMTWalletSummary.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.offline_bank_transfer_report))) {
                                Intent intent = new Intent(MoneyTransferAEPS.this, OfflineBankTransferReport.class);
                                startActivity(intent);
                            }
                        }
                    });

                    ClickGuard.guard(view);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.leftMargin = 5;
                    param.rightMargin = 5;
                    param.width = 0;
                    glAEPS.addView(view, param);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Handles only successful replies to the banner request. Error replies, or replies while
        // another tag is set, are dropped without changing the screen.
        if (!isError && SERVER_REQUEST.compareTo(GET_BANNERS) == 0) {
            try {
                JSONObject jObj = new JSONObject(response);

                // The carousel is built only on the first successful reply after creation.
                // onCreate is cleared at the end, so later resumes refresh balances and flags but
                // keep the existing slides.
                if (onCreate) {
                    JSONArray jsonArray = jObj.getJSONArray("slider");
                    ArrayList<String> urls = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        urls.add(jsonObject.getString("slider_image"));
                    }

                    // An empty slider array leaves the carousel untouched. Each bound page starts
                    // its own download of SLIDE plus the image name, so a page that is bound again
                    // is downloaded again.
                    if (urls.size() > 0) {
                        carouselView.setSize(urls.size());
                        carouselView.setCarouselViewListener(new CarouselViewListener() {
                            @Override
                            public void onBindView(View view, int position) {
                                ImageView slider_image = view.findViewById(R.id.slider_image);
                                new MoneyTransferAEPS.DownloadImageTask(slider_image)
                                        .execute(SLIDE + urls.get(position));
                            }
                        });

                        carouselView.show();
                    }
                }

                // A missing dmt_balance key throws here and skips all parsing below, including the
                // access code and the AePS login flag.
                String dmt_wallet_balance = jObj.getString("dmt_balance");
                BigDecimal bal;
                // A non-numeric balance becomes zero instead of failing. For example, "1234.5"
                // shows as "₹ 1234.50", "10.005" rounds half up to "₹ 10.01", and "abc" shows "₹
                // 0.00".
                try {
                    bal = new BigDecimal(dmt_wallet_balance);
                } catch (Exception ex) {
                    bal = BigDecimal.ZERO;
                }
                dmt_wallet_balance = "₹ " + bal.setScale(2, RoundingMode.HALF_UP);
                tvDMTWalletBalance.setText(dmt_wallet_balance);

                // aeps_balance is optional: when the key is absent, the previous text stays on
                // screen.
                if (jObj.has("aeps_balance")) {

                    String aeps_balance = jObj.getString("aeps_balance");

                    BigDecimal bal1;

                    try {
                        bal1 = new BigDecimal(aeps_balance);
                    } catch (Exception ex) {
                        bal1 = BigDecimal.ZERO;
                    }

                    aeps_balance = "₹ " + bal1.setScale(2, RoundingMode.HALF_UP);
                    tvAEPSWalletBalance.setText(aeps_balance);
                }

                // Stops at the first entry whose code equals RECHARGE_TO_DMT. A reply without that
                // code leaves the flag as it was.
                if (jObj.has("access_code")) {
                    JSONArray access_code = jObj.getJSONArray("access_code");
                    for (int i = 0; i < access_code.length(); i++) {
                        JSONObject r = access_code.getJSONObject(i);
                        if (r.getString("access_code").equals(AccessCode.RECHARGE_TO_DMT.toString())) {
                            recharge_to_dmt_status = true;
                            break;
                        }
                    }
                }

                // Only the string "1" counts as logged in, and any other value clears the flag. A
                // missing key keeps the previous value.
                if (jObj.has("aeps_login_status")) {
                    if (jObj.getString("aeps_login_status").equals("1")) {
                        aeps_login_status = true;
                    } else {
                        aeps_login_status = false;
                    }
                }

                // Reached only when every step above succeeded, so if the first reply fails to
                // parse, the next resume tries again to build the carousel.
                onCreate = false;

            } catch (Exception e) {
                // Parse failures are only logged. Fields set before the failure keep their new
                // values.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUserResponse(Boolean status) {
        // Called back by GetUserData; a false status changes nothing. The photo is fetched only
        // when the stored file name is not blank.
        if (status) {
            tvMemberName.setText(Global.user.getFname() + " " + Global.user.getLname());
            tvDisplayID.setText(Global.user.getId());

            if (!Global.user.getPhoto_file().trim().equals("")) {
                // IMAGE_PATH is joined directly to the file name, so the name is expected to be
                // relative to that base.
                new MoneyTransferAEPS.DownloadPhotoImage().execute(IMAGE_PATH + Global.user.getPhoto_file());
            }
        }
    }

    @Override
    public void getStatus(Boolean one_rupee_charged_status, Boolean dmt_reserved, Boolean rchg_wallet_enabled, Boolean dmt_wallet_enabled, Boolean is_credit, Boolean is_debit, Boolean settlement_status, Boolean dmt_dispute_status, Boolean recharge_dispute_status) {
        this.is_credit = is_credit;
        this.is_debit = is_debit;

        fillDMTGridView();
    }

    @Override
    public void onResponse(boolean dmt_status, boolean aeps_status) {
        dmt_request_status = dmt_status;
        aeps_request_status = aeps_status;

        if (dmt_request_status || ServiceStatus.getServiceStatus("DMT", service_status_list)) {
            btnDMT.setVisibility(View.GONE);
        }

        if (aeps_request_status || ServiceStatus.getServiceStatus("AePS", service_status_list)) {
            btnAEPS.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEkoDetailsResponse(String secret_key, String secret_key_timestamp, String developer_key, String initiator_id, String callback_url, String user_code, String initiator_logo_url) {
        try {
            JSONObject headers = new JSONObject();
            headers.put("secret_key", secret_key);
            headers.put("secret_key_timestamp", secret_key_timestamp);

            Intent intent = new Intent(this, EkoPayActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("environment", "production");
            bundle.putString("product", "aeps");
            bundle.putString("secret_key_timestamp", secret_key_timestamp);
            bundle.putString("secret_key", secret_key);
            bundle.putString("developer_key", developer_key);
            bundle.putString("initiator_id", initiator_id);
            bundle.putString("callback_url", callback_url);
            bundle.putString("callback_url_custom_headers", "");
            bundle.putString("callback_url_custom_params", headers.toString());
            bundle.putString("user_code", user_code);
            bundle.putString("initiator_logo_url", initiator_logo_url);
            bundle.putString("partner_name", getResources().getString(R.string.app_name));
            // The language is read from the current app locale, so the external screen follows the
            // user's language choice.
            bundle.putString("language", Global.getCurrentLocale(this));
            intent.putExtras(bundle);
            startActivityForResult(intent, AEPS_REQUEST_CODE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the member photo off the main thread. Any failure returns null, and onPostExecute
     * then sets a null bitmap, which leaves the photo view empty.
     */
    private class DownloadPhotoImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... arg) {
            String url = arg[0];
            Bitmap bitmap = null;
            try {
                URL urls = new URL(url);
                // Try-with-resources closes the stream even when decoding throws; the outer catch
                // then logs the error and null is returned.
                try (InputStream in = FirebasePerfUrlConnection.openStream(urls)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            ivPhoto.setImageBitmap(bitmap);
        }
    }

    /**
     * Same download as DownloadPhotoImage, but into the slide ImageView passed to the constructor,
     * so each carousel page gets its own task and target.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... arg) {
            String url = arg[0];
            Bitmap bitmap = null;
            try {
                URL urls = new URL(url);
                try (InputStream in = FirebasePerfUrlConnection.openStream(urls)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Marks the banner request as the one in flight before sending it with an empty parameter map.
     * The reply comes back to onResponse(String, boolean), which checks that mark.
     */
    private void loadBanners() {
        SERVER_REQUEST = GET_BANNERS;

        HashMap<String, String> data = new HashMap<>();
        ServerRequest request = new ServerRequest(this, this, URLPaths.GET_MONEY_TRANSFER_BANNERS, data, this, false);
        request.execute();
    }

    /**
     * Closes this screen before opening the instructions screen with DMTStatus set, so going back
     * from there does not return here.
     */
    public void onDMTClick(View view) {
        finish();
        Intent intent = new Intent(this, MoneyTransferInstructions.class);
        intent.putExtra("DMTStatus", true);
        startActivity(intent);
    }

    /**
     * Same as onDMTClick, but opens the instructions screen with AEPSStatus set.
     */
    public void onAEPSClick(View view) {
        finish();
        Intent intent = new Intent(this, MoneyTransferInstructions.class);
        intent.putExtra("AEPSStatus", true);
        startActivity(intent);
    }

    /**
     * Shows a two-option settlement dialog; the transparent window background lets the rounded
     * option views show without a default frame. Each option dismisses the dialog before launching
     * its screen: recharge opens SettlementTransfer for the recharge wallet, and bank opens
     * Pay2NewAEPSBeneficiaries.
     */
    private void showSettlementDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.settlement_menu, null);
        RoundRectView recharge_layout = mView.findViewById(R.id.recharge_layout);
        RoundRectView bank_layout = mView.findViewById(R.id.bank_layout);

        mBuilder.setView(mView);
        final AlertDialog alertDialog = mBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        recharge_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(MoneyTransferAEPS.this, SettlementTransfer.class);
                intent.putExtra("SettlementType", SettlementType.RECHARGE_WALLET);
                startActivity(intent);
            }
        });

        bank_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(MoneyTransferAEPS.this, Pay2NewAEPSBeneficiaries.class);
                startActivity(intent);
            }
        });

        ClickGuard.guard(recharge_layout, bank_layout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AEPS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
            } else if (resultCode == RESULT_CANCELED) {
                if (data != null) {
                    String result = data.getStringExtra("result");
                    if (result != null && !result.equalsIgnoreCase("")) {
                    }
                }
            }
        } else if (requestCode == 9999) {
            if (resultCode == RESULT_OK) {
                GetUserData getUserData = new GetUserData(this, this, this, true);
                getUserData.sendRequest();
            }
        }
    }

    /**
     * Settlement dialog variant with four options. The offline bank transfer and DMT options are
     * hidden before the dialog is shown, leaving recharge and bank. The bank option opens
     * Pay2NewAEPSBeneficiaries when isPay2NewSettlement is true, and EkoAEPSBeneficiaries through
     * openBeneficiariesActivity otherwise.
     */
    private void showSettlementDialog1(Boolean isPay2NewSettlement) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.settlement_menu_1, null);
        RoundRectView recharge_layout = mView.findViewById(R.id.recharge_layout);
        RoundRectView dmt_layout = mView.findViewById(R.id.dmt_layout);
        RoundRectView bank_layout = mView.findViewById(R.id.bank_layout);
        RoundRectView offline_bank_transfer_layout = mView.findViewById(R.id.offline_bank_transfer_layout);

        offline_bank_transfer_layout.setVisibility(View.GONE);

        dmt_layout.setVisibility(View.GONE);

        mBuilder.setView(mView);
        final AlertDialog alertDialog = mBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        recharge_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(MoneyTransferAEPS.this, SettlementTransfer.class);
                intent.putExtra("SettlementType", SettlementType.RECHARGE_WALLET);
                startActivity(intent);
            }
        });

        dmt_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(MoneyTransferAEPS.this, SettlementTransfer.class);
                intent.putExtra("SettlementType", SettlementType.DMT_WALLET);
                startActivity(intent);
            }
        });

        bank_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // isPay2NewSettlement is captured when the dialog is built, so it fixes the bank
                // target for as long as that dialog is open.
                if (isPay2NewSettlement) {
                    Intent intent = new Intent(MoneyTransferAEPS.this, Pay2NewAEPSBeneficiaries.class);
                    startActivity(intent);
                } else {
                    openBeneficiariesActivity();
                }
            }
        });

        offline_bank_transfer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(MoneyTransferAEPS.this, OfflineBankTransfer.class);
                startActivity(intent);
            }
        });

        ClickGuard.guard(recharge_layout, dmt_layout, bank_layout, offline_bank_transfer_layout);
    }

    private void openBeneficiariesActivity() {
        Intent intent = new Intent(this, EkoAEPSBeneficiaries.class);
        startActivity(intent);
    }

    /**
     * Offers internal wallet moves: DMT to recharge always, and recharge to DMT only when a banner
     * reply has granted RECHARGE_TO_DMT. Both options dismiss the dialog and open
     * InternalPaymentTransfer, with from_wallet and to_wallet extras naming the direction.
     */
    private void showTransferDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.internal_payment_transfer_menu, null);
        RoundRectView recharge_layout = mView.findViewById(R.id.recharge_layout);
        RoundRectView dmt_layout = mView.findViewById(R.id.dmt_layout);

        // Reads the flag when the dialog is built, so a banner reply that arrives later does not
        // change a dialog that is already showing.
        if (recharge_to_dmt_status) {
            recharge_layout.setVisibility(View.VISIBLE);
        } else {
            recharge_layout.setVisibility(View.GONE);
        }

        mBuilder.setView(mView);
        final AlertDialog alertDialog = mBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        recharge_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(MoneyTransferAEPS.this, InternalPaymentTransfer.class);
                intent.putExtra("from_wallet", WalletType.RECHARGE);
                intent.putExtra("to_wallet", WalletType.DMT);
                startActivity(intent);
            }
        });

        dmt_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(MoneyTransferAEPS.this, InternalPaymentTransfer.class);
                intent.putExtra("from_wallet", WalletType.DMT);
                intent.putExtra("to_wallet", WalletType.RECHARGE);
                startActivity(intent);
            }
        });

        ClickGuard.guard(recharge_layout, dmt_layout);
    }
}
