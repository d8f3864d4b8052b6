/*
 * Runs a home screen fragment that shows wallet figures, a scrolling news line, a slide carousel
 * and grids of service shortcuts, all filled from server replies. Each time the fragment resumes
 * it requests the balance. The first balance reply after the view is created also triggers one
 * user-data request, whose reply rebuilds the shared service list, the user, the news and the
 * slides. The SERVER_RESPONSE field and the onCreate flag decide which parser handles a reply and
 * whether user data is requested. Image downloads and dialogs only touch the UI while the fragment
 * is attached, which is tracked by mContext.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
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
import com.fennotro.BuildConfig;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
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
import com.fennotro.data.URLPaths;
import com.fennotro.data.User;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.home.MobilePrepaid;
import com.fennotro.home.SelectOperator;
import com.fennotro.reports.TodaysSale;
import com.fennotro.reports.TransactionReport;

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
 * Listens for the balance and user-data replies through one onResponse, and for the payment
 * gateway status reply that opens the add-money menu.
 */
public class HomeFragment2 extends Fragment implements ServerResponseListener, PaymentGatewayStatusListener {

    /**
     * The three figure views are written only by parseBalanceJSON, always as two-decimal plain
     * strings. tvNews shows every news entry joined into one HTML string.
     */
    private TextView tvWalletBalance, tvTodaysSale, tvCommission, tvNews;
    /**
     * Configured only when the user-data reply has at least one slider entry.
     */
    private CarouselView carouselView;
    // Tells which request the next server response belongs to
    private Integer SERVER_RESPONSE = 0;
    /**
     * Boxed constants that are compared with compareTo, so the check does not depend on Integer
     * identity.
     */
    private final Integer USER_DATA = 1;
    private final Integer GET_BALANCE = 2;
    /**
     * Non-null only between onAttach and onDetach. Callbacks that arrive later check it before
     * calling requireContext, which throws when the fragment is detached.
     */
    private Context mContext;
    /**
     * True from view creation until the first user-data reply is parsed. While it is true, every
     * balance reply starts another user-data request.
     */
    private Boolean onCreate = false;
    /**
     * Replaced with a fresh list on every user-data parse. Until then it is empty, so the news
     * screen opened from tvNews gets an empty list.
     */
    private ArrayList<NewsPanel> newsPanelList = new ArrayList<>();
    /**
     * One grid per service category. fillGridView clears and refills them from
     * HomeActivity.service_status_list.
     */
    private GridLayout glRecharge, glBillPayment, glUtilities, glBooking, glOthers;
    /**
     * Placeholders shown over the recharge and bill payment grids while a user-data request is
     * pending.
     */
    private ShimmerFrameLayout shimmer_layout, shimmer_layout_1;
    /**
     * The category cards wrap the grids and are hidden when their grid ends up with no items. The
     * other cards are fixed shortcuts.
     */
    private CardView cvRecharge, cvBillPayment, cvUtilities, cvBooking, cvOthers, cvAddMoney, cvTransactionReport, cvTodaysSale, cvEcommerce;

