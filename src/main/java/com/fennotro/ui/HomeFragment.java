package com.fennotro.ui;

import android.annotation.SuppressLint;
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
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.jama.carouselview.CarouselViewListener;
import com.fennotro.ActivateServices;
import com.fennotro.BuildConfig;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.R;
import com.fennotro.add_money.razorpay.RazorpayQR;
import com.fennotro.add_money.upigateway.UpiPayment;
import com.fennotro.banking.MoneyTransferInstructions;
import com.fennotro.banking.MoneyTransferRequest;
import com.fennotro.banking.data.DMTRequestStatusListener;
import com.fennotro.data.AccessCode;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetFundTransferStatusListener;
import com.fennotro.data.GetRechargeReportListener;
import com.fennotro.data.GetUserData;
import com.fennotro.data.GetUserDataListener;
import com.fennotro.data.Global;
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
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.home.MobilePrepaid;
import com.fennotro.home.RTToRTTransfer;
import com.fennotro.home.SelectOperator;
import com.fennotro.home.SelectState;
import com.fennotro.home.uti_services.UTIServices;
import com.fennotro.profile.Profile;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.reports.TransactionHistory;
import com.fennotro.reports.TransactionReport;
import com.fennotro.reports.WalletSummary;
import com.fennotro.settings.FundTransfer;
import com.fennotro.settings.MobileVerification;
import com.fennotro.settings.Rewards;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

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
 * The helper request classes call back through these listener interfaces directly. Plain
 * ServerRequest replies go through listenerFor wrappers instead, because onResponse(String,
 * boolean) on its own cannot tell which request answered.
 */
public class HomeFragment extends Fragment implements PaymentGatewayStatusListener, ServerResponseListener, GetUserDataListener, GetRechargeReportListener, GetFundTransferStatusListener, DMTRequestStatusListener {

    /**
     * Tag of the ServerRequest reply being handled, and onResponse dispatches on it. Each
     * request's listener sets it to that request's kind just before onResponse reads it.
     */
    private Integer SERVER_RESPONSE = 0;
    /**
     * Each tag selects one branch of onResponse, so a new kind of request needs both a new
     * constant here and a new branch there.
     */
    private final Integer USER_DATA = 1, GET_BALANCE = 2, CUSTOMER_ACCESS_CODES = 3, SOCIAL_MEDIA_LINKS = 4, QR_ACTIVATION_CHARGES = 5;

    private TextView tvNews, tvWalletBalance, tvMemberName, tvLastMonthSale, tvThisMonthSale, tvTodaysSale, tvLastMonthSaleLabel, tvThisMonthSaleLabel, tvUtilitiesWalletBalance;
    private LinearLayout add_money_layout, transaction_history_layout, wallet_summary_layout, qr_layout, transaction_report_layout,
            ecommerce_layout, saleLayout, profileLayout, fund_transfer_layout, banking_layout, member_register_layout, uti_pan_layout, activate_services_layout, cardLayout,
            internal_payment_transfer_layout;
    private ShimmerFrameLayout shimmer_layout, shimmer_layout_1;
    private CardView cvRecharge, cvBillPayment, cvQR, cvRewards, cvRefer, cvOthers, cvBooking, cvFinancialServices, cvUtilities, cvExclusiveServices,
            cvSocialMedia;
    private GridLayout glRecharge, glBillPayment, glOthers, glBooking, glFinancialServices, glUtilities, glExclusiveServices, glSocialMedia;
    private CarouselView carouselView;
    private ImageView ivThisMonthSale, ivTodaysSale, ivLastMonthSale, ivPhoto, ivAddMoney;
    /**
     * onCreate stays true from onCreateView until the user data reply is handled, and it gates
     * loadData: the profile chain runs once per created view, while the balance refreshes on every
     * resume. qr is true while the awaited gateway reply is the startup QR check rather than an
     * add money tap.
     */
    private Boolean onCreate = false, qr = false;
    private Context mContext;
    ArrayList<NewsPanel> newsPanelList = new ArrayList<>();
    /**
     * Set by getStatus from the sender and wallet flags and passed as extras when the fund
     * transfer screen opens; both stay false until that callback arrives.
     */
    private Boolean is_credit = false, is_debit = false;
    /**
     * Stored only when the QR check reports the cashfree QR as enabled; otherwise it keeps its
     * previous value, which starts empty.
     */
    private String cashfree_vpa = "";
    private Boolean razorpay_qr = false, cashfree_qr = false, icici_qr = false;
    /**
     * Set by parseCustomerAccessCodeJSON when the matching access codes are granted, and forwarded
     * to UTIServices as extras; nothing in this class sets them back to false.
     */
    private Boolean uti_registration = false, uti_coupon = false;

    public static Boolean payment_gateway_status = false, upi_status = false;

