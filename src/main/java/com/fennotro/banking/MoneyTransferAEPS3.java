/*
 * Builds a banking hub screen with a money-transfer (DMT) section and an AePS section, each a grid
 * of tiles added only when the static HomeActivity.service_status_list passes the matching pair of
 * checks. onCreate binds the views, restores that shared list, runs initialize and sends a
 * DMTRequestStatus2 request with this activity as listener. Every onResume re-requests the banner
 * endpoint, and onResponse uses that reply to fill the carousel (first load only), the DMT wallet
 * balance and the AePS login flag. For user ids starting with DT or MD, the DMT grid is built only
 * after getStatus delivers the credit and debit flags. Tiles open other screens, and on2Response
 * adds activation buttons for services that are not set up yet.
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
import com.fennotro.banking.aeps.AEPSTransactionHistory;
import com.fennotro.banking.aeps.SettlementTransfer;
import com.fennotro.banking.aeps.data.SettlementType;
import com.fennotro.banking.aeps.eko.EkoAEPSBeneficiaries;
import com.fennotro.banking.aeps.eko.data.GetEkoAepsDetails;
import com.fennotro.banking.aeps.eko.data.GetEkoAepsDetailsListener;
import com.fennotro.banking.aeps.pay2new.AEPSLogin;
import com.fennotro.banking.aeps.pay2new.Pay2NewAEPSBeneficiaries;
import com.fennotro.banking.aeps.pay2new.Pay2NewAEPSMenu;
import com.fennotro.banking.data.DMTRequestStatus2;
import com.fennotro.banking.data.DMTRequestStatusListener2;
import com.fennotro.banking.dmt.DMTTransactionHistory;
import com.fennotro.banking.dmt.eko.EkoMobileVerification;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTMobileVerification;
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
 * All five listener callbacks arrive on this one object, so the fields below are state that is
 * shared between them.
 */
