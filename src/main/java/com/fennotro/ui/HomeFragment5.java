/*
 * Builds and refreshes a home dashboard showing the wallet balance, member details, a news ticker,
 * a slider carousel, service grids and shortcut tiles, each tile opening another screen. Every
 * resume fetches the balance. The first balance answer after the view is created also sends the
 * user-data request, whose JSON fills Global.user and the shared HomeActivity.service_status_list
 * that the grids, the banking tile and money-transfer routing all read. Server answers come back
 * through per-request listeners that stamp SERVER_RESPONSE before the shared onResponse dispatches
 * on it. The payment-gateway answer goes either to the QR tile or to the add-money menu, chosen by
 * the qr flag. Image downloads and callbacks check mContext first, so they skip view work once the
 * fragment is detached.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import com.fennotro.add_money.icici_bank.ICICIQR;
import com.fennotro.banking.MoneyTransferAEPS;
import com.fennotro.banking.MoneyTransferInstructions;
import com.fennotro.banking.MoneyTransferRequest;
import com.fennotro.banking.data.DMTRequestStatus;
import com.fennotro.banking.data.DMTRequestStatusListener;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetUserData;
import com.fennotro.data.GetUserDataListener;
import com.fennotro.data.Global;
import com.fennotro.data.KYCStatus;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.OfferBanner;
import com.fennotro.data.OfferType;
import com.fennotro.data.PaymentGatewayStatus;
import com.fennotro.data.PaymentGatewayStatusListener;
import com.fennotro.data.PicassoImageGetter;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ServiceType;
import com.fennotro.data.ShowAddMoneyDialog;
import com.fennotro.data.URLPaths;
import com.fennotro.data.User;
import com.fennotro.home.MobilePrepaid;
import com.fennotro.home.SelectOperator;
import com.fennotro.profile.Profile;
import com.fennotro.reports.TransactionHistory;
import com.fennotro.reports.TransactionReport;
import com.fennotro.reports.WalletSummary;
import com.fennotro.settings.MyCommission;
import com.fennotro.settings.Rewards;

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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callback interfaces, two of which declare an onResponse method; they are told
 * apart by their parameters: (String, boolean) for ServerRequest answers and (boolean, boolean)
 * for the money-transfer request status.
 */
public class HomeFragment5 extends Fragment implements ServerResponseListener, GetUserDataListener, PaymentGatewayStatusListener, DMTRequestStatusListener {

