/*
 * Runs a single Paytm payment through the Paytm native SDK for one of several methods chosen by
 * the launching Intent: UPI collect or UPI app intent, net banking, credit or debit card, or Paytm
 * wallet. onCreate reads the order details from the Intent extras and builds the SDK. It then
 * shows the one matching section and loads that method's data: installed UPI apps, the bank list,
 * or the wallet balance from the app's own server. Card payments need a BIN lookup, started by the
 * card-number watcher, before a request can be built. Every path ends in
 * paytmSDK.startTransaction, and the SDK's onTransactionResponse passes the result back to the
 * caller.
 */
package com.fennotro.add_money.paytm.data.custom_sdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.fennotro.R;
import com.fennotro.add_money.paytm.AddMoneyPaytm;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import net.one97.paytm.nativesdk.PaytmSDK;
import net.one97.paytm.nativesdk.app.PaytmSDKCallbackListener;
import net.one97.paytm.nativesdk.dataSource.PaymentsDataImpl;
import net.one97.paytm.nativesdk.dataSource.models.CardRequestModel;
import net.one97.paytm.nativesdk.dataSource.models.NetBankingRequestModel;
import net.one97.paytm.nativesdk.dataSource.models.PaymentRequestModel;
import net.one97.paytm.nativesdk.dataSource.models.UpiCollectRequestModel;
import net.one97.paytm.nativesdk.dataSource.models.UpiIntentRequestModel;
import net.one97.paytm.nativesdk.dataSource.models.WalletRequestModel;
import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;
import net.one97.paytm.nativesdk.paymethods.datasource.PaymentMethodDataSource;
import net.one97.paytm.nativesdk.transcation.model.TransactionInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the SDK's transaction callback, the click handler for the three proceed buttons, and the
 * listener for the wallet payment-options server request. That lets a single instance be passed to
 * all three APIs.
 */
public class PaytmPaymentActivity extends AppCompatActivity implements PaytmSDKCallbackListener, View.OnClickListener, ServerResponseListener {

    private TextView tvAmount;
    private RecyclerView upi_apps;
    private LinearLayout upi_layout;
    private TextInputEditText edt_upi;
    private Button proceed_upi, verify_upi;
    private LinearLayout intentLayout;
    private LinearLayout nb_layout;
    private SearchView txtBankSearch;
    private RecyclerView nb_banks;
    private LinearLayout card_layout;
    private TextView tvCardTitle;
    private TextInputEditText card_number, card_cvv, card_expiry;
    private Button proceed_card;
    private LinearLayout wallet_layout;
    private ImageView ivPaytmIcon;
    private TextView tvPaytmWalletBalance;
    private Button proceed_wallet;
    private TextView tvNoApps;

    /**
     * These four values come only from the launching Intent in onCreate. They stay empty strings
     * if any required extra is missing, and in that case initPaytmSDK is never called and paytmSDK
     * stays null.
     */
    private String order_id = "";
    private String mid = "";
    private String txnToken = "";
    private String callbackurl = "";
    /**
     * Selects which section onCreate shows: 9 UPI, 7 net banking, 10 credit card, 11 debit card, 8
     * wallet. Any other value leaves every section hidden.
     */
    private int payment_mode;
    private ArrayList<UpiOptionsModel> upiAppsInstalled = null;
    private UpiAppListAdapter upiAppListAdapter = null;
    private PaytmSDK paytmSDK = null;
    /**
     * Holds the last successful BIN lookup for the typed card number. It is null until
     * fetchBinDetails answers and is reset once fewer than six digits remain, and startTransaction
     * refuses a card payment while it is null.
     */
    private JSONObject binResponse = null;
    /**
     * Holds only the most recently shown progress dialog, because showDialog creates a new one on
     * each call and dismissDialog closes whatever this field refers to.
     */
    private AlertDialog pd;