    /**
     * Inflates the layout, looks up every view and wires the shortcut clicks. It also sets
     * onCreate, so the next balance reply triggers a user-data fetch for this new view.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home2, container, false);
                        
        tvWalletBalance = view.findViewById(R.id.tvWalletBalance);
        tvTodaysSale = view.findViewById(R.id.tvTodaysSale);
        tvCommission = view.findViewById(R.id.tvCommission);
        carouselView = view.findViewById(R.id.carouselView);
        tvNews = view.findViewById(R.id.tvNews);
        cvAddMoney = view.findViewById(R.id.cvAddMoney);
        cvTransactionReport = view.findViewById(R.id.cvTransactionReport);
        cvEcommerce = view.findViewById(R.id.cvEcommerce);
        cvRecharge = view.findViewById(R.id.cvRecharge);
        glRecharge = view.findViewById(R.id.glRecharge);
        shimmer_layout = view.findViewById(R.id.shimmer_layout);
        cvBillPayment = view.findViewById(R.id.cvBillPayment);
        glBillPayment = view.findViewById(R.id.glBillPayment);
        shimmer_layout_1 = view.findViewById(R.id.shimmer_layout_1);
        cvUtilities = view.findViewById(R.id.cvUtilities);
        cvBooking = view.findViewById(R.id.cvBooking);
        cvOthers = view.findViewById(R.id.cvOthers);
        glUtilities = view.findViewById(R.id.glUtilities);
        glBooking = view.findViewById(R.id.glBooking);
        glOthers = view.findViewById(R.id.glOthers);
        cvTodaysSale = view.findViewById(R.id.cvTodaysSale);

        // Set before any request can return, because loadData reads it when the balance reply from
        // onResume arrives.
        onCreate = true;
        cvAddMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server for the gateway settings with no parameters. The reply comes
                // back through onStatusResponse on this fragment, which then opens the add-money
                // menu.
                PaymentGatewayStatus paymentGatewayStatus = new PaymentGatewayStatus(requireContext(), requireActivity(), URLPaths.PAYMENT_GATEWAY_STATUS, new HashMap<>(), HomeFragment2.this, true);
                paymentGatewayStatus.sendRequest();
            }
        });

        cvTransactionReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), TransactionReport.class);
                startActivity(intent);
            }
        });
        cvEcommerce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), EcommerceActivity.class);
                startActivity(intent);
            }
        });

        tvNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), NewsList.class);
                // Passes whatever list the last user-data parse built, so tapping before that
                // reply arrives sends an empty list.
                intent.putExtra("NewsList", newsPanelList);
                startActivity(intent);
            }
        });

        cvTodaysSale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), TodaysSale.class);
                startActivity(intent);
            }
        });

        // A TextView ellipsized as a marquee scrolls only while it is selected, so this starts the
        // news ticker moving.
        tvNews.setSelected(true);
        // The news view and the four shortcut cards are handed to ClickGuard together, after all
        // their listeners have been set.
        View[] views = {cvAddMoney, cvTransactionReport, cvEcommerce, cvTodaysSale};
        ClickGuard.guard(tvNews, views);
        
        return view;
    }

    /**
     * Gets the full set of gateway flags and texts for the add-money menu and passes them
     * unchanged, in the same order, to ShowAddMoneyDialog.showAddMoneyMenu.
     */
    @Override
    public void onStatusResponse(Boolean isGatewayChargeAvailable, String upiGatewayChargeType, Boolean showUpi, String upiChargeType, Boolean upiTransactionCharges, String upi_percentage_percentage, Boolean upiMinimumCharges, Boolean upiChargeCreditInUserAccount, Boolean upiTransactionLimitEnable, Boolean upiDailyLimitEnable, Boolean showUpiTransactionLimitAlert, String maximumUpiTransactionLimit, String minimumUpiTransactionAmount, String upiDailyTransactionLimitAmount, String upiDailyTransactionLimitPercentage, String upiDailyTransactionLimitAlertPercentage, Boolean showBank1, Boolean appendReceiverDetailInBankReference, String bankTransactionFlag, Boolean showBank2, String bank2IncomingFlag, Boolean showBank3, Boolean showBank4, Boolean showBank5, Boolean showGateway1, Boolean showGateway2, String onlineTransactionAmountMinimumLimit, String onlineTransactionAmountMaximumLimit, String disclaimer, String chargeDisclaimer, String depositInSpecificIciciAccount, Boolean showBbps, String bbpsPaymentParameters, Boolean automaticPayoutCharges, String gatewayChargeValue, Boolean gatewayMinCharges, Boolean showGateway2PA, Boolean showQR, Boolean availableCouponUpi, Boolean availableCardUpi, String onlineChargeValue, String onlineChargeLevel, String cardGatewayChargeLevel, String netbankingGatewayChargeLevel, String wallet_gatewayChargeLevel, Boolean defaultCard, String defaultCardValue, Boolean cardTpv, String cardTpvValue, Boolean availableNetBankingUpi, Boolean availableUpiOnline, Boolean availableOnlineUpi, String extraText1, String extraText2, Boolean netBanking1, String netBankingChargeValue, Boolean showPhonePe, Boolean showZaakPay, Boolean otherBank, Boolean showGPay, Boolean showuUPI, String category, String device, String pin, String pan, String wallet_pan, Boolean cygnus_is_airtel_payment, String cygnus_airtel_payment_parameters_rt, Boolean cygnus_is_paytm_payment, String cygnus_paytm_payment_parameters_rt, Boolean showPaytmAddMoney, String extraText3, Boolean showPiramalPay, String extraText4, Boolean extraFlag1, String extraText5, Boolean extraFlag2, String extraText6) {
        // The reply can come after the fragment has detached. In that case the menu is skipped, so
        // requireContext never runs without a host.
        if (mContext != null) {
            ShowAddMoneyDialog.showAddMoneyMenu(requireContext(), isGatewayChargeAvailable, upiGatewayChargeType, showUpi, upiChargeType, upiTransactionCharges, upi_percentage_percentage, upiMinimumCharges, upiChargeCreditInUserAccount, upiTransactionLimitEnable, upiDailyLimitEnable, showUpiTransactionLimitAlert, maximumUpiTransactionLimit, minimumUpiTransactionAmount, upiDailyTransactionLimitAmount, upiDailyTransactionLimitPercentage, upiDailyTransactionLimitAlertPercentage, showBank1, appendReceiverDetailInBankReference, bankTransactionFlag, showBank2, bank2IncomingFlag, showBank3, showBank4, showBank5, showGateway1, showGateway2, onlineTransactionAmountMinimumLimit, onlineTransactionAmountMaximumLimit, disclaimer, chargeDisclaimer, depositInSpecificIciciAccount, showBbps, bbpsPaymentParameters, automaticPayoutCharges, gatewayChargeValue, gatewayMinCharges, showGateway2PA, showQR, availableCouponUpi, availableCardUpi, onlineChargeValue, onlineChargeLevel, cardGatewayChargeLevel, netbankingGatewayChargeLevel, wallet_gatewayChargeLevel, defaultCard, defaultCardValue, cardTpv, cardTpvValue, availableNetBankingUpi, availableUpiOnline, availableOnlineUpi, extraText1, extraText2, netBanking1, netBankingChargeValue, showPhonePe, showZaakPay, otherBank, showGPay, showuUPI, category, device, pin, pan, wallet_pan, cygnus_is_airtel_payment, cygnus_airtel_payment_parameters_rt, cygnus_is_paytm_payment, cygnus_paytm_payment_parameters_rt, showPaytmAddMoney, extraText3, showPiramalPay, extraText4, extraFlag1, extraText5, extraFlag2, extraText6);
        }
    }

