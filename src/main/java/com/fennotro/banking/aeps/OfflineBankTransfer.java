/*
 * Lets the user pick one of their saved banks and enter an amount, then sends a transfer request
 * after a confirmation dialog and a PIN screen. onCreate fetches the bank list. parseBanksJSON
 * fills the autocomplete and, when the list is empty, opens AddBank, whose successful return
 * reloads the list. A transfer click runs checkInput, the yes button starts EnterPIN, and
 * onActivityResult sends the request only when that screen returns RESULT_OK with a true "Status"
 * extra. Both requests answer through onResponse, which tells them apart by the SERVER_RESPONSE
 * field set just before each call.
 */
package com.fennotro.banking.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.R;
import com.fennotro.data.Bank;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.settings.AddBank;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineBankTransfer extends AppCompatActivity implements ServerResponseListener {

    /**
     * Records which request is in flight so onResponse can route the reply; it must be set before
     * each ServerRequest is executed, otherwise the reply would be parsed as the wrong kind.
     */
    private Integer SERVER_RESPONSE = 0;
    /**
     * Tags compared against SERVER_RESPONSE, one value per request kind.
     */
    private final Integer GET_CUSTOMER_BANKS = 1, OFFLINE_BANK_TRANSFER = 2;
    private TextView tvBankID;
    private AutoCompleteTextView txtBank;
    private TextInputEditText txtAmount;
    private Button btnTransfer;

    /**
     * Banks from the last fetch; checkInput validates the typed bank against this list, so it has
     * to be rebuilt each time banks are reloaded.
     */
    private ArrayList<Bank> bankList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_bank_transfer);
        getSupportActionBar().setTitle(R.string.offline_bank_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tvBankID = findViewById(R.id.tvBankID);
        txtBank = findViewById(R.id.txtBank);
        txtAmount = findViewById(R.id.txtAmount);
        btnTransfer = findViewById(R.id.btnTransfer);

        loadBanks();

        ClickGuard.guard(btnTransfer);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void loadBanks() {
        // Set before the request starts so the reply is routed to parseBanksJSON.
        SERVER_RESPONSE = GET_CUSTOMER_BANKS;
        HashMap<String, String> request = new HashMap<>();
        // No parameters are sent; parseBanksJSON expects the reply as a JSON array of objects with
        // "id" and "name".
        ServerRequest sr = new ServerRequest(this, OfflineBankTransfer.this, URLPaths.GET_CUSTOMER_BANKS_DETAILS, request, OfflineBankTransfer.this, true);
        sr.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error callbacks carry no reply to handle, so they are ignored.
        if (!isError) {
            if (SERVER_RESPONSE.compareTo(GET_CUSTOMER_BANKS) == 0) {
                parseBanksJSON(response);
            } else if (SERVER_RESPONSE.compareTo(OFFLINE_BANK_TRANSFER) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseStatus = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // A status of "1" counts as success and closes the screen; any other value
                    // keeps the form open, and the server message is shown either way.
                    if (responseStatus.equals("1")) {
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

    private void parseBanksJSON(String response) {
        // Replaced rather than appended to, so a reload starts empty; if parsing throws part-way,
        // the banks read before the failure are kept.
        bankList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String bankID = object.getString("id");
                String bankName = object.getString("name");
                Bank bank = new Bank(bankID, bankName);
                bankList.add(bank);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayAdapter<Bank> banksAdapter = new ArrayAdapter<>(OfflineBankTransfer.this, R.layout.list_item, R.id.txt, bankList);
        txtBank.setAdapter(banksAdapter);
        // Suggestions appear only after three characters are typed.
        txtBank.setThreshold(3);
        txtBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter rather than bankList because position refers to the
                // filtered suggestions on screen, not to the full list.
                Bank selectedBank = (Bank) txtBank.getAdapter().getItem(position);
                // The chosen id goes into tvBankID, which checkInput and the transfer request read
                // later.
                tvBankID.setText(selectedBank.getBank_id());
            }
        });

        // No banks, including a reply that failed before any bank was read, sends the user to
        // AddBank with request code 1; onActivityResult reloads the list when that returns
        // RESULT_OK.
        if(bankList.size() == 0){
            Intent intent = new Intent(OfflineBankTransfer.this, AddBank.class);
            intent.putExtra("isOfflineTransfer", true);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if(resultCode == RESULT_OK){
                    loadBanks();
                }
                break;
            case 9874:
                // 9874 is the request code used to start EnterPIN in onTransferClick; the transfer
                // goes out only if that screen returned RESULT_OK and set "Status" to true.
                if (resultCode == RESULT_OK && data != null) {
                    Boolean status = data.getBooleanExtra("Status", false);
                    if(status){
                        HashMap<String, String> request = new HashMap<>();
                        // Bank id and amount are read from the views again here rather than kept
                        // from validation; both go through Global.encrypt before sending.
                        request.put("bank_id", Global.encrypt(tvBankID.getText().toString().trim()));
                        request.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));

                        SERVER_RESPONSE = OFFLINE_BANK_TRANSFER;
                        ServerRequest sr = new ServerRequest(OfflineBankTransfer.this, OfflineBankTransfer.this, URLPaths.OFFLINE_BANK_TRANSFER, request, OfflineBankTransfer.this, true);
                        sr.execute();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Validates first; only the dialog's yes button starts EnterPIN, and the transfer itself waits
     * for that result in onActivityResult.
     */
    public void onTransferClick(View view) {
        if(checkInput()){
            new BottomSheetMaterialDialog.Builder(OfflineBankTransfer.this)
                    .setTitle(getResources().getString(R.string.transfer))
                    .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_transfer))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            Intent i = new Intent(OfflineBankTransfer.this, EnterPIN.class);
                            i.putExtra("isOfflineBankTransfer", true);
                            startActivityForResult(i, 9874);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    })
                    .build().show();
        }
    }

    /**
     * Returns true only when a bank id is set, Bank.isBankExists accepts the id and typed name
     * against bankList, and the amount is above zero; the first failing check shows its message
     * and stops.
     */
    private Boolean checkInput() {
        BigDecimal amount;
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            // Blank or unparseable text becomes zero, so it fails the amount check below instead
            // of throwing.
            amount = BigDecimal.ZERO;
        }

        // An id of "0" is treated as no bank selected.
        if(tvBankID.getText().toString().trim().equals("0")){
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_bank));
            return false;
        } else if (!Bank.isBankExists(tvBankID.getText().toString().trim(), txtBank.getText().toString().trim(), bankList)) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_bank));
            return false;
        } else if(amount.compareTo(BigDecimal.ZERO) < 1){
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
            return false;
        } else{
            return true;
        }
    }
}
