/*
 * Lets the user move money between two in-app wallets, the recharge wallet and the DMT wallet,
 * with the source and target wallets passed in as intent extras. onCreate shows and styles one
 * card per involved wallet, then starts fetching balances: recharge through GetBalance, DMT
 * through a server request that chains a charges lookup. Every ServerRequest reports back to the
 * single onResponse, which relies on the shared SERVER_REQUEST field to know which call answered.
 * A transfer goes through input checks, a confirmation sheet, PIN entry in EnterPIN, and finally
 * an encrypted transfer request whose success closes the screen.
 */
package com.fennotro.banking.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.fennotro.EnterPIN;
import com.fennotro.R;
import com.fennotro.banking.dmt.data.WalletType;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetBalance;
import com.fennotro.data.GetBalanceListener;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONObject;

public class InternalPaymentTransfer extends AppCompatActivity implements GetBalanceListener, ServerResponseListener {

    private ImageView ivRecharge, ivDMT;
    private TextView tvRechargeRupee, tvRechargeWalletBalance, tvDMTRupee, tvDMTWalletBalance, tvCharges;
    private CardView cvRecharge, cvDMT;
    private Button btnTransfer;
    private EditText txtAmount;

    /**
     * from_wallet and to_wallet stay 0 unless both extras are present. SERVER_REQUEST holds the
     * kind of the most recent ServerRequest and must be set before each execute() so onResponse
     * parses the reply correctly.
     */
    private Integer from_wallet = 0, to_wallet = 0, SERVER_REQUEST = 0;
    /**
     * These are boxed Integers and are compared with compareTo, which compares values, rather than
     * ==, which would compare object identity.
     */
    private final Integer GET_BALANCE = 1, TRANSFER = 2, GET_CHARGES = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_payment_transfer);

        getSupportActionBar().setTitle(R.string.internal_payment_transfer);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ivRecharge = findViewById(R.id.ivRecharge);
        tvRechargeRupee = findViewById(R.id.tvRechargeRupee);
        tvRechargeWalletBalance = findViewById(R.id.tvRechargeWalletBalance);
        cvRecharge = findViewById(R.id.cvRecharge);

        ivDMT = findViewById(R.id.ivDMT);
        tvDMTRupee = findViewById(R.id.tvDMTRupee);
        tvDMTWalletBalance = findViewById(R.id.tvDMTWalletBalance);
        cvDMT = findViewById(R.id.cvDMT);

        txtAmount = findViewById(R.id.txtAmount);
        btnTransfer = findViewById(R.id.btnTransfer);
        tvCharges = findViewById(R.id.tvCharges);

        Intent intent = getIntent();
        // Both extras are required; if either is missing, the cards keep their layout visibility
        // and no balance is loaded.
        if(intent.hasExtra("from_wallet") && intent.hasExtra("to_wallet")) {
            from_wallet = intent.getIntExtra("from_wallet", 0);
            to_wallet = intent.getIntExtra("to_wallet", 0);

            // Both cards are hidden first, so that only the wallets named in the extras are shown
            // again below.
            cvRecharge.setVisibility(View.GONE);
            cvDMT.setVisibility(View.GONE);

            String title = "";
            // The source wallet gets the archive icon in red and color_2 text, while the target
            // wallet further down gets the unarchive icon in green and color_1 text.
            if(from_wallet.compareTo(WalletType.RECHARGE) == 0) {
                title += getResources().getString(R.string.recharge_wallet);
                cvRecharge.setVisibility(View.VISIBLE);
                ivRecharge.setImageResource(R.drawable.ic_outline_archive_24);
                ivRecharge.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                tvRechargeRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                tvRechargeWalletBalance.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                // The recharge balance arrives through onBalanceResponse rather than onResponse,
                // so it does not touch SERVER_REQUEST.
                new GetBalance(InternalPaymentTransfer.this, InternalPaymentTransfer.this, InternalPaymentTransfer.this, true).sendRequest();
            } else if(from_wallet.compareTo(WalletType.DMT) == 0) {
                title += getResources().getString(R.string.dmt_wallet);
                cvDMT.setVisibility(View.VISIBLE);
                ivDMT.setImageResource(R.drawable.ic_outline_archive_24);
                ivDMT.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                tvDMTRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                tvDMTWalletBalance.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                // The DMT balance reply also starts the charges request, so the charges line is
                // only filled in when the DMT wallet is involved.
                loadBalance();
            }
            // Builds a title such as "<from wallet> <to_1> <to wallet>", which the confirmation
            // sheet later reuses as its heading.
            title += " " + getResources().getString(R.string.to_1) + " ";
            if(to_wallet.compareTo(WalletType.RECHARGE) == 0) {
                title += getResources().getString(R.string.recharge_wallet);
                cvRecharge.setVisibility(View.VISIBLE);
                ivRecharge.setImageResource(R.drawable.ic_outline_unarchive_24);
                ivRecharge.setColorFilter(ContextCompat.getColor(this, R.color.green));
                tvRechargeRupee.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                tvRechargeWalletBalance.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                new GetBalance(InternalPaymentTransfer.this, InternalPaymentTransfer.this, InternalPaymentTransfer.this, true).sendRequest();
            } else if(to_wallet.compareTo(WalletType.DMT) == 0) {
                title += getResources().getString(R.string.dmt_wallet);
                cvDMT.setVisibility(View.VISIBLE);
                ivDMT.setImageResource(R.drawable.ic_outline_unarchive_24);
                ivDMT.setColorFilter(ContextCompat.getColor(this, R.color.green));
                tvDMTRupee.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                tvDMTWalletBalance.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                loadBalance();
            }
            getSupportActionBar().setTitle(title);
        }

        ClickGuard.guard(btnTransfer);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Calls onBackPressed first to leave the screen, then returns the default result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBalanceResponse(String mainBalance, String dmtBalance) {
        // Only the main balance is shown; dmtBalance is ignored because the DMT card is filled
        // from onResponse.
        tvRechargeWalletBalance.setText(mainBalance);
    }

    private void loadBalance() {
        // Tags the pending request so onResponse reads "dmt_balance" from its reply.
        SERVER_REQUEST = GET_BALANCE;
        HashMap<String, String> map = new HashMap<>();
        new ServerRequest(InternalPaymentTransfer.this, InternalPaymentTransfer.this, URLPaths.GET_MONEY_TRANSFER_BANNERS, map, InternalPaymentTransfer.this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error responses are dropped without any UI change.
        if(!isError) {
            if(SERVER_REQUEST.compareTo(GET_BALANCE) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String balance = jsonObject.getString("dmt_balance");
                    BigDecimal dmtBalance;
                    try {
                        // An unparseable balance becomes zero instead of aborting the update.
                        dmtBalance = new BigDecimal(balance);
                    } catch(Exception e) {
                        dmtBalance = BigDecimal.ZERO;
                    }
                    // Rounds to two decimals, e.g. "1234.567" becomes "1234.57" and a bad value
                    // shows "0.00". checkInput later parses this text back as the DMT limit.
                    balance = dmtBalance.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    tvDMTWalletBalance.setText(balance);

                    // Get Charges
                    SERVER_REQUEST = GET_CHARGES;
                    HashMap<String, String> map = new HashMap<>();
                    new ServerRequest(InternalPaymentTransfer.this, InternalPaymentTransfer.this, URLPaths.IFT_CHARGES, map, InternalPaymentTransfer.this, true).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(SERVER_REQUEST.compareTo(TRANSFER) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // The server message is shown whether or not the transfer succeeded.
                    Global.showToast(InternalPaymentTransfer.this, ToastType.INFORMATION, message);
                    // Only status "1" closes the screen; any other status leaves the user on the
                    // form to retry.
                    if(status.equals("1")) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(SERVER_REQUEST.compareTo(GET_CHARGES) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String internal_transfer = jsonObject.getString("internal_transfer");
                    // The raw "internal_transfer" value is placed into the charges_str format
                    // string unchanged.
                    tvCharges.setText(String.format(getResources().getString(R.string.charges_str), internal_transfer));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Click handler for the transfer button; nothing is sent here, it only asks for confirmation
     * and then for the PIN.
     */
    public void onTransferClick(View view) {
        if(checkInput()) {
            new BottomSheetMaterialDialog.Builder(this)
                    .setTitle(getSupportActionBar().getTitle().toString())
                    .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_transfer))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, (dialogInterface, which) -> {
                        dialogInterface.dismiss();

                        Intent intent = new Intent(InternalPaymentTransfer.this, EnterPIN.class);
                        intent.putExtra("isDMTIFT", true);
                        // The request code 9874 must match the check in onActivityResult.
                        startActivityForResult(intent, 9874);
                    })
                    .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, (dialogInterface, which) -> {
                        dialogInterface.dismiss();
                    })
                    .build().show();
        }
    }

    /**
     * Returns true only for a positive amount no larger than the source wallet's displayed
     * balance. The balance is read back from the TextView, so if it has not loaded or does not
     * parse, it counts as zero and every amount is rejected.
     */
    private Boolean checkInput() {
        Boolean flag = false;
        BigDecimal amount;
        try {
            // Empty or non-numeric input parses as zero and fails the first check.
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        String balance = "0";
        if(from_wallet.compareTo(WalletType.RECHARGE) == 0) {
            balance = tvRechargeWalletBalance.getText().toString().trim();
        } else if(from_wallet.compareTo(WalletType.DMT) == 0) {
            balance = tvDMTWalletBalance.getText().toString().trim();
        }
        BigDecimal walletBalance;
        try {
            walletBalance = new BigDecimal(balance);
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }

        // compareTo returns -1, 0 or 1, so "< 1" means the amount is at most zero.
        if(amount.compareTo(BigDecimal.ZERO) < 1) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else if(amount.compareTo(walletBalance) == 1) {
            txtAmount.setError(getResources().getString(R.string.amount_should_be_less_than_or_equal_to_balance));
            txtAmount.requestFocus();
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 9874) {
            if(resultCode == RESULT_OK) {
                // The transfer is sent only when the PIN screen returns RESULT_OK, non-null data
                // and a true "Status" extra. Cancelling or failing the PIN sends nothing.
                if(data != null) {
                    Boolean status = data.getBooleanExtra("Status", false);
                    if(status) {
                        HashMap<String, String> map = new HashMap<>();
                        // Sends the trimmed text the user typed, not the parsed BigDecimal, so "
                        // 50.5 " is sent as "50.5".
                        map.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));
                        map.put("from_wallet", Global.encrypt(from_wallet.toString()));
                        map.put("to_wallet", Global.encrypt(to_wallet.toString()));
                        // Set before execute() so the reply is handled as a transfer result.
                        SERVER_REQUEST = TRANSFER;
                        new ServerRequest(InternalPaymentTransfer.this, InternalPaymentTransfer.this, URLPaths.INTERNAL_FUND_TRANSFER, map, InternalPaymentTransfer.this, true).execute();
                    }
                }
            }
        }
    }
}