    /**
     * Refreshes the balance each time the fragment becomes visible again, including on return from
     * any screen it launched. The reply's listener marks it as a balance reply before handing it
     * to onResponse.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The balance request carries no parameters.
        HashMap<String, String> map = new HashMap<>();
        // This is set when the balance reply arrives, so onResponse routes it to
        // parseBalanceJSON.
        ServerRequest request = new ServerRequest(requireContext(), requireActivity(), URLPaths.BALANCE_URL, map, new ServerResponseListener() {
            @Override
            public void onResponse(String result, boolean isError) {
                SERVER_RESPONSE = GET_BALANCE;
                HomeFragment2.this.onResponse(result, isError);
            }
        }, false);
        // Executed on every resume, so the wallet, sale and commission figures are re-fetched each
        // time, while user data is fetched again only after a new view is created.
        request.execute();
    }

    /**
     * Routes a reply by SERVER_RESPONSE. A user-data reply reveals the grids and is parsed; a
     * balance reply is parsed and may chain the user-data request. Error replies, and replies that
     * arrive while detached, are dropped without touching the UI.
     */
    @Override
    public void onResponse(String result, boolean isError) {
        if(!isError){
            if (mContext != null) {
                    // The balance reply's own listener sets GET_BALANCE when it arrives, and
                    // loadData sets USER_DATA before the user-data request, so a balance reply
                    // and a pending user-data reply are each parsed as their own kind.
                    if (SERVER_RESPONSE.compareTo(USER_DATA) == 0) {
                        // Grids are shown and shimmers hidden before parsing, so the placeholders
                        // go away even if parseJSON stops part way on a JSON error.
                        glRecharge.setVisibility(View.VISIBLE);
                        glBillPayment.setVisibility(View.VISIBLE);
                        shimmer_layout.setVisibility(View.GONE);
                        shimmer_layout_1.setVisibility(View.GONE);
                        parseJSON(result);
                        // Cleared only after a user-data reply, so later balance replies in the
                        // same view do not fetch user data again.
                        onCreate = false;
                    } else if (SERVER_RESPONSE.compareTo(GET_BALANCE) == 0) {
                        parseBalanceJSON(result);
                        // Runs after every balance reply, but loadData does nothing once onCreate
                        // is false.
                        loadData();
                    }
                }
        }
    }