    private ImageView ivPhoto;
    private TextView tvWalletBalance, tvMemberName, tvMobileNumber, tvNews;
    private CarouselView carouselView;
    private RelativeLayout bankingLayout;
    /**
     * Tiles and section cards. onCreateView hides qr_layout, my_commission_layout, rewards_layout,
     * bookingView, utilitiesView and socialMediaView, and of these only qr_layout and
     * socialMediaView are made visible again by code here.
     */
    private RoundRectView add_money_layout, qr_layout, transaction_history_layout, wallet_summary_layout, transaction_report_layout, my_commission_layout, rewards_layout, rechargeView, billPaymentView, bookingView, utilitiesView, socialMediaView;
    private HorizontalScrollView cvOffersSlider;
    private LinearLayout offersLayout;
    private GridLayout glRecharge, glBillPayment, glBooking, glUtilities, glSocialMedia;
    /**
     * Set in onAttach and cleared in onDetach; callbacks treat a non-null value as the sign that
     * the fragment is still attached and its views may be touched.
     */
    private Context mContext;
    private ShimmerFrameLayout shimmer_layout, shimmer_layout_1;
    /**
     * onCreate is true from view creation until the first successful user-data answer, so loadData
     * requests user data once per view rather than on every resume. qr marks that the next
     * payment-gateway answer belongs to getQRStatus rather than to the add-money tile.
     */
    private Boolean onCreate = false, qr = false;
    /**
     * Replaced wholesale on each parseJSON run; the news click handler reads the field at click
     * time, so it sends the latest parsed list.
     */
    private ArrayList<NewsPanel> newsPanelList = new ArrayList<>();
    /**
     * All ServerRequest calls answer through the single onResponse. Each request's listener sets
     * SERVER_RESPONSE to that request's tag just before, and that tag is how the response is
     * routed to its parser.
     */
    private Integer SERVER_RESPONSE = 0, GET_BALANCE = 1, USER_DATA = 2, GET_OFFERS = 3, SOCIAL_MEDIA_LINKS = 4;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home5, container, false);
        // Marks a fresh view so that the first balance answer also loads user data; see loadData.
        onCreate = true;

        ivPhoto = view.findViewById(R.id.ivPhoto);
        tvWalletBalance = view.findViewById(R.id.tvWalletBalance);
        tvMemberName = view.findViewById(R.id.tvMemberName);
        tvMobileNumber = view.findViewById(R.id.tvMobileNumber);
        tvNews = view.findViewById(R.id.tvNews);
        carouselView = view.findViewById(R.id.carouselView);
        bankingLayout = view.findViewById(R.id.bankingLayout);
        add_money_layout = view.findViewById(R.id.add_money_layout);
        qr_layout = view.findViewById(R.id.qr_layout);
        transaction_history_layout = view.findViewById(R.id.transaction_history_layout);
        transaction_report_layout = view.findViewById(R.id.transaction_report_layout);
        wallet_summary_layout = view.findViewById(R.id.wallet_summary_layout);
        my_commission_layout = view.findViewById(R.id.my_commission_layout);
        rechargeView = view.findViewById(R.id.rechargeView);
        glRecharge = view.findViewById(R.id.glRecharge);
        shimmer_layout = view.findViewById(R.id.shimmer_layout);
        billPaymentView = view.findViewById(R.id.billPaymentView);
        glBillPayment = view.findViewById(R.id.glBillPayment);
        shimmer_layout_1 = view.findViewById(R.id.shimmer_layout_1);
        rewards_layout = view.findViewById(R.id.rewards_layout);
        cvOffersSlider = view.findViewById(R.id.cvOffersSlider);
        offersLayout = view.findViewById(R.id.offersLayout);
        bookingView = view.findViewById(R.id.bookingView);
        glBooking = view.findViewById(R.id.glBooking);
        utilitiesView = view.findViewById(R.id.utilitiesView);
        glUtilities = view.findViewById(R.id.glUtilities);
        socialMediaView = view.findViewById(R.id.socialMediaView);
        glSocialMedia = view.findViewById(R.id.glSocialMedia);

        // These sections start hidden; the QR tile waits for the gateway answer requested in
        // getQRStatus, and the social section waits for the link list.
        qr_layout.setVisibility(View.GONE);
        my_commission_layout.setVisibility(View.GONE);
        rewards_layout.setVisibility(View.GONE);
        bookingView.setVisibility(View.GONE);
        utilitiesView.setVisibility(View.GONE);
        socialMediaView.setVisibility(View.GONE);

        // Asks for the gateway status with qr left as it is, normally false, so onStatusResponse
        // opens the add-money menu instead of toggling the QR tile.
        add_money_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                new PaymentGatewayStatus(requireContext(), requireActivity(), URLPaths.PAYMENT_GATEWAY_STATUS, params, HomeFragment5.this, true).sendRequest();
            }
        });

        transaction_history_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), TransactionHistory.class);
                startActivity(intent);
            }
        });

        wallet_summary_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), WalletSummary.class);
                startActivity(intent);
            }
        });

        qr_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Global.user is filled in parseJSON; the QR screen opens only when the KYC status
                // string equals VERIFIED, otherwise a dialog points the user to KYC upload.
                if (Global.user.getKyc_status().equals(KYCStatus.VERIFIED.toString())){
                    Intent intent =  new Intent(requireContext(), ICICIQR.class);
                    startActivity(intent);
                } else {
                    showKYCVerificationDialog();
                }
            }
        });

        bankingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing reads the service list that parseJSON fills; see onMoneyTransferClick.
                onMoneyTransferClick();
            }
        });

        tvNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), NewsList.class);
                // Hands the news items parsed from the last user-data answer to the full list
                // screen.
                intent.putExtra("NewsList", newsPanelList);
                startActivity(intent);
            }
        });

        // A TextView scrolls a marquee only while selected, so a marquee set on this view in the
        // layout can run without focus.
        tvNews.setSelected(true);

        transaction_report_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), TransactionReport.class);
                startActivity(intent);
            }
        });

        my_commission_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), MyCommission.class);
                startActivity(intent);
            }
        });

        rewards_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), Rewards.class);
                startActivity(intent);
            }
        });

        // Guards the fixed tiles here; the grid and offer cells built later are guarded one by one
        // as they are created.
        ClickGuard.guard(add_money_layout, transaction_history_layout, wallet_summary_layout, qr_layout, tvNews, bankingLayout, transaction_report_layout, my_commission_layout);

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored so that asynchronous callbacks can test attachment before touching views.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that answers and downloads arriving after detach skip their view work.
        mContext = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the balance refreshes whenever the user returns from another
        // screen; the answer goes on to onResponse under GET_BALANCE.
        HashMap<String, String> params = new HashMap<>();
        new ServerRequest(requireContext(), requireActivity(), URLPaths.BALANCE_URL, params, listenerFor(GET_BALANCE), false).execute();
    }

    /**
     * Captures type for each request, so the value stamped into SERVER_RESPONSE is the tag of the
     * request being answered, not the tag of the last request sent.
     */
    private ServerResponseListener listenerFor(final Integer type) {
        return new ServerResponseListener() {
            @Override
            public void onResponse(String response, boolean isError) {
                SERVER_RESPONSE = type;
                HomeFragment5.this.onResponse(response, isError);
            }
        };
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Errors and answers that arrive after detach are dropped. An error on the user-data
        // request leaves onCreate true, so the next resume asks for user data again.
        if(!isError && mContext != null) {
            if(SERVER_RESPONSE.compareTo(GET_BALANCE) == 0) {
                parseBalanceJSON(response);
                // loadData acts only while onCreate is true, which chains user data after the
                // first balance of a new view.
                loadData();
            } else if(SERVER_RESPONSE.compareTo(USER_DATA) == 0) {
                // Swaps the shimmer placeholders for the real grids before parsing fills them.
                glRecharge.setVisibility(View.VISIBLE);
                glBillPayment.setVisibility(View.VISIBLE);
                shimmer_layout.setVisibility(View.GONE);
                shimmer_layout_1.setVisibility(View.GONE);
                parseJSON(response);
                // After the base data, GetUserData fetches further user details (answered in
                // onUserResponse), and the QR tile's gateway status is requested.
                new GetUserData(requireContext(), requireActivity(), this, false).sendRequest();
                getQRStatus();
                // Cleared only here, after a successful answer, so later resumes refresh just the
                // balance.
                onCreate = false;
            } else if(SERVER_RESPONSE.compareTo(GET_OFFERS) == 0) {
                // When offers have been parsed, the social-media links request follows from inside
                // parseOffersJSON.
                parseOffersJSON(response);
            } else if(SERVER_RESPONSE.compareTo(SOCIAL_MEDIA_LINKS) == 0) {
                parseSocialMediaLinksJSON(response);
            }
        }
    }

    /**
     * A missing "balance" key throws JSONException and leaves the previous text, while a value
     * that can't be parsed shows as zero. Examples: "1234.565" shows 1234.57, "12" shows 12.00 and
     * "abc" shows 0.00.
     */
    private void parseBalanceJSON(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String wallet_balance = json.getString("balance");
            BigDecimal balance;
            try {
                balance = new BigDecimal(wallet_balance);
            } catch (Exception e) {
                balance = BigDecimal.ZERO;
            }
            // Rounds HALF_UP to two places, and toPlainString avoids exponent notation, so "1E+3"
            // prints as 1000.00.
            balance = balance.setScale(2, RoundingMode.HALF_UP);
            tvWalletBalance.setText(balance.toPlainString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadData() {
        // Hides the grids behind shimmer placeholders while user data loads; the USER_DATA branch
        // of onResponse reverses this.
        if(onCreate) {
            HashMap<String, String> params = new HashMap<>();
            glRecharge.setVisibility(View.GONE);
            glBillPayment.setVisibility(View.GONE);
            shimmer_layout.setVisibility(View.VISIBLE);
            shimmer_layout_1.setVisibility(View.VISIBLE);
            new ServerRequest(requireContext(), requireActivity(), URLPaths.USER_DATA_URL, params, listenerFor(USER_DATA), false).execute();
        }
    }

    @Override
    public void onUserResponse(Boolean status) {
        // Loads the profile photo only on success, while attached, and when a non-blank file name
        // is set; the URL is BuildConfig.IMAGE_PATH followed by that name.
        if(status) {
            if(mContext != null) {
                if (!Global.user.getPhoto_file().trim().equals("")) {
                    new DownloadPhotoImage().execute(BuildConfig.IMAGE_PATH + Global.user.getPhoto_file());
                }
            }
        }
    }

    /**
     * Parses the user-data answer into Global.user, the shared service list, the news ticker, an
     * optional alert image, the service grids and the carousel, in that order. A JSONException
     * from any required key skips all later steps, but the options menu is still invalidated at
     * the end.
     */
    private void parseJSON(String response) {
        try {
            // Reset first so that each answer rebuilds the service list from scratch instead of
            // appending duplicate entries.
            HomeActivity.service_status_list = new ArrayList<>();
            JSONObject json = new JSONObject(response);
            JSONObject jsonObject = json.getJSONObject("customer_details");
            User user = new User();
            user.setFname(jsonObject.getString("first_name"));
            user.setLname(jsonObject.getString("last_name"));
            user.setId(jsonObject.getString("customer_display_id"));
            user.setMobile(jsonObject.getString("mobile"));
            user.setType(jsonObject.getString("customer_type"));
            if(jsonObject.has("email")) {
                user.setEmail(jsonObject.getString("email"));
            }
            // Replaces the global user with an object holding only the fields set above; email is
            // set only when that key is present.
            Global.user = user;

            // Tags crash reports with the display id and full name, and subscribes to a topic
            // derived from the user.
            FirebaseCrashlytics.getInstance().setUserId(Global.user.getId());
            FirebaseCrashlytics.getInstance().setCustomKey("user_name", Global.user.getFname() + " " + Global.user.getLname());
            Global.subscribeToTopic(Global.getTopicName(Global.user));

            tvMemberName.setText(Global.user.getFname() + " " + Global.user.getLname());
            tvMobileNumber.setText(Global.user.getMobile());

            // The DMT and AePS flags come from the customer object: "1" means enabled and any
            // other value disabled, and an absent key adds no entry.
            if(jsonObject.has("money_transfer_status")) {
                String dmtStatus = jsonObject.getString("money_transfer_status");
                ServiceStatus serviceStatus = new ServiceStatus("DMT", dmtStatus.equals("1"));
                HomeActivity.service_status_list.add(serviceStatus);
            }

            if(jsonObject.has("aeps_status")) {
                String aepsStatus = jsonObject.getString("aeps_status");
                ServiceStatus serviceStatus = new ServiceStatus("AePS", aepsStatus.equals("1"));
                HomeActivity.service_status_list.add(serviceStatus);
            }

            JSONArray notificationsArray = json.getJSONArray("notifications");
            String alert_image = "", redirect_link = "";
            newsPanelList = new ArrayList<>();
            // Items with alert_type "1" become ticker news. Any other type is taken as the alert
            // image, so when several appear the last one wins, and its redirect link is replaced
            // only when that item carries one.
            for (int i = 0; i < notificationsArray.length(); i++) {
                JSONObject notificationJSONObject = notificationsArray.getJSONObject(i);
                String alert_type = notificationJSONObject.getString("alert_type");
                if (alert_type.equals("1")) {
                    NewsPanel newsPanel = new NewsPanel();
                    newsPanel.setNews(notificationJSONObject.getString("html_code"));
                    newsPanelList.add(newsPanel);
                } else {
                    alert_image = notificationJSONObject.getString("html_code");
                    if(notificationJSONObject.has("redirect_link")) {
                        redirect_link = notificationJSONObject.getString("redirect_link");
                    }
                }
            }

            Global.newsPanelList = newsPanelList;
            String news = "";
            // Joins the items with five tabs between them; for example, items A and B give
            // "A\t\t\t\t\tB".
            for (int i = 0; i < Global.newsPanelList.size(); i++) {
                if (news.equals("")) {
                    news += Global.newsPanelList.get(i).getNews();
                } else {
                    news += "\t\t\t\t\t" + Global.newsPanelList.get(i).getNews();
                }
            }
            Html.ImageGetter imageGetter = new PicassoImageGetter(requireContext(), tvNews);
            // The FROM_HTML_MODE flags exist from API 24, so older versions use the overload
            // without flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvNews.setText(Html.fromHtml(news, Html.FROM_HTML_MODE_LEGACY | Html.FROM_HTML_MODE_COMPACT, imageGetter, null));
            } else {
                tvNews.setText(Html.fromHtml(news, imageGetter, null));
            }

            // The alert image shows only while HomeActivity.showAlertImage holds. With no
            // show_image preference it shows by default; when the preference exists it shows only
            // if true. An empty html_code shows nothing.
            if (HomeActivity.showAlertImage) {
                SharedPreferences sharedPreferences = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                if (sharedPreferences.contains("show_image")) {
                    Boolean status = sharedPreferences.getBoolean("show_image", false);
                    if (status) {
                        if (!alert_image.equals("")) {
                            new DownloadAlertImageTask(redirect_link).execute(BuildConfig.IMAGE_PATH + alert_image);
                        }
                    }
                } else {
                    if (!alert_image.equals("")) {
                        new DownloadAlertImageTask(redirect_link).execute(BuildConfig.IMAGE_PATH + alert_image);
                    }
                }
            }

            // Every service is added with its enabled flag, disabled ones included; readers of the
            // list filter on getStatus.
            JSONArray servicesArray = json.getJSONArray("services");
            for(int i = 0; i < servicesArray.length(); i++) {
                JSONObject serviceObject = servicesArray.getJSONObject(i);
                ServiceStatus serviceStatus = new ServiceStatus(serviceObject.getString("service"), serviceObject.getString("status").equals("1"), serviceObject.getString("service_id"), serviceObject.getString("image"), serviceObject.getString("type"));
                HomeActivity.service_status_list.add(serviceStatus);
            }

            // The banking tile shows when at least one enabled service in the list has type
            // DMT_AEPS.
            Boolean showBankingLayout = false;
            for (ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getType().equals(ServiceType.DMT_AEPS)) {
                    if(serviceStatus.getStatus()) {
                        showBankingLayout = true;
                    }
                }
            }

            if(showBankingLayout) {
                bankingLayout.setVisibility(View.VISIBLE);
            } else {
                bankingLayout.setVisibility(View.GONE);
            }

            // Runs before Refer & Earn is appended, so that entry is not in the list while the
            // grids are built.
            fillGridView();

            /* Refer & Earn */
            JSONObject referEarnJSONObject = json.getJSONObject("refer_earn");
            // Recorded only in the shared list; a missing refer_earn object throws and skips the
            // carousel setup.
            ServiceStatus serviceStatus = new ServiceStatus("Refer & Earn", referEarnJSONObject.getString("status").equals("1"));
            HomeActivity.service_status_list.add(serviceStatus);

            JSONArray sliders = json.getJSONArray("sliders");
            ArrayList<String> images = new ArrayList<>();
            for (int i = 0; i < sliders.length(); i++) {
                images.add(sliders.getJSONObject(i).getString("slider_image"));
            }

            // The carousel is set up only when sliders exist; each page downloads its image from
            // BuildConfig.SLIDE plus the name at the moment it is bound.
            if(images.size() > 0) {
                carouselView.setSize(images.size());
                carouselView.setCarouselViewListener(new CarouselViewListener() {
                    @Override
                    public void onBindView(View view, int position) {
                        ImageView imageView = view.findViewById(R.id.slider_image);
                        new DownloadImageTask(imageView).execute(BuildConfig.SLIDE + images.get(position));
                    }
                });
                carouselView.show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sits outside the try, so the menu is rebuilt even when parsing stopped early.
        requireActivity().invalidateOptionsMenu();
    }

    private void getQRStatus() {
        // Set before sending so that the matching onStatusResponse toggles the QR tile instead of
        // opening the add-money menu.
        qr = true;
        HashMap<String, String> params = new HashMap<>();
        new PaymentGatewayStatus(requireContext(), requireActivity(), URLPaths.PAYMENT_GATEWAY_STATUS, params, HomeFragment5.this, true).sendRequest();
    }

    @Override
    public void onStatusResponse(Boolean cashfree_status, String cashfree_upi, Boolean upi_status, String upi_id, Boolean instant_pay, String instant_pay_order_id, Boolean instant_pay_status, Boolean pay_status, Boolean bill_pay_status, Boolean adjust_status, Boolean pay_status_service, String virtual_account_number, String virtual_ifsc_code, String bank_name, String virtual_branch_name, String phone_number, Boolean paytm_status, Boolean live, String mer_id, Boolean go_to_cashfree, String razorpay_key, Boolean razorpay_status, Boolean icici_status, Boolean icici_is_live, Boolean easebuzz_status, Boolean is_live, String easebuzz_env, String easebuzz_sub_merchant_id, String easebuzz_key, String easebuzz_salt, String easebuzz_subscription_environment, Boolean easebuzz_upi_status, String easebuzz_display_array, Boolean gatewayFlag17, String gatewayValue16, Boolean gatewayFlag18, Boolean gatewayFlag19, Boolean gatewayFlag20, Boolean gatewayFlag21, Boolean gatewayFlag22, String gatewayValue17, String gatewayValue18, String gatewayValue19, String gatewayValue20, String gatewayValue21, Boolean gatewayFlag23, String gatewayValue22, Boolean gatewayFlag24, String gatewayValue23, Boolean gatewayFlag25, Boolean gatewayFlag26, Boolean qr_status, String gatewayValue24, String gatewayValue25, Boolean gatewayFlag28, String gatewayValue26, Boolean gatewayFlag29, Boolean gatewayFlag30, Boolean gatewayFlag31, Boolean gatewayFlag32, Boolean gatewayFlag33, String gatewayValue27, String gatewayValue28, String gatewayValue29, String gatewayValue30, String gatewayValue31, Boolean gatewayFlag34, String gatewayValue32, Boolean gatewayFlag35, String gatewayValue33, Boolean gatewayFlag36, String gatewayValue34, Boolean gatewayFlag37, String gatewayValue35, Boolean gatewayFlag38, String gatewayValue36, Boolean gatewayFlag39, String gatewayValue37) {
        // One callback serves two requests. With qr set it only toggles the QR tile from qr_status
        // and clears the flag; otherwise it passes every value unchanged to the add-money menu.
        if(mContext != null) {
            if(qr) {
                if (qr_status) {
                    qr_layout.setVisibility(View.VISIBLE);
                } else {
                    qr_layout.setVisibility(View.GONE);
                }
                qr = false;
            } else {
                ShowAddMoneyDialog.showAddMoneyMenu(requireContext(), cashfree_status, cashfree_upi, upi_status, upi_id, instant_pay, instant_pay_order_id, instant_pay_status, pay_status, bill_pay_status, adjust_status, pay_status_service, virtual_account_number, virtual_ifsc_code, bank_name, virtual_branch_name, phone_number, paytm_status, live, mer_id, go_to_cashfree, razorpay_key, razorpay_status, icici_status, icici_is_live, easebuzz_status, is_live, easebuzz_env, easebuzz_sub_merchant_id, easebuzz_key, easebuzz_salt, easebuzz_subscription_environment, easebuzz_upi_status, easebuzz_display_array, gatewayFlag17, gatewayValue16, gatewayFlag18, gatewayFlag19, gatewayFlag20, gatewayFlag21, gatewayFlag22, gatewayValue17, gatewayValue18, gatewayValue19, gatewayValue20, gatewayValue21, gatewayFlag23, gatewayValue22, gatewayFlag24, gatewayValue23, gatewayFlag25, gatewayFlag26, qr_status, gatewayValue24, gatewayValue25, gatewayFlag28, gatewayValue26, gatewayFlag29, gatewayFlag30, gatewayFlag31, gatewayFlag32, gatewayFlag33, gatewayValue27, gatewayValue28, gatewayValue29, gatewayValue30, gatewayValue31, gatewayFlag34, gatewayValue32, gatewayFlag35, gatewayValue33, gatewayFlag36, gatewayValue34, gatewayFlag37, gatewayValue35, gatewayFlag38, gatewayValue36, gatewayFlag39, gatewayValue37);
            }
        }
    }

    @Override
    public void onResponse(boolean dmtRequestPending, boolean aepsRequestPending) {
        // Answers DMTRequestStatus from onMoneyTransferClick. With no DMT or AePS request pending
        // the instructions screen opens, otherwise the request screen; for example, DMT pending
        // and AePS not pending opens MoneyTransferRequest.
        if(!dmtRequestPending && !aepsRequestPending) {
            startActivity(new Intent(requireContext(), MoneyTransferInstructions.class));
        } else {
            startActivity(new Intent(requireContext(), MoneyTransferRequest.class));
        }
    }

    /**
     * Downloads one carousel image off the main thread. On any failure the bitmap is null, and the
     * view then shows no image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        ImageView imageView;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap logo = null;
            try {
                URL logo_url = new URL(url);
                // try-with-resources closes the stream even when decoding fails; decodeStream
                // returns null for data it can't decode.
                try (InputStream logo_in = FirebasePerfUrlConnection.openStream(logo_url)) {
                    logo = BitmapFactory.decodeStream(logo_in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return logo;
        }

        protected void onPostExecute(Bitmap logo) {
            super.onPostExecute(logo);
            // Skips the view update when the fragment detached during the download.
            if (mContext != null) {
                imageView.setImageBitmap(logo);
            }
        }
    }

    /**
     * Same download as the carousel task, but the result goes to the profile photo view.
     */
    private class DownloadPhotoImage extends AsyncTask<String, Void, Bitmap> {

        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap photo = null;
            try {
                URL photo_url = new URL(url);
                try (InputStream logo_in = FirebasePerfUrlConnection.openStream(photo_url)) {
                    photo = BitmapFactory.decodeStream(logo_in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return photo;
        }

        protected void onPostExecute(Bitmap photo) {
            super.onPostExecute(photo);
            if (mContext != null) {
                ivPhoto.setImageBitmap(photo);
            }
        }
    }

    /**
     * Downloads the alert image and shows it in a non-cancelable dialog. The close icon dismisses
     * it, and when a redirect link exists, tapping the image opens that link.
     */
    private class DownloadAlertImageTask extends AsyncTask<String, Void, Bitmap> {

        private String redirect_link;

        public DownloadAlertImageTask(String redirect_link) {
            this.redirect_link = redirect_link;
        }

        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap logo = null;
            try {
                URL logo_url = new URL(url);
                try (InputStream logo_in = FirebasePerfUrlConnection.openStream(logo_url)) {
                    logo = BitmapFactory.decodeStream(logo_in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return logo;
        }

        protected void onPostExecute(Bitmap logo) {
            super.onPostExecute(logo);
            if (mContext != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);

                ImageView ivClose = view.findViewById(R.id.ivClose);
                ImageView imageView = view.findViewById(R.id.imageView);
                imageView.setImageBitmap(logo);
                builder.setView(view);
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                // A transparent window background leaves only the inflated layout visible around
                // the image.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.show();

                // Both an empty string and the literal text "null" mean no link, and the image
                // then does nothing when tapped.
                if(!redirect_link.equals("") && !redirect_link.equals("null")) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect_link));
                                startActivity(browse);
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Cleared only after the dialog has been shown, so a run that finishes after
                // detach leaves the flag set for a later user-data load.
                HomeActivity.showAlertImage = false;
            }
        }
    }

    /**
     * Rebuilds the recharge and bill-payment grids from the enabled services of each type in the
     * shared list. Any exception, such as requireContext throwing after detach, stops the rebuild
     * and does not reach the caller.
     */
    private void fillGridView() {
        try {
            glRecharge.removeAllViews();
            for (ServiceStatus service : HomeActivity.service_status_list) {
                if (service.getStatus() && service.getType().equals(ServiceType.RECHARGE)) {
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item_2, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + service.getImage());
                    textView.setText(service.getService_name());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onServiceClick(service);
                        }
                    });

                    ClickGuard.guard(view);

                    // A width of 0 with column weight 1 lets the cells in a row share the width
                    // equally.
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    glRecharge.addView(view, param);
                }
            }

            // An empty grid hides its whole section, and nothing in this method shows that section
            // again.
            if(glRecharge.getChildCount() == 0) {
                rechargeView.setVisibility(View.GONE);
            }

            glBillPayment.removeAllViews();
            for (ServiceStatus service : HomeActivity.service_status_list) {
                if (service.getStatus() && service.getType().equals(ServiceType.BILL_PAYMENT)) {
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item_2, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + service.getImage());
                    textView.setText(service.getService_name());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onServiceClick(service);
                        }
                    });

                    ClickGuard.guard(view);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    glBillPayment.addView(view, param);
                }
            }

            if(glBillPayment.getChildCount() == 0) {
                billPaymentView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The prepaid service id opens the prepaid screen; every other service, including those built
     * from offer banners, opens operator selection with the ServiceStatus attached.
     */
    final void onServiceClick(ServiceStatus service) {
        Intent intent;
        if(service.getService_id().equals(ServiceType.PREPAID_ID.toString())) {
            intent = new Intent(requireContext(), MobilePrepaid.class);
        } else {
            intent = new Intent(requireContext(), SelectOperator.class);
        }
        intent.putExtra("ServiceStatus", service);
        startActivity(intent);
    }

    private void onMoneyTransferClick() {
        // When DMT or AePS is enabled, the combined screen opens directly; otherwise the
        // pending-request status picks the screen in onResponse(boolean, boolean).
        if(ServiceStatus.getServiceStatus("DMT", HomeActivity.service_status_list) || ServiceStatus.getServiceStatus("AePS", HomeActivity.service_status_list)) {
            Intent intent = new Intent(requireContext(), MoneyTransferAEPS.class);
            startActivity(intent);
        } else {
            HashMap<String, String> params = new HashMap<>();
            new DMTRequestStatus(requireContext(), requireActivity(), params, HomeFragment5.this, true).sendRequest();
        }
    }

    /**
     * Parses offer banners from a JSON array. The catch sits outside the loop, so a bad entry
     * stops parsing there but keeps earlier banners; for example, two valid entries followed by
     * one lacking "message" give two banners.
     */
    private void parseOffersJSON(String response) {
        ArrayList<OfferBanner> offerBanners = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject offerObject = jsonArray.getJSONObject(i);
                String thumbnail_img = offerObject.getString("thumbnail_img");
                String offer_type = offerObject.getString("offer_type");
                String service_id = offerObject.getString("service_id");
                String service_name = offerObject.getString("service");
                String service_type = offerObject.getString("type");
                String message = offerObject.getString("message");
                String description = offerObject.getString("description");

                OfferBanner offerBanner = new OfferBanner(thumbnail_img, message, description, service_id, service_name, service_type, offer_type);
                offerBanners.add(offerBanner);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(offerBanners.size() > 0) {
            cvOffersSlider.setVisibility(View.VISIBLE);
        } else {
            cvOffersSlider.setVisibility(View.GONE);
        }

        fillOffers(offerBanners);

        // Requests social-media links after offers whatever the offers outcome; the answer comes
        // back under SOCIAL_MEDIA_LINKS.
        new ServerRequest(requireContext(), requireActivity(), URLPaths.SOCIAL_MEDIA_LINKS, new HashMap<>(), listenerFor(SOCIAL_MEDIA_LINKS), false).execute();
    }

    /**
     * Builds one card per offer with a random two-colour gradient background, cycling the gradient
     * direction through eight orientations.
     */
    private void fillOffers(ArrayList<OfferBanner> offerBanners) {

        ArrayList<GradientDrawable.Orientation> gradientOrientations = new ArrayList<>();
        gradientOrientations.add(GradientDrawable.Orientation.TOP_BOTTOM);
        gradientOrientations.add(GradientDrawable.Orientation.TR_BL);
        gradientOrientations.add(GradientDrawable.Orientation.RIGHT_LEFT);
        gradientOrientations.add(GradientDrawable.Orientation.BR_TL);
        gradientOrientations.add(GradientDrawable.Orientation.BOTTOM_TOP);
        gradientOrientations.add(GradientDrawable.Orientation.BL_TR);
        gradientOrientations.add(GradientDrawable.Orientation.LEFT_RIGHT);
        gradientOrientations.add(GradientDrawable.Orientation.TL_BR);

        offersLayout.removeAllViews();
        for(int i = 0; i < offerBanners.size(); i++) {
            View view = LayoutInflater.from(requireContext()).inflate(R.layout.slider_banner_layout, null);

            LinearLayout linearLayout = view.findViewById(R.id.linearLayout);
            ImageView imageView = view.findViewById(R.id.imageView);
            TextView tvHeading = view.findViewById(R.id.tvHeading);
            TextView tvData = view.findViewById(R.id.tvData);

            OfferBanner offerBanner = offerBanners.get(i);
            tvHeading.setText(offerBanner.getHeading());
            tvData.setText(offerBanner.getData());
            Global.loadImage(requireContext(), imageView, URLPaths.OFFER_IMAGE_PATH + offerBanner.getIcon());

            // Both colours are fully opaque with random RGB values, so card colours change each
            // time the list is built.
            int[] colors = new int[2];
            Random random = new Random();

            int red1 = random.nextInt(256);
            int green1 = random.nextInt(256);
            int blue1 = random.nextInt(256);
            colors[0] = Color.argb(255, red1, green1, blue1);

            int red2 = random.nextInt(256);
            int green2 = random.nextInt(256);
            int blue2 = random.nextInt(256);
            colors[1] = Color.argb(255, red2, green2, blue2);

            // Picks the orientation by index; for example, i = 8 gives 8 % 8 = 0, TOP_BOTTOM, and
            // i = 9 gives TR_BL.
            int index = i % gradientOrientations.size();
            GradientDrawable gradientDrawable = new GradientDrawable(gradientOrientations.get(index), colors);
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            linearLayout.setBackground(gradientDrawable);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Add-money offers replay the tile click, so they follow the same
                    // gateway-status flow. Service offers build an enabled ServiceStatus with no
                    // image, and other offer types do nothing.
                    if(offerBanner.getOffer_type().equals(OfferType.ADD_MONEY.toString())) {
                        add_money_layout.performClick();
                    } else if(offerBanner.getOffer_type().equals(OfferType.SERVICE.toString())) {
                        ServiceStatus service = new ServiceStatus(offerBanner.getService_name(), true, offerBanner.getService_id(), "", offerBanner.getService_type());
                        onServiceClick(service);
                    }
                }
            });

            ClickGuard.guard(view);
            offersLayout.addView(view);
        }
    }

    /**
     * Rebuilds the social grid from entries whose status is "1". A parse error leaves the cells
     * added so far and skips the visibility update.
     */
    private void parseSocialMediaLinksJSON(String response) {
        try {
            glSocialMedia.removeAllViews();
            JSONArray jsonArray = new JSONArray(response);
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String name = object.getString("name");
                String image = object.getString("image");
                String link = object.getString("link");
                String status = object.getString("status");

                if(status.equals("1")) {
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item_2, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), imageView, URLPaths.MEDIA_IMAGE_PATH + image);
                    textView.setText(name);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSocialMediaLink(link);
                        }
                    });

                    ClickGuard.guard(view);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    glSocialMedia.addView(view, param);
                }
            }

            // The section shows only when at least one link is enabled.
            if(glSocialMedia.getChildCount() == 0) {
                socialMediaView.setVisibility(View.GONE);
            } else {
                socialMediaView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The catch covers links that no installed app can open, for which startActivity throws.
     */
    private void onSocialMediaLink(String link) {
        try {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showKYCVerificationDialog() {
        // Non-cancelable bottom sheet: the upload button opens Profile with is_qr_view set, and
        // cancel only dismisses.
        new BottomSheetMaterialDialog.Builder(requireActivity())
                .setTitle(getResources().getString(R.string.kyc_not_verified))
                .setMessage(getResources().getString(R.string.qr_kyc_not_verified_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(requireContext(), Profile.class);
                        intent.putExtra("is_qr_view", true);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                    }
                })
                .build()
                .show();
    }
}