    @SuppressLint("CutPasteId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        onCreate = true;

        ivPhoto = view.findViewById(R.id.ivPhoto);
        tvMemberName = view.findViewById(R.id.tvMemberName);
        add_money_layout = view.findViewById(R.id.add_money_layout);
        transaction_history_layout = view.findViewById(R.id.transaction_history_layout);
        wallet_summary_layout = view.findViewById(R.id.wallet_summary_layout);
        glRecharge = view.findViewById(R.id.glRecharge);
        carouselView = view.findViewById(R.id.carouselView);
        tvNews = view.findViewById(R.id.tvNews);
        tvWalletBalance = view.findViewById(R.id.tvWalletBalance);
        shimmer_layout = view.findViewById(R.id.shimmer_layout);
        glBillPayment = view.findViewById(R.id.glBillPayment);
        shimmer_layout_1 = view.findViewById(R.id.shimmer_layout_1);
        transaction_report_layout = view.findViewById(R.id.transaction_report_layout);
        cvRecharge = view.findViewById(R.id.cvRecharge);
        cvBillPayment = view.findViewById(R.id.cvBillPayment);
        qr_layout = view.findViewById(R.id.qr_layout);
        ecommerce_layout = view.findViewById(R.id.ecommerce_layout);
        saleLayout = view.findViewById(R.id.saleLayout);
        tvLastMonthSale = view.findViewById(R.id.tvLastMonthSale);
        tvThisMonthSale = view.findViewById(R.id.tvThisMonthSale);
        tvTodaysSale = view.findViewById(R.id.tvTodaysSale);
        ivLastMonthSale = view.findViewById(R.id.ivLastMonthSale);
        tvLastMonthSaleLabel = view.findViewById(R.id.tvLastMonthSaleLabel);
        ivThisMonthSale = view.findViewById(R.id.ivThisMonthSale);
        tvThisMonthSaleLabel = view.findViewById(R.id.tvThisMonthSaleLabel);
        ivTodaysSale = view.findViewById(R.id.ivTodaysSale);
        profileLayout = view.findViewById(R.id.profileLayout);
        internal_payment_transfer_layout = view.findViewById(R.id.internal_payment_transfer_layout);
        tvUtilitiesWalletBalance = view.findViewById(R.id.tvUtilitiesWalletBalance);
        fund_transfer_layout = view.findViewById(R.id.fund_transfer_layout);
        banking_layout = view.findViewById(R.id.banking_layout);
        cvOthers = view.findViewById(R.id.cvOthers);
        glOthers = view.findViewById(R.id.glOthers);
        cvBooking = view.findViewById(R.id.cvBooking);
        glBooking = view.findViewById(R.id.glBooking);
        cardLayout = view.findViewById(R.id.cardLayout);
        cvQR = view.findViewById(R.id.cvQR);
        cvRewards = view.findViewById(R.id.cvRewards);
        cvRefer = view.findViewById(R.id.cvRefer);
        member_register_layout = view.findViewById(R.id.member_register_layout);
        cvFinancialServices = view.findViewById(R.id.cvFinancialServices);
        glFinancialServices = view.findViewById(R.id.glFinancialServices);
        uti_pan_layout = view.findViewById(R.id.uti_pan_layout);
        ivAddMoney = view.findViewById(R.id.ivAddMoney);
        cvUtilities = view.findViewById(R.id.cvUtilities);
        glUtilities = view.findViewById(R.id.glUtilities);
        cvExclusiveServices = view.findViewById(R.id.cvExclusiveServices);
        glExclusiveServices = view.findViewById(R.id.glExclusiveServices);
        cvSocialMedia = view.findViewById(R.id.cvSocialMedia);
        glSocialMedia = view.findViewById(R.id.glSocialMedia);
        activate_services_layout = view.findViewById(R.id.activate_services_layout);

        // Hide Quick Actions
        qr_layout.setVisibility(View.GONE);
        ecommerce_layout.setVisibility(View.GONE);
        internal_payment_transfer_layout.setVisibility(View.GONE);
        fund_transfer_layout.setVisibility(View.GONE);
        banking_layout.setVisibility(View.GONE);
        cvOthers.setVisibility(View.GONE);
        cvBooking.setVisibility(View.GONE);
        member_register_layout.setVisibility(View.GONE);
        cvFinancialServices.setVisibility(View.GONE);
        uti_pan_layout.setVisibility(View.GONE);
        cvUtilities.setVisibility(View.GONE);
        cvExclusiveServices.setVisibility(View.GONE);
        cvSocialMedia.setVisibility(View.GONE);
        activate_services_layout.setVisibility(View.GONE);
        saleLayout.setVisibility(View.GONE);
        cardLayout.setVisibility(View.GONE);

        // The report and wallet summary tiles also start hidden; getStatus may later show the fund
        // transfer tile, and it keeps the wallet summary hidden.
        transaction_report_layout.setVisibility(View.GONE);
        wallet_summary_layout.setVisibility(View.GONE);

        // The e-commerce tile was hidden in the block above and is shown again here, so it is
        // visible from the start, while the QR tile waits for the reply to getQRStatus.
        ecommerce_layout.setVisibility(View.VISIBLE);
        // Sends the startup gateway check with qr set, so its reply only toggles the QR tile and
        // opens no menu.
        getQRStatus();

        add_money_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the same request as getQRStatus. Once the startup reply has reset qr,
                // onStatusResponse answers this one by opening the add money menu. If the tap
                // comes before that reset, qr is still true, and the reply takes the QR branch
                // instead.
                new PaymentGatewayStatus(requireContext(), requireActivity(), URLPaths.PAYMENT_GATEWAY_STATUS, new HashMap<>(), HomeFragment.this, true).sendRequest();
            }
        });

        transaction_history_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), TransactionHistory.class);
                startActivity(intent);
            }
        });

        transaction_report_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), TransactionReport.class);
                startActivity(intent);
            }
        });

        wallet_summary_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), WalletSummary.class);
                startActivity(intent);
            }
        });

        tvNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), NewsList.class);
                // Passes the list built by the latest parseJSON, or the empty initial list if user
                // data has not arrived yet; the ArrayList goes in as a Serializable extra.
                intent.putExtra("NewsList", newsPanelList);
                startActivity(intent);
            }
        });

        qr_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the Razorpay QR screen whichever of the three QR flags made this tile
                // visible.
                Intent intent = new Intent(requireContext(), RazorpayQR.class);
                startActivity(intent);
            }
        });

        ecommerce_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), EcommerceActivity.class);
                startActivity(intent);
            }
        });

        internal_payment_transfer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), RTToRTTransfer.class);
                startActivity(intent);
            }
        });

        fund_transfer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), FundTransfer.class);
                // The extras carry the flags last stored by getStatus; is_dmt_wallet is always
                // false from this entry point.
                intent.putExtra("is_credit", is_credit);
                intent.putExtra("is_debit", is_debit);
                intent.putExtra("is_dmt_wallet", false);
                startActivity(intent);
            }
        });

        banking_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same handler as the money transfer and AePS tiles, which shows a coming
                // soon toast.
                onMoneyTransferClick();
            }
        });

        cvQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), UpiPayment.class);
                startActivity(intent);
            }
        });


        cvRewards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), Rewards.class);
                startActivity(intent);
            }
        });

        cvRefer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), ReferAndEarn.class);
                startActivity(intent);
            }
        });

        // A marquee-ellipsized TextView scrolls only while it is selected, so this lets the joined
        // news line scroll.
        tvNews.setSelected(true);

        member_register_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), MobileVerification.class);
                startActivity(intent);
            }
        });

        uti_pan_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // UTI access is checked at tap time against the access code list fetched after
                // user data. A member without the code recorded for this service goes to
                // ActivateServices instead of UTIServices.
                String service_id = ServiceType.UTI_SERVICES_ID.toString();
                String access_code = ServiceStatus.getAccessCode(service_id, HomeActivity.service_status_list);
                if (HomeActivity.customer_access_code_list.contains(access_code)) {
                    Intent intent = new Intent(requireContext(), UTIServices.class);
                    intent.putExtra("uti_registration", uti_registration);
                    intent.putExtra("uti_coupon", uti_coupon);
                    startActivity(intent);
                } else {
                    activateService();
                }
            }
        });

        activate_services_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateService();
            }
        });

        // Called after all of the fixed tiles have their listeners; tiles built later in the grids
        // are passed to ClickGuard.guard one at a time as each is created.
        ClickGuard.guard(tvNews, new View[]{add_money_layout, transaction_history_layout, wallet_summary_layout, qr_layout, ecommerce_layout,
                internal_payment_transfer_layout, fund_transfer_layout, banking_layout, cvQR, cvRewards, cvRefer, member_register_layout,
                uti_pan_layout, activate_services_layout});
        return view;
    }

    /**
     * Sets qr before sending, so the reply is read as the QR check; the add money tap uses the
     * same endpoint and callback.
     */
    private void getQRStatus() {
        qr = true;
        new PaymentGatewayStatus(requireContext(), requireActivity(), URLPaths.PAYMENT_GATEWAY_STATUS, new HashMap<>(), HomeFragment.this, true).sendRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> postData = new HashMap<>();
        new ServerRequest(requireContext(), requireActivity(), URLPaths.BALANCE_URL, postData, listenerFor(GET_BALANCE), false).execute();
    }

    /**
     * Gives each ServerRequest its own tag. The wrapper writes the tag into the shared field just
     * before forwarding, so onResponse always reads the tag of the reply being handled at that
     * moment.
     */
    private ServerResponseListener listenerFor(final Integer type) {
        return new ServerResponseListener() {
            @Override
            public void onResponse(String response, boolean isError) {
                SERVER_RESPONSE = type;
                HomeFragment.this.onResponse(response, isError);
            }
        };
    }

    private void loadData() {
        // onCreate is cleared once the user data reply is handled, so later resumes skip this
        // request and keep the grids already built.
        if (onCreate) {
            HashMap<String, String> postData = new HashMap<>();

            // Show Shimmer Layout
            glRecharge.setVisibility(View.GONE);
            glBillPayment.setVisibility(View.GONE);
            shimmer_layout.setVisibility(View.VISIBLE);
            shimmer_layout_1.setVisibility(View.VISIBLE);

            // The shimmer placeholders stay until the USER_DATA branch of onResponse restores the
            // grids; after an error reply that branch never runs.
            new ServerRequest(requireContext(), requireActivity(), URLPaths.USER_DATA_URL, postData, listenerFor(USER_DATA), false).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies, and replies arriving after onDetach, are dropped with no message, and
        // this also ends the chain of follow-up requests at that step.
        if (!isError && mContext != null) {

            // The step after the balance: the grids come back, the profile is parsed, GetUserData
            // is sent, and the access codes request follows.
            if (SERVER_RESPONSE.compareTo(USER_DATA) == 0) {

                // Hide Shimmer Layout
                glRecharge.setVisibility(View.VISIBLE);
                glBillPayment.setVisibility(View.VISIBLE);
                shimmer_layout.setVisibility(View.GONE);
                shimmer_layout_1.setVisibility(View.GONE);

                parseJSON(response);

                // Its callback, onUserResponse, downloads the profile photo once Global.user
                // carries the file name.
                new GetUserData(requireContext(), requireActivity(), HomeFragment.this, false).sendRequest();
                // Cleared here rather than in loadData, so an error reply leaves it true and the
                // next resume retries the whole chain.
                onCreate = false;

                // Next in the chain: the access codes, whose answer starts the social links request.
                new ServerRequest(requireContext(), requireActivity(), URLPaths.CUSTOMER_ACCESS_CODES, new HashMap<>(), listenerFor(CUSTOMER_ACCESS_CODES), false).execute();
            } else if (SERVER_RESPONSE.compareTo(GET_BALANCE) == 0) {
                // The balance is shown first; loadData then decides whether the profile chain
                // needs to start.
                parseBalanceJSON(response);
                loadData();
            } else if (SERVER_RESPONSE.compareTo(CUSTOMER_ACCESS_CODES) == 0) {
                parseCustomerAccessCodeJSON(response);
            } else if (SERVER_RESPONSE.compareTo(SOCIAL_MEDIA_LINKS) == 0) {
                parseSocialMediaLinksJSON(response);
            } else if (SERVER_RESPONSE.compareTo(QR_ACTIVATION_CHARGES) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        String qr_charges = jsonObject.getString("qr_charges");
                        Global.showToast(requireContext(), ToastType.ERROR, getResources().getString(R.string.please_contact_admin_to_activate_qr) + "\nActivation Charges: " + getResources().getString(R.string.rupee) + qr_charges);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void parseJSON(String response) {
        try {
            // The list is replaced, not cleared, before parsing. Entries are appended in this
            // order: the four flag entries, the services, then the refer entry. A JSON error
            // partway through leaves only the entries added so far.
            HomeActivity.service_status_list = new ArrayList<>();

            JSONObject jsonObject = new JSONObject(response);

            // If first_name, last_name, customer_display_id, mobile or customer_type is missing,
            // JSONException abandons the rest of the parse before Global.user is replaced; email
            // and business name are optional.
            JSONObject customer_details = jsonObject.getJSONObject("customer_details");

            User user = new User();
            user.setFname(customer_details.getString("first_name"));
            user.setLname(customer_details.getString("last_name"));
            user.setId(customer_details.getString("customer_display_id"));
            user.setMobile(customer_details.getString("mobile"));
            user.setType(customer_details.getString("customer_type"));

            if (customer_details.has("email"))
                user.setEmail(customer_details.getString("email"));

            if (customer_details.has("business_name"))
                user.setBusiness_name(customer_details.getString("business_name"));

            Global.user = user;
            // From here on, crash reports carry the display id and the full name.
            FirebaseCrashlytics.getInstance().setUserId(Global.user.getId());
            FirebaseCrashlytics.getInstance().setCustomKey("user_name", Global.user.getFname() + " " + Global.user.getLname());

            // Subscribes to the topic name that Global.getTopicName builds from this user.
            Global.subscribeToTopic(Global.getTopicName(Global.user));

            tvMemberName.setText(Global.user.getFname() + " " + Global.user.getLname());

            // Each of these four keys, when present, adds an entry with only a name and an enabled
            // flag; "1" means enabled and any other value means disabled.
            if (customer_details.has("money_transfer_status")) {
                Boolean status = customer_details.getString("money_transfer_status").equals("1");
                ServiceStatus serviceStatus = new ServiceStatus("DMT", status);
                HomeActivity.service_status_list.add(serviceStatus);
            }

            if (customer_details.has("aeps_status")) {
                Boolean status = customer_details.getString("aeps_status").equals("1");
                ServiceStatus serviceStatus = new ServiceStatus("AePS", status);
                HomeActivity.service_status_list.add(serviceStatus);
            }

            if (customer_details.has("money_transfer2_status")) {
                Boolean status = customer_details.getString("money_transfer2_status").equals("1");
                ServiceStatus serviceStatus = new ServiceStatus("DMT2", status);
                HomeActivity.service_status_list.add(serviceStatus);
            }

            if (customer_details.has("aeps2_status")) {
                Boolean status = customer_details.getString("aeps2_status").equals("1");
                ServiceStatus serviceStatus = new ServiceStatus("AePS2", status);
                HomeActivity.service_status_list.add(serviceStatus);
            }

            JSONArray notifications = jsonObject.getJSONArray("notifications");
            newsPanelList = new ArrayList<>();
            String image = "";
            NewsPanel newsPanel;
            // Entries with alert_type "1" become ticker news items. Every other entry is treated
            // as an alert image file name, and if there are several, the last one wins.
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject object = notifications.getJSONObject(i);
                if (object.getString("alert_type").equals("1")) {
                    newsPanel = new NewsPanel();
                    newsPanel.setNews(object.getString("html_code"));
                    newsPanelList.add(newsPanel);
                } else {
                    image = object.getString("html_code");
                }
            }

            // Global and this fragment now share the same list object.
            Global.newsPanelList = newsPanelList;

            // Puts five tabs between neighbouring items and none at the ends, so items A and B
            // give "A\t\t\t\t\tB"; an empty list gives an empty ticker.
            String news = "";
            for (int i = 0; i < Global.newsPanelList.size(); i++) {
                if (!news.equals(""))
                    news = news + "\t\t\t\t\t";

                news = news + Global.newsPanelList.get(i).getNews();
            }

            // Rendering errors are caught here, so a bad news string does not skip the rest of
            // parseJSON.
            try {
                PicassoImageGetter imageGetter = new PicassoImageGetter(requireContext(), tvNews);

                // The fromHtml overload that takes flags exists only from API 24, so older devices
                // use the form without flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvNews.setText(Html.fromHtml(news, Html.FROM_HTML_MODE_COMPACT, imageGetter, null));
                } else
                    tvNews.setText(Html.fromHtml(news, imageGetter, null));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The popup is shown only when HomeActivity.showAlertImage is set and an image name
            // exists. The "show_image" preference can block it only once it has been stored; if it
            // is unset, the popup shows. For example, flag true with no preference and image
            // "x.png" downloads and shows it, but a stored false skips it.
            if(HomeActivity.showAlertImage) {
                SharedPreferences sp = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                if(sp.contains("show_image")){
                    Boolean showImage = sp.getBoolean("show_image", false);

                    if(showImage && !image.equals("")) {
                        new DownloadAlertImageTask().execute(BuildConfig.IMAGE_PATH + image);
                    }
                } else {
                    if(!image.equals(""))
                        new DownloadAlertImageTask().execute(BuildConfig.IMAGE_PATH + image);
                }
            }

            JSONArray member_services = jsonObject.getJSONArray("services");
            ServiceStatus serviceStatus;
            for (int i = 0; i < member_services.length(); i++) {
                JSONObject object = member_services.getJSONObject(i);

                // Check Access Code exists
                if(object.has("is_default") && object.has("access_code") && object.has("charges")) {
                    String service_name = object.getString("service");
                    Boolean status = object.getString("status").equals("1");
                    String service_id = object.getString("service_id");
                    String service_image = object.getString("image");
                    String type = object.getString("type");
                    Boolean is_default = object.getString("is_default").equals("1");
                    String access_code = object.getString("access_code");
                    String charges = object.getString("charges");

                    serviceStatus = new ServiceStatus(service_name, status, service_id, service_image, type, is_default, access_code, charges);
                } else {
                    String service_name = object.getString("service");
                    Boolean status = object.getString("status").equals("1");
                    String service_id = object.getString("service_id");
                    String service_image = object.getString("image");
                    String type = object.getString("type");
                    serviceStatus = new ServiceStatus(service_name, status, service_id, service_image, type);
                }
                HomeActivity.service_status_list.add(serviceStatus);
            }

            // One enabled service of type DMT_AEPS is enough, because the flag only ever turns on
            // inside the loop.
            Boolean banking_status = false;
            for (ServiceStatus status : HomeActivity.service_status_list) {
                if (status.getType().equals(ServiceType.DMT_AEPS) && status.getStatus()) {
                    banking_status = true;
                }
            }

            if (banking_status) {
                // Menu item index 2 of HomeActivity's navigation view and fabBanking follow the
                // banking flag together: both shown or both hidden.
                HomeActivity.custom_nav_view.getMenu().getItem(2).setVisible(true);
                HomeActivity.fabBanking.setVisibility(View.VISIBLE);
            } else {
                HomeActivity.custom_nav_view.getMenu().getItem(2).setVisible(false);
                HomeActivity.fabBanking.setVisibility(View.GONE);
            }

            // The grids are built before the refer entry is added below, and they only take
            // enabled RECHARGE and BILL_PAYMENT entries.
            fillGridView();

            JSONObject referEarn = jsonObject.getJSONObject("refer_earn");

            // Refer & Earn is appended as an entry with only a name and a flag, then read back
            // after the try block to toggle the refer tile.
            Boolean refer_earn_status = referEarn.getString("status").equals("1");
            ServiceStatus serviceStatus1 = new ServiceStatus("Refer & Earn", refer_earn_status);
            HomeActivity.service_status_list.add(serviceStatus1);

            JSONArray sliders_array = jsonObject.getJSONArray("sliders");
            ArrayList<String> slider_array = new ArrayList<>();
            for (int i = 0; i < sliders_array.length(); i++) {
                slider_array.add(sliders_array.getJSONObject(i).getString("slider_image"));
            }

            // With no sliders, the carousel is left untouched. Each time the carousel binds a
            // page, a new DownloadImageTask fetches that page's slide into its ImageView.
            if (slider_array.size() > 0) {
                carouselView.setSize(slider_array.size());
                carouselView.setCarouselViewListener(new CarouselViewListener() {
                    @Override
                    public void onBindView(View view, int position) {
                        ImageView carousal_image = view.findViewById(R.id.slider_image);
                        new DownloadImageTask(carousal_image).execute(BuildConfig.SLIDE + slider_array.get(position));
                    }
                });

                carouselView.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a JSON error, asking the activity to rebuild its options menu from the
        // updated state.
        requireActivity().invalidateOptionsMenu();

        // Decided after the try block, so the refer tile updates even when parsing stopped early.
        if (ServiceStatus.getServiceStatus("Refer & Earn", HomeActivity.service_status_list)) {
            cvRefer.setVisibility(View.VISIBLE);
        } else {
            cvRefer.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the service entry for one tile. ServiceClickListener, SecondServiceClickListener and
     * ThirdServiceClickListener all lead to onServiceClick.
     */
    private class ServiceClickListener implements View.OnClickListener {

        ServiceStatus serviceStatus;

        ServiceClickListener(ServiceStatus serviceStatus) {
            this.serviceStatus = serviceStatus;
        }

        @Override
        public void onClick(View view) {
            onServiceClick(serviceStatus);
        }
    }

    /**
     * Leads to onFinancialServiceClick, which handles the money transfer and AePS ids separately
     * from the rest.
     */
    private class FinancialServiceClickListener implements View.OnClickListener {

        ServiceStatus serviceStatus;

        FinancialServiceClickListener(ServiceStatus serviceStatus) {
            this.serviceStatus = serviceStatus;
        }

        @Override
        public void onClick(View view) {
            onFinancialServiceClick(serviceStatus);
        }
    }

    private class SecondServiceClickListener implements View.OnClickListener {

        ServiceStatus serviceStatus;

        SecondServiceClickListener(ServiceStatus serviceStatus) {
            this.serviceStatus = serviceStatus;
        }

        @Override
        public void onClick(View view) {
            onServiceClick(serviceStatus);
        }
    }

    private class ThirdServiceClickListener implements View.OnClickListener {

        ServiceStatus serviceStatus;

        ThirdServiceClickListener(ServiceStatus serviceStatus) {
            this.serviceStatus = serviceStatus;
        }

        @Override
        public void onClick(View view) {
            onServiceClick(serviceStatus);
        }
    }

    /**
     * Rebuilds both grids from scratch using only enabled entries, choosing the grid by type;
     * removeAllViews first stops repeated calls from stacking duplicate tiles.
     */
    private void fillGridView() {
        try {

            // Recharge Services
            glRecharge.removeAllViews();
            for (ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getStatus()) {
                    if (serviceStatus.getType().equals(ServiceType.RECHARGE)) {
                        // Inflated with no parent, then given layout params when added to the
                        // grid.
                        View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                        ImageView imageView = view.findViewById(R.id.imageView);
                        TextView textView = view.findViewById(R.id.textView);

                        setAnimation(serviceStatus.getService_id(), imageView);

                        Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                        textView.setText(serviceStatus.getService_name());
                        view.setOnClickListener(new ServiceClickListener(serviceStatus));

                        ClickGuard.guard(view);

                        // A column spec with weight 1 and zero width gives each tile an equal
                        // share of the row, with the column count taken from the GridLayout
                        // itself.
                        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                        lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                        lp.width = 0;

                        glRecharge.addView(view, lp);
                    }
                }
            }

            // The card is hidden when no enabled recharge service exists; nothing in this method
            // makes it visible again.
            if (glRecharge.getChildCount() == 0) {
                cvRecharge.setVisibility(View.GONE);
            }

            // Bill Payment Services
            glBillPayment.removeAllViews();
            for (ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getStatus()) {
                    if (serviceStatus.getType().equals(ServiceType.BILL_PAYMENT)) {
                        View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                        ImageView imageView = view.findViewById(R.id.imageView);
                        TextView textView = view.findViewById(R.id.textView);

                        setAnimation(serviceStatus.getService_id(), imageView);

                        Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                        textView.setText(serviceStatus.getService_name());
                        // Bill payment tiles use SecondServiceClickListener, which reaches the
                        // same onServiceClick as the recharge tiles.
                        view.setOnClickListener(new SecondServiceClickListener(serviceStatus));

                        ClickGuard.guard(view);

                        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                        lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                        lp.width = 0;

                        glBillPayment.addView(view, lp);
                    }
                }
            }

            if (glBillPayment.getChildCount() == 0) {
                cvBillPayment.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any failure, such as requireContext throwing after detach, leaves the grids holding
            // whatever tiles were added before it.
            e.printStackTrace();
        }
    }

    private void setAnimation(String service_id, ImageView imageView) {
    }

    /**
     * Default services open directly. Any other service opens only if the member's access code
     * list contains the code recorded for its id; otherwise the member is sent to
     * ActivateServices.
     */
    final void onServiceClick(ServiceStatus serviceStatus) {
        if (serviceStatus.getIs_default()) {
            openService(serviceStatus);
        } else {
            String service_id = serviceStatus.getService_id();
            String access_code = ServiceStatus.getAccessCode(service_id, HomeActivity.service_status_list);
            if (HomeActivity.customer_access_code_list.contains(access_code)) {
                openService(serviceStatus);
            } else {
                activateService();
            }
        }
    }

    private void openService(ServiceStatus serviceStatus) {
        openServiceActivity(serviceStatus);
    }

    /**
     * Prepaid opens MobilePrepaid, electricity opens SelectState, and every other id opens
     * SelectOperator; the entry travels under the "ServiceStatus" extra key, which the target
     * screens must read.
     */
    private void openServiceActivity(ServiceStatus serviceStatus) {
        Intent intent;
        if (serviceStatus.getService_id().equals(ServiceType.PREPAID_ID.toString())) {
            intent = new Intent(requireContext(), MobilePrepaid.class);
        } else if (serviceStatus.getService_id().equals(ServiceType.ELECTRICITY_ID.toString())) {
            intent = new Intent(requireContext(), SelectState.class);
        } else {
            intent = new Intent(requireContext(), SelectOperator.class);
        }
        intent.putExtra("ServiceStatus", serviceStatus);
        startActivity(intent);
    }

    /**
     * Shows the balance to two decimals with HALF_UP rounding: "1234.565" becomes 1234.57, "12"
     * becomes 12.00, and a value BigDecimal cannot parse, such as "NA", becomes 0.00. A missing
     * balance key throws JSONException and leaves the old text.
     */
    private void parseBalanceJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String balance = jsonObject.getString("balance");
            BigDecimal old_balance;

            try {
                old_balance = new BigDecimal(balance);
            } catch (Exception e) {
                old_balance = BigDecimal.ZERO;
            }

            old_balance = old_balance.setScale(2, RoundingMode.HALF_UP);

            // toPlainString avoids scientific notation, so "1E+3" shows as 1000.00 rather than
            // 1.00E+3.
            String balance_str = old_balance.toPlainString();
            tvWalletBalance.setText(balance_str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserResponse(Boolean status) {
        // Called after GetUserData has filled Global.user; a blank photo name skips the download
        // and keeps the current image.
        if (status && mContext != null) {
            if (!Global.user.getPhoto_file().trim().equals(""))
                new DownloadPhotoImage().execute(BuildConfig.IMAGE_PATH + Global.user.getPhoto_file());
        }
    }

    /**
     * Fetches the profile photo off the main thread. Undecodable data or an I/O error returns
     * null, and onPostExecute then clears ivPhoto.
     */
    private class DownloadPhotoImage extends AsyncTask<String, Void, Bitmap> {

        protected Bitmap doInBackground(String... urls) {
            String stringUrl = urls[0];
            Bitmap bitmap = null;
            // FirebasePerfUrlConnection.openStream opens the URL through Firebase Performance
            // Monitoring, so the download is traced; try-with-resources closes the stream.
            try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(stringUrl))) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Skips the view update if the fragment detached while the download ran.
            if (mContext != null)
                ivPhoto.setImageBitmap(result);
        }
    }

    /**
     * Does the same download as DownloadPhotoImage, but into the ImageView of the carousel page
     * that started it.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        protected Bitmap doInBackground(String... urls) {
            String stringUrl = urls[0];
            Bitmap bitmap = null;
            try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(stringUrl))) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (mContext != null)
                imageView.setImageBitmap(result);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mContext marks attachment for the whole class: it is set here, cleared in onDetach, and
        // checked by most callbacks before they touch views.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * The parameters arrive in the order PaymentGatewayStatusListener defines, and the add money
     * branch passes them to ShowAddMoneyDialog.showAddMoneyMenu in that same order, so the two
     * lists must stay aligned.
     */
    @Override
    public void onStatusResponse(Boolean show_qr_payment, String icici_qr_merchant_vpa, Boolean show_aeps_payment, String addhar_no_for_aeps, Boolean hsr_recon, String icici_qr_merchant_aadhar_no,
            Boolean show_cashfree_payment, Boolean show_razorpay_payment, Boolean show_upi, Boolean show_upi2, Boolean show_dynamic_account,
            String cf_vpa_sub_merchant, String amount_charges_msg, String bank_charges, String charges_of_apps, String cashfree_receive_payment_msg,
            Boolean razorpay_qr, Boolean flag18, String text19, Boolean flag20, String text21,
            Boolean flag22, Boolean flag23, Boolean flag24, Boolean flag25, Boolean flag26,
            String text27, String text28, String text29, String text30, String text31,
            Boolean flag32, String text33, Boolean flag34, String text35,
            Boolean flag36, Boolean flag37, Boolean flag38, Boolean flag39, Boolean flag40,
            String text41, String text42, String text43, String text44, String text45,
            Boolean flag46, String text47, Boolean cashfree_qr, String cashfree_vpa, Boolean flag50, Boolean flag51, Boolean icici_qr,
            String text53, String text54, Boolean flag55, String text56,
            Boolean flag57, Boolean flag58, Boolean flag59, Boolean flag60, Boolean flag61,
            String text62, String text63, String text64, String text65, String text66,
            Boolean flag67, String text68, Boolean flag69, String text70, Boolean flag71, String text72,
            Boolean flag73, String text74, Boolean flag75, String text76, Boolean flag77, String text78) {
        if (mContext != null) {
            // Show the QR layout when any QR gateway is enabled
            if (qr) {
                // Only the startup check stores these flags; add money replies leave them as they
                // were.
                this.icici_qr = icici_qr;
                this.cashfree_qr = cashfree_qr;
                this.razorpay_qr = razorpay_qr;

                if (razorpay_qr || cashfree_qr || icici_qr) {
                    qr_layout.setVisibility(View.VISIBLE);
                    if (cashfree_qr) {
                        this.cashfree_vpa = cashfree_vpa;
                    }
                } else {
                    qr_layout.setVisibility(View.GONE);
                }

                // Resetting qr sends every later reply to the add money branch until getQRStatus
                // runs again, on the next onCreateView.
                qr = false;
            } else {
                ShowAddMoneyDialog.showAddMoneyMenu(requireContext(), show_qr_payment, icici_qr_merchant_vpa, show_aeps_payment, addhar_no_for_aeps, hsr_recon, icici_qr_merchant_aadhar_no,
                        show_cashfree_payment, show_razorpay_payment, show_upi, show_upi2, show_dynamic_account,
                        cf_vpa_sub_merchant, amount_charges_msg, bank_charges, charges_of_apps, cashfree_receive_payment_msg,
                        razorpay_qr, flag18, text19, flag20, text21,
                        flag22, flag23, flag24, flag25, flag26,
                        text27, text28, text29, text30, text31,
                        flag32, text33, flag34, text35,
                        flag36, flag37, flag38, flag39, flag40,
                        text41, text42, text43, text44, text45,
                        flag46, text47, cashfree_qr, cashfree_vpa, flag50, flag51, icici_qr,
                        text53, text54, flag55, text56,
                        flag57, flag58, flag59, flag60, flag61,
                        text62, text63, text64, text65, text66,
                        flag67, text68, flag69, text70, flag71, text72,
                        flag73, text74, flag75, text76, flag77, text78);
            }
        }
    }

    /**
     * Downloads the popup image and shows it once: after the dialog opens,
     * HomeActivity.showAlertImage is cleared, so later parseJSON calls skip the popup.
     */
    private class DownloadAlertImageTask extends AsyncTask<String, Void, Bitmap> {

        protected Bitmap doInBackground(String... urls) {
            String stringUrl = urls[0];
            Bitmap bitmap = null;
            try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(stringUrl))) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (mContext != null) {
                // setCancelable(false) means back and outside touches do nothing; only the close
                // icon dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);

                ImageView ivClose = view.findViewById(R.id.ivClose);
                ImageView imageView = view.findViewById(R.id.imageView);

                imageView.setImageBitmap(result);

                builder.setView(view);
                builder.setCancelable(false);

                AlertDialog dialog = builder.create();
                // The transparent window background removes the default dialog frame, so only the
                // inflated layout is drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.show();

                // The close listener is attached after show, which works because it only needs the
                // existing view and dialog references.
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

    @Override
    public void onRechargeReportResponse(String add_money, String todays_rpt_all, String todays_upisale, String thismonth_upisale, String lastmonth_rpt_upi, String thismonth_rpt_all, String lastmonth_upisale, String lastmonth_rpt_all, String thismonth_rpt_upi) {
        // Only the all-services totals for last month, this month and today are shown; the UPI and
        // add money figures are ignored.
        if (mContext != null) {
            tvLastMonthSale.setText(lastmonth_rpt_all);
            tvThisMonthSale.setText(thismonth_rpt_all);
            tvTodaysSale.setText(todays_rpt_all);
        }
    }

    @Override
    public void getStatus(Boolean sender_exists, Boolean dmt_wallet_status, Boolean send_otp_employee, Boolean verify_otp_employee, Boolean create_tranaction_id, Boolean otp_emp_res, Boolean headOfice, Boolean error, Boolean recon) {
        if (mContext != null) {
            // These are the flags the fund transfer tile later forwards. As soon as either is
            // true, that tile is shown and the wallet summary hidden, and this callback never
            // reverses it.
            is_credit = sender_exists;
            is_debit = dmt_wallet_status;
            if (sender_exists || dmt_wallet_status) {
                wallet_summary_layout.setVisibility(View.GONE);
                fund_transfer_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResponse(boolean dmtActivated, boolean aepsActivated) {
        if (dmtActivated || aepsActivated) {
            startActivity(new Intent(requireContext(), MoneyTransferRequest.class));
        } else {
            startActivity(new Intent(requireContext(), MoneyTransferInstructions.class));
        }
    }

    final void onFinancialServiceClick(ServiceStatus serviceStatus) {
        // Money transfer and AePS ids go to onMoneyTransferClick, and every other id gets the
        // coming soon toast directly, so both paths end in the same toast.
        if (serviceStatus.getService_id().equals(String.valueOf(ServiceType.MONEY_TRANSFER_ID)) || serviceStatus.getService_id().equals(String.valueOf(ServiceType.AEPS_ID))) {
            onMoneyTransferClick();
        } else {
            Global.showToast(requireContext(), ToastType.INFORMATION, getResources().getString(R.string.coming_soon));
        }
    }

    private void onMoneyTransferClick() {
        Global.showToast(requireContext(), ToastType.INFORMATION, getResources().getString(R.string.coming_soon));
    }

    /**
     * A bottom sheet that only its buttons can close: confirming opens Profile with is_qr_view set
     * to true, and cancelling just dismisses the sheet.
     */
    private void showKYCVerificationDialog() {
        new BottomSheetMaterialDialog.Builder(requireActivity())
                .setTitle(getResources().getString(R.string.kyc_not_verified))
                .setMessage(getResources().getString(R.string.qr_kyc_not_verified_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        Intent i = new Intent(requireContext(), Profile.class);
                        i.putExtra("is_qr_view", true);
                        startActivity(i);
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * The shared fallback for any service the member lacks the access code for.
     */
    private void activateService() {
        startActivity(new Intent(requireContext(), ActivateServices.class));
    }

    private void parseCustomerAccessCodeJSON(String response) {
        // Replaced before parsing, so a failed reply or a missing "auth" array leaves an empty
        // list rather than the old codes, and every non-default service then leads to
        // ActivateServices.
        HomeActivity.customer_access_code_list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONArray auth = jsonObject.getJSONArray("auth");

            for (int i = 0; i < auth.length(); i++) {
                // Each entry is stored as its string form, so a numeric code 12 matches "12".
                HomeActivity.customer_access_code_list.add(auth.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each UTI flag turns on when its code appears in the list just built.
        if (HomeActivity.customer_access_code_list.contains(AccessCode.UTI_REGISTRATION.toString())) {
            uti_registration = true;
        }

        if (HomeActivity.customer_access_code_list.contains(AccessCode.UTI_COUPON.toString())) {
            uti_coupon = true;
        }

        // The UTI tile's visibility follows the UTI_SERVICES_ID entry from parseJSON, not the
        // access codes; the codes are only checked on tap.
        if (ServiceStatus.getServiceStatus(ServiceType.UTI_SERVICES_ID, HomeActivity.service_status_list)) {
            uti_pan_layout.setVisibility(View.VISIBLE);
        } else {
            uti_pan_layout.setVisibility(View.GONE);
        }

        // Starts the social links request once the access codes are in.
        new ServerRequest(requireContext(), requireActivity(), URLPaths.SOCIAL_MEDIA_LINKS, new HashMap<>(), listenerFor(SOCIAL_MEDIA_LINKS), false).execute();
    }

    /**
     * The reply is a bare JSON array. Entries with status "1" become tiles: type "1" goes to
     * social media, anything else to exclusive services. A missing key in any entry throws and
     * stops the loop, keeping the tiles added so far and leaving both cards' visibility unchanged,
     * since that is set after the loop.
     */
    private void parseSocialMediaLinksJSON(String response) {
        try {
            // Both grids are cleared first, so a second reply does not duplicate tiles.
            glSocialMedia.removeAllViews();
            glExclusiveServices.removeAllViews();
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                String name = object.getString("name");
                String image = object.getString("image");
                String link = object.getString("link");
                String status = object.getString("status");
                String type = object.getString("type");

                if (status.equals("1")) {
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), imageView, URLPaths.MEDIA_IMAGE_PATH + image);
                    textView.setText(name);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the link captured for this entry when the tile is tapped.
                            onSocialMediaLink(link);
                        }
                    });

                    ClickGuard.guard(view);

                    GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                    lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    lp.width = 0;

                    if (type.equals("1")) {
                        glSocialMedia.addView(view, lp);
                    } else {
                        glExclusiveServices.addView(view, lp);
                    }
                }
            }

            // Each card is visible exactly when its grid received at least one tile, so a card
            // hidden by an earlier reply comes back.
            if (glSocialMedia.getChildCount() == 0) {
                cvSocialMedia.setVisibility(View.GONE);
            } else {
                cvSocialMedia.setVisibility(View.VISIBLE);
            }

            if (glExclusiveServices.getChildCount() == 0) {
                cvExclusiveServices.setVisibility(View.GONE);
            } else {
                cvExclusiveServices.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSocialMediaLink(String link) {
        try {
            // Uri.parse does not validate, so a malformed link still reaches startActivity. The
            // catch absorbs the ActivityNotFoundException thrown when no app handles the link, and
            // the tap then does nothing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same bottom sheet as showKYCVerificationDialog but with the service KYC message;
     * confirming likewise opens Profile with is_qr_view set to true.
     */
    private void showServiceKYCVerificationDialog() {
        new BottomSheetMaterialDialog.Builder(requireActivity())
                .setTitle(getResources().getString(R.string.kyc_not_verified))
                .setMessage(getResources().getString(R.string.service_kyc_not_verified_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        Intent i = new Intent(requireContext(), Profile.class);
                        i.putExtra("is_qr_view", true);
                        startActivity(i);
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .build()
                .show();
    }
}