    /**
     * Writes the balance, and the sale and commission when present, each rounded half-up to two
     * places. For example "1234.565" shows as 1234.57, and "1e3" shows as 1000.00 because
     * toPlainString avoids exponent notation.
     */
    private void parseBalanceJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            // "balance" is required. If it is missing, getString throws, the outer catch ends the
            // method, and sale and commission are not updated either.
            String balance = jsonObject.getString("balance");
            BigDecimal balanceBD;
            // A value that is not a number, such as "abc", shows as 0.00 instead of aborting the
            // update.
            try {
                balanceBD = new BigDecimal(balance);
            } catch (Exception e) {
                balanceBD = BigDecimal.ZERO;
            }
            String balanceStr = balanceBD.setScale(2, RoundingMode.HALF_UP).toPlainString();
            tvWalletBalance.setText(balanceStr);

            // "sale" and "commission" are optional. When a key is absent, the view keeps its
            // previous text.
            if(jsonObject.has("sale")) {
                String sale = jsonObject.getString("sale");
                BigDecimal saleBD;
                try {
                    saleBD = new BigDecimal(sale);
                } catch (Exception e) {
                    saleBD = BigDecimal.ZERO;
                }
                String saleStr = saleBD.setScale(2, RoundingMode.HALF_UP).toPlainString();
                tvTodaysSale.setText(saleStr);
            }

