/*
 * Builds the home screen from a chain of server replies: wallet balance, member details, the
 * recharge summary, a news ticker, a service grid, a slider carousel and a banking card.
 * listenerFor wraps each ServerRequest so the shared SERVER_RESPONSE field holds that request's
 * type code before onResponse sends the reply to its parser. The onCreate flag, set in
 * onCreateView and cleared after the user-data reply, limits the user-data load to a freshly
 * created view instead of every resume. The qr flag tells onStatusResponse whether a payment
 * gateway status reply is the background QR check or an add money tap. onResponse,
 * onStatusResponse, onUserResponse and the three image tasks check mContext, which onAttach sets
 * and onDetach clears, before they touch views.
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
import com.fennotro.home.MobilePrepaid;
import com.fennotro.home.SelectOperator;
import com.fennotro.reports.TransactionHistory;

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
 * Home screen fragment. Its own ServerRequest calls run as a chain, each with its own listener. Each
 * resume fetches the balance. The first balance reply after the view is created then fetches user
 * data. That reply then fetches the recharge summary and the user profile.
 */
public class HomeFragment4 extends Fragment implements ServerResponseListener, PaymentGatewayStatusListener, GetUserDataListener, DMTRequestStatusListener {

    /**
     * Bound in onCreateView and later written by the reply parsers and the image tasks.
     */
    private ImageView ivPhoto;
    private TextView tvWalletBalance, tvMemberName, tvMobileNumber, tvEmail;
    private LinearLayout add_money_layout, transaction_history_layout, qr_layout;
    private GridLayout gvServices;
    private CardView cvBanking;
    private TextView tvNews;
    /**
     * Set in onAttach and cleared in onDetach. A null value tells the async callbacks that the
     * fragment is no longer attached, so they skip their view updates.
     */
    private Context mContext;

    /**
     * Chooses how a ServerRequest reply is parsed. Each request's listener sets it to that
     * request's type just before onResponse routes the reply. Comparing with
     * compareTo checks the Integer values, not the object identity.
     */
    private Integer SERVER_RESPONSE = 0;
    /**
     * Request type codes that listenerFor stores in SERVER_RESPONSE. Each value selects one branch
     * in onResponse.
     */
    private final Integer USER_DATA = 1;
    private final Integer GET_BALANCE = 2;
    private final Integer RECHARGE_DATA = 3;
    /**
     * onCreate is true from onCreateView until a user-data reply is handled, and while it is true
     * each balance reply makes loadData request user data. qr is true from getQRStatus until the
     * next onStatusResponse, which then toggles the QR and history buttons instead of opening the
     * add money menu.
     */
    private Boolean onCreate = false, qr = false;
    private TextView tvEarning, tvSuccess, tvPending, tvFailed;
    private ShimmerFrameLayout shimmer_view;
    private CarouselView carouselView;

    /**
     * Replaced by parseJSON with the notifications whose alert_type is "1". Until then it is the
     * empty list created here, so a news tap before data arrives passes an empty list.
     */
    private ArrayList<NewsPanel> newsPanelList = new ArrayList<>();

