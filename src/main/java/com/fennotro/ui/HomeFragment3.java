/*
 * Runs the home screen: it shows the wallet balance, a scrolling news line, an image carousel, an
 * optional alert image and four grids of enabled services, and sends each tile to the screen for
 * that service. Every resume asks for the balance, and the first balance reply after the view is
 * created also starts the user-data request. That reply fills Global.user,
 * HomeActivity.service_status_list and the grids, then clears onCreate so later resumes only
 * refresh the balance. Each ServerRequest reply passes through listenerFor, which writes its kind
 * into SERVER_RESPONSE before onResponse branches on it. Payment gateway status is asked for
 * through the same listener at start-up and on every Add Money tap, and the qr flag tells those
 * replies apart.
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
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.fennotro.add_money.AllQR;
import com.fennotro.banking.MoneyTransferAEPS;
import com.fennotro.banking.MoneyTransferInstructions;
import com.fennotro.data.AccessCode;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetPanUrl;
import com.fennotro.data.GetPanUrlListener;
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
import com.fennotro.home.inspay_pan.InspayMenu;
import com.fennotro.home.paperless_pan.PaperlessMenu;
import com.fennotro.profile.Profile;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.reports.TransactionHistory;
import com.fennotro.reports.WalletSummary;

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
 * Home screen showing wallet balance, news, sliders and service grids. One SERVER_RESPONSE tag
 * routes the balance, user-data and WhatsApp link replies through onResponse. Each request's
 * listener sets it for its own reply.
 */
public class HomeFragment3 extends Fragment implements ServerResponseListener , GetUserDataListener, GetPanUrlListener, PaymentGatewayStatusListener {

    /**
     * The four service grids that fillGridView fills from HomeActivity.service_status_list, one
     * per service type; each sits inside the card of the same section, and that card is hidden
     * when its grid ends up empty.
     */
    private GridLayout glRecharge, glBillPayment, glOthers, glFinancialServices;

    /**
     * Set in onAttach and cleared in onDetach, so a non-null value means the fragment is attached;
     * every async callback checks it before touching views or calling requireContext, which throws
     * when detached.
     */
    private Context mContext;
    /**
     * Holds the kind of the reply being handled. Each request's listener sets it just before
     * onResponse reads it.
     */
    private Integer SERVER_RESPONSE = 0;
    /**
     * Reply kinds written into SERVER_RESPONSE; onResponse compares by value, so each tag only has
     * to be distinct.
     */
    private final Integer USER_DATA = 1, GET_BALANCE = 2, WHATSAPP_LINK = 3;
    private ShimmerFrameLayout shimmer_layout, shimmer_layout_1, shimmer_layout_2, shimmer_layout_3;
    private CarouselView carouselView;
    private TextView tvNews, tvWalletBalance, tvTodaysSale, tvCommission;
    private CardView cvRecharge, cvBillPayment, cvOthers, cvFinancialServices, cvAddMoney, cvTransactionHistory, cvWalletSummary, cvMyQR;
    private LinearLayout referEarnLayout, layoutWhatsApp;
    /**
     * onCreate stays true from view creation until the first user-data reply is handled, and
     * loadData only sends the user-data request while it is true; qr is true only while the
     * start-up gateway status query is outstanding.
     */
    private Boolean onCreate = false, qr = false;
    /**
     * Rebuilt by parseJSON from notifications whose alert_type is "1"; the news click passes this
     * list to NewsList, so before the first user-data reply it is empty.
     */
    private ArrayList<NewsPanel> newsPanelList = new ArrayList<>();
    /**
     * VPA kept from the start-up gateway status reply, but only when that reply enables the
     * cashfree QR; passed to AllQR as "vpa".
     */
    private String cashfree_vpa = "";
    /**
     * QR availability from the start-up gateway status reply; together they decide whether cvMyQR
     * shows and which codes go into AllQR's list.
     */
    private Boolean icici_qr = false, cashfree_qr = false;