            if(jsonObject.has("commission")) {
                String commissionValue = jsonObject.getString("commission");
                BigDecimal commission;
                try {
                    commission = new BigDecimal(commissionValue);
                } catch (Exception e) {
                    commission = BigDecimal.ZERO;
                }
                String commissionStr = commission.setScale(2, RoundingMode.HALF_UP).toPlainString();
                tvCommission.setText(commissionStr);
            }

        } catch (JSONException e) {
            // A JSON error only logs, so the views keep the values from the previous reply.
            e.printStackTrace();
        }
    }

    /**
     * Starts the user-data request only while onCreate is true. It marks the next reply as user
     * data and swaps the recharge and bill payment grids for shimmers until that reply arrives.
     */
    private void loadData() {
        if (onCreate) {
            HashMap<String, String> map = new HashMap<>();
            // Set before execute, so the reply, which comes straight back to this fragment's
            // onResponse, is parsed as user data.
            SERVER_RESPONSE = USER_DATA;
            glRecharge.setVisibility(View.GONE);
            glBillPayment.setVisibility(View.GONE);
            shimmer_layout.setVisibility(View.VISIBLE);
            shimmer_layout_1.setVisibility(View.VISIBLE);
            ServerRequest request = new ServerRequest(requireContext(), requireActivity(), URLPaths.USER_DATA_URL, map, this, false);
            request.execute();
        }
    }

    /**
     * Rebuilds the user, the service list, the news ticker, the optional alert image, the service
     * grids and the carousel from one reply. A JSONException stops the rest of the steps, and the
     * options menu is refreshed either way.
     */
    private void parseJSON(String response) {
        try {
            // The shared list is replaced, not cleared. After this line it holds only what this
            // reply adds, in this order: DMT and AePS entries, the services array, then the
            // refer-and-earn entry.
            HomeActivity.service_status_list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            // These five customer fields are required; a missing one throws before Global.user is
            // replaced. Email and business name are optional and stay unset when absent.
            JSONObject customerDetailsJSONObject = jsonObject.getJSONObject("customer_details");
            
            User user = new User();
            user.setFname(customerDetailsJSONObject.getString("first_name"));
            user.setLname(customerDetailsJSONObject.getString("last_name"));
            user.setId(customerDetailsJSONObject.getString("customer_display_id"));
            user.setMobile(customerDetailsJSONObject.getString("mobile"));
            user.setType(customerDetailsJSONObject.getString("customer_type"));
            if(customerDetailsJSONObject.has("email"))
                user.setEmail(customerDetailsJSONObject.getString("email"));
            
            if(customerDetailsJSONObject.has("business_name"))
                user.setBusiness_name(customerDetailsJSONObject.getString("business_name"));
            
            Global.user = user;
            // Tags crash reports with the display id and full name of the user just parsed.
            FirebaseCrashlytics.getInstance().setUserId(Global.user.getId());
            FirebaseCrashlytics.getInstance().setCustomKey("user_name", Global.user.getFname() + " " + Global.user.getLname());
            Global.subscribeToTopic(Global.getTopicName(Global.user));

            // Only the string "1" counts as enabled here; any other value adds the entry as
            // disabled.
            if(customerDetailsJSONObject.has("money_transfer_status")) {
                String money_transfer_status = customerDetailsJSONObject.getString("money_transfer_status");
                ServiceStatus serviceStatus = new ServiceStatus("DMT", money_transfer_status.equals("1"));
                HomeActivity.service_status_list.add(serviceStatus);
            }

            if(customerDetailsJSONObject.has("aeps_status")) {
                String aeps_status = customerDetailsJSONObject.getString("aeps_status");
                ServiceStatus serviceStatus = new ServiceStatus("AePS", aeps_status.equals("1"));
                HomeActivity.service_status_list.add(serviceStatus);
            }

            // Entries with alert_type "1" become news lines. Every other entry overwrites
            // alertImg, so only the last such entry's html_code is kept.
            JSONArray notifications = jsonObject.getJSONArray("notifications");
            newsPanelList = new ArrayList<>();
            String alertImg = "";
            for(int i=0;i<notifications.length();i++) {
                JSONObject jsonObject1 = notifications.getJSONObject(i);

                if(jsonObject1.getString("alert_type").equals("1")) {
                    NewsPanel newsPanel = new NewsPanel();
                    newsPanel.setNews(jsonObject1.getString("html_code"));
                    newsPanelList.add(newsPanel);
                } else {
                    alertImg = jsonObject1.getString("html_code");
                }
            }

            Global.newsPanelList = newsPanelList;
            String all_news = "";
            // Joins the news entries with five tab characters between them but none at the ends.
            // For example, entries "A" and "B" become "A" followed by five tabs and "B".
            for(int i=0;i<Global.newsPanelList.size();i++) {
                if(!all_news.equals("")) {
                    for(int s=0;s<5;s++)
                        all_news += "\t";
                }
                all_news += Global.newsPanelList.get(i).getNews();
            }

            // The HTML conversion has its own catch, so a rendering failure leaves the ticker as
            // it was but the alert image, grids and slides are still processed.
            try {
                PicassoImageGetter imageGetter = new PicassoImageGetter(requireContext(), tvNews);
                Spanned convertedHtml;
                // The flags overload of Html.fromHtml exists only from API 24, so older devices
                // use the deprecated two-argument form with the same image getter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    convertedHtml = Html.fromHtml(all_news, Html.FROM_HTML_MODE_COMPACT, imageGetter, null);
                } else {
                    convertedHtml = Html.fromHtml(all_news, imageGetter, null);
                }
                tvNews.setText(convertedHtml);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The alert image is offered only while HomeActivity.showAlertImage is true.
            // DownloadAlertImageTask clears that flag once it shows the dialog.
            if (HomeActivity.showAlertImage) {
                SharedPreferences sharedPreferences = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                // A stored "show_image" of false suppresses the alert. With no stored key the
                // alert is shown whenever an image name exists, and an empty name never starts a
                // download.
                if (sharedPreferences.contains("show_image")) {
                    Boolean show = sharedPreferences.getBoolean("show_image", false);
                    if (show && !alertImg.equals("")) {
                        String[] urls = new String[]{BuildConfig.IMAGE_PATH + alertImg};
                        new DownloadAlertImageTask().execute(urls);
                    }
                } else {
                    if (!alertImg.equals("")) {
                        String[] urls = new String[]{BuildConfig.IMAGE_PATH + alertImg};
                        new DownloadAlertImageTask().execute(urls);
                    }
                }
            }


            // Each service gets its name, enabled flag, id, image name and type. These entries
            // feed the category grids.
            JSONArray services = jsonObject.getJSONArray("services");
            for(int i=0;i<services.length();i++) {
                JSONObject service = services.getJSONObject(i);
                ServiceStatus serviceStatus = new ServiceStatus(service.getString("service"), service.getString("status").equals("1"), service.getString("service_id"), service.getString("image"), service.getString("type"));
                HomeActivity.service_status_list.add(serviceStatus);
            }

            Boolean showMiniStatement = false;
            for (ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getType().equals(ServiceType.DMT_AEPS) && serviceStatus.getStatus()) {
                    showMiniStatement = true;
                }
            }

            // Runs before the refer-and-earn entry is added, so the grids are built from the list
            // without that entry.
            fillGridView();
            
            // "refer_earn" is required. If it is missing, the sliders after it are not read.
            JSONObject jsonObjectRefer = jsonObject.getJSONObject("refer_earn");
            String active_status = jsonObjectRefer.getString("status");
            ServiceStatus serviceStatus = new ServiceStatus("Refer & Earn", active_status.equals("1"));
            HomeActivity.service_status_list.add(serviceStatus);


            JSONArray slides = jsonObject.getJSONArray("sliders");
            ArrayList<String> urls = new ArrayList<>();
            for(int i=0;i<slides.length();i++) {
                JSONObject slideObject = slides.getJSONObject(i);
                String image = slideObject.getString("slider_image");
                urls.add(image);
            }
            
            // With no slides the carousel is left unconfigured, keeping any earlier setup.
            if(urls.size() > 0){
                carouselView.setSize(urls.size());
                // The carousel asks for each page as it binds it. Every bind starts a new
                // download, and the URL is BuildConfig.SLIDE plus that slide's image name.
                carouselView.setCarouselViewListener(new CarouselViewListener() {
                   @Override
                   public void onBindView(View view, int position) {
                       ImageView imageView = view.findViewById(R.id.slider_image);
                       String[] url = new String[]{BuildConfig.SLIDE + urls.get(position)};
                       new DownloadImageTask(imageView).execute(url);
                   }
                });
                carouselView.show();
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Outside the try, so the host activity rebuilds its menu even when parsing stopped early.
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Fills each of the five category grids with the enabled services of its type, in list order,
     * and hides a card whose grid stays empty. Any exception stops the remaining sections and is
     * only logged.
     */
    private void fillGridView() {
        try {
            // Cleared first, so calling this again after a new reply does not duplicate items.
            glRecharge.removeAllViews();
            for (final ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.RECHARGE)) {
                    LayoutInflater inflater = LayoutInflater.from(requireContext());
                    // Inflated without a parent, so the layout's root parameters are ignored; the
                    // GridLayout params set below decide the item size.
                    View item = inflater.inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = item.findViewById(R.id.imageView);
                    TextView textView = item.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onServiceClick(serviceStatus);
                        }
                    });
                    
                    ClickGuard.guard(item);

                    // An undefined column with weight 1 and a width of 0 makes the items share the
                    // row width equally. With four items, each takes a quarter.
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.width = 0;

                    glRecharge.addView(item, params);
                }
            }

            // Here the card is only hidden. The utilities and booking sections below also set
            // their cards visible when they have items.
            if(glRecharge.getChildCount() == 0) {
                cvRecharge.setVisibility(View.GONE);
            }

            glBillPayment.removeAllViews();
            for (final ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.BILL_PAYMENT)) {
                    LayoutInflater inflater = LayoutInflater.from(requireContext());
                    View item = inflater.inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = item.findViewById(R.id.imageView);
                    TextView textView = item.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onServiceClick(serviceStatus);
                        }
                    });

                    ClickGuard.guard(item);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.width = 0;

                    glBillPayment.addView(item, params);
                }
            }

            if(glBillPayment.getChildCount() == 0) {
                cvBillPayment.setVisibility(View.GONE);
            }


            glUtilities.removeAllViews();
            for (final ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.UTILITIES)) {
                    LayoutInflater inflater = LayoutInflater.from(requireContext());
                    View item = inflater.inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = item.findViewById(R.id.imageView);
                    TextView textView = item.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onServiceClick(serviceStatus);
                        }
                    });

                    ClickGuard.guard(item);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.width = 0;

                    glUtilities.addView(item, params);
                }
            }

            // This card is set in both directions, so it reappears if a later reply brings
            // utilities back.
            if(glUtilities.getChildCount() == 0) {
                cvUtilities.setVisibility(View.GONE);
            } else {
                cvUtilities.setVisibility(View.VISIBLE);
            }


            glOthers.removeAllViews();
            for (final ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.OTHERS)) {
                    LayoutInflater inflater = LayoutInflater.from(requireContext());
                    View item = inflater.inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = item.findViewById(R.id.imageView);
                    TextView textView = item.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onServiceClick(serviceStatus);
                        }
                    });

                    ClickGuard.guard(item);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.width = 0;

                    glOthers.addView(item, params);
                }
            }

            if(glOthers.getChildCount() == 0) {
                cvOthers.setVisibility(View.GONE);
            }


            glBooking.removeAllViews();
            for (final ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.BOOKING)) {
                    LayoutInflater inflater = LayoutInflater.from(requireContext());
                    View item = inflater.inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = item.findViewById(R.id.imageView);
                    TextView textView = item.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onServiceClick(serviceStatus);
                        }
                    });

                    ClickGuard.guard(item);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.width = 0;

                    glBooking.addView(item, params);
                }
            }

            // Like utilities, booking is toggled both ways on every fill.
            if(glBooking.getChildCount() == 0) {
                cvBooking.setVisibility(View.GONE);
            } else {
                cvBooking.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Logs only, so grids already filled before the failure stay on screen.
            e.printStackTrace();
        }

    }

    /**
     * Opens the prepaid screen when the service id matches ServiceType.PREPAID_ID as a string, and
     * the operator selection screen for every other id. The chosen service is passed as the
     * "ServiceStatus" extra.
     */
    private void onServiceClick(ServiceStatus serviceStatus) {
        Intent intent;
        if (serviceStatus.getService_id().equals(ServiceType.PREPAID_ID.toString())) {
            intent = new Intent(requireContext(), MobilePrepaid.class);
        } else {
            intent = new Intent(requireContext(), SelectOperator.class);
        }

        intent.putExtra("ServiceStatus", serviceStatus);
        startActivity(intent);
    }

    /**
     * Stores the context that the null checks in the callbacks treat as the attached flag.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Clears the flag, so replies and downloads that finish later skip their UI work.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * Downloads the alert image off the main thread and then shows it in a dialog that cannot be
     * cancelled. The dialog is closed only through its close icon.
     */
    private class DownloadAlertImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(urlDisplay);
                // Opens the stream through Firebase Performance's URL wrapper, so the download is
                // recorded as a network trace.
                InputStream in = FirebasePerfUrlConnection.openStream(url);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns null when the URL, the connection or the decode fails. The dialog still
            // opens, with an empty image.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Skipped when the fragment has detached during the download, since requireContext
            // would throw.
            if (mContext != null) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireContext());
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);
                ImageView ivClose = view.findViewById(R.id.ivClose);
                ImageView imageView = view.findViewById(R.id.imageView);
                imageView.setImageBitmap(result);
                alertDialog.setView(view);
                // Back presses and outside taps do not close the dialog; only the close icon
                // dismisses it.
                alertDialog.setCancelable(false);

                final AlertDialog dialog = alertDialog.create();
                // A transparent window background means only the inflated layout is visible,
                // without the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // Cleared only when the dialog is actually shown. A download that finishes after
                // detaching leaves the flag set, so the next parse offers the alert again.
                HomeActivity.showAlertImage = false;
            }
        }
    }

    /**
     * Downloads one slide image off the main thread and puts it into the ImageView given at
     * construction.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    
        /**
         * The view bound by the carousel page that started this download.
         */
        ImageView imageView;
        
        public DownloadImageTask(ImageView imageView){
            this.imageView = imageView;
        }

        /**
         * Same fetch and decode as the alert task. It returns null on any failure.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(urlDisplay);
                InputStream in = FirebasePerfUrlConnection.openStream(url);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Runs on the main thread after the download. A null bitmap clears the image view.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Skips setting the image once the fragment has detached.
            if (mContext != null) {
                imageView.setImageBitmap(result);
            }
        }
    }
}