public class MoneyTransferAEPS3 extends AppCompatActivity implements DMTRequestStatusListener2, GetFundTransferStatusListener, GetUserDataListener,
        ServerResponseListener, GetEkoAepsDetailsListener {

    private TextView tvDMTWalletBalance;
    /**
     * onCreate stays true until the first fully parsed banner reply, which stops later replies
     * from rebuilding the carousel. is_credit and is_debit default to false and are set only in
     * getStatus. aeps_login_status picks between AEPSLogin and Pay2NewAEPSMenu for the second AePS
     * tile.
     */
    private Boolean onCreate = false, is_credit = false, is_debit = false, aeps_login_status = false;

    private CarouselView carouselView;
    private CardView dmt_layout, aeps_layout;

    private TextView tvMemberName, tvDisplayID;
    private ImageView ivPhoto;

    /**
     * Records which request the next onResponse call answers. Only GET_BANNERS is ever assigned,
     * so any other value makes onResponse ignore the reply.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer GET_BANNERS = 1;

    /**
     * Passed to startActivityForResult in onEkoDetailsResponse and matched again in
     * onActivityResult to recognise that activity's result.
     */
    private int AEPS_REQUEST_CODE = 10923;

    private GridLayout buttonLayout;

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the shared static list with the instance state, so a recreated activity can
        // rebuild its tiles even if the static field was lost.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.service_status_list);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, which has already restored the list for the first initialize. The
        // restored value serves later readers such as the grid click handlers and on2Response.
        HomeActivity.service_status_list = ((ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the action-bar up arrow through the normal back handling before returning the
        // superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.activity_money_transfer_aeps3);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Raised before any banner request can answer, so the first reply after creation builds
        // the carousel.
        onCreate = true;

        tvDMTWalletBalance = (TextView) findViewById(R.id.tvDMTWalletBalance);

        carouselView = (CarouselView) findViewById(R.id.carouselView);
        tvMemberName = (TextView) findViewById(R.id.tvMemberName);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        dmt_layout = (CardView) findViewById(R.id.dmt_layout);
        aeps_layout = (CardView) findViewById(R.id.aeps_layout);
        tvDisplayID = (TextView) findViewById(R.id.tvDisplayID);

        // The grids are bound before initialize runs, because initialize and the fill methods add
        // their tiles to these fields.
        glDMT = (GridLayout) findViewById(R.id.glDMT);
        glAEPS = (GridLayout) findViewById(R.id.glAEPS);
        buttonLayout = (GridLayout) findViewById(R.id.buttonLayout);

        // The list must be in place before initialize reads it. On a first launch the bundle is
        // null and the list is left as HomeActivity set it.
        if (savedInstanceState != null) {
            HomeActivity.service_status_list = ((ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS"));
        }

        initialize();

        // Sends an empty parameter map and passes this activity as listener.
        HashMap<String, String> request = new HashMap<>();
        new DMTRequestStatus2(this, this, request, MoneyTransferAEPS3.this, true).sendRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to this screen, so the balance and login
        // flag are refreshed each time the user comes back.
        loadBanners();
    }

    private void loadBanners() {
        // Set before execute so that onResponse can tell which reply it is handling.
        SERVER_REQUEST = GET_BANNERS;
        ServerRequest request = new ServerRequest(this, this, URLPaths.GET_MONEY_TRANSFER_BANNERS, new HashMap<>(), this, false);
        request.execute();
    }

    private GridLayout glDMT, glAEPS;

    private void initialize() {
        // The DMT card shows when either provider passes both of its checks. For example, if
        // MONEY_TRANSFER_ID is on but "DMT" is off, the card still shows as long as
        // MONEY_TRANSFER_2_ID and "DMT2" are both on.
        if ((ServiceStatus.getServiceStatus(ServiceType.MONEY_TRANSFER_ID, HomeActivity.service_status_list) && ServiceStatus.getServiceStatus("DMT", HomeActivity.service_status_list))
         || (ServiceStatus.getServiceStatus(ServiceType.MONEY_TRANSFER_2_ID, HomeActivity.service_status_list) && ServiceStatus.getServiceStatus("DMT2", HomeActivity.service_status_list))
         ) {
            dmt_layout.setVisibility(View.VISIBLE);

            // Ids starting with DT or MD first fetch the fund-transfer status, and getStatus
            // builds the grid once the flags are known. All other users get the grid at once, with
            // is_credit and is_debit still false, so the add/debit fund tile never appears for
            // them.
            if (Global.user.getId().startsWith("DT") || Global.user.getId().startsWith("MD")) {
                new GetFundTransferStatus(this, this, MoneyTransferAEPS3.this).sendRequest();
            } else {
                fillDMTGridView();
            }

        } else {
            // A hidden card never has its grid filled.
            dmt_layout.setVisibility(View.GONE);
        }

        if ((ServiceStatus.getServiceStatus(ServiceType.AEPS_ID, HomeActivity.service_status_list) && ServiceStatus.getServiceStatus("AePS", HomeActivity.service_status_list))
         || (ServiceStatus.getServiceStatus(ServiceType.AEPS_2_ID, HomeActivity.service_status_list) && ServiceStatus.getServiceStatus("AePS2", HomeActivity.service_status_list))
         ) {
            // The AePS card follows the same either-provider rule as the DMT card, using AEPS_ID
            // with "AePS" or AEPS_2_ID with "AePS2".
            aeps_layout.setVisibility(View.VISIBLE);
            fillAEPSGridView();
        } else {
            aeps_layout.setVisibility(View.GONE);
        }

        // Requests the user's details, passing this activity as listener; onUserResponse fills the
        // header from Global.user.
        GetUserData userData = new GetUserData(this, this, this, false);
        userData.sendRequest();
    }

    @Override
    public void onUserResponse(Boolean status) {
        // On a false status, the name, id and photo views keep whatever they showed before.
        if (status) {
            tvMemberName.setText(Global.user.getFname() + " " + Global.user.getLname());
            tvDisplayID.setText(Global.user.getId());

            // A photo name that is blank or only whitespace skips the download and leaves ivPhoto
            // unchanged.
            if (!Global.user.getPhoto_file().trim().equals("")) {
                DownloadPhotoImage downloadImage = new DownloadPhotoImage();
                // The full address is the configured image path with the photo file name appended
                // directly.
                downloadImage.execute(BuildConfig.IMAGE_PATH + Global.user.getPhoto_file());
            }
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are dropped, so the carousel, balance and login flag keep their previous
        // values.
        if (!isError) {
            if (SERVER_REQUEST.compareTo(GET_BANNERS) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // The carousel is only set up on the first successful load after creation.
                    // Later resumes only update the balance and the login flag.
                    if (onCreate) {
                        final ArrayList<String> urls = new ArrayList<>();

                        JSONArray array = jsonObject.getJSONArray("slider");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            urls.add(object.getString("slider_image"));
                        }

                        // With an empty slider array the carousel is neither sized nor shown.
                        if (urls.size() > 0) {
                            carouselView.setSize(urls.size());
                            // Each onBindView call starts a new download for that slide, so a
                            // slide that is bound again fetches its image again.
                            carouselView.setCarouselViewListener(new CarouselViewListener() {
                                @Override
                                public void onBindView(View view, int position) {
                                    ImageView slider_image = (ImageView) view.findViewById(R.id.slider_image);
                                    new DownloadImageTask(slider_image).execute(BuildConfig.SLIDE + urls.get(position));
                                }
                            });
                            carouselView.show();
                        }
                    }

                    // A missing dmt_layout-independent "dmt_balance" key throws into the outer
                    // catch. That skips the login flag and leaves onCreate true, so the next reply
                    // tries the carousel again.
                    String balance = jsonObject.getString("dmt_balance");
                    BigDecimal b;
                    // An unparseable balance shows as zero instead of failing. For example, "abc"
                    // gives "₹ 0.00", while "1234.565" is rounded HALF_UP to "₹ 1234.57".
                    try {
                        b = new BigDecimal(balance);
                    } catch (Exception e) {
                        b = BigDecimal.ZERO;
                    }

                    String walletBalance = "\u20b9 " + b.setScale(2, RoundingMode.HALF_UP);
                    tvDMTWalletBalance.setText(walletBalance);

                    // When the key is absent, the previous value is kept; that is false until a
                    // reply first sets it.
                    if (jsonObject.has("aeps_login_status")) {
                        this.aeps_login_status = jsonObject.getString("aeps_login_status").equals("1");
                    }

                    // Cleared only after every step above succeeds.
                    onCreate = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads one image on a background thread and sets it on the given ImageView back on the UI
     * thread. On any failure the result is null, which clears that view's image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[0];
            Bitmap image = null;
            try {
                URL url = new URL(urlDisplay);
                // Try-with-resources closes the stream even when decoding throws. The stream is
                // opened through the Firebase Performance wrapper so the request is monitored.
                try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                    image = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        /**
         * Runs on the UI thread, which is why the view can be touched here but not in
         * doInBackground.
         */
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * Of all the flags delivered, only is_credit and is_debit are used here. Rebuilding the grid
     * afterwards lets the add/debit fund tile appear when either flag is true.
     */
    @Override
    public void getStatus(Boolean is_on_off, Boolean is_onboarding_allowed, Boolean is_onboarding_2_allowed, Boolean is_eko_onboarding_allowed, Boolean is_credit, Boolean is_debit, Boolean is_view_statement, Boolean allow_beneficiary_tab, Boolean allow_retailer_tab) {
        this.is_credit = is_credit;
        this.is_debit = is_debit;
        fillDMTGridView();
    }

    /**
     * Works like DownloadImageTask but always writes to the ivPhoto field, and a failed download
     * clears the photo.
     */
    private class DownloadPhotoImage extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap mIcon = null;
            try {
                URL urlConnection = new URL(url);
                try (InputStream in = FirebasePerfUrlConnection.openStream(urlConnection)) {
                    mIcon = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            ivPhoto.setImageBitmap(bitmap);
        }
    }

    /**
     * Fills the DMT grid in a fixed order: the provider tiles, then add money, history, wallet
     * summary and dispute, then the optional fund tile. For example, with only the DMT pair on and
     * is_debit true, it builds six tiles: money_transfer_1, add_money, transaction_history,
     * wallet_summary, raise_dispute_summary and add_debit_fund.
     */
    private void fillDMTGridView() {
        try {
            ArrayList<MenuDataItem> quickpay_list_items = new ArrayList<>();
            if (ServiceStatus.getServiceStatus(ServiceType.MONEY_TRANSFER_ID, HomeActivity.service_status_list) && ServiceStatus.getServiceStatus("DMT", HomeActivity.service_status_list)) {
                quickpay_list_items.add(new MenuDataItem(R.drawable.ic_money_transfer, getResources().getString(R.string.money_transfer_1)));
            }

            if (ServiceStatus.getServiceStatus(ServiceType.MONEY_TRANSFER_2_ID, HomeActivity.service_status_list) && ServiceStatus.getServiceStatus("DMT2", HomeActivity.service_status_list)) {
                quickpay_list_items.add(new MenuDataItem(R.drawable.ic_money_transfer, getResources().getString(R.string.money_transfer_2)));
            }

            quickpay_list_items.add(new MenuDataItem(R.drawable.ic_add_money, getResources().getString(R.string.add_money)));
            quickpay_list_items.add(new MenuDataItem(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
            quickpay_list_items.add(new MenuDataItem(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));
            quickpay_list_items.add(new MenuDataItem(R.drawable.ic_dispute, getResources().getString(R.string.raise_dispute_summary)));

            if (is_credit || is_debit) {
                quickpay_list_items.add(new MenuDataItem(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));
            }

            // Clearing first means each call replaces the tiles instead of appending a second
            // copy.
            glDMT.removeAllViews();
            // Always true here, because four tiles are added unconditionally above.
            if (quickpay_list_items.size() > 0) {
                for (int i = 0; i < quickpay_list_items.size(); i++) {
                    // The tile is inflated without a parent, so its grid placement comes from the
                    // params given to addView below.
                    View v = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_1, null);
                    ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
                    TextView textView = (TextView) v.findViewById(R.id.textView);

                    MenuDataItem item = quickpay_list_items.get(i);
                    imageView.setImageResource(item.getServiceImageID());
                    textView.setText(item.getServiceName());

                    // The click handler dispatches on the tile's label text, compared with the
                    // same string resources used to build it. Labels must therefore stay distinct,
                    // or a later branch can never be reached.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (item.getServiceName().equals(getResources().getString(R.string.money_transfer_1))) {
                                Intent intent = new Intent(MoneyTransferAEPS3.this, EkoMobileVerification.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.transaction_history))) {
                                Intent intent = new Intent(MoneyTransferAEPS3.this, DMTTransactionHistory.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.wallet_summary))) {
                                Intent intent = new Intent(MoneyTransferAEPS3.this, Pay2NewDMTWalletSummary.class);
                                intent.putExtra("isDMT", true);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.raise_dispute_summary))) {
                                Intent intent = new Intent(MoneyTransferAEPS3.this, DisputeSummary.class);
                                intent.putExtra("isDMT", true);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.add_debit_fund))) {
                                // The current credit and debit flags are passed on, and
                                // is_dmt_wallet tells FundTransfer that the DMT wallet is meant.
                                Intent intent = new Intent(MoneyTransferAEPS3.this, FundTransfer.class);
                                intent.putExtra("is_credit", MoneyTransferAEPS3.this.is_credit);
                                intent.putExtra("is_debit", MoneyTransferAEPS3.this.is_debit);
                                intent.putExtra("is_dmt_wallet", true);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.add_money))) {
                                Intent intent = new Intent(MoneyTransferAEPS3.this, FundRequest.class);
                                intent.putExtra("isDMT", true);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.money_transfer_2))) {
                                Intent intent = new Intent(MoneyTransferAEPS3.this, Pay2NewDMTMobileVerification.class);
                                startActivity(intent);
                            }
                        }
                    });

                    ClickGuard.guard(v);

                    // A zero width with weight 1 makes the tiles share the row width evenly, and
                    // UNDEFINED lets GridLayout choose each cell. The margins are raw pixels, not
                    // dp.
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.leftMargin = 5;
                    param.rightMargin = 5;
                    param.width = 0;

                    glDMT.addView(v, param);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the AePS grid in order: each enabled provider adds its AePS tile and its settlement
     * tile, then history and wallet summary are always added. For example, with only the AePS2
     * pair on, the grid shows aeps_2, settlement_2, transaction_history and wallet_summary.
     */
    private void fillAEPSGridView() {
        try {
            ArrayList<MenuDataItem> quickpay_list_items = new ArrayList<>();
            if (ServiceStatus.getServiceStatus(ServiceType.AEPS_ID, HomeActivity.service_status_list) && ServiceStatus.getServiceStatus("AePS", HomeActivity.service_status_list)) {
                quickpay_list_items.add(new MenuDataItem(R.drawable.aeps, getResources().getString(R.string.aeps_1)));
                quickpay_list_items.add(new MenuDataItem(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.settlement_1)));
            }

            if (ServiceStatus.getServiceStatus(ServiceType.AEPS_2_ID, HomeActivity.service_status_list) && ServiceStatus.getServiceStatus("AePS2", HomeActivity.service_status_list)) {
                quickpay_list_items.add(new MenuDataItem(R.drawable.aeps, getResources().getString(R.string.aeps_2)));
                quickpay_list_items.add(new MenuDataItem(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.settlement_2)));
            }

            quickpay_list_items.add(new MenuDataItem(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
            quickpay_list_items.add(new MenuDataItem(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));

            glAEPS.removeAllViews();
            if (quickpay_list_items.size() > 0) {
                for (int i = 0; i < quickpay_list_items.size(); i++) {
                    View v = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_1, null);
                    ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
                    TextView textView = (TextView) v.findViewById(R.id.textView);

                    MenuDataItem item = quickpay_list_items.get(i);
                    imageView.setImageResource(item.getServiceImageID());
                    textView.setText(item.getServiceName());

                    // Only the AePS tiles get a wider icon. The change is made on the inflated
                    // view's own layout params, in pixels.
                    if (item.getServiceName().equals(getResources().getString(R.string.aeps_1)) || item.getServiceName().equals(getResources().getString(R.string.aeps_2))) {
                        imageView.getLayoutParams().width = 300;
                    }

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The first AePS tile opens no screen directly. It sends a details
                            // request with this activity as listener, and onEkoDetailsResponse is
                            // where returned details launch EkoPayActivity.
                            if (item.getServiceName().equals(getResources().getString(R.string.aeps_1))) {
                                HashMap<String, String> request = new HashMap<>();
                                GetEkoAepsDetails getEkoAepsDetails = new GetEkoAepsDetails(MoneyTransferAEPS3.this, MoneyTransferAEPS3.this, URLPaths.EKO_AEPS_DETAILS, request, MoneyTransferAEPS3.this, true);
                                getEkoAepsDetails.sendRequest();
                            } else if (item.getServiceName().equals(getResources().getString(R.string.settlement_1))) {
                                showSettlementDialog(false);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.transaction_history))) {
                                Intent intent = new Intent(MoneyTransferAEPS3.this, AEPSTransactionHistory.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.wallet_summary))) {
                                // This opens the same summary screen as the DMT tile, but without
                                // the isDMT extra.
                                Intent intent = new Intent(MoneyTransferAEPS3.this, Pay2NewDMTWalletSummary.class);
                                startActivity(intent);
                            } else if (item.getServiceName().equals(getResources().getString(R.string.aeps_2))) {
                                // The flag comes from the latest banner reply. Until a reply sets
                                // it, the user is sent to AEPSLogin.
                                if (aeps_login_status) {
                                    Intent intent = new Intent(MoneyTransferAEPS3.this, Pay2NewAEPSMenu.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MoneyTransferAEPS3.this, AEPSLogin.class);
                                    startActivity(intent);
                                }
                            } else if (item.getServiceName().equals(getResources().getString(R.string.settlement_2))) {
                                showSettlementDialog(true);
                            }
                        }
                    });

                    ClickGuard.guard(v);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.leftMargin = 5;
                    param.rightMargin = 5;
                    param.width = 0;

                    glAEPS.addView(v, param);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a two-option settlement menu. The recharge-wallet option is the same for both
     * providers, and isPay2new only decides which beneficiary list the bank option opens.
     */
    private void showSettlementDialog(Boolean isPay2new) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.settlement_menu, null);

        RoundRectView recharge_layout = (RoundRectView) v.findViewById(R.id.recharge_layout);
        RoundRectView bank_layout = (RoundRectView) v.findViewById(R.id.bank_layout);

        builder.setView(v);

        AlertDialog dialog = builder.create();
        // A transparent window lets the rounded layout's own shape show instead of the default
        // dialog box. getWindow is non-null only after create.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The listeners are attached after show. That still works because the views already belong
        // to the dialog, and the listeners capture the dialog in order to dismiss it.
        dialog.show();

        recharge_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the next screen starts, so it is not still open when
                // the user comes back.
                dialog.dismiss();
                Intent intent = new Intent(MoneyTransferAEPS3.this, SettlementTransfer.class);
                intent.putExtra("SettlementType", SettlementType.RECHARGE_WALLET);
                startActivity(intent);
            }
        });

        bank_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                if (isPay2new) {
                    Intent intent = new Intent(MoneyTransferAEPS3.this, Pay2NewAEPSBeneficiaries.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MoneyTransferAEPS3.this, EkoAEPSBeneficiaries.class);
                    startActivity(intent);
                }
            }
        });

        ClickGuard.guard(recharge_layout, bank_layout);
    }

    // Offers an activation button for each type-3 service that is not yet enabled or onboarded.
    @Override
    public void on2Response(boolean isDMTOnboarding, boolean isAEPSOnboarding, boolean isEKODMTOnboarding, boolean isEKOAEPSOnboarding) {
        // Only entries that are on and of type DMT_AEPS are considered. Each service id is paired
        // with its name check and its onboarding flag: MONEY_TRANSFER_ID with "DMT" and
        // isDMTOnboarding, AEPS_ID with "AePS" and isAEPSOnboarding, MONEY_TRANSFER_2_ID with
        // "DMT2" and isEKODMTOnboarding, and AEPS_2_ID with "AePS2" and isEKOAEPSOnboarding. For
        // example, an AEPS_ID entry with "AePS" off and no AePS onboarding in progress gets a
        // button.
        for (ServiceStatus status : HomeActivity.service_status_list) {
            if (status.getStatus()) {
                if (status.getType().equals(ServiceType.DMT_AEPS)) {
                    String service_id = status.getService_id();
                    // The stored id is a string, so it is compared with the constant's toString
                    // form.
                    if (service_id.equals(ServiceType.MONEY_TRANSFER_ID.toString())) {
                        if (!ServiceStatus.getServiceStatus("DMT", HomeActivity.service_status_list) && !isDMTOnboarding) {
                            addButton(status);
                        }
                    } else if (service_id.equals(ServiceType.AEPS_ID.toString())) {
                        if (!ServiceStatus.getServiceStatus("AePS", HomeActivity.service_status_list) && !isAEPSOnboarding) {
                            addButton(status);
                        }
                    } else if (service_id.equals(ServiceType.MONEY_TRANSFER_2_ID.toString())) {
                        if (!ServiceStatus.getServiceStatus("DMT2", HomeActivity.service_status_list) && !isEKODMTOnboarding) {
                            addButton(status);
                        }
                    } else if (service_id.equals(ServiceType.AEPS_2_ID.toString())) {
                        if (!ServiceStatus.getServiceStatus("AePS2", HomeActivity.service_status_list) && !isEKOAEPSOnboarding) {
                            addButton(status);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds one full-width-share button to buttonLayout for the given service. The service id is
     * kept in the button's tag and read back on click, so one listener serves any service.
     */
    private void addButton(ServiceStatus status) {
        Button button = new Button(this);
        button.setText(getResources().getString(R.string.activate_service, status.getService_name()));
        button.setTag(status.getService_id());
        button.setSingleLine();

        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        params.width = 0;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is finished before the instructions screen starts, so going back
                // from there does not return here.
                finish();
                Intent intent = new Intent(MoneyTransferAEPS3.this, MoneyTransferInstructions2.class);
                intent.putExtra("tag", v.getTag().toString());
                startActivity(intent);
            }
        });

        buttonLayout.addView(button, params);
    }

    /**
     * Passes the received AePS details to EkoPayActivity in the production environment, with the
     * app name and the current locale. The secret key and its timestamp are sent both as separate
     * values and as a JSON string in callback_url_custom_params. The result returns to
     * onActivityResult under AEPS_REQUEST_CODE, and any exception while building the request is
     * printed and the launch is skipped.
     */
    @Override
    public void onEkoDetailsResponse(String secret_key, String secret_key_timestamp, String developer_key, String initiator_id, String callback_url, String user_code,  String initiator_logo_url) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("secret_key", secret_key);
            obj.put("secret_key_timestamp", secret_key_timestamp);

            Intent intent = new Intent(this, EkoPayActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("environment", "production");
            bundle.putString("product", "aeps");
            bundle.putString("secret_key_timestamp", secret_key_timestamp);
            bundle.putString("secret_key", secret_key);
            bundle.putString("developer_key", developer_key);
            bundle.putString("initiator_id", initiator_id);
            bundle.putString("callback_url", callback_url);
            // An empty string is sent for the custom headers instead of omitting the key.
            bundle.putString("callback_url_custom_headers", "");
            bundle.putString("callback_url_custom_params", obj.toString());
            bundle.putString("user_code", user_code);
            bundle.putString("initiator_logo_url", initiator_logo_url);
            bundle.putString("partner_name", getResources().getString(R.string.app_name));
            bundle.putString("language", Global.getCurrentLocale(this));

            intent.putExtras(bundle);
            startActivityForResult(intent, AEPS_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the EkoPayActivity launch are recognised by the request code set in
        // onEkoDetailsResponse. All other codes fall through to the else branch.
        if (requestCode == AEPS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled result can arrive without an intent, so data is checked before it is
                // read.
                if (data != null) {
                    String result = data.getStringExtra("result");

                    if (result != null) {
                        if (result.equalsIgnoreCase("")) {

                        }
                    }
                }
            }
        } else {
            // For request code 9999, only a RESULT_OK result triggers a fresh user-details
            // request, which updates the header through onUserResponse.
            if (requestCode == 9999) {
                if (resultCode == RESULT_OK) {
                    GetUserData userData = new GetUserData(this, this, MoneyTransferAEPS3.this, true );
                    userData.sendRequest();
                }
            }
        }
    }
}
