/*
 * Exercises two tiles of the hub's DMT grid end to end. A fund request sent from the hub is only
 * recorded; the test approves it through MoneyEndpoints itself and then reads the raised DMT
 * balance. A distributor's credit to a member moves the amount between the two DMT wallets after
 * the confirmation sheet and the PIN.
 */
package com.fennotro.banking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;

import com.fennotro.R;
import com.fennotro.add_money.FundRequest;
import com.fennotro.server.Ledger;
import com.fennotro.server.MoneyEndpoints;
import com.fennotro.server.Transactions;
import com.fennotro.settings.DisputeSummary;
import com.fennotro.settings.FundTransfer;

import org.junit.Test;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The hub's DMT wallet tiles: add money by a fund request, the member fund credit, the dispute list. */
public class DmtWalletTilesTest extends BankingTest {

    @Test
    public void aFundRequestFromTheHubAddsToTheDmtWalletOnceApproved() {
        MoneyTransferAEPS hub = hub("9876543210");
        tile(hub, R.id.glDMT, R.string.add_money);
        FundRequest request = next(hub, FundRequest.class);
        // The request screen opens with this radio button already checked when reached from the
        // DMT tile.
        assertTrue(((RadioButton) request.findViewById(R.id.rbUtitlites)).isChecked());

        pick(request.findViewById(R.id.txtToBank), "State Bank of India");
        pick(request.findViewById(R.id.txtFromBank), "HDFC Bank");
        pick(request.findViewById(R.id.txtPaymentMode), request.getString(R.string.cash));
        // Today's date in the day/month/year form the field takes.
        setText(request, R.id.txtPaymentDate, new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        setText(request, R.id.txtAmount, "2000");
        setText(request, R.id.txtRemark, "Cash at the counter");
        click(request, R.id.btnSendRequest);
        waitFor(request::isFinishing);
        assertEquals(request.getString(R.string.fund_request_sent_successfully), toast());

        synchronized (backend.store()) {
            // The newest payment is the request just sent; it must be booked to the DMT wallet
            // before it is approved.
            Transactions.Payment payment = Transactions.of(backend.store()).payments().get(Transactions.of(backend.store()).payments().size() - 1);
            assertEquals(Ledger.DMT, payment.wallet);
            assertTrue(MoneyEndpoints.approveFundRequest(backend.store(), payment.id, "Received"));
        }
        // Approval adds the 2000 requested to the 1000.00 already held.
        assertEquals(new BigDecimal("3000.00"), dmt("101"));

        tile(hub, R.id.glDMT, R.string.raise_dispute_summary);
        DisputeSummary disputes = next(hub, DisputeSummary.class);
        // The dispute summary opened from this grid carries the DMT flag.
        assertTrue(disputes.getIntent().getBooleanExtra("isDMT", false));
    }

    @Test
    public void aDistributorCreditsAMembersDmtWallet() {
        MoneyTransferAEPS hub = hub("9876543215");
        // This customer's grid carries a sixth tile, the fund credit, which the first customer's
        // five-tile grid lacks; waiting for it lets tile find it.
        waitFor(() -> ((android.widget.GridLayout) hub.findViewById(R.id.glDMT)).getChildCount() == 6);
        tile(hub, R.id.glDMT, R.string.add_debit_fund);
        FundTransfer transfer = next(hub, FundTransfer.class);

        AutoCompleteTextView member = transfer.findViewById(R.id.txtMember);
        pick(member, "Meena Pawar (RT1007) 9876543216");
        // Picking the member shows that member's current DMT balance, 500.00.
        assertEquals("\u20B9 500.00", text(transfer, R.id.tvBalance));
        setText(transfer, R.id.txtAmount, "250");
        setText(transfer, R.id.txtRemark, "Float");
        click(transfer, R.id.btnTransfer);
        confirmSheet();
        enterPin(transfer, "2580");
        waitForToast(transfer.getString(R.string.rpt_fund_transferred_successfully));

        // 250 moves across: 20000.00 less 250 for the sender, 500.00 plus 250 for the member.
        assertEquals(new BigDecimal("19750.00"), dmt("106"));
        assertEquals(new BigDecimal("750.00"), dmt("107"));
    }
}
