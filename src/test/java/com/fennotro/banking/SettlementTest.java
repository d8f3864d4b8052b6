/*
 * Drives the AePS settlement screens from the money-transfer hub and checks the balances that
 * result in the backend's store. Each test opens the hub for the same mobile, taps the settlement
 * tile in the AePS grid and picks an option in the dialog that follows. The bank option leads to
 * the list of settlement accounts, and the recharge option leads to a wallet transfer screen. A
 * transfer runs its steps in a fixed order: fill the form, tap transfer, confirm the sheet, enter
 * the PIN, then wait for the screen to finish before any ledger is read. The assertions assume
 * that customer 101's AePS ledger opens at 500.00.
 */
package com.fennotro.banking;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.R;
import com.fennotro.banking.aeps.SettlementTransfer;
import com.fennotro.banking.aeps.pay2new.Pay2NewAEPSAddBeneficiary;
import com.fennotro.banking.aeps.pay2new.Pay2NewAEPSBeneficiaries;
import com.fennotro.banking.aeps.pay2new.Pay2NewAEPSSettlement;
import com.fennotro.server.Ledger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/** The AePS wallet settles to a bank account of the customer's, or to the recharge wallet. */
public class SettlementTest extends BankingTest {

    @Test
    public void settlesToTheCustomersBankAccount() {
        Pay2NewAEPSBeneficiaries accounts = settlementAccounts();
        ListView list = accounts.findViewById(R.id.lvBeneficiaries);
        // Waits until the adapter exists and holds exactly one row, because reading a row before
        // the list is filled would fail.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The row's own transfer button, not a tap on the row, opens the settlement form for that
        // account.
        row(list, 0).findViewById(R.id.btnTransfer).performClick();

        Pay2NewAEPSSettlement settlement = next(accounts, Pay2NewAEPSSettlement.class);
        // The credit account shown is taken from the tapped row, so it must be the one account in
        // the list.
        assertEquals("50100234567", text(settlement, R.id.txtCreditAccount));
        // The form is given a location fix before anything is submitted.
        deliverLocation(settlement);
        pick(settlement.findViewById(R.id.txtTransactionMode), "IMPS");
        setText(settlement, R.id.txtAmount, "200");
        click(settlement, R.id.btnTransfer);
        confirmSheet();
        enterPin(settlement, "1234");
        // Waiting for the screen to finish keeps the balance reads below from running before the
        // transfer is done.
        waitFor(settlement::isFinishing);

        // 500 - 200 - 5 IMPS charge
        assertEquals(new BigDecimal("295.00"), balance("101", Ledger.AEPS));
        // The store is read while holding its monitor, as every store access in these tests does,
        // so it is not seen partway through an update by code that locks the same object.
        synchronized (backend.store()) {
            JSONObject account = backend.store().find("bank_accounts", "account_number", "50100234567");
            // The row keeps the balance as a string. BigDecimal equality counts scale, so
            // "12200.0" would not match "12200.00".
            assertEquals(new BigDecimal("12200.00"), new BigDecimal(account.optString("balance")));
        }
    }

    @Test
    public void addsASettlementAccount() {
        Pay2NewAEPSBeneficiaries accounts = settlementAccounts();
        ListView list = accounts.findViewById(R.id.lvBeneficiaries);
        // The add button opens the add form for a result, so the list hears of the new account
        // only once that result is handed back.
        click(accounts, R.id.fabAdd);

        Pay2NewAEPSAddBeneficiary add = nextForResult(accounts, Pay2NewAEPSAddBeneficiary.class);
        deliverLocation(add);
        setText(add, R.id.txtBeneficiaryName, "Ravi Patil");
        pick(add.findViewById(R.id.txtBeneficiaryBank), "State Bank of India");
        setText(add, R.id.txtIFSCCode, "SBIN0004321");
        setText(add, R.id.txtAccountNumber, "30098765432");
        click(add, R.id.btnAdd);
        waitFor(add::isFinishing);
        // The count wait below depends on the add screen's result being passed back to the list
        // screen here.
        returnResult(accounts, add);

        // The new account is expected as the second row, after the existing one.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("30098765432", ((TextView) row(list, 1).findViewById(R.id.tvAccountNumber)).getText().toString());
    }

    @Test
    public void movesAepsMoneyToTheRechargeWallet() {
        MoneyTransferAEPS hub = hub("9876543210");
        tile(hub, R.id.glAEPS, R.string.settlement);
        // This test takes the recharge option from the same settlement dialog whose bank option
        // settlementAccounts uses.
        ShadowDialog.getLatestDialog().findViewById(R.id.recharge_layout).performClick();

        SettlementTransfer transfer = next(hub, SettlementTransfer.class);
        assertEquals(transfer.getString(R.string.recharge_wallet), text(transfer, R.id.tvToWallet));
        // The balance is awaited as "500.00" so that the amount is entered against a loaded
        // balance.
        waitFor(() -> text(transfer, R.id.tvAEPSWalletBalance).equals("500.00"));
        setText(transfer, R.id.txtAmount, "300");
        click(transfer, R.id.btnTransfer);
        confirmSheet();
        enterPin(transfer, "1234");
        waitFor(transfer::isFinishing);

        // 500.00 - 300.00 leaves 200.00, so this move carries no charge, unlike the IMPS bank
        // transfer. The recharge wallet is the MAIN ledger, which goes from 5000.00 to 5000.00 +
        // 300.00 = 5300.00.
        assertEquals(new BigDecimal("200.00"), balance("101", Ledger.AEPS));
        assertEquals(new BigDecimal("5300.00"), balance("101", Ledger.MAIN));
    }

    /** The hub's settlement tile, then the bank option. */
    private Pay2NewAEPSBeneficiaries settlementAccounts() {
        MoneyTransferAEPS hub = hub("9876543210");
        tile(hub, R.id.glAEPS, R.string.settlement);
        // Same path as the recharge test up to the dialog, then the bank option instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.bank_layout).performClick();
        return next(hub, Pay2NewAEPSBeneficiaries.class);
    }
}