    /**
     * Finds all views, starts the QR status query and wires the click handlers. Balance and user
     * data are not requested here; onResume does that, and onCreate is set to true so that the
     * first balance reply also loads user data.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View home = inflater.inflate(R.layout.fragment_home3, container, false);

        tvWalletBalance = home.findViewById(R.id.tvWalletBalance);
        cvAddMoney = home.findViewById(R.id.cvAddMoney);
        cvMyQR = home.findViewById(R.id.cvMyQR);
        cvTransactionHistory = home.findViewById(R.id.cvTransactionHistory);
        cvWalletSummary = home.findViewById(R.id.cvWalletSummary);

        cvFinancialServices = home.findViewById(R.id.cvFinancialServices);
        glFinancialServices = home.findViewById(R.id.glFinancialServices);
        shimmer_layout = home.findViewById(R.id.shimmer_layout);

        carouselView = home.findViewById(R.id.carouselView);

        cvRecharge = home.findViewById(R.id.cvRecharge);
        glRecharge = home.findViewById(R.id.glRecharge);
        shimmer_layout_1 = home.findViewById(R.id.shimmer_layout_1);

        cvBillPayment = home.findViewById(R.id.cvBillPayment);
        glBillPayment = home.findViewById(R.id.glBillPayment);
        shimmer_layout_2 = home.findViewById(R.id.shimmer_layout_2);

        cvOthers = home.findViewById(R.id.cvOthers);
        glOthers = home.findViewById(R.id.glOthers);
        shimmer_layout_3 = home.findViewById(R.id.shimmer_layout_3);

        tvNews = home.findViewById(R.id.tvNews);

        referEarnLayout = home.findViewById(R.id.referEarnLayout);
        layoutWhatsApp = home.findViewById(R.id.layoutWhatsApp);

        // Must be true before onResume's balance reply arrives, or loadData would skip the
        // user-data request and the grids would never fill.
        onCreate = true;

        // Hidden until the start-up status reply says at least one QR type is enabled.
        cvMyQR.setVisibility(View.GONE);
        getQRStatus();

        // Each tap sends a fresh status query; qr is false at this point unless the start-up query
        // is still outstanding, so onStatusResponse takes the add-money menu branch.
        cvAddMoney.setOnClickListener(v -> new PaymentGatewayStatus(requireContext(), requireActivity(), URLPaths.PAYMENT_GATEWAY_STATUS, new HashMap<>(), HomeFragment3.this, true).sendRequest());

        cvTransactionHistory.setOnClickListener(v -> {
            Intent transaction = new Intent(requireContext(), TransactionHistory.class);
            startActivity(transaction);
        });

        cvWalletSummary.setOnClickListener(v -> {
            Intent walletSummary = new Intent(requireContext(), WalletSummary.class);
            startActivity(walletSummary);
        });

        tvNews.setOnClickListener(v -> {
            Intent newsIntent = new Intent(requireContext(), NewsList.class);
            newsIntent.putExtra("NewsList", newsPanelList);
            startActivity(newsIntent);
        });
        // A TextView's marquee scrolling only runs while the view is selected, so any marquee set
        // in the layout depends on this call.
        tvNews.setSelected(true);

        cvMyQR.setOnClickListener(v -> {
            // Global.user is set by parseJSON, and QR codes open only when its KYC status equals
            // VERIFIED; otherwise the KYC bottom sheet is shown.
            if(Global.user.getKyc_status().equals(KYCStatus.VERIFIED.toString())) {
                ArrayList<Integer> qrList = new ArrayList<>();
                // Builds the list from the flags saved by onStatusResponse: with both enabled it
                // is [1, 3], with only cashfree it is [3].
                if(icici_qr) qrList.add(1);
                if(cashfree_qr) qrList.add(3);
                Intent qr = new Intent(requireContext(), AllQR.class);
                qr.putExtra("QRList", qrList);
                qr.putExtra("vpa", cashfree_vpa);
                startActivity(qr);
            } else {
                showKYCVerificationDialog();
            }
        });

        referEarnLayout.setOnClickListener(view -> {
            Intent intent = new Intent(requireContext(), ReferAndEarn.class);
            startActivity(intent);
        });

        layoutWhatsApp.setOnClickListener(view -> {
            // Its listener tags the reply so it is parsed as social media links.
            new ServerRequest(requireContext(), requireActivity(), URLPaths.SOCIAL_MEDIA_LINKS, new HashMap<>(), listenerFor(WHATSAPP_LINK), true).execute();
        });

        ClickGuard.guard(tvNews, cvAddMoney, cvTransactionHistory, cvWalletSummary, cvMyQR);
        return home;
    }

    /**
     * Runs on the first show and on every return to this screen, so the balance is refreshed each
     * time; the reply is handled in the GET_BALANCE branch of onResponse.
     */
    @Override
    public void onResume() {
        super.onResume();

        HashMap<String, String> postData = new HashMap<>();
        new ServerRequest(requireContext(), requireActivity(), URLPaths.BALANCE_URL, postData, listenerFor(GET_BALANCE), false).execute();
    }

