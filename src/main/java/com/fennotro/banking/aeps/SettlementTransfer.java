/*
 * Shows the AePS balance on open and checks a settlement amount against it. It then asks for
 * confirmation, then the PIN through EnterPIN, and only on a correct PIN posts the encrypted
 * amount to one of two settlement endpoints. The balance call and the transfer share one
 * onResponse callback, so the SERVER_REQUEST field tags the request in flight and picks the
 * parser. A successful transfer closes the screen; failures and unreadable replies leave it open
 * with the amount kept.
 */
package com.fennotro.banking.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.R;
import com.fennotro.banking.aeps.data.SettlementType;
import com.fennotro.data.ClickGuard;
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

/**
 * Settles money from the AePS wallet into the recharge wallet or the DMT wallet, as the
 * "SettlementType" extra says. The AePS balance is shown first; a transfer needs confirmation and
 * the PIN before it is sent.
 */
public class SettlementTransfer extends AppCompatActivity implements ServerResponseListener {

    private TextView tvAEPSWalletBalance, tvToWallet;
    private TextInputEditText txtAmount;
    private Button btnTransfer;

    /**
     * SERVER_REQUEST must be set just before each request is executed, because onResponse uses it
     * alone to decide how to parse the reply.
     */
    private Integer settlement_type = 0, SERVER_REQUEST = 0;
    /**
     * Tags stored in SERVER_REQUEST. They are compared with compareTo, so only their values being
     * different matters.
     */
    private final Integer GET_BALANCE = 1, TRANSFER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement_transfer);

        getSupportActionBar().setTitle(R.string.settlement);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvAEPSWalletBalance = findViewById(R.id.tvAEPSWalletBalance);
        tvToWallet = findViewById(R.id.tvToWallet);
        txtAmount = findViewById(R.id.txtAmount);
        btnTransfer = findViewById(R.id.btnTransfer);

        Intent intent = getIntent();
        // Without the extra no destination is known, so Transfer stays disabled.
        if (intent.hasExtra("SettlementType")) {
            settlement_type = intent.getIntExtra("SettlementType", 0);
        }

        // compareTo on the boxed Integer compares values. Any other value, including the default
        // 0, reaches the disabling branch, but the balance still loads below.
        if (settlement_type.compareTo(SettlementType.RECHARGE_WALLET) == 0) {
            tvToWallet.setText(R.string.recharge_wallet);
        } else if (settlement_type.compareTo(SettlementType.DMT_WALLET) == 0) {
            tvToWallet.setText(R.string.dmt_wallet);
        } else {
            btnTransfer.setEnabled(false);
        }

        ClickGuard.guard(btnTransfer);

        // checkInput later reads the balance text this request fills. Until the reply arrives it
        // reads the layout's text, and a non-number there counts as zero.
        loadBalance();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void loadBalance() {
        // Set before execute so onResponse treats the reply as a balance.
        SERVER_REQUEST = GET_BALANCE;
        HashMap<String, String> map = new HashMap<>();
        new ServerRequest(this, this, URLPaths.GET_MONEY_TRANSFER_BANNERS, map, this, true).execute();
    }

    public void onTransferClick(View view) {
        // Nothing is sent from here. Yes only opens EnterPIN under request code 9874, and
        // onActivityResult continues from there; No just closes the sheet.
        if (checkInput()) {
            new BottomSheetMaterialDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.settlement))
                    .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_transfer))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, (dialogInterface, which) -> {
                        dialogInterface.dismiss();

                        Intent intent = new Intent(SettlementTransfer.this, EnterPIN.class);
                        intent.putExtra("isSettlementTransfer", true);
                        startActivityForResult(intent, 9874);
                    })
                    .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, (dialogInterface, which) -> {
                        dialogInterface.dismiss();
                    })
                    .build().show();
        }
    }

    /**
     * The amount must be above zero and no more than the AePS balance shown. A balance text that
     * is not a number counts as zero, so every amount is then rejected.
     */
    private Boolean checkInput() {
        Boolean flag = false;
        BigDecimal amount;
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        BigDecimal walletBalance;
        try {
            walletBalance = new BigDecimal(tvAEPSWalletBalance.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }

        // compareTo returns -1, 0 or 1, so "< 1" rejects zero and negatives. An unparsable amount
        // was turned into zero above, so it is rejected here too.
        if (amount.compareTo(BigDecimal.ZERO) < 1) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else if (amount.compareTo(walletBalance) == 1) {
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
        // The settlement is sent only after EnterPIN reports a correct PIN. The recharge wallet
        // has its own AePS settlement call; the DMT wallet goes through the general one.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("Status", false)) {
                HashMap<String, String> map = new HashMap<>();
                // The trimmed field text is encrypted and sent as typed; it is not rescaled to two
                // decimals.
                map.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));
                String url = settlement_type.compareTo(SettlementType.RECHARGE_WALLET) == 0 ? URLPaths.AEPS_RECHARGE_SETTLEMENT : URLPaths.SETTLEMENT_TRANSFER;
                SERVER_REQUEST = TRANSFER;
                new ServerRequest(this, this, url, map, this, true).execute();
            }
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // When isError is true nothing on screen changes, for either request kind.
        if (!isError) {
            if (SERVER_REQUEST.compareTo(GET_BALANCE) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    BigDecimal balance;
                    try {
                        // A missing or non-numeric aeps_balance shows as 0.00 instead of failing
                        // the whole parse.
                        balance = new BigDecimal(jsonObject.getString("aeps_balance"));
                    } catch (Exception e) {
                        balance = BigDecimal.ZERO;
                    }
                    // HALF_UP to two places, so 12.345 shows as 12.35 and 7 shows as 7.00.
                    // checkInput parses this text back.
                    tvAEPSWalletBalance.setText(balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                } catch (Exception e) {
                    // A reply that is not JSON leaves the earlier balance text in place.
                    e.printStackTrace();
                }
            } else if (SERVER_REQUEST.compareTo(TRANSFER) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both status and message are required. If either is missing, the catch below
                    // only logs, and the screen stays without a toast.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Only status "1" closes the screen; any other status keeps the amount for
                    // another try.
                    if (status.equals("1")) {
                        Global.showToast(this, ToastType.SUCCESS, message);
                        finish();
                    } else {
                        Global.showToast(this, ToastType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
