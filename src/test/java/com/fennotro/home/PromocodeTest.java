/*
 * Applies a promocode on the prepaid confirm screen. The test checks that a code the transaction
 * does not qualify for is refused while the picker stays open. It then checks that the applicable
 * code is shown on the confirm screen and that paying credits its cashback.
 */
package com.fennotro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.fennotro.R;
import com.fennotro.server.Ledger;
import com.fennotro.server.Transactions;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

public class PromocodeTest extends HomeScreens {

    @Test
    public void aPromocodeAppliedOnTheConfirmScreenPaysItsCashback() {
        MobilePrepaid prepaid = openService("9876543210", MobilePrepaid.class, PREPAID);
        type(prepaid, R.id.txtMobileNumber, "9876543210");
        settle();
        type(prepaid, R.id.txtAmount, "200");
        prepaid.findViewById(R.id.btnProceed).performClick();
        ForResult<MobilePrepaidConfirm> confirm = nextForResult(prepaid, MobilePrepaidConfirm.class, 2001);

        confirm.activity.findViewById(R.id.tvApplyPromocode).performClick();
        ForResult<SelectPromocode> codes = nextForResult(confirm.activity, SelectPromocode.class, 1234);
        ListView list = codes.activity.findViewById(R.id.lvPromocode);
        // This code does not apply to a prepaid recharge, so a toast refuses it and the picker
        // stays open.
        tapItem(list, "DTH25");
        settle();
        assertEquals("This promocode is not applicable for this transaction", ShadowToast.getTextOfLatestToast());
        assertFalse(codes.activity.isFinishing());
        tapItem(list, "MOBILE5");
        settle();
        // The result is delivered only after the applicable code has been picked.
        codes.deliver();
        assertEquals("MOBILE5", text(confirm.activity, R.id.tvPromocode));
        assertEquals(View.VISIBLE, confirm.activity.findViewById(R.id.promocode_layout).getVisibility());

        confirm.activity.findViewById(R.id.btnConfirm).performClick();
        enterPin(confirm.activity, "1234");

        Transactions.Recharge r = recharges("101").get(0);
        assertEquals("2", r.promocodeId());
        // On a 200 recharge the cashback is 10.00, and it is recorded on the recharge.
        assertEquals(0, new BigDecimal("10.00").compareTo(r.cashback()));
        synchronized (backend.store()) {
            List<Ledger.Entry> rows = backend.store().ledger("101", Ledger.MAIN).entries();
            // The last entry in the main ledger is the 10.00 cashback, so it comes after the
            // recharge's own entries.
            assertEquals(0, new BigDecimal("10.00").compareTo(rows.get(rows.size() - 1).amount));
        }
    }
}