    /**
     * Copied from the BIN lookup in onBinResponseApi and passed to CardRequestModel. paymentMode
     * is recomputed from binResponse just before the card request is built.
     */
    private String bankCode = null;
    private String channelCode = null;
    private String paymentMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_payment);
        tvAmount = findViewById(R.id.tvAmount);
        upi_apps = findViewById(R.id.upi_apps);
        upi_layout = findViewById(R.id.upi_layout);
        edt_upi = findViewById(R.id.edt_upi);
        proceed_upi = findViewById(R.id.proceed_upi);
        intentLayout = findViewById(R.id.intentLayout);
        nb_layout = findViewById(R.id.nb_layout);
        txtBankSearch = findViewById(R.id.txtBankSearch);
        nb_banks = findViewById(R.id.nb_banks);
        card_layout = findViewById(R.id.card_layout);
        tvCardTitle = findViewById(R.id.tvCardTitle);
        card_number = findViewById(R.id.card_number);
        card_cvv = findViewById(R.id.card_cvv);
        card_expiry = findViewById(R.id.card_expiry);
        proceed_card = findViewById(R.id.proceed_card);
        wallet_layout = findViewById(R.id.wallet_layout);
        ivPaytmIcon = findViewById(R.id.ivPaytmIcon);
        tvPaytmWalletBalance = findViewById(R.id.tvPaytmWalletBalance);
        proceed_wallet = findViewById(R.id.proceed_wallet);
        verify_upi = findViewById(R.id.verify_upi);
        tvNoApps = findViewById(R.id.tvNoApps);

        // All four method sections start hidden, and exactly one is shown below once payment_mode
        // has been read.
        upi_layout.setVisibility(View.GONE);
        nb_layout.setVisibility(View.GONE);
        card_layout.setVisibility(View.GONE);
        wallet_layout.setVisibility(View.GONE);

        // The UPI proceed button stays hidden until validateVPA reports the entered address as
        // valid.
        proceed_upi.setVisibility(View.GONE);
        proceed_upi.setOnClickListener(this);

        proceed_card.setOnClickListener(this);
        proceed_wallet.setOnClickListener(this);

        card_expiry.addTextChangedListener(cardExpiryTextWatcher);
        // Raw input type brings up a numeric keyboard, while cardExpiryTextWatcher can still
        // insert the '/' character into the text.
        card_expiry.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        card_number.addTextChangedListener(cardNumberTextWatcher);

        Intent intent = getIntent();
        // All six extras must be present. If any one is missing, the screen shows only empty
        // sections and no SDK is built.
        if (intent.hasExtra("amount") && intent.hasExtra("payment_mode") && intent.hasExtra("order_id") && intent.hasExtra("mid") && intent.hasExtra("txnToken") && intent.hasExtra("callbackurl")) {
            tvAmount.setText(intent.getStringExtra("amount"));
            payment_mode = intent.getIntExtra("payment_mode", 0);
            order_id = intent.getStringExtra("order_id");
            mid = intent.getStringExtra("mid");
            txnToken = intent.getStringExtra("txnToken");
            callbackurl = intent.getStringExtra("callbackurl");

            // Must run before the mode branches, since the UPI app click handler, the bank click
            // handler and the proceed buttons all call startTransaction on paytmSDK.
            initPaytmSDK();

            if (payment_mode == 9) {
                upi_layout.setVisibility(View.VISIBLE);
                setUpiIntentItems();
            } else if (payment_mode == 7) {
                nb_layout.setVisibility(View.VISIBLE);
                fetchNetBankingList();
            } else if (payment_mode == 10 || payment_mode == 11) {
                card_layout.setVisibility(View.VISIBLE);
                if (payment_mode == 10) {
                    tvCardTitle.setText("Enter Credit Card Details");
                } else {
                    tvCardTitle.setText("Enter Debit Card Details");
                }
            } else if (payment_mode == 8) {
                wallet_layout.setVisibility(View.VISIBLE);

                // The wallet balance is not read from the SDK. Instead, the order id and token are
                // passed through Global.encrypt and sent to the app's server, and the reply
                // arrives in onResponse and then parseFetchPaymentOptionJSON.
                HashMap<String, String> params = new HashMap<>();
                params.put("order_id", Global.encrypt(order_id));
                params.put("token", Global.encrypt(txnToken));

                ServerRequest request = new ServerRequest(this, this, URLPaths.PAYTM_FETCH_PAYMENT_OPTIONS, params, this, true);
                request.execute();
            }
        }

        verify_upi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String upi = edt_upi.getText().toString().trim();
                if (upi.equals("")) {
                    edt_upi.setError("Please enter UPI.");
                    edt_upi.requestFocus();
                } else {
                    // Asks the SDK to check the entered VPA against this order and txnToken. Only
                    // a valid answer swaps the verify button for proceed and shows the green check
                    // mark.
                    PaymentsDataImpl.INSTANCE.validateVPA(upi, mid, "TXN_TOKEN", txnToken, order_id, new PaymentMethodDataSource.Callback<net.one97.paytm.nativesdk.dataSource.models.VPAValidateResponse>() {
                        @Override
                        public void onResponse(net.one97.paytm.nativesdk.dataSource.models.VPAValidateResponse response) {
                            if (response.isValid()) {
                                verify_upi.setVisibility(View.GONE);
                                proceed_upi.setVisibility(View.VISIBLE);
                                edt_upi.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_check_circle_green_24, 0);
                            } else {
                                edt_upi.setError("Please enter valid UPI.");
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError, net.one97.paytm.nativesdk.dataSource.models.VPAValidateResponse response) {
                            // An API error leaves verify visible and proceed hidden, so the user
                            // can retry verification.
                            Toast.makeText(PaytmPaymentActivity.this, "Error in API", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        edt_upi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Any edit, even after a successful check, puts the UI back to unverified. This forces
            // a fresh validateVPA before the new address can be paid. Changing the drawable does
            // not change the text, so this does not trigger itself again.
            @Override
            public void afterTextChanged(Editable editable) {
                verify_upi.setVisibility(View.VISIBLE);
                proceed_upi.setVisibility(View.GONE);
                edt_upi.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        });
    }

    private void initPaytmSDK() {
        // The amount is read back from tvAmount, which onCreate has just filled from the "amount"
        // extra. That extra must therefore be numeric text, because Double.parseDouble throws
        // NumberFormatException otherwise.
        PaytmSDK.Builder builder = new PaytmSDK.Builder(PaytmPaymentActivity.this, mid, order_id, txnToken, Double.parseDouble(tvAmount.getText().toString().trim()), this);
        // The merchant callback URL comes from the "callbackurl" extra.
        builder.setMerchantCallbackUrl(callbackurl);
        paytmSDK = builder.build();
    }

    @Override
    public void onBackPressedCancelTransaction() {

    }

    @Override
    public void onTransactionResponse(TransactionInfo transactionInfo) {
        // Closes the "Please wait..." dialog that showDialog opened before the transaction
        // started.
        dismissDialog();
        // Only a response carrying txnInfo is returned to the caller, as its string form under the
        // "Response" extra with RESULT_OK. Without txnInfo, the activity stays open and sets no
        // result.
        if (transactionInfo != null && transactionInfo.getTxnInfo() != null) {
            Intent response = new Intent(PaytmPaymentActivity.this, AddMoneyPaytm.class);
            response.putExtra("Response", transactionInfo.getTxnInfo().toString());
            setResult(RESULT_OK, response);
            finish();
        }
    }

    private void setUpiIntentItems() {
        try {
            Uri.Builder builder = new Uri.Builder()
                    .scheme("upi")
                    .authority("pay");

            // Asks the SDK which UPI apps are installed. Each app becomes a list row, and tapping
            // a row pays through that app directly rather than through the collect request used by
            // proceed_upi.
            upiAppsInstalled = PaytmSDK.getPaymentsHelper().getUpiAppsInstalled(this);
            if (upiAppsInstalled != null && upiAppsInstalled.size() > 0) {
                upiAppListAdapter = new UpiAppListAdapter(upiAppsInstalled, new UpiAppListAdapter.OnClickUpiApp() {
                    @Override
                    public void onClick(UpiOptionsModel upiOptionsModel, boolean isIntent) {
                        // Passes the tapped app's name and its resolved activity so that the SDK
                        // can launch that specific app.
                        UpiIntentRequestModel upiIntentRequestModel = new UpiIntentRequestModel("NONE", upiOptionsModel.getAppName(), upiOptionsModel.getResolveInfo().activityInfo);
                        showDialog();
                        paytmSDK.startTransaction(PaytmPaymentActivity.this, upiIntentRequestModel);
                    }
                });

                LinearLayoutManager llm = new LinearLayoutManager(this);
                upi_apps.setLayoutManager(llm);
                upi_apps.setAdapter(upiAppListAdapter);
            } else {
                // With no UPI apps, the app list is hidden and tvNoApps is shown, leaving only the
                // VPA entry path.
                intentLayout.setVisibility(View.GONE);
                proceed_upi.setVisibility(View.GONE);
                tvNoApps.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure here is only printed, leaving the UPI section with whatever state was
            // set before the exception.
            e.printStackTrace();
        }
    }

    protected void showDialog() {
        // A new dialog is created on every call and the reference is overwritten, so dismissDialog
        // can only close the latest one.
        pd = new AlertDialog.Builder(this).create();
        pd.setMessage("Please wait...");
        pd.show();
    }

    protected void dismissDialog() {
        // Checks for null and isShowing, so calling this before any dialog exists, or twice in a
        // row, does nothing.
        if (pd != null && pd.isShowing())
            pd.dismiss();
    }

    @Override
    public void onClick(View view) {
        // UPI collect and card share startTransaction, which branches again on the id. The wallet
        // has its own path because it needs a balance check instead of form validation.
        if (view.getId() == R.id.proceed_upi)
            startTransaction(view.getId());
        else if (view.getId() == R.id.proceed_card)
            startTransaction(view.getId());
        else if (view.getId() == R.id.proceed_wallet)
            goForWalletTransaction();
    }

    private void startTransaction(int id) {
        // The dialog is shown before validation. Every path that leaves paymentRequestModel null
        // must therefore reach the dismissDialog at the end.
        showDialog();
        PaymentRequestModel paymentRequestModel = null;
        if (id == R.id.proceed_upi) {
            String uPI = edt_upi.getText().toString().trim();
            if (!TextUtils.isEmpty(uPI)) {
                // Builds a UPI collect request for the typed VPA. The validity check from
                // verify_upi is not repeated here, because proceed_upi is only visible after it
                // succeeded.
                paymentRequestModel = new UpiCollectRequestModel("NONE", uPI, false);
            } else {
                edt_upi.setError("Please enter UPI.");
                edt_upi.requestFocus();
            }
        } else if (id == R.id.proceed_card) {
            String cardNo = card_number.getText().toString().trim();
            String cvv = card_cvv.getText().toString().trim();
            String expiry = card_expiry.getText().toString().trim();

            if (!TextUtils.isEmpty(cardNo) && !TextUtils.isEmpty(cvv) && !TextUtils.isEmpty(expiry)) {
                // Even with all fields filled, the card cannot be paid until the BIN lookup has
                // answered. The user is asked to re-enter the number, which makes
                // cardNumberTextWatcher fetch again.
                if (binResponse == null) {
                    Toast.makeText(this, "Card details not verified. Please re-enter card number.", Toast.LENGTH_LONG).show();
                } else {
                    paymentRequestModel = goForNewCardTransaction();
                }
            } else {
                Toast.makeText(this, "Please fill all the details.", Toast.LENGTH_LONG).show();
            }
        }
        // A null model means validation failed and the reason has already been shown. Only then is
        // the dialog closed here; otherwise it stays up until onTransactionResponse.
        if (paymentRequestModel != null) {
            paytmSDK.startTransaction(this, paymentRequestModel);
        } else {
            dismissDialog();
        }
    }

    private void fetchNetBankingList() {
        try {
            // The bank list comes from the SDK rather than the app's server. A successful response
            // is parsed into list rows, and an error shows the server's resultMsg if one can be
            // found.
            PaytmSDK.getPaymentsHelper().getNBList(new PaymentMethodDataSource.Callback<JSONObject>() {
                @Override
                public void onErrorResponse(VolleyError volleyError, JSONObject jSONObject) {
                    Toast.makeText(PaytmPaymentActivity.this, "Error fetching NB List :" + getMessage(jSONObject), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(JSONObject jSONObject) {
                    parseNetBankingListJSON(jSONObject);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads body.resultInfo.resultMsg from an SDK error payload. It returns an empty string when
     * any level is missing or the lookup throws, for example with a null response, so callers can
     * always concatenate the result.
     */
    private String getMessage(JSONObject response) {
        String message = "";
        try {
            JSONObject body = (JSONObject) response.get("body");
            if (body.has("resultInfo")) {
                JSONObject resultInfo = (JSONObject) body.get("resultInfo");
                if (resultInfo.has("resultMsg"))
                    message = (String) resultInfo.get("resultMsg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    private void parseNetBankingListJSON(JSONObject response) {
        ArrayList<PaytmNBBank> banks = new ArrayList<>();
        try {
            // Expects body.nbPayOption.payChannelOptions. A missing key at any level throws, is
            // caught below, and results in an empty list.
            JSONObject body = response.getJSONObject("body");
            JSONObject nbPayOption = body.getJSONObject("nbPayOption");
            JSONArray payChannelOptions = nbPayOption.getJSONArray("payChannelOptions");
            for (int i = 0; i < payChannelOptions.length(); i++) {
                JSONObject bank = payChannelOptions.getJSONObject(i);

                // The flags are compared as the strings "true". Any other value, including "TRUE",
                // counts as false.
                Boolean isDisabled = bank.getJSONObject("isDisabled").getString("status").equals("true");
                Boolean hasLowSuccess = bank.getJSONObject("hasLowSuccess").getString("status").equals("true");
                String iconUrl = bank.getString("iconUrl");
                String bankLogoUrl = bank.getString("bankLogoUrl");
                Boolean isHybridDisabled = bank.getString("isHybridDisabled").equals("true");
                String channelCode = bank.getString("channelCode");
                String channelName = bank.getString("channelName");

                // A bank with a missing field throws mid-loop. Banks read before it are kept, and
                // the loop stops there.
                banks.add(new PaytmNBBank(isDisabled, hasLowSuccess, iconUrl, bankLogoUrl, isHybridDisabled, channelCode, channelName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter is set even when parsing failed, so the list then shows the banks gathered
        // so far, possibly none.
        NBBankListAdapter nbBankListAdapter = new NBBankListAdapter(this, banks, new NBBankListAdapter.OnClickNBBank() {
            @Override
            public void onClick(PaytmNBBank bank, boolean isIntent) {
                String channelCode = bank.getChannelCode();
                // An empty channel code only shows a toast. Otherwise a net-banking request for
                // that bank goes straight to the SDK.
                if (!channelCode.equals("")) {
                    NetBankingRequestModel netBankingRequestModel = new NetBankingRequestModel("NONE", channelCode);
                    paytmSDK.startTransaction(PaytmPaymentActivity.this, netBankingRequestModel);
                } else {
                    Toast.makeText(PaytmPaymentActivity.this, "Please select Bank.", Toast.LENGTH_LONG).show();
                }
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(this);
        nb_banks.setLayoutManager(llm);
        nb_banks.setAdapter(nbBankListAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the SDK's data for this transaction when the screen is destroyed.
        PaytmSDK.clearPaytmSDKData();
    }

    // Keeps the expiry in MM/YY form by adding or removing the slash at the third character
    private TextWatcher cardExpiryTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Backspacing over the slash, for example from "12/" to length 3 ending in '/',
            // removes the slash as well and leaves "12". The next check then sees length 2 and
            // does nothing.
            if (editable.length() > 0 && (editable.length() == (3)) && '/' == editable.charAt(editable.length() - 1)) {
                editable.delete(editable.length() - 1, editable.length());
            }
            // Typing a third digit, for example "123", inserts '/' before it to give "12/3". The
            // insert calls this watcher again, but at length 4 neither branch matches, so the
            // change does not repeat.
            if (editable.length() > 0 && (editable.length() == (3)) && Character.isDigit(editable.charAt(editable.length() - 1))) {
                editable.insert(editable.length() - 1, String.valueOf('/'));
            }
        }
    };
    private TextWatcher cardNumberTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String cardNumber = editable.toString();
            int cardLength = cardNumber.length();
            // Six digits are enough for a BIN lookup. Once binResponse is set, more digits trigger
            // no new request. Dropping below six clears it, so a re-typed prefix is looked up
            // again.
            if (cardNumber.length() >= 6 && binResponse == null) {
                getBinResponse(cardNumber);
            } else if (cardLength < 6) {
                binResponse = null;
            }
        }
    };

    private void getBinResponse(String cardNo) {
        // Sends the typed prefix with this order's mid and txnToken. A successful result goes to
        // onBinResponseApi, and an error only shows a toast, leaving binResponse null.
        PaymentsDataImpl.INSTANCE.fetchBinDetails(cardNo, txnToken, "TXN_TOKEN", mid, null, new PaymentMethodDataSource.Callback<JSONObject>() {
            @Override
            public void onResponse(JSONObject jSONObject) {
                onBinResponseApi(jSONObject);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, JSONObject jSONObject) {
                Toast.makeText(PaytmPaymentActivity.this, "Error fetching card details :" + (jSONObject != null ? getMessage(jSONObject) : ""), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void onBinResponseApi(JSONObject jSONObject) {
        // Storing the response here is what unblocks the card branch of startTransaction.
        binResponse = jSONObject;
        if (binResponse != null) {
            // Maps the JSON onto BinDetail with Gson and copies out the values that
            // goForNewCardTransaction passes to CardRequestModel.
            BinDetail binDetail = getBinDetail(binResponse);
            bankCode = binDetail.getIssuingBankCode();
            channelCode = binDetail.getChannelCode();
            paymentMode = binDetail.getPaymentMode();
        }
    }

    private BinDetail getBinDetail(JSONObject jSONObject) {
        BinDetail binDetail = null;
        try {
            Gson gsObj = new Gson();
            // The whole response object is mapped, so BinDetail's field names must match the
            // response keys. On a parse failure this returns null.
            binDetail = gsObj.fromJson(jSONObject.toString(), BinDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return binDetail;
    }

    private PaymentRequestModel goForNewCardTransaction() {
        String cardNo = card_number.getText().toString().trim();
        String cvv = card_cvv.getText().toString().trim();
        String expiry = card_expiry.getText().toString().trim();

        // Recomputes the mode from the stored BIN response rather than trusting the field set
        // earlier. It falls back to an empty string when no mode is present.
        paymentMode = getBinPaymentMode(binResponse, true);

        // Combines the typed card number, CVV and MM/YY expiry with the BIN-derived mode, bank and
        // channel codes, plus the "otp" literal and the "NONE" literal used by every other request
        // model here.
        return new CardRequestModel(
                paymentMode,
                "NONE",
                cardNo,
                null,
                cvv,
                expiry,
                bankCode,
                channelCode,
                "otp",
                null,
                false
        );
    }

    /**
     * Returns the BIN's payment mode only when the response maps to a BinDetail with a non-empty
     * mode. Every other case yields an empty string.
     */
    private String getBinPaymentMode(JSONObject binResponse, Boolean enableCreditCard) {
        if (binResponse != null) {
            BinDetail binDetail = getBinDetail(binResponse);
            if (binDetail != null) {
                String paymentMode = binDetail.getPaymentMode();
                if (!TextUtils.isEmpty(paymentMode)) {
                    return paymentMode;
                }
            }
        }
        return "";
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Only a response with `isError` false is parsed. Others are ignored.
        if (!isError) {
            parseFetchPaymentOptionJSON(response);
        }
    }

    @Override
    public void onGenericError(int Message, String message) {

    }

    @Override
    public void networkError() {

    }

    private void parseFetchPaymentOptionJSON(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            // A status other than "1" shows the server's message and closes the screen, since the
            // wallet cannot be paid without its options.
            if (responseObject.getString("status").equals("1")) {
                JSONObject data = responseObject.getJSONObject("data");
                String iconBaseUrl = data.getString("iconBaseUrl");

                JSONObject merchantPayOption = data.getJSONObject("merchantPayOption");
                JSONArray paymentModes = merchantPayOption.getJSONArray("paymentModes");
                for (int i = 0; i < paymentModes.length(); i++) {
                    JSONObject payMethod = paymentModes.getJSONObject(i);
                    String displayName = payMethod.getString("displayName");

                    // Only the payment mode whose displayName matches "Paytm Balance", ignoring
                    // case, is used. All other modes in the list are skipped.
                    if (displayName.equalsIgnoreCase("Paytm Balance")) {
                        JSONObject isDisable = payMethod.getJSONObject("isDisabled");
                        String isDisabled = isDisable.getString("status");
                        // A disabled wallet shows the server's reason and finishes the activity
                        // without setting a result.
                        if (isDisabled.equalsIgnoreCase("true")) {
                            Toast.makeText(this, isDisable.getString("msg"), Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            JSONArray payChannelOptions = payMethod.getJSONArray("payChannelOptions");
                            if (payChannelOptions.length() > 0) {
                                // Only the first channel option is read. Its balance is shown only
                                // if it carries balanceInfo.
                                JSONObject channelOption = payChannelOptions.getJSONObject(0);
                                String iconUrl = channelOption.getString("iconUrl");
                                if (channelOption.has("balanceInfo")) {
                                    JSONObject balanceInfo = channelOption.getJSONObject("balanceInfo");
                                    JSONObject accountBalance = balanceInfo.getJSONObject("accountBalance");
                                    String value = accountBalance.getString("value");

                                    // This text is the balance that checkIfWalletBalanceSufficient
                                    // compares against the amount before a wallet payment.
                                    tvPaytmWalletBalance.setText(value);

                                    // The icon URL is the server's iconBaseUrl joined directly
                                    // with the option's relative iconUrl.
                                    NBBankListAdapter.loadImage(PaytmPaymentActivity.this, ivPaytmIcon, iconBaseUrl + iconUrl);
                                }
                            }
                        }
                    }
                }
            } else {
                Toast.makeText(this, responseObject.getString("message"), Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) {
            // A malformed reply is only printed, leaving the wallet section showing whatever its
            // layout started with.
            e.printStackTrace();
        }
    }

    private void goForWalletTransaction() {
        // The balance check runs locally on the two displayed strings before the SDK is asked to
        // pay from the wallet. Unlike the other paths, no progress dialog is shown here.
        if (checkIfWalletBalanceSufficient(tvAmount.getText().toString().trim())) {
            WalletRequestModel walletRequestModel = new WalletRequestModel("NONE");
            paytmSDK.startTransaction(PaytmPaymentActivity.this, walletRequestModel);
        } else {
            Toast.makeText(this, "Paytm Wallet Balance is low.", Toast.LENGTH_LONG).show();
        }
    }

    private Boolean checkIfWalletBalanceSufficient(String amount) {
        // Text that cannot be parsed counts as 0.0 on either side. For example, balance "500.00"
        // against amount "250" gives true, while an unfilled balance against "250" gives false.
        // Equal values pass, so a balance of exactly 250.0 for 250 is enough.
        Double walletBalance = 0.0;
        try {
            walletBalance = Double.parseDouble(tvPaytmWalletBalance.getText().toString().trim());
        } catch (Exception ignored) {
            walletBalance = 0.0;
        }

        Double amt = 0.0;
        try {
            amt = Double.parseDouble(amount);
        } catch (Exception ignored) {
            amt = 0.0;
        }
        return walletBalance.compareTo(amt) >= 0;
    }
}
