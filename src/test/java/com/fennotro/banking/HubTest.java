/*
 * Checks the banking hub of an activated customer: both wallet balances, the member's name and ID,
 * the number and first label of the DMT and AEPS tiles, and the carousel's slide count. The AEPS
 * balance and member details arrive asynchronously and are waited for, while the DMT balance is
 * already set when the hub opens.
 */
package com.fennotro.banking;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.R;

import org.junit.Test;

public class HubTest extends BankingTest {

    @Test
    public void showsBothWalletsAndTheTilesTheCustomerMayUse() {
        MoneyTransferAEPS hub = hub("9876543210");

        assertEquals(View.VISIBLE, hub.findViewById(R.id.activated_layout).getVisibility());
        assertEquals("\u20b9 1000.00", text(hub, R.id.tvDMTWalletBalance));
        waitFor(() -> text(hub, R.id.tvAEPSWalletBalance).equals("\u20b9 500.00"));
        waitFor(() -> text(hub, R.id.tvMemberName).equals("Ravi Patil"));
        assertEquals("RT1001", text(hub, R.id.tvDisplayID));
        // This customer's grids hold five DMT and four AEPS tiles, each led by its main service.
        assertEquals(5, ((GridLayout) hub.findViewById(R.id.glDMT)).getChildCount());
        assertEquals(4, ((GridLayout) hub.findViewById(R.id.glAEPS)).getChildCount());
        assertEquals(hub.getString(R.string.money_transfer), labelOf(hub, R.id.glDMT, 0));
        assertEquals(hub.getString(R.string.aeps), labelOf(hub, R.id.glAEPS, 0));
        // The carousel's first child is its RecyclerView, whose adapter holds the slides.
        RecyclerView slides = (RecyclerView) ((ViewGroup) hub.findViewById(R.id.carouselView)).getChildAt(0);
        assertEquals(2, slides.getAdapter().getItemCount());
    }

    private static String labelOf(MoneyTransferAEPS hub, int grid, int index) {
        // Each tile is a layout whose label view has the id textView.
        View tile = ((GridLayout) hub.findViewById(grid)).getChildAt(index);
        return ((android.widget.TextView) tile.findViewById(R.id.textView)).getText().toString();
    }
}
