/*
 * Sends money from the DMT wallet to a beneficiary and checks the wallet arithmetic, the stored
 * transaction, the beneficiary's bank balance, the receipt and the history list; a second test
 * shows a transfer larger than the wallet refused with nothing booked. Two helpers split the
 * transfer screen: prepare picks the first beneficiary, enters the amount and mode, shows the
 * charges and asks for the transfer OTP; confirmWithOtpAndPin enters that OTP, confirms the sheet
 * and types the PIN.
 */
package com.fennotro.banking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.R;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMT;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTBeneficiaries;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTReceipt;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTTransactionHistory;

import org.json.JSONObject;
import org.junit.Test;

import java.math.BigDecimal;

/** Pay2New money transfer: charges, the transfer OTP, the PIN, the receipt and the history. */
public class SendMoneyTest extends BankingTest {

    private static final String REMITTER = "9123456780";

    @Test
    public void sendsMoneyFromTheDmtWalletAndTheHistoryListsIt() {
        Pay2NewDMTBeneficiaries beneficiaries = beneficiaries("9876543210", REMITTER);
        Pay2NewDMT transfer = prepare(beneficiaries, "500");
        // On 500 by IMPS the charge is 10.00, the total debited 510.00 and the commission credited
        // back 4.00.
        assertEquals("10.00", text(transfer, R.id.tvCharges));
        assertEquals("510.00", text(transfer, R.id.tvAmount));
        assertEquals("4.00", text(transfer, R.id.tvCommission));

        confirmWithOtpAndPin(transfer, "1234");
        Pay2NewDMTReceipt receipt = next(transfer, Pay2NewDMTReceipt.class);
        assertEquals("Prakash Jadhav", text(receipt, R.id.tvBeneficiaryName));
        assertEquals("30211223344", text(receipt, R.id.tvAccountNumber));
        // 1000 - 500 - 10 charges + 4 commission
        assertEquals(new BigDecimal("494.00"), dmt("101"));
        // The receipt's request ID must match the txn_id the backend stored for this customer's
        // transfer.
        String txnId;
        synchronized (backend.store()) {
            JSONObject txn = backend.store().find("dmt_transactions", "customer_id", "101");
            txnId = txn.optString("txn_id");
            assertEquals("1", txn.optString("status"));
            // The beneficiary's bank account in the backend holds 5700.00 after the credit.
            assertEquals(new BigDecimal("5700.00"), new BigDecimal(backend.store().find("bank_accounts", "account_number", "30211223344").optString("balance")));
        }
        assertEquals(txnId, text(receipt, R.id.tvRequestID));

        // The hub is opened afresh so the history screen loads the transaction just stored.
        MoneyTransferAEPS hub = hub("9876543210");
        tile(hub, R.id.glDMT, R.string.transaction_history);
        Pay2NewDMTTransactionHistory history = next(hub, Pay2NewDMTTransactionHistory.class);
        ListView list = history.findViewById(R.id.lvTransactionList);
        // The history loads asynchronously; its one row is the transfer above.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals("Tx. ID " + txnId, ((TextView) row.findViewById(R.id.tvTransactionID)).getText().toString());
        assertEquals("Prakash Jadhav", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals(history.getString(R.string.success), ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void tooLittleInTheDmtWalletIsRefused() {
        // This customer holds 500.00 in the DMT wallet, less than the 1000 asked plus charges.
        Pay2NewDMTBeneficiaries beneficiaries = beneficiaries("9876543216", REMITTER);
        Pay2NewDMT transfer = prepare(beneficiaries, "1000");
        confirmWithOtpAndPin(transfer, "1357");
        waitForToast(transfer.getString(R.string.ledger_error_msg));
        // The screen stays open, the wallet keeps its 500.00 and no transaction is stored.
        assertFalse(transfer.isFinishing());
        assertEquals(new BigDecimal("500.00"), dmt("107"));
        synchronized (backend.store()) {
            assertEquals(null, backend.store().find("dmt_transactions", "customer_id", "107"));
        }
    }

    /** The first beneficiary picked, the amount by IMPS, its charges shown and the transfer OTP asked. */
    private Pay2NewDMT prepare(Pay2NewDMTBeneficiaries beneficiaries, String amount) {
        // Tapping select on the first row opens the transfer screen for that beneficiary.
        row(beneficiaries.findViewById(R.id.lvBeneficiaries), 0).findViewById(R.id.btnSelect).performClick();
        Pay2NewDMT transfer = next(beneficiaries, Pay2NewDMT.class);
        deliverLocation(transfer);
        setText(transfer, R.id.txtAmount, amount);
        pick(transfer.findViewById(R.id.txtMode), "IMPS");
        click(transfer, R.id.btnViewCharges);
        // The charges layout is shown only once the charges reply arrives, and the OTP is asked
        // for after it.
        waitFor(() -> transfer.findViewById(R.id.chargesLayout).getVisibility() == View.VISIBLE);
        click(transfer, R.id.btnGenerateOTP);
        // The OTP field appears once the OTP has been sent, so otpSentTo can read it next.
        waitFor(() -> transfer.findViewById(R.id.txtOTP).getVisibility() == View.VISIBLE);
        return transfer;
    }

    private void confirmWithOtpAndPin(Pay2NewDMT transfer, String pin) {
        // The transfer OTP goes to the remitter's mobile, not to the signed-in customer's.
        setText(transfer, R.id.txtOTP, otpSentTo(REMITTER));
        click(transfer, R.id.btnTransfer);
        confirmSheet();
        // The PIN belongs to the signed-in customer, so each test passes its own.
        enterPin(transfer, pin);
    }
}