    /**
     * Wraps onResponse so that the reply kind is written just before it is read. Example: a reply
     * to the balance request sets SERVER_RESPONSE to 2 and then onResponse takes the GET_BALANCE
     * branch. The write and the read happen in the same call, so one field serves all three
     * request types.
     */
    private ServerResponseListener listenerFor(Integer type) {
        return (response, isError) -> {
            SERVER_RESPONSE = type;
            onResponse(response, isError);
        };
    }

    /**
     * Sets qr before sending, so the status reply is read as the QR query rather than as an Add
     * Money tap; onStatusResponse clears it once that reply is handled.
     */
    private void getQRStatus() {
        qr = true;
        new PaymentGatewayStatus(requireContext(), requireActivity(), URLPaths.PAYMENT_GATEWAY_STATUS, new HashMap<>(), HomeFragment3.this, true).sendRequest();
    }

    // Only the QR flags are read here; everything else is passed through to the add-money menu.
    @Override
    public void onStatusResponse(Boolean flag1, String text1, Boolean flag2, String text2, Boolean flag3, String text3, Boolean flag4, Boolean flag5, Boolean flag6, Boolean flag7, Boolean flag8, String text4, String text5, String text6, String text7, String text8, Boolean flag9, Boolean flag10, String text9, Boolean flag11, String text10, Boolean flag12, Boolean flag13, Boolean flag14, Boolean flag15, Boolean flag16, String text11, String text12, String text13, String text14, String text15, Boolean flag17, String text16, Boolean flag18, String text17, Boolean flag19, Boolean flag20, Boolean flag21, Boolean flag22, Boolean flag23, String text18, String text19, String text20, String text21, String text22, Boolean flag24, String text23, Boolean cashfree_qr, String cashfree_vpa, Boolean flag25, Boolean flag26, Boolean icici_qr, String text24, String text25, Boolean flag27, String text26, Boolean flag28, Boolean flag29, Boolean flag30, Boolean flag31, Boolean flag32, String text27, String text28, String text29, String text30, String text31, Boolean flag33, String text32, Boolean flag34, String text33, Boolean flag35, String text34, Boolean flag36, String text35, Boolean flag37, String text36, Boolean flag38, String text37) {
        // Skips the reply when the fragment has been detached in the meantime, since both branches
        // need views or requireContext.
        if(mContext != null) {
            // Only the start-up query sets qr, so only its reply updates the QR card; any other
            // status reply opens the add-money menu.
            if (qr) {
                this.icici_qr = icici_qr;
                this.cashfree_qr = cashfree_qr;
                // The card shows if either QR type is enabled, e.g. icici true and cashfree false
                // gives VISIBLE with the VPA left unchanged.
                if (icici_qr || cashfree_qr) {
                    cvMyQR.setVisibility(View.VISIBLE);
                    if (cashfree_qr) this.cashfree_vpa = cashfree_vpa;
                } else {
                    cvMyQR.setVisibility(View.GONE);
                }
                // Cleared here so the next status reply, from an Add Money tap, reaches the menu
                // branch.
                qr = false;
            } else {
                // Passes every value of the status reply through unchanged; this class reads none
                // of them for the menu.
                ShowAddMoneyDialog.showAddMoneyMenu(requireContext(), flag1, text1, flag2, text2, flag3, text3, flag4, flag5, flag6, flag7, flag8, text4, text5, text6, text7, text8, flag9, flag10, text9, flag11, text10, flag12, flag13, flag14, flag15, flag16, text11, text12, text13, text14, text15, flag17, text16, flag18, text17, flag19, flag20, flag21, flag22, flag23, text18, text19, text20, text21, text22, flag24, text23, cashfree_qr, cashfree_vpa, flag25, flag26, icici_qr, text24, text25, flag27, text26, flag28, flag29, flag30, flag31, flag32, text27, text28, text29, text30, text31, flag33, text32, flag34, text33, flag35, text34, flag36, text35, flag37, text36, flag38, text37);
            }
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Only replies with isError false are handled; replies with isError true are ignored here.
        if(!isError) {
            // Replies that arrive after onDetach are dropped, because every branch below needs
            // views or requireContext.
            if(mContext != null) {
                // Integer.compareTo returns 0 on equal values, so each branch matches on the tag's
                // value and not on object identity.
                if (SERVER_RESPONSE.compareTo(USER_DATA) == 0) {
                    // Swaps the shimmer placeholders that loadData showed for the real grids
                    // before they are filled.
                    glRecharge.setVisibility(View.VISIBLE);
                    glBillPayment.setVisibility(View.VISIBLE);
                    glOthers.setVisibility(View.VISIBLE);
                    glFinancialServices.setVisibility(View.VISIBLE);

                    shimmer_layout.setVisibility(View.GONE);
                    shimmer_layout_1.setVisibility(View.GONE);
                    shimmer_layout_2.setVisibility(View.GONE);
                    shimmer_layout_3.setVisibility(View.GONE);

                    parseJSON(response);

                    // Its result goes to onUserResponse, which does nothing here.
                    new GetUserData(requireContext(), requireActivity(), HomeFragment3.this, false).sendRequest();

                    // From now on balance replies only update the balance text; a new view
                    // creation sets it back to true.
                    onCreate = false;
                } else if (SERVER_RESPONSE.compareTo(GET_BALANCE) == 0) {
                    parseBalanceJSON(response);
                    loadData();
                } else if(SERVER_RESPONSE.compareTo(WHATSAPP_LINK) == 0) {
                    // Reply shape read here: status "1" with a data array of {media, link}
                    // objects, or any other status with a message to show.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("1")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Every entry whose media is "WHATSAPP" opens its link in a view
                            // intent, so two such entries open two activities and none opens
                            // nothing.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                if(object.getString("media").equals("WHATSAPP")) {
                                    String url = object.getString("link");
                                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(in);
                                }
                            }
                        } else {
                            String message = jsonObject.getString("message");
                            Global.showToast(getContext(), ToastType.ERROR, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds app-wide state from the user-data reply: Global.user, Crashlytics keys, the topic
     * subscription, HomeActivity.service_status_list, news, the alert image, the grids, Refer &
     * Earn and the carousel, in that order. A JSONException at any step skips every later step but
     * keeps what was already done, e.g. a missing "refer_earn" still leaves the grids filled but
     * shows no sliders.
     */
    private void parseJSON(String response) {
        try {
            // Starts a new list on each parse so service entries are not carried over from an
            // earlier reply.
            HomeActivity.service_status_list = new ArrayList<>();

            JSONObject jsonObject = new JSONObject(response);

            // These five keys must exist; getString throws on any missing one, which ends the
            // parse before Global.user is replaced.
            JSONObject customerData = jsonObject.getJSONObject("customer_details");

            User user = new User();
            user.setFname(customerData.getString("first_name"));
            user.setLname(customerData.getString("last_name"));
            user.setId(customerData.getString("customer_display_id"));
            user.setMobile(customerData.getString("mobile"));
            user.setType(customerData.getString("customer_type"));

            // email and business_name are optional and are only set when present.
            if(customerData.has("email"))
                user.setEmail(customerData.getString("email"));

            if(customerData.has("business_name"))
                user.setBusiness_name(customerData.getString("business_name"));

            Global.user = user;

            // Tags crash reports with the customer's id and full name.
            FirebaseCrashlytics.getInstance().setUserId(Global.user.getId());
            FirebaseCrashlytics.getInstance().setCustomKey("user_name", Global.user.getFname() + " " + Global.user.getLname());

            Global.subscribeToTopic(Global.getTopicName(Global.user));

            // DMT and AePS are added as named status entries when their flags are present; "1"
            // means enabled and any other value disabled. onMoneyTransferClick looks them up by
            // these exact names.
            if(customerData.has("money_transfer_status")) {
                String money_transfer_status = customerData.getString("money_transfer_status");
                ServiceStatus serviceStatus = new ServiceStatus("DMT", money_transfer_status.equals("1"));
                HomeActivity.service_status_list.add(serviceStatus);
            }

            if(customerData.has("aeps_status")) {
                String aeps_status = customerData.getString("aeps_status");
                ServiceStatus serviceStatus = new ServiceStatus("AePS", aeps_status.equals("1"));
                HomeActivity.service_status_list.add(serviceStatus);
            }

            JSONArray notifications = jsonObject.getJSONArray("notifications");
            newsPanelList = new ArrayList<>();
            String alertImage = "";
            // alert_type "1" entries become news lines; every other entry replaces alertImage, so
            // when there are several, the last one in the array is the one shown.
            for(int i = 0; i < notifications.length(); i++) {
                JSONObject notificationsData = notifications.getJSONObject(i);
                if(notificationsData.getString("alert_type").equals("1")) {
                    NewsPanel panel = new NewsPanel();
                    panel.setNews(notificationsData.getString("html_code"));
                    newsPanelList.add(panel);
                } else {
                    alertImage = notificationsData.getString("html_code");
                }
            }

            // Published globally as well as kept in newsPanelList for the news click.
            Global.newsPanelList = newsPanelList;

            String newsText = "";

            // Joins the news HTML with five tabs between entries, e.g. "A" and "B" become
            // "A\t\t\t\t\tB"; an empty list gives "", and the separator is skipped while newsText
            // is still empty.
            for(int i = 0; i < Global.newsPanelList.size(); i++) {
                if(!newsText.equals(""))
                    newsText += "\t\t\t\t\t";
                newsText += Global.newsPanelList.get(i).getNews();
            }

            // The HTML may hold images, which PicassoImageGetter loads into tvNews; any failure
            // while rendering is printed and leaves the previous text.
            try {
                Html.ImageGetter imageGetter = new PicassoImageGetter(requireContext(), tvNews);
                // The flags overload of Html.fromHtml exists from API 24; older devices use the
                // overload without flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvNews.setText(Html.fromHtml(newsText, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
                } else {
                    tvNews.setText(Html.fromHtml(newsText, imageGetter, null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Shows the alert image only while HomeActivity.showAlertImage is true. If the
            // "show_image" preference exists, it must also be true; if the preference was never
            // written, the image shows whenever the reply has one. An empty alertImage never
            // downloads anything.
            if(HomeActivity.showAlertImage) {
                SharedPreferences myPreferences = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                if (myPreferences.contains("show_image")) {
                    Boolean showImage = myPreferences.getBoolean("show_image", false);
                    if (showImage && !alertImage.equals("")) {
                        String imageURL = BuildConfig.IMAGE_PATH + alertImage;
                        new DownloadAlertImageTask().execute(imageURL);
                    }
                } else {
                    if (!alertImage.equals("")) {
                        String imageURL = BuildConfig.IMAGE_PATH + alertImage;
                        new DownloadAlertImageTask().execute(imageURL);
                    }
                }
            }

            // Each service becomes a ServiceStatus with its name, enabled flag ("1"), id, image
            // and type; fillGridView sorts these by type into the grids.
            JSONArray menus = jsonObject.getJSONArray("services");
            for(int j = 0; j < menus.length(); j++) {
                JSONObject menuData = menus.getJSONObject(j);
                ServiceStatus serviceStatus = new ServiceStatus(menuData.getString("service"), menuData.getString("status").equals("1"), menuData.getString("service_id"), menuData.getString("image"), menuData.getString("type"));
                HomeActivity.service_status_list.add(serviceStatus);
            }

            // Access codes are appended before fillGridView runs, since the Others grid checks
            // them to decide whether PAN services show.
            if(jsonObject.has("auth")) {
                JSONArray authData = jsonObject.getJSONArray("auth");
                for (int j = 0; j < authData.length(); j++) {
                    HomeActivity.customer_access_code_list.add(authData.get(j).toString());
                }
            }

            // The grids are built from the list as it stands here, so Refer & Earn, which is added
            // below, is not among the tiles.
            fillGridView();

            JSONObject refer_earn = jsonObject.getJSONObject("refer_earn");
            String referStatus = refer_earn.getString("status");
            ServiceStatus serviceStatus = new ServiceStatus("Refer & Earn", referStatus.equals("1"));
            HomeActivity.service_status_list.add(serviceStatus);

            // Each slider's image name is prefixed with BuildConfig.SLIDE when its page is bound;
            // with no sliders the carousel is left untouched.
            JSONArray services = jsonObject.getJSONArray("sliders");
            final ArrayList urls = new ArrayList();
            for(int j = 0; j < services.length(); j++) {
                JSONObject menuData = services.getJSONObject(j);
                urls.add(menuData.getString("slider_image"));
            }

            if(urls.size() > 0) {
                // The size must be set before show so the carousel knows how many pages to bind.
                carouselView.setSize(urls.size());
                carouselView.setCarouselViewListener(new CarouselViewListener() {
                    @Override
                    public void onBindView(View view, int position) {
                        ImageView imageView = view.findViewById(R.id.slider_image);
                        // Each bind starts a new download into that page's ImageView.
                        new DownloadImageTask(imageView).execute(BuildConfig.SLIDE + urls.get(position));
                    }
                });
                carouselView.show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sits outside the try so the options menu is rebuilt even when parsing failed part-way.
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * The refresh started after the user-data reply reports back here, and nothing is done with
     * its result.
     */
    @Override
    public void onUserResponse(Boolean success) {}

    /**
     * Shows the balance rounded to two places. A reply without "balance" throws JSONException and
     * leaves the text unchanged.
     */
    private void parseBalanceJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            String amount = jsonObject.getString("balance");
            BigDecimal bd;
            // A value BigDecimal cannot parse shows as 0.00 instead of failing the whole reply.
            try {
                bd = new BigDecimal(amount);
            } catch (Exception e) {
                bd = BigDecimal.ZERO;
            }
            // HALF_UP at scale 2: "1234.5" gives "1234.50", "10.005" gives "10.01", "abc" gives
            // "0.00"; toPlainString writes "1E+3" as "1000.00", never in exponent form.
            amount = bd.setScale(2, RoundingMode.HALF_UP).toPlainString();
            tvWalletBalance.setText(amount);

            if(jsonObject.has("sale")) {
                String sale = jsonObject.getString("sale");
                BigDecimal bds;
                try {
                    bds = new BigDecimal(sale);
                } catch (Exception e) {
                    bds = BigDecimal.ZERO;
                }
                sale = bds.setScale(2, RoundingMode.HALF_UP).toPlainString();
            }

            if(jsonObject.has("commission")) {
                String com = jsonObject.getString("commission");
                BigDecimal bdc;
                try {
                    bdc = new BigDecimal(com);
                } catch (Exception e) {
                    bdc = BigDecimal.ZERO;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows shimmer placeholders instead of the grids and asks for user data, but only while
     * onCreate is true; the USER_DATA branch of onResponse later reverses the visibility and
     * clears onCreate.
     */
    private void loadData() {
        if(onCreate) {
            HashMap<String, String> postData = new HashMap<>();

            glRecharge.setVisibility(View.GONE);
            glBillPayment.setVisibility(View.GONE);
            glOthers.setVisibility(View.GONE);
            glFinancialServices.setVisibility(View.GONE);

            shimmer_layout.setVisibility(View.VISIBLE);
            shimmer_layout_1.setVisibility(View.VISIBLE);
            shimmer_layout_2.setVisibility(View.VISIBLE);
            shimmer_layout_3.setVisibility(View.VISIBLE);

            new ServerRequest(requireContext(), requireActivity(), URLPaths.USER_DATA_URL, postData, listenerFor(USER_DATA), false).execute();
        }
    }

    /**
     * Runs the same pass four times, once per service type: clear the grid, add a tile for each
     * enabled entry of that type, and hide the section's card if no tile was added. Any exception
     * is printed, and the grids already built stay as they are.
     */
    private void fillGridView() {
        try {
            // Cleared first so a repeated call does not duplicate tiles.
            glRecharge.removeAllViews();
            for(ServiceStatus serviceStatus: HomeActivity.service_status_list) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.RECHARGE)) {
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());

                    view.setOnClickListener(v -> onServiceClick(serviceStatus));
                    ClickGuard.guard(view);

                    // Width 0 with column weight 1 makes GridLayout share each row's width equally
                    // among the columns.
                    GridLayout.LayoutParams mm = new GridLayout.LayoutParams();
                    mm.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    mm.width = 0;

                    glRecharge.addView(view, mm);
                }
            }
            // Tiles are counted after the loop, so a section whose services are all disabled is
            // hidden.
            if(glRecharge.getChildCount() == 0) {
                cvRecharge.setVisibility(View.GONE);
            }

            glBillPayment.removeAllViews();
            for(ServiceStatus serviceStatus: HomeActivity.service_status_list) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.BILL_PAYMENT)) {
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());

                    view.setOnClickListener(v -> onServiceClick(serviceStatus));
                    ClickGuard.guard(view);

                    GridLayout.LayoutParams mm = new GridLayout.LayoutParams();
                    mm.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    mm.width = 0;

                    glBillPayment.addView(view, mm);
                }
            }
            if(glBillPayment.getChildCount() == 0) {
                cvBillPayment.setVisibility(View.GONE);
            }

            glOthers.removeAllViews();
            for(ServiceStatus serviceStatus: HomeActivity.service_status_list) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.OTHERS)) {
                    // PAN services are only shown when the customer has the matching access code
                    Boolean addItemInList = true;
                    String service_id = serviceStatus.getService_id();
                    // Services with any other id are always added; these two PAN ids need their
                    // access code in HomeActivity.customer_access_code_list.
                    if(service_id.equals(ServiceType.INSPAY_PAN_ID.toString())) {
                        addItemInList = HomeActivity.customer_access_code_list.contains(AccessCode.INSPAY_EKYC_PAN.toString());
                    } else if(service_id.equals(ServiceType.PAPERLESS_PAN_ID.toString())) {
                        addItemInList = HomeActivity.customer_access_code_list.contains(AccessCode.PAPERLESS_PAN.toString());
                    }

                    if(addItemInList) {
                        View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                        ImageView imageView = view.findViewById(R.id.imageView);
                        TextView textView = view.findViewById(R.id.textView);

                        Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                        textView.setText(serviceStatus.getService_name());

                        view.setOnClickListener(v -> onServiceClick(serviceStatus));
                        ClickGuard.guard(view);

                        GridLayout.LayoutParams mm = new GridLayout.LayoutParams();
                        mm.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                        mm.width = 0;

                        glOthers.addView(view, mm);
                    }
                }
            }
            if(glOthers.getChildCount() == 0) {
                cvOthers.setVisibility(View.GONE);
            }

            // Financial services tiles all open the same money-transfer flow instead of going
            // through onServiceClick.
            glFinancialServices.removeAllViews();
            for(ServiceStatus serviceStatus: HomeActivity.service_status_list) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.DMT_AEPS)) {
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());

                    view.setOnClickListener(v -> onMoneyTransferClick());

                    ClickGuard.guard(view);

                    GridLayout.LayoutParams mm = new GridLayout.LayoutParams();
                    mm.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    mm.width = 0;

                    glFinancialServices.addView(view, mm);
                }
            }
            if(glFinancialServices.getChildCount() == 0) {
                cvFinancialServices.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the screen from the service id. Prepaid, Inspay PAN and Paperless PAN open their own
     * activities, PAN sends a request whose URL comes back in onPanUrlResponse, and any other id
     * goes to SelectOperator. Each activity receives the ServiceStatus as the "ServiceStatus"
     * extra.
     */
    private void onServiceClick(ServiceStatus service) {
        if(service.getService_id().equals(ServiceType.PREPAID_ID.toString())) {
            Intent mobilePrepaid = new Intent(requireContext(), MobilePrepaid.class);
            mobilePrepaid.putExtra("ServiceStatus", service);
            startActivity(mobilePrepaid);
        } else if(service.getService_id().equals(ServiceType.PAN_ID.toString())) {
            // This fragment is the listener, so the PAN application URL returns through
            // onPanUrlResponse.
            new GetPanUrl(requireContext(), requireActivity(), URLPaths.GET_PAN_APPLICATION_URL, new HashMap<>(), HomeFragment3.this, true).sendRequest();
        } else if(service.getService_id().equals(ServiceType.INSPAY_PAN_ID.toString())) {
            Intent inspay_pan = new Intent(requireContext(), InspayMenu.class);
            inspay_pan.putExtra("ServiceStatus", service);
            startActivity(inspay_pan);
        } else if(service.getService_id().equals(ServiceType.PAPERLESS_PAN_ID.toString())) {
            Intent paperless_pan = new Intent(requireContext(), PaperlessMenu.class);
            paperless_pan.putExtra("ServiceStatus", service);
            startActivity(paperless_pan);
        } else {
            Intent selectOp = new Intent(requireContext(), SelectOperator.class);
            selectOp.putExtra("ServiceStatus", service);
            startActivity(selectOp);
        }
    }

    /**
     * Opens the returned PAN URL with a view intent; it is dropped if the fragment is detached,
     * and a failed start is printed instead of crashing.
     */
    @Override
    public void onPanUrlResponse(String URL) {
        if(mContext != null) {
            try {
                Intent panApplication = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                startActivity(panApplication);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * Loads one carousel image off the main thread and sets it on the ImageView it was created
     * for.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        ImageView imageView;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * Returns null when the URL is bad, the connection fails or the stream does not decode, so
         * the view is then set to no image.
         */
        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[0];
            Bitmap bmp = null;
            // The stream is opened through Firebase Performance's URL wrapper so the request is
            // measured, and try-with-resources closes it after decoding.
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlDisplay))) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        /**
         * Runs on the main thread; the view is only updated while the fragment is attached.
         */
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if(mContext != null)
                imageView.setImageBitmap(result);
        }
    }

    /**
     * Downloads the alert image, then shows it in a dialog with a close icon.
     */
    private class DownloadAlertImageTask extends AsyncTask<String, Void, Bitmap> {

        protected Bitmap doInBackground(String... urls) {
            Bitmap bmp = null;
            try (InputStream in = com.google.firebase.perf.network.FirebasePerfUrlConnection.openStream(new URL(urls[0]))) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        /**
         * The dialog is shown even when the download failed and result is null, in which case the
         * image area is empty.
         */
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if(mContext != null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);

                ImageView ivClose = view.findViewById(R.id.ivClose);
                ImageView imageView = view.findViewById(R.id.imageView);

                imageView.setImageBitmap(result);

                builder.setView(view);
                // Not cancelable, so back and outside taps do not close it; only ivClose dismisses
                // it.
                builder.setCancelable(false);

                final AlertDialog dialog = builder.create();
                // A transparent window background leaves only the layout's own drawing visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.show();

                ivClose.setOnClickListener(v -> dialog.dismiss());
                // Cleared once the dialog is shown, so later parses skip the alert image while
                // this flag stays false.
                HomeActivity.showAlertImage = false;
            }
        }
    }

    /**
     * Opens MoneyTransferAEPS when either the DMT or the AePS entry from parseJSON is enabled, and
     * the instructions screen otherwise.
     */
    private void onMoneyTransferClick() {
        if(ServiceStatus.getServiceStatus("DMT", HomeActivity.service_status_list) || ServiceStatus.getServiceStatus("AePS", HomeActivity.service_status_list)) {
            startActivity(new Intent(requireContext(), MoneyTransferAEPS.class));
        } else {
            startActivity(new Intent(requireActivity(), MoneyTransferInstructions.class));
        }
    }

    /**
     * Bottom sheet shown when QR is tapped without verified KYC; it can only be closed with its
     * buttons. The positive button opens Profile with "is_qr_view" true, and the negative button
     * only dismisses.
     */
    private void showKYCVerificationDialog() {
        BottomSheetMaterialDialog dialog = new BottomSheetMaterialDialog.Builder(requireActivity())
                .setTitle(getResources().getString(R.string.kyc_not_verified))
                .setMessage(getResources().getString(R.string.qr_kyc_not_verified_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        Intent profile = new Intent(requireContext(), Profile.class);
                        profile.putExtra("is_qr_view", true);
                        startActivity(profile);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .build();
        dialog.show();
    }
}
