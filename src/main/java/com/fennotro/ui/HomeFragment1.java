/*
 * Drives the home screen: wallet balance, today's sale and commission, recharge and bill-payment
 * tiles, a news ticker, a slider carousel, a one-time alert image, and entry points to reports,
 * add money and UTI coupons. Each resume sends a balance request; its reply calls loadData, which
 * requests user data only while onCreate is true, that is, after the view was freshly created. The
 * user-data reply fills Global.user and HomeActivity.service_status_list and builds the tiles,
 * then asks for user data again through GetUserData and for QR gateway status. Replies from
 * ServerRequest reach one shared onResponse through listenerFor, which stamps SERVER_RESPONSE with
 * the request kind. mContext is set only while attached, and every async callback checks it before
 * touching views.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.jama.carouselview.CarouselViewListener;
import com.fennotro.BuildConfig;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.R;
import com.fennotro.data.AccessCode;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetAcActivationCharges;
import com.fennotro.data.GetAcActivationChargesListener;
import com.fennotro.data.GetAccountStatusListener;
import com.fennotro.data.GetFundTransferStatusListener;
import com.fennotro.data.GetUserData;
import com.fennotro.data.GetUserDataListener;
import com.fennotro.data.Global;
import com.fennotro.data.KYCStatus;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.PaymentGatewayStatus;
import com.fennotro.data.PaymentGatewayStatusListener;
import com.fennotro.data.PicassoImageGetter;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ServiceType;
import com.fennotro.data.ShowAddMoneyDialog;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.data.User;
import com.fennotro.home.MobilePrepaid;
import com.fennotro.home.SelectOperator;
import com.fennotro.home.uti_services.ApplyCoupon;
import com.fennotro.home.uti_services.UTIServices;
import com.fennotro.home.uti_services.data.UtiStatus;
import com.fennotro.home.uti_services.data.UtiStatusListener;
import com.fennotro.profile.Profile;
import com.fennotro.reports.FundRequestSummary;
import com.fennotro.reports.TransactionHistory;
import com.fennotro.reports.TransactionReport;
import com.fennotro.reports.WalletSummary;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback target for several request helpers. It receives gateway status, account
 * status, activation charges, UTI status and fund-transfer status through the matching interface
 * methods, and raw server replies through onResponse.
 */