    /**
     * Fragments need a public no-argument constructor so the system can re-create them after a
     * configuration change or process restart.
     */
    public HomeFragment4() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home4, container, false);

        ivPhoto = view.findViewById(R.id.ivPhoto);
        tvWalletBalance = view.findViewById(R.id.tvWalletBalance);
        tvMemberName = view.findViewById(R.id.tvMemberName);
        tvMobileNumber = view.findViewById(R.id.tvMobileNumber);
        tvEmail = view.findViewById(R.id.tvEmail);
        add_money_layout = view.findViewById(R.id.add_money_layout);
        transaction_history_layout = view.findViewById(R.id.transaction_history_layout);
        qr_layout = view.findViewById(R.id.qr_layout);
        tvNews = view.findViewById(R.id.tvNews);
        tvEarning = view.findViewById(R.id.tvEarning);
        tvSuccess = view.findViewById(R.id.tvSuccess);
        tvPending = view.findViewById(R.id.tvPending);
        tvFailed = view.findViewById(R.id.tvFailed);
        shimmer_view = view.findViewById(R.id.shimmer_view);
        gvServices = view.findViewById(R.id.gvServices);
        cvBanking = view.findViewById(R.id.cvBanking);
        carouselView = view.findViewById(R.id.carouselView);

        // Marks a fresh view, so the next balance reply leads loadData to request the user data.
        onCreate = true;
        // Stays hidden unless the QR check reply in onStatusResponse finds status27 true.
        qr_layout.setVisibility(View.GONE);

        add_money_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // qr is normally false here, so the reply opens the add money menu. If the
                // background QR check is still pending, qr is true and the first reply to arrive
                // is handled as the QR check.
                new PaymentGatewayStatus(requireContext(), requireActivity(), URLPaths.PAYMENT_GATEWAY_STATUS, new HashMap<>(), HomeFragment4.this, true).sendRequest();
            }
        });

        transaction_history_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), TransactionHistory.class);
                startActivity(intent);
            }
        });

        tvNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), NewsList.class);
                // Sends whatever list parseJSON last built, or the initial empty list.
                intent.putExtra("NewsList", newsPanelList);
                startActivity(intent);
            }
        });

        tvNews.setSelected(true);
        qr_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), ICICIQR.class);
                startActivity(intent);
            }
        });

        cvBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMoneyTransferClick();
            }
        });

        View[] views = new View[]{add_money_layout, transaction_history_layout, qr_layout, cvBanking};
        ClickGuard.guard(tvNews, views);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> postData = new HashMap<>();
        // Its listener routes the reply to parseBalanceJSON. That handler then starts the
        // user-data load when this is a fresh view.
        new ServerRequest(requireContext(), requireActivity(), URLPaths.BALANCE_URL, postData, listenerFor(GET_BALANCE), false).execute();
    }

    /**
     * qr must be set before sending, because onStatusResponse reads it to decide how to treat the
     * reply. The user-data branch of onResponse is the only caller, so this runs once for each
     * user-data load.
     */
    private void getQRStatus() {
        qr = true;
        new PaymentGatewayStatus(requireContext(), requireActivity(), URLPaths.PAYMENT_GATEWAY_STATUS, new HashMap<>(), HomeFragment4.this, qr).sendRequest();
    }

    /**
     * Each request gets its own listener that captures its type code. Because the listener writes
     * SERVER_RESPONSE immediately before it calls onResponse, replies that arrive in any order are
     * still parsed correctly. For example, the RECHARGE_DATA listener stores 3, so onResponse
     * takes the parseRechargeData branch.
     */
    private ServerResponseListener listenerFor(final Integer type) {
        return new ServerResponseListener() {
            @Override
            public void onResponse(String response, boolean isError) {
                SERVER_RESPONSE = type;
                HomeFragment4.this.onResponse(response, isError);
            }
        };
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Replies with isError set are dropped. mContext is null after onDetach, and requireContext
        // would throw then.
        if (!isError) {
            if (mContext != null) {
                // User-data reply: the shimmer placeholder gives way to the service grid,
                // parseJSON fills the screen, and then the follow-up requests start.
                if (SERVER_RESPONSE.compareTo(USER_DATA) == 0) {
                    gvServices.setVisibility(View.VISIBLE);
                    shimmer_view.setVisibility(View.GONE);
                    parseJSON(response);
                    // Its listener routes the reply to parseRechargeData.
                    new ServerRequest(requireContext(), requireActivity(), URLPaths.RECHARGE_DATA, new HashMap<>(), listenerFor(RECHARGE_DATA), false).execute();
                    new GetUserData(requireContext(), requireActivity(), HomeFragment4.this, false).sendRequest();
                    // Sets qr and requests gateway status, so the reply only toggles the QR and
                    // history buttons.
                    getQRStatus();
                    // This is the only place onCreate is cleared. If the user-data reply is an
                    // error or arrives after detach, the next resume's balance reply requests user
                    // data again.
                    onCreate = false;
                } else if (SERVER_RESPONSE.compareTo(GET_BALANCE) == 0) {
                    parseBalanceJSON(response);
                    // Does nothing unless onCreate is still true.
                    loadData();
                } else if (SERVER_RESPONSE.compareTo(RECHARGE_DATA) == 0) {
                    parseRechargeData(response);
                }
            }
        }
    }

    /**
     * Fills the success, failed and pending tiles with an amount and a count, and the earning tile
     * with a commission total. A value that BigDecimal cannot parse becomes zero. A missing object
     * or key throws and jumps to the outer catch, so tiles already set keep their new text and the
     * rest keep their old text.
     */
    private void parseRechargeData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONObject jsonSuccess = jsonObject.getJSONObject("success_recharge");
            String success_count_str = jsonSuccess.getString("count");
            String success_total_str = jsonSuccess.getString("total");
            BigDecimal success_count = BigDecimal.ZERO, success_total = BigDecimal.ZERO;
            try {
                success_count = new BigDecimal(success_count_str);
            } catch (Exception e) {
                success_count = BigDecimal.ZERO;
            }
            try {
                success_total = new BigDecimal(success_total_str);
            } catch (Exception e) {
                success_total = BigDecimal.ZERO;
            }
            // The total is rounded half-up to two places and then stripped of trailing zeros;
            // toPlainString avoids exponent form. For example, total "12.345" with count "3.0"
            // shows the rupee string followed by "12.35 (3)", and total "100.00" shows "100".
            String success = getResources().getString(R.string.rupee) + success_total.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + " (" + success_count.stripTrailingZeros().toPlainString() + ")";
            tvSuccess.setText(success);

            // Failed and pending amounts follow the same parse, fallback and format steps as
            // success.
            JSONObject jsonFailed = jsonObject.getJSONObject("failed_recharge");
            String failed_count_str = jsonFailed.getString("count");
            String failed_total_str = jsonFailed.getString("total");
            BigDecimal failed_count = BigDecimal.ZERO, failed_total = BigDecimal.ZERO;
            try {
                failed_count = new BigDecimal(failed_count_str);
            } catch (Exception e) {
                failed_count = BigDecimal.ZERO;
            }
            try {
                failed_total = new BigDecimal(failed_total_str);
            } catch (Exception e) {
                failed_total = BigDecimal.ZERO;
            }
            String failed = getResources().getString(R.string.rupee) + failed_total.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + " (" + failed_count.stripTrailingZeros().toPlainString() + ")";
            tvFailed.setText(failed);

            JSONObject jsonPending = jsonObject.getJSONObject("pending_recharge");
            String pending_count_str = jsonPending.getString("count");
            String pending_total_str = jsonPending.getString("total");
            BigDecimal pending_count = BigDecimal.ZERO, pending_total = BigDecimal.ZERO;
            try {
                pending_count = new BigDecimal(pending_count_str);
            } catch (Exception e) {
                pending_count = BigDecimal.ZERO;
            }
            try {
                pending_total = new BigDecimal(pending_total_str);
            } catch (Exception e) {
                pending_total = BigDecimal.ZERO;
            }
            String pending = getResources().getString(R.string.rupee) + pending_total.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + " (" + pending_count.stripTrailingZeros().toPlainString() + ")";
            tvPending.setText(pending);

            // The commission has only a total, so no count is appended.
            JSONObject jsonCommission = jsonObject.getJSONObject("commission");
            String commission_str = jsonCommission.getString("total");
            BigDecimal commission = BigDecimal.ZERO;
            try {
                commission = new BigDecimal(commission_str);
            } catch (Exception e) {
                commission = BigDecimal.ZERO;
            }
            String commissionStr = getResources().getString(R.string.rupee) + commission.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            tvEarning.setText(commissionStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives payment gateway status replies for both the QR check and the add money tap. In QR
     * mode only status27 is read: true puts the QR button in place of the transaction history
     * button, and false restores the history button. qr is then reset, so the next reply opens the
     * menu. In menu mode every value is passed on to ShowAddMoneyDialog.showAddMoneyMenu unchanged
     * and in the same order.
     */
    @Override
    public void onStatusResponse(Boolean status1, String account_name1, Boolean status2, String account_name2, Boolean status3, String account_name3, Boolean status4, Boolean status5, Boolean status6, Boolean status7, Boolean status8, String order_id1, String us_imps, String upi_intent, String sms_code, String hdfc_order_id, Boolean status9, Boolean status10, String hdfc_upi, Boolean status11, String mobile_upi, Boolean status12, Boolean status13, Boolean status14, Boolean status15, Boolean status16, String razor_order_id, String cashfree_online, String razor_pay_online, String mobile_upi_payment, String hdfc_upi_collect, Boolean status17, String wave_offer, Boolean phonepe_auto, String hdfc_upi_auto, Boolean status18, Boolean status19, Boolean status20, Boolean status21, Boolean status22, String cashfree_auto, String cashfree_imps, String us_neft, String fonepe, String fonepe_api, Boolean status23, String tokenid, Boolean status24, String merchent_id, Boolean status25, Boolean status26, Boolean status27, String signature, String pophonepay, Boolean status28, String value26, Boolean status29, Boolean status30, Boolean status31, Boolean status32, Boolean status33, String value27, String value28, String value29, String value30, String value31, Boolean status34, String value32, Boolean status35, String value33, Boolean status36, String value34, Boolean status37, String value35, Boolean status38, String value36, Boolean status39, String value37) {
        if (mContext != null) {
            if (qr) {
                if (status27) {
                    qr_layout.setVisibility(View.VISIBLE);
                    transaction_history_layout.setVisibility(View.GONE);
                } else {
                    qr_layout.setVisibility(View.GONE);
                    transaction_history_layout.setVisibility(View.VISIBLE);
                }
                qr = false;
            } else {
                ShowAddMoneyDialog.showAddMoneyMenu(requireContext(), status1, account_name1, status2, account_name2, status3, account_name3, status4, status5, status6, status7, status8, order_id1, us_imps, upi_intent, sms_code, hdfc_order_id, status9, status10, hdfc_upi, status11, mobile_upi, status12, status13, status14, status15, status16, razor_order_id, cashfree_online, razor_pay_online, mobile_upi_payment, hdfc_upi_collect, status17, wave_offer, phonepe_auto, hdfc_upi_auto, status18, status19, status20, status21, status22, cashfree_auto, cashfree_imps, us_neft, fonepe, fonepe_api, status23, tokenid, status24, merchent_id, status25, status26, status27, signature, pophonepay, status28, value26, status29, status30, status31, status32, status33, value27, value28, value29, value30, value31, status34, value32, status35, value33, status36, value34, status37, value35, status38, value36, status39, value37);
            }
        }
    }

    @Override
    public void onUserResponse(Boolean isSuccess) {
        // Runs after GetUserData answers. The photo name comes from Global.user, and a blank or
        // whitespace-only name skips the download.
        if (isSuccess) {
            if (mContext != null) {
                if (!Global.user.getPhoto_file().trim().equals("")) {
                    new DownloadPhotoImage().execute(BuildConfig.IMAGE_PATH + Global.user.getPhoto_file());
                }
            }
        }
    }

    /**
     * Downloads the member photo on a background thread and shows it in ivPhoto.
     */
    private class DownloadPhotoImage extends AsyncTask<String, Void, Bitmap> {
        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            // FirebasePerfUrlConnection.openStream opens the URL stream with network performance
            // tracing. The try-with-resources block closes the stream whether or not decoding
            // succeeds.
            try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(inputStream);

            } catch (Exception e) {
                // Any network or decode failure leaves the bitmap null, and that null is still
                // passed to onPostExecute.
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            return downloadImage(urls[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Skips the update once the fragment is detached, because the task can outlive the
            // view.
            if (mContext != null)
                ivPhoto.setImageBitmap(result);
        }
    }

    /**
     * Shows the balance with exactly two decimals and keeps trailing zeros, unlike the recharge
     * tiles. For example, "1520.5" shows "1520.50" and an unparsable "abc" shows "0.00". A missing
     * "balance" key throws JSONException and leaves the text unchanged.
     */
    private void parseBalanceJSON(String output) {
        try {
            JSONObject jsonObject = new JSONObject(output);
            String balance_str = jsonObject.getString("balance");
            BigDecimal balance = BigDecimal.ZERO;
            try {
                balance = new BigDecimal(balance_str);
            } catch (Exception e) {
                balance = BigDecimal.ZERO;
            }
            String balanceStr = balance.setScale(2, RoundingMode.HALF_UP).toPlainString();
            tvWalletBalance.setText(balanceStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the grid behind the shimmer placeholder until the user-data branch of onResponse swaps
     * them back.
     */
    private void loadData() {
        if (onCreate) {
            HashMap<String, String> postData = new HashMap<>();
            gvServices.setVisibility(View.GONE);
            shimmer_view.setVisibility(View.VISIBLE);
            new ServerRequest(requireContext(), requireActivity(), URLPaths.USER_DATA_URL, postData, listenerFor(USER_DATA), false).execute();
        }
    }

    /**
     * Builds a User and publishes it to Global.user, tags Crashlytics with the user id and name,
     * subscribes to the user's topic and fills the header. It also rebuilds
     * HomeActivity.service_status_list, loads the news ticker, may show an alert image, and fills
     * the grid, banking card and carousel. Any JSONException stops parsing at that point, so later
     * sections keep their previous state.
     */
    private void parseJSON(String output) {
        try {
            // The list is replaced before parsing, so a failed parse leaves a partly filled list,
            // not the previous entries.
            HomeActivity.service_status_list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(output);

            JSONObject customerDetails = jsonObject.getJSONObject("customer_details");
            User user = new User();
            user.setFname(customerDetails.getString("first_name"));
            user.setLname(customerDetails.getString("last_name"));
            user.setId(customerDetails.getString("customer_display_id"));
            user.setMobile(customerDetails.getString("mobile"));
            user.setType(customerDetails.getString("customer_type"));
            // email and business_name are optional. When they are absent, their setters are not
            // called.
            if (customerDetails.has("email"))
                user.setEmail(customerDetails.getString("email"));
            if (customerDetails.has("business_name"))
                user.setBusiness_name(customerDetails.getString("business_name"));
            Global.user = user;
            FirebaseCrashlytics.getInstance().setUserId(Global.user.getId());
            FirebaseCrashlytics.getInstance().setCustomKey("user_name", Global.user.getFname() + " " + Global.user.getLname());
            Global.subscribeToTopic(Global.getTopicName(Global.user));
            tvMemberName.setText(Global.user.getFname() + " " + Global.user.getLname());
            tvMobileNumber.setText(Global.user.getMobile());
            tvEmail.setText(Global.user.getEmail());

            if (customerDetails.has("money_transfer_status")) {
                String status = customerDetails.getString("money_transfer_status");
                // Only the exact string "1" counts as enabled.
                ServiceStatus serviceStatus = new ServiceStatus("DMT", status.equals("1"));
                HomeActivity.service_status_list.add(serviceStatus);
            }
            if (customerDetails.has("aeps_status")) {
                String status = customerDetails.getString("aeps_status");
                ServiceStatus serviceStatus = new ServiceStatus("AePS", status.equals("1"));
                HomeActivity.service_status_list.add(serviceStatus);
            }

            JSONArray notifications = jsonObject.getJSONArray("notifications");
            newsPanelList = new ArrayList<>();
            // Any notification whose alert_type is not "1" supplies the alert image path. Later
            // ones overwrite earlier ones, so only the last path is kept.
            String alertImageUrl = "";
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject notification = notifications.getJSONObject(i);
                if (notification.getString("alert_type").equals("1")) {
                    NewsPanel newsPanel = new NewsPanel();
                    newsPanel.setNews(notification.getString("html_code"));
                    newsPanelList.add(newsPanel);
                } else {
                    alertImageUrl = notification.getString("html_code");
                }
            }

            Global.newsPanelList = newsPanelList;
            String tvStr = "";
            // Joins the news entries with five tabs between them. For example, ["A","B"] becomes
            // "A\t\t\t\t\tB".
            for (int i = 0; i < Global.newsPanelList.size(); i++) {
                if (!tvStr.equals(""))
                    tvStr += "\t\t\t\t\t";
                tvStr += Global.newsPanelList.get(i).getNews();
            }
            // The separate try keeps an HTML rendering failure from skipping the alert, service
            // and slider sections.
            try {
                PicassoImageGetter imageGetter = new PicassoImageGetter(requireContext(), tvNews);
                Spanned htmlSpan;
                // The Html.fromHtml overload with a mode flag exists only from API 24, so older
                // devices use the image-getter overload without one. PicassoImageGetter loads any
                // img sources into tvNews.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    htmlSpan = Html.fromHtml(tvStr, Html.FROM_HTML_MODE_COMPACT, imageGetter, null);
                } else {
                    htmlSpan = Html.fromHtml(tvStr, imageGetter, null);
                }
                tvNews.setText(htmlSpan);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The alert is tried only while HomeActivity.showAlertImage is true, and
            // DownloadAlertImageTask clears it after showing the dialog. If the "show_image"
            // preference exists, its value decides; if it is absent, the alert shows by default.
            // Mode 0 is Context.MODE_PRIVATE.
            if (HomeActivity.showAlertImage) {
                SharedPreferences sh = requireContext().getSharedPreferences("image_pref", 0);
                if (sh.contains("show_image")) {
                    Boolean show_image = sh.getBoolean("show_image", false);
                    if (show_image && !alertImageUrl.equals(""))
                        new DownloadAlertImageTask().execute(BuildConfig.IMAGE_PATH + alertImageUrl);
                } else {
                    if (!alertImageUrl.equals(""))
                        new DownloadAlertImageTask().execute(BuildConfig.IMAGE_PATH + alertImageUrl);
                }
            }

            // Server-defined services are appended after the DMT and AePS entries.
            JSONArray services = jsonObject.getJSONArray("services");
            for (int i = 0; i < services.length(); i++) {
                JSONObject service = services.getJSONObject(i);
                ServiceStatus serviceStatus = new ServiceStatus(service.getString("service"), service.getString("status").equals("1"), service.getString("service_id"), service.getString("image"), service.getString("type"));
                HomeActivity.service_status_list.add(serviceStatus);
            }

            // The banking card is shown if any enabled entry has type DMT_AEPS.
            Boolean hasBanking = false;
            for (ServiceStatus s : HomeActivity.service_status_list) {
                if (s.getType().equals(ServiceType.DMT_AEPS) && s.getStatus()) {
                    hasBanking = true;
                }
            }

            if (hasBanking) {
                cvBanking.setVisibility(View.VISIBLE);
            } else {
                cvBanking.setVisibility(View.GONE);
            }
            // Runs before the Refer & Earn entry is appended, so the grid only sees the entries
            // added above.
            fillGridView();

            // refer_earn is required. If it is missing, the exception skips the Refer & Earn entry
            // and the sliders.
            JSONObject referAndEarn = jsonObject.getJSONObject("refer_earn");
            String refer_earn_status = referAndEarn.getString("status");
            ServiceStatus serviceStatus = new ServiceStatus("Refer & Earn", refer_earn_status.equals("1"));
            HomeActivity.service_status_list.add(serviceStatus);

            JSONArray sliders = jsonObject.getJSONArray("sliders");
            ArrayList<String> urls = new ArrayList<>();
            for (int i = 0; i < sliders.length(); i++) {
                JSONObject slider = sliders.getJSONObject(i);
                urls.add(slider.getString("slider_image"));
            }
            // With no sliders, the carousel is left unconfigured.
            if (urls.size() > 0) {
                carouselView.setSize(urls.size());
                carouselView.setCarouselViewListener(new CarouselViewListener() {
                    @Override
                    public void onBindView(View view, int position) {
                        ImageView imageView = view.findViewById(R.id.slider_image);
                        // Each bind starts a new download for that position's image.
                        new DownloadImageTask(imageView).execute(BuildConfig.SLIDE + urls.get(position));
                    }
                });
                carouselView.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try, so the host activity rebuilds its options menu even when parsing
        // stopped early.
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Rebuilds the grid from scratch, adding a tile for each enabled RECHARGE or BILL_PAYMENT
     * entry in list order.
     */
    private void fillGridView() {
        try {
            gvServices.removeAllViews();
            for (ServiceStatus s : HomeActivity.service_status_list) {
                if (s.getStatus() && (s.getType().equals(ServiceType.RECHARGE) || s.getType().equals(ServiceType.BILL_PAYMENT))) {
                    // Inflated without a parent, so the layout's root params are not used. That is
                    // why GridLayout params are built below.
                    View rowListItem = LayoutInflater.from(requireContext()).inflate(R.layout.service_view, null);

                    ImageView imageView = rowListItem.findViewById(R.id.imageView);
                    TextView textView = rowListItem.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + s.getImage());
                    textView.setText(s.getService_name());

                    rowListItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onServiceClick(s);
                        }
                    });
                    ClickGuard.guard(rowListItem);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    // Each tile gets a column weight of 1 and zero width, so the tiles in a row
                    // share the width equally.
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.width = 0;

                    gvServices.addView(rowListItem, params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onServiceClick(ServiceStatus serviceStatus) {
        // service_id is a string, so the PREPAID_ID constant is compared through its toString.
        // Prepaid opens MobilePrepaid and every other service opens SelectOperator, each with the
        // ServiceStatus attached as an extra.
        if (serviceStatus.getService_id().equals(ServiceType.PREPAID_ID.toString())) {
            Intent intent = new Intent(requireContext(), MobilePrepaid.class);
            intent.putExtra("ServiceStatus", serviceStatus);
            startActivity(intent);
        } else {
            Intent intent = new Intent(requireContext(), SelectOperator.class);
            intent.putExtra("ServiceStatus", serviceStatus);
            startActivity(intent);
        }
    }

    /**
     * Downloads one carousel slide on a background thread into the ImageView passed in from
     * onBindView.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap bitmap = null;
            try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (mContext != null)
                imageView.setImageBitmap(result);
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
     * Downloads the alert image and shows it in a dialog that cannot be cancelled, so only the
     * close icon dismisses it.
     */
    private class DownloadAlertImageTask extends AsyncTask<String, Void, Bitmap> {
        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(inputStream);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            return downloadImage(urls[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (mContext != null) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireContext());
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);
                ImageView ivClose = view.findViewById(R.id.ivClose);
                ImageView imageView = view.findViewById(R.id.imageView);

                imageView.setImageBitmap(result);
                alertDialog.setView(view);
                alertDialog.setCancelable(false);
                final AlertDialog dialog = alertDialog.create();
                // The transparent window background lets only the alert_image layout show, without
                // the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // Cleared only after the dialog is shown. If the task finishes after detach, the
                // flag stays true and the next user-data load tries again.
                HomeActivity.showAlertImage = false;
            }
        }
    }

    private void onMoneyTransferClick() {
        // When ServiceStatus.getServiceStatus returns false for both "DMT" and "AePS", the request
        // status is fetched from the server and the reply arrives in onResponse(boolean, boolean).
        // Otherwise the money transfer screen opens directly.
        if (!ServiceStatus.getServiceStatus("DMT", HomeActivity.service_status_list) && !ServiceStatus.getServiceStatus("AePS", HomeActivity.service_status_list)) {
            HashMap<String, String> postData = new HashMap<>();
            new DMTRequestStatus(requireContext(), requireActivity(), postData, this, true).sendRequest();
        } else {
            Intent intent = new Intent(requireContext(), MoneyTransferAEPS.class);
            startActivity(intent);
        }
    }

    /**
     * Receives the DMTRequestStatus reply started by onMoneyTransferClick. It overloads the
     * String, boolean onResponse by parameter types, so it never passes through SERVER_RESPONSE
     * routing.
     */
    @Override
    public void onResponse(boolean dmtActivated, boolean aepsActivated) {
        // If either flag is true, the request screen opens. Otherwise the instructions screen
        // opens.
        if (dmtActivated || aepsActivated) {
            Intent intent = new Intent(requireContext(), MoneyTransferRequest.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(requireContext(), MoneyTransferInstructions.class);
            startActivity(intent);
        }
    }
}