public class HomeFragment1 extends Fragment implements PaymentGatewayStatusListener, ServerResponseListener, GetUserDataListener,
        GetAccountStatusListener, GetAcActivationChargesListener, UtiStatusListener, GetFundTransferStatusListener {

    /**
     * Tag of the ServerRequest reply being handled. onResponse picks its parser from this one
     * field, which each request's listener sets to that request's kind just before onResponse.
     */
    private Integer SERVER_RESPONSE = 0;
    /**
     * Request-kind tags compared against SERVER_RESPONSE in onResponse. The initial tag 0 equals
     * none of them, so a reply that arrives before any listenerFor wrapper has set the tag falls
     * through every branch and is ignored.
     */
    private final Integer USER_DATA = 1, GET_BALANCE = 2, GET_UTI_STATUS = 3,
    ACTIVATE_ACCOUNT = 4, CUSTOMER_ACCESS_CODES = 5, SOCIAL_MEDIA_LINKS = 6;
    /**
     * Non-null only between onAttach and onDetach. Async replies test it first because
     * requireContext and the view fields can't be used safely once the fragment has left its
     * activity.
     */
    private Context mContext;
    private CardView cvTransactionHistory, cvTransactionReport, cvWalletSummary, cvRecharge, cvBillPayment, cvBuyCoupon, cvPaymentHistory, cvUtilities,
            cvMyQR, cvUTIPAN, cvSocialMediaExServices;
    private RoundRectView rvAddMoney;
    private TextView tvTodaysSale, tvWalletBalance, tvNews, tvCommission;
    private CarouselView carouselView;
    private GridLayout glRecharge, glBillPayment, glUtilities, glSocialMediaExServices;
    private AlertDialog accountStatusDialog;
    private ShimmerFrameLayout shimmer_layout, shimmer_layout_1;
    /**
     * True from onCreateView until the user-data reply has been handled. loadData fetches user
     * data only while it is true, so a plain resume refreshes just the balance, while a recreated
     * view also rebuilds the tiles.
     */
    private Boolean onCreate = false;
    /**
     * Routes the next onStatusResponse. When true, the reply updates the QR card; when false, it
     * opens the add-money menu.
     */
    private Boolean qr = false;
    /**
     * Sent to NewsList as an intent extra. It is replaced on every user-data parse, so a tap
     * before the first parse sends an empty list.
     */
    private ArrayList<NewsPanel> newsPanelList = new ArrayList<>();
    /**
     * These static flags outlive the fragment instance. The three uti flags are only ever set to
     * true in this class, so a later UTI reply that lacks a code does not clear them. upi_status
     * and payment_gateway_status are overwritten on each getStatus call.
     */
    public static Boolean uti_registration = false;
    public static Boolean uti_coupon = false;
    public static Boolean uti_services = false;
    public static Boolean upi_status = false;
    public static Boolean payment_gateway_status = false;
    /**
     * VPA from the last QR status reply that had cashfree QR enabled. It stays empty until such a
     * reply arrives.
     */
    private String cashfree_vpa = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home1, container, false);

        cvTransactionHistory = view.findViewById(R.id.cvTransactionHistory);
        cvTransactionReport = view.findViewById(R.id.cvTransactionReport);
        cvWalletSummary = view.findViewById(R.id.cvWalletSummary);
        tvTodaysSale = view.findViewById(R.id.tvTodaysSale);
        tvCommission = view.findViewById(R.id.tvCommission);
        tvWalletBalance = view.findViewById(R.id.tvWalletBalance);
        tvNews = view.findViewById(R.id.tvNews);
        rvAddMoney = view.findViewById(R.id.rvAddMoney);
        carouselView = view.findViewById(R.id.carouselView);
        cvRecharge = view.findViewById(R.id.cvRecharge);
        glRecharge = view.findViewById(R.id.glRecharge);
        shimmer_layout = view.findViewById(R.id.shimmer_layout);
        cvBillPayment = view.findViewById(R.id.cvBillPayment);
        glBillPayment = view.findViewById(R.id.glBillPayment);
        shimmer_layout_1 = view.findViewById(R.id.shimmer_layout_1);
        cvBuyCoupon = view.findViewById(R.id.cvBuyCoupon);
        cvPaymentHistory = view.findViewById(R.id.cvPaymentHistory);
        cvMyQR = view.findViewById(R.id.cvMyQR);
        cvUTIPAN = view.findViewById(R.id.cvUTIPAN);
        cvUtilities = view.findViewById(R.id.cvUtilities);
        glUtilities = view.findViewById(R.id.glUtilities);
        cvSocialMediaExServices = view.findViewById(R.id.cvSocialMediaExServices);
        glSocialMediaExServices = view.findViewById(R.id.glSocialMediaExServices);

        // Makes the first balance reply after view creation go on to load user data and rebuild
        // the tiles.
        onCreate = true;

        // Optional cards start hidden. cvMyQR, cvUTIPAN and cvSocialMediaExServices are shown
        // later only by the replies that enable them.
        cvBuyCoupon.setVisibility(View.GONE);
        cvPaymentHistory.setVisibility(View.GONE);
        cvMyQR.setVisibility(View.GONE);
        cvUTIPAN.setVisibility(View.GONE);
        cvUtilities.setVisibility(View.GONE);
        cvSocialMediaExServices.setVisibility(View.GONE);

        rvAddMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // qr is false here, so the gateway-status reply goes to the add-money menu branch
                // of onStatusResponse.
                getAddMoneyStatus();
            }
        });

        cvTransactionHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), TransactionHistory.class);
                startActivity(intent);
            }
        });

        cvTransactionReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), TransactionReport.class);
                startActivity(intent);
            }
        });

        cvWalletSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), WalletSummary.class);
                startActivity(intent);
            }
        });

        tvNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), NewsList.class);
                // Passes whatever list the last parse produced.
                intent.putExtra("NewsList", newsPanelList);
                startActivity(intent);
            }
        });
        // A TextView scrolls a marquee only while selected, so this keeps the news line moving
        // when the layout uses marquee ellipsizing.
        tvNews.setSelected(true);

        cvBuyCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the KYC status string from Global.user, which parseJSON fills. Only a
                // VERIFIED user gets the UTI status request, whose reply is handled in
                // onUtiStatusResponse; anyone else gets the KYC prompt.
                if (Global.user.getKyc_status().equals(KYCStatus.VERIFIED.toString())) {
                    new UtiStatus(requireContext(), requireActivity(), new HashMap<>(), HomeFragment1.this, true).sendRequest();
                } else {
                    showUtiKYCVerificationDialog();
                }
            }
        });

        cvPaymentHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), FundRequestSummary.class);
                startActivity(intent);
            }
        });

        cvMyQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        ClickGuard.guard(tvNews, rvAddMoney, cvTransactionHistory, cvTransactionReport, cvWalletSummary, cvBuyCoupon, cvPaymentHistory, cvMyQR);

        return view;
    }

    private void getAddMoneyStatus() {
        // Each call builds a fresh request with an empty parameter map.
        new PaymentGatewayStatus(requireContext(), requireActivity(), URLPaths.PAYMENT_GATEWAY_STATUS, new HashMap<>(), this, true).sendRequest();
    }

    private void getQRStatus() {
        // qr must be set before the request goes out, because onStatusResponse reads it when the
        // reply lands to decide between the QR card and the add-money menu.
        qr = true;
        new PaymentGatewayStatus(requireContext(), requireActivity(), URLPaths.PAYMENT_GATEWAY_STATUS, new HashMap<>(), this, qr).sendRequest();
    }

    /**
     * Uses only cashfree_qr_status and cashfree_vpa when qr is true; otherwise it forwards every
     * value unchanged to the add-money menu. For example, with qr true and cashfree_qr_status
     * true, My QR replaces Transaction Report and the VPA is stored. If the fragment is detached,
     * the reply is dropped and qr keeps its value.
     */
    @Override
    public void onStatusResponse(Boolean sharepay_status, String sharepay_min, Boolean cashfree_status, String cashfree_min, Boolean razorpay_status, String razorpay_min, Boolean phonepe_status, Boolean cccavenue_status, Boolean easebuzz_status, Boolean atompay_status, Boolean payu_status, String atompay_min, String phonepe_min, String payu_min, String cashfree_url, String easebuzz_url, Boolean razorpay_mid_status, Boolean upi_status, String upi_min, Boolean pay_me_status, String pay_me_min, Boolean paylogiq_upi_status, Boolean paylogiq_card_status, Boolean paylogiq_wallet_status, Boolean paylogiq_net_banking_status, Boolean paygate_status, String paygate_min, String phonepe_mid_min, String phonepe_mid_status, String payu_url, String paygate_url,
                              Boolean pay2all_upi_status, String pay2all_upi_min, Boolean dhani_upi_status, String dhani_upi_min, Boolean paytm_status, Boolean upi_intent_status, Boolean sbi_status, Boolean bharatpe_status, Boolean phonepe_native_status,
                              String paytm_min, String upi_intent_min, String pay2all_upi_url, String razorpay_url, String bharat_pe_paytm_status, Boolean bharat_pe_bd_status, String webhook_secret, Boolean cashfree_qr_status, String cashfree_vpa,
                              Boolean pg_status, Boolean icici_status, Boolean upi_collect_status, String api_key, String api_secret, Boolean paytm_upi_status, String paytm_upi_min,
                              Boolean nimbus_status, Boolean zwitch_status, Boolean hydrogen_pay_status, Boolean paytm_link_status, Boolean yatrapay_status,
                              String nimbus_client_secret_key, String nimbus_transaction_key, String nimbus_callback_url, String zwitch_min, String hydrogen_pay_min,
                              Boolean smart_buy_gateway_status, String paytm_link_min, Boolean pwed_gateway_status, String yatrapay_min,
                              Boolean qr_gateway_status, String qr_gateway_min, Boolean wallet_gateway_status, String wallet_gateway_min,
                              Boolean card_gateway_status, String card_gateway_min, Boolean netbanking_gateway_status, String netbanking_gateway_min) {
        if (mContext != null) {
            if (qr) {
                if (cashfree_qr_status) {
                    cvMyQR.setVisibility(View.VISIBLE);
                    cvTransactionReport.setVisibility(View.GONE);
                    this.cashfree_vpa = cashfree_vpa;
                } else {
                    cvMyQR.setVisibility(View.GONE);
                    cvTransactionReport.setVisibility(View.VISIBLE);
                }
                // Resetting qr here makes the next gateway-status reply, from an Add Money tap,
                // open the menu instead of changing the cards.
                qr = false;
            } else {
                ShowAddMoneyDialog.showAddMoneyMenu(requireContext(), sharepay_status, sharepay_min, cashfree_status, cashfree_min, razorpay_status, razorpay_min, phonepe_status, cccavenue_status, easebuzz_status, atompay_status, payu_status, atompay_min, phonepe_min, payu_min, cashfree_url, easebuzz_url, razorpay_mid_status, upi_status, upi_min, pay_me_status, pay_me_min, paylogiq_upi_status, paylogiq_card_status, paylogiq_wallet_status, paylogiq_net_banking_status, paygate_status, paygate_min, phonepe_mid_min, phonepe_mid_status, payu_url, paygate_url, pay2all_upi_status, pay2all_upi_min, dhani_upi_status, dhani_upi_min, paytm_status, upi_intent_status, sbi_status, bharatpe_status, phonepe_native_status, paytm_min, upi_intent_min, pay2all_upi_url, razorpay_url, bharat_pe_paytm_status, bharat_pe_bd_status, webhook_secret, cashfree_qr_status, cashfree_vpa, pg_status, icici_status, upi_collect_status, api_key, api_secret, paytm_upi_status, paytm_upi_min, nimbus_status, zwitch_status, hydrogen_pay_status, paytm_link_status, yatrapay_status, nimbus_client_secret_key, nimbus_transaction_key, nimbus_callback_url, zwitch_min, hydrogen_pay_min, smart_buy_gateway_status, paytm_link_min, pwed_gateway_status, yatrapay_min, qr_gateway_status, qr_gateway_min, wallet_gateway_status, wallet_gateway_min, card_gateway_status, card_gateway_min, netbanking_gateway_status, netbanking_gateway_min);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The balance endpoint is called with no parameters.
        HashMap<String, String> map = new HashMap<>();
        // Starts the chain on each resume: the balance reply calls loadData, which may then
        // request user data.
        new ServerRequest(requireContext(), requireActivity(), URLPaths.BALANCE_URL, map, listenerFor(GET_BALANCE), false).execute();
    }

    /**
     * Wraps the fragment's own onResponse so that the kind tag is written when the reply arrives,
     * not when the request is sent. As long as callbacks run one at a time, each reply is parsed
     * by the branch for the request that produced it, even when several requests overlap.
     */
    private ServerResponseListener listenerFor(final Integer type) {
        return new ServerResponseListener() {
            @Override
            public void onResponse(String outputString, boolean isConnectionError) {
                SERVER_RESPONSE = type;
                HomeFragment1.this.onResponse(outputString, isConnectionError);
            }
        };
    }

    @Override
    public void onResponse(String outputString, boolean isConnectionError) {
        // Connection errors and replies that arrive after detach change nothing. In the user-data
        // case this means the shimmer placeholders stay visible and onCreate stays true.
        if(!isConnectionError) {
            if (mContext != null) {
                if (SERVER_RESPONSE.compareTo(USER_DATA) == 0) {
                    // The grids are shown and the shimmer hidden before parsing. Only after that
                    // are the follow-up requests sent: GetUserData, whose onUserResponse does
                    // nothing here, and the QR gateway status.
                    glRecharge.setVisibility(View.VISIBLE);
                    glBillPayment.setVisibility(View.VISIBLE);

                    shimmer_layout.setVisibility(View.GONE);
                    shimmer_layout_1.setVisibility(View.GONE);

                    parseJSON(outputString);
                    new GetUserData(requireContext(), requireActivity(), this, false).sendRequest();
                    getQRStatus();
                    // Cleared here, after the parse, so later resumes only refresh the balance and
                    // don't re-request user data.
                    onCreate = false;
                } else if (SERVER_RESPONSE.compareTo(GET_BALANCE) == 0) {
                    // The balance is written first, then loadData decides whether user data is
                    // also needed.
                    parseBalanceJSON(outputString);

                    loadData();
                } else if (SERVER_RESPONSE.compareTo(GET_UTI_STATUS) == 0) {
                    parseUtiStatusJSON(outputString);
                } else if (SERVER_RESPONSE.compareTo(ACTIVATE_ACCOUNT) == 0) {
                    parseAccountStatusJSON(outputString);
                } else if (SERVER_RESPONSE.compareTo(CUSTOMER_ACCESS_CODES) == 0) {
                    parseCustomerAccessCodeJSON(outputString);
                } else if (SERVER_RESPONSE.compareTo(SOCIAL_MEDIA_LINKS) == 0) {
                    parseSocialMediaLinksJSON(outputString);
                }
            }
        }
    }

    private void getUtiStatus() {
        ServerRequest request = new ServerRequest(requireContext(), requireActivity(), URLPaths.GET_UTI_STATUS, new HashMap<>(), listenerFor(GET_UTI_STATUS), true);
        request.execute();
    }

    /**
     * "balance" is required: without it a JSONException is logged and no text view changes. "sale"
     * and "commission" are optional, and their views keep their previous text when absent. Any
     * value that BigDecimal can't parse shows as 0.00. Rounding is HALF_UP to two places, so
     * "10.005" becomes "10.01" and "1234.5" becomes "1234.50". toPlainString avoids exponent form,
     * so "1E+3" shows as "1000.00".
     */
    private void parseBalanceJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            String balance = jsonObject.getString("balance");
            BigDecimal bBalance;

            try {
                bBalance = new BigDecimal(balance);
            } catch (Exception e) {
                bBalance = BigDecimal.ZERO;
            }
            String strBalance = bBalance.setScale(2, RoundingMode.HALF_UP).toPlainString();
            tvWalletBalance.setText(strBalance);

            if (jsonObject.has("sale")) {
                String sale = jsonObject.getString("sale");
                BigDecimal bSale;

                try {
                    bSale = new BigDecimal(sale);
                } catch (Exception e) {
                    bSale = BigDecimal.ZERO;
                }
                String strSale = bSale.setScale(2, RoundingMode.HALF_UP).toPlainString();
                tvTodaysSale.setText(strSale);
            }

            if (jsonObject.has("commission")) {
                String commission = jsonObject.getString("commission");
                BigDecimal bCommission;

                try {
                    bCommission = new BigDecimal(commission);
                } catch (Exception e) {
                    bCommission = BigDecimal.ZERO;
                }
                String strCommission = bCommission.setScale(2, RoundingMode.HALF_UP).toPlainString();
                tvCommission.setText(strCommission);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after every balance reply but acts only on the first one after view creation. It hides
     * the grids behind shimmer placeholders until onResponse swaps them back.
     */
    private void loadData() {
        if (onCreate) {
            HashMap<String, String> map = new HashMap<>();

            glRecharge.setVisibility(View.GONE);
            glBillPayment.setVisibility(View.GONE);

            shimmer_layout.setVisibility(View.VISIBLE);
            shimmer_layout_1.setVisibility(View.VISIBLE);

            new ServerRequest(requireContext(), requireActivity(), URLPaths.USER_DATA_URL, map, listenerFor(USER_DATA), false).execute();
        }
    }

    private void parseJSON(String response) {
        try {
            // The shared service list is reset before any parsing. If a required key is missing,
            // the list keeps only the entries added before the throw, and the later steps are
            // skipped.
            HomeActivity.service_status_list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            JSONObject customer_details = jsonObject.getJSONObject("customer_details");

            // first_name, last_name, customer_display_id, mobile and customer_type are required
            // and throw if absent; email and business_name are optional.
            User user = new User();
            user.setFname(customer_details.getString("first_name"));
            user.setLname(customer_details.getString("last_name"));
            user.setId(customer_details.getString("customer_display_id"));
            user.setMobile(customer_details.getString("mobile"));
            user.setType(customer_details.getString("customer_type"));
            if (customer_details.has("email")) {
                user.setEmail(customer_details.getString("email"));
            }
            if (customer_details.has("business_name")) {
                user.setBusiness_name(customer_details.getString("business_name"));
            }
            // The new user replaces Global.user before the crash-reporting identity and the topic
            // subscription, because both are derived from it.
            Global.user = user;
            FirebaseCrashlytics.getInstance().setUserId(Global.user.getId());
            FirebaseCrashlytics.getInstance().setCustomKey("user_name", Global.user.getFname() + " " + Global.user.getLname());
            Global.subscribeToTopic(Global.getTopicName(Global.user));

            // DMT and AePS entries are added only when their keys exist. Only the string "1"
            // counts as enabled; "0", "2" or any other value is disabled.
            if (customer_details.has("money_transfer_status")) {
                String money_transfer_status = customer_details.getString("money_transfer_status");
                ServiceStatus serviceStatus = new ServiceStatus("DMT", money_transfer_status.equals("1"));
                HomeActivity.service_status_list.add(serviceStatus);
            }

            if (customer_details.has("aeps_status")) {
                String aeps_status = customer_details.getString("aeps_status");
                ServiceStatus serviceStatus = new ServiceStatus("AePS", aeps_status.equals("1"));
                HomeActivity.service_status_list.add(serviceStatus);
            }

            // alert_type "1" makes a news item. Any other type supplies the alert image, and the
            // last such entry wins: for types "2", "1", "3", the image comes from the third entry.
            JSONArray notifications = jsonObject.getJSONArray("notifications");
            newsPanelList = new ArrayList<>();
            String alert_image = "";
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject objNotification = notifications.getJSONObject(i);
                if (objNotification.getString("alert_type").equals("1")) {
                    NewsPanel newsPanel = new NewsPanel();
                    newsPanel.setNews(objNotification.getString("html_code"));
                    newsPanelList.add(newsPanel);
                } else {
                    alert_image = objNotification.getString("html_code");
                }
            }
            Global.newsPanelList = newsPanelList;

            // News items are joined with five tabs between them, so "A" and "B" give
            // "A\t\t\t\t\tB". A single item gets no separator.
            String news = "";
            for (int i = 0; i < Global.newsPanelList.size(); i++) {
                if (!news.equals("")) {
                    news = news + "\t\t\t\t\t";
                }
                news = news + Global.newsPanelList.get(i).getNews();
            }

            // Picks the Html.fromHtml overload by API level: compact mode on Android N and later,
            // the older overload before that. The image getter loads any img tags into tvNews.
            // Markup failures are caught so that the rest of the parse still runs.
            try {
                PicassoImageGetter imageGetter = new PicassoImageGetter(requireContext(), tvNews);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvNews.setText(Html.fromHtml(news, Html.FROM_HTML_MODE_COMPACT, imageGetter, null));
                } else {
                    tvNews.setText(Html.fromHtml(news, imageGetter, null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The alert image is shown only while HomeActivity.showAlertImage is set, and
            // DownloadAlertImageTask clears that flag after showing it. A stored "show_image"
            // preference decides; if the preference was never written, the image is shown by
            // default. An empty alert_image always skips the download.
            if (HomeActivity.showAlertImage) {
                SharedPreferences sh = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                if (sh.contains("show_image")) {
                    Boolean isShow = sh.getBoolean("show_image", false);
                    if (isShow) {
                        if (!alert_image.equals("")) {
                            String path = BuildConfig.IMAGE_PATH + alert_image;

                            String[] paths = {path};
                            new DownloadAlertImageTask().execute(paths);
                        }
                    }
                } else {
                    if (!alert_image.equals("")) {
                        String path = BuildConfig.IMAGE_PATH + alert_image;

                        String[] paths = {path};
                        new DownloadAlertImageTask().execute(paths);
                    }
                }
            }

            // Every service needs service, status, service_id, image and type. An entry with an
            // access_code uses the longer constructor, which also passes true, the code and
            // "0.00".
            JSONArray services = jsonObject.getJSONArray("services");
            for (int i = 0; i < services.length(); i++) {
                JSONObject objService = services.getJSONObject(i);
                ServiceStatus serviceStatus;

                if (objService.has("access_code")) {
                    serviceStatus = new ServiceStatus(objService.getString("service"), objService.getString("status").equals("1"), objService.getString("service_id"), objService.getString("image"), objService.getString("type"), true, objService.getString("access_code"), "0.00");
                } else {
                    serviceStatus = new ServiceStatus(objService.getString("service"), objService.getString("status").equals("1"), objService.getString("service_id"), objService.getString("image"), objService.getString("type"));
                }
                HomeActivity.service_status_list.add(serviceStatus);
            }

            // Banking entry points stay visible if even one enabled service has type DMT_AEPS;
            // with none, nav item 2 and fabBanking are hidden.
            Boolean payOutServices = false;
            for (ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getType().equals(ServiceType.DMT_AEPS) && serviceStatus.getStatus()) {
                    payOutServices = true;
                }
            }
            if (payOutServices) {
                HomeActivity.custom_nav_view.getMenu().getItem(2).setVisible(true);
                HomeActivity.fabBanking.setVisibility(View.VISIBLE);
            } else {
                HomeActivity.custom_nav_view.getMenu().getItem(2).setVisible(false);
                HomeActivity.fabBanking.setVisibility(View.GONE);
            }

            // The tiles are built before the Refer & Earn entry is appended, so that entry never
            // takes part in this grid pass.
            fillGridView();

            JSONObject referEarn = jsonObject.getJSONObject("refer_earn");
            ServiceStatus serviceStatus = new ServiceStatus("Refer & Earn", referEarn.getString("status").equals("1"));
            HomeActivity.service_status_list.add(serviceStatus);

            // The carousel is configured only when at least one slider exists; the indicator is
            // hidden either way. Each page downloads its own image whenever it is bound.
            JSONArray sliders = jsonObject.getJSONArray("sliders");
            ArrayList<String> slider_image_list = new ArrayList<>();
            for (int j = 0; j < sliders.length(); j++) {
                JSONObject objSlider = sliders.getJSONObject(j);
                slider_image_list.add(objSlider.getString("slider_image"));
            }

            if (slider_image_list.size() > 0) {
                carouselView.setSize(slider_image_list.size());
                carouselView.setCarouselViewListener(new CarouselViewListener() {
                    @Override
                    public void onBindView(View view, int position) {
                        ImageView imageView = view.findViewById(R.id.slider_image);
                        new DownloadImageTask(imageView).execute(BuildConfig.SLIDE + slider_image_list.get(position));
                    }
                });
                carouselView.show();
            }
            carouselView.hideIndicator(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after both success and failure, so the activity rebuilds its options menu from
        // whatever state the parse left.
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Makes two passes over the same service list: enabled RECHARGE entries go to glRecharge and
     * enabled BILL_PAYMENT entries go to glBillPayment. removeAllViews keeps a repeated parse from
     * duplicating tiles. A card whose grid ends up empty is hidden, and this method never shows it
     * again.
     */
    private void fillGridView() {
        try {
            glRecharge.removeAllViews();
            for (final ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.RECHARGE)) {
                    View convertView = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    ImageView image = (ImageView) convertView.findViewById(R.id.imageView);
                    TextView textView = (TextView) convertView.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), image, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onServiceClick(serviceStatus);
                        }
                    });
                    ClickGuard.guard(convertView);

                    // Width 0 with column weight 1 makes the tiles in a row share its width
                    // equally; the column count comes from the layout.
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.width = 0;
                    glRecharge.addView(convertView, params);
                }
            }

            if (glRecharge.getChildCount() == 0) {
                cvRecharge.setVisibility(View.GONE);
            }

            glBillPayment.removeAllViews();
            for (final ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.BILL_PAYMENT)) {
                    View convertView = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    ImageView image = (ImageView) convertView.findViewById(R.id.imageView);
                    TextView textView = (TextView) convertView.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), image, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onServiceClick(serviceStatus);
                        }
                    });
                    ClickGuard.guard(convertView);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.width = 0;
                    glBillPayment.addView(convertView, params);
                }
            }

            if (glBillPayment.getChildCount() == 0) {
                cvBillPayment.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the prepaid service id opens MobilePrepaid; every other service opens SelectOperator.
     * The tapped ServiceStatus travels as the "ServiceStatus" extra.
     */
    final void onServiceClick(ServiceStatus serviceStatus) {
        Intent intent;
        if (serviceStatus.getService_id().equals(ServiceType.PREPAID_ID.toString())) {
            intent = new Intent(requireContext(), MobilePrepaid.class);
        } else {
            intent = new Intent(requireContext(), SelectOperator.class);
        }
        intent.putExtra("ServiceStatus", serviceStatus);
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Remembered so that async replies can tell whether the fragment is still attached.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, pending replies and image tasks see null and skip their UI work.
        mContext = null;
    }

    @Override
    public void onUserResponse(Boolean status) {
    }

    /**
     * Merges the "auth" codes and the "services" ids into one list of strings. On a parse error,
     * whatever was already collected is still evaluated. UTI services need both the UTI_SERVICES
     * access code and the UTI service id; registration and coupon each need only their own code.
     */
    private void parseUtiStatusJSON(String response) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray auth = jsonObject.getJSONArray("auth");

            for (int i = 0; i < auth.length(); i++) {
                list.add(auth.get(i).toString());
            }
            JSONArray services = jsonObject.getJSONArray("services");
            for (int i = 0; i < services.length(); i++) {
                list.add(services.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (list.contains(AccessCode.UTI_SERVICES.toString()) && list.contains(ServiceType.UTI_SERVICES_ID.toString())) {
            uti_services = true;
        }

        if (list.contains(AccessCode.UTI_REGISTRATION.toString())) {
            uti_registration = true;
        }

        if (list.contains(AccessCode.UTI_COUPON.toString())) {
            uti_coupon = true;
        }

        // The PAN card and Wallet Summary swap places: with uti_services true, PAN is shown and
        // Wallet Summary hidden, otherwise the reverse.
        if (uti_services) {
            cvUTIPAN.setVisibility(View.VISIBLE);
            cvWalletSummary.setVisibility(View.GONE);
        } else {
            cvUTIPAN.setVisibility(View.GONE);
            cvWalletSummary.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The bottom sheet can't be dismissed by tapping outside. Upload opens Profile with is_qr_view
     * set to true; Cancel only closes the sheet.
     */
    private void showUtiKYCVerificationDialog() {
        new BottomSheetMaterialDialog.Builder(requireActivity())
                .setTitle(getResources().getString(R.string.kyc_not_verified))
                .setMessage(getResources().getString(R.string.uti_kyc_not_verified_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();

                        Intent intent = new Intent(requireContext(), Profile.class);
                        intent.putExtra("is_qr_view", true);
                        startActivity(intent);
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

    @Override
    public void onAccountStatusResponse(Boolean account_status) {
        // Only an inactive account leads anywhere: it fetches activation charges, whose reply
        // opens the activation dialog.
        if (!account_status) {
            new GetAcActivationCharges(requireContext(), requireActivity(), this, true).sendRequest();
        }
    }

    @Override
    public void onAcActivationChargesResponse(String charges, String Retailer_charge, String Distributor_charge, String Master_distributor_charge) {
        String welcome_string, msg;

        // Customer type "6" keeps the default charges
        if (!Global.user.getType().equals(String.valueOf(6))) {
            if (Global.user.getType().equals(String.valueOf(5))) {
                charges = Retailer_charge;
            } else if (Global.user.getType().equals(String.valueOf(4))) {
                charges = Distributor_charge;
            } else if (Global.user.getType().equals(String.valueOf(3))) {
                charges = Master_distributor_charge;
            } else {
                charges = "0.00";
            }
        }


        // The dialog can't be cancelled, so the user must either activate or add money. show is
        // wrapped so that failing to show it doesn't crash the fragment. The button listeners are
        // attached after show; this works because they belong to the inflated layout.
        View layout = LayoutInflater.from(requireContext()).inflate(R.layout.account_deactive_dialog, null);
        TextView tvWelcome = layout.findViewById(R.id.tvWelcomeString);
        TextView tvMsg = layout.findViewById(R.id.tvMessage);
        Button btn = layout.findViewById(R.id.btnActivateAccount);
        Button btnAddMoney = layout.findViewById(R.id.btnAddMoney);

        welcome_string = getResources().getString(R.string.welcome_to, getResources().getString(R.string.app_name));
        msg = getResources().getString(R.string.account_deactive_msg, charges);

        tvWelcome.setText(welcome_string);
        tvMsg.setText(msg);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(layout);
        // Kept in a field so that parseAccountStatusJSON can dismiss it on success. Each charges
        // reply replaces it.
        accountStatusDialog = alertDialogBuilder.create();
        try {
            accountStatusDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the ACTIVATE_ACCOUNT tag, so the reply is routed to parseAccountStatusJSON.
                new ServerRequest(requireContext(), requireActivity(), URLPaths.ACTIVATE_ACCOUNT, new HashMap<>(), listenerFor(ACTIVATE_ACCOUNT), true).execute();
            }
        });

        btnAddMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the Add Money card's click path, so the same gateway-status query and
                // menu follow.
                rvAddMoney.performClick();
            }
        });

        ClickGuard.guard(btn, btnAddMoney);
    }

    /**
     * Status "1" shows the server message as a success toast and closes the activation dialog. Any
     * other status shows it as an error and leaves the dialog open for another try. A missing key
     * is logged and shows nothing.
     */
    private void parseAccountStatusJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");

            if (status.equals("1")) {
                Global.showToast(requireContext(), ToastType.SUCCESS, message);
                if (accountStatusDialog != null) {
                    accountStatusDialog.dismiss();
                }
            } else {
                Global.showToast(requireContext(), ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUtiStatusResponse(String upi_pan_status, String psa_id, String collect_via_upi, String psa_fees_json) {
        // PAN status "2" opens ApplyCoupon with the psa_id. Every other status opens UTIServices
        // with the current registration and coupon flags.
        if (upi_pan_status.equals("2")) {
            Intent intent = new Intent(requireContext(), ApplyCoupon.class);
            intent.putExtra("psa_id", psa_id);
            startActivity(intent);
        } else {
            Intent intent = new Intent(requireContext(), UTIServices.class);
            intent.putExtra("uti_registration", uti_registration);
            intent.putExtra("uti_coupon", uti_coupon);
            startActivity(intent);
        }
    }

    @Override
    public void getStatus(Boolean money_transfer, Boolean aeps, Boolean telco_recharge, Boolean telco_recharge_report, Boolean pan, Boolean payout, Boolean credit_card_bill, Boolean online_payment_status, Boolean offline_payment_status) {
        HomeFragment1.upi_status = online_payment_status;
        HomeFragment1.payment_gateway_status = offline_payment_status;
    }

    /**
     * Downloads one bitmap per carousel bind. On any failure, doInBackground returns null, and
     * setImageBitmap(null) then clears the slot. The bitmap is applied only if the fragment is
     * still attached.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            // try-with-resources closes the stream even when decoding fails.
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(urls[0]))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (mContext != null) {
                imageView.setImageBitmap(result);
            }
        }
    }

    /**
     * Shows the downloaded alert image in a dialog that can't be cancelled and that only the close
     * icon dismisses. The transparent window background leaves only the layout visible. Clearing
     * HomeActivity.showAlertImage afterwards stops later user-data parses from showing it again.
     */
    private class DownloadAlertImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(urls[0]))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (mContext != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                View layout = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);
                ImageView ivClose = layout.findViewById(R.id.ivClose);

                ImageView imageView = layout.findViewById(R.id.imageView);
                imageView.setImageBitmap(result);

                builder.setView(layout);
                builder.setCancelable(false);

                AlertDialog dialog = builder.create();
                // Done before show so the default dialog frame never appears behind the image.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.show();

                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                HomeActivity.showAlertImage = false;
            }
        }
    }

    /**
     * Same sheet as the UTI KYC prompt, but with the add-money message; Upload opens Profile with
     * is_qr_view set to true.
     */
    private void showAddMoneyKYCVerificationDialog() {
        new BottomSheetMaterialDialog.Builder(requireActivity())
                .setTitle(getResources().getString(R.string.kyc_not_verified))
                .setMessage(getResources().getString(R.string.add_money_kyc_not_verified_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();

                        Intent intent = new Intent(requireContext(), Profile.class);
                        intent.putExtra("is_qr_view", true);
                        startActivity(intent);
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

    /**
     * Expects a top-level JSON array of codes stored as strings. The shared list is replaced
     * before parsing, so a malformed reply leaves it empty or partly filled.
     */
    private void parseCustomerAccessCodeJSON(String response) {
        HomeActivity.customer_access_code_list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                HomeActivity.customer_access_code_list.add(jsonArray.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sheet as the other KYC prompts, but with the CMS message.
     */
    private void showCMSKYCVerificationDialog() {
        new BottomSheetMaterialDialog.Builder(requireActivity())
                .setTitle(getResources().getString(R.string.kyc_not_verified))
                .setMessage(getResources().getString(R.string.cms_kyc_not_verified_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();

                        Intent intent = new Intent(requireContext(), Profile.class);
                        intent.putExtra("is_qr_view", true);
                        startActivity(intent);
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

    /**
     * Each entry needs name, image, link and status; only status "1" gets a tile. The card is
     * shown only when at least one tile exists. If an entry lacks a key, the loop stops and the
     * card keeps its previous visibility.
     */
    private void parseSocialMediaLinksJSON(String response) {
        try {
            glSocialMediaExServices.removeAllViews();
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String name = jsonObject.getString("name");
                String image = jsonObject.getString("image");
                String link = jsonObject.getString("link");
                if (jsonObject.getString("status").equals("1")){
                    View convertView = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
                    TextView textView = (TextView) convertView.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), imageView, URLPaths.MEDIA_IMAGE_PATH + image);
                    textView.setText(name);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The link captured for this tile is passed on at tap time.
                            onSocialMediaLink(link);
                        }
                    });
                    ClickGuard.guard(convertView);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.width = 0;
                    glSocialMediaExServices.addView(convertView, params);
                }
            }
            if (glSocialMediaExServices.getChildCount() == 0) {
                cvSocialMediaExServices.setVisibility(View.GONE);
            } else {
                cvSocialMediaExServices.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * startActivity throws ActivityNotFoundException when no app can open the link; the catch
     * keeps such a tap from crashing the screen.
     */
    private void onSocialMediaLink(String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
