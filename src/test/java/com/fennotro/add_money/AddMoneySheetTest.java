/*
 * Checks that the home add-money sheet shows only the cards the server settings enable. The test
 * turns the upi_apps setting off in the backend's shared store, under its lock, before the tap
 * that asks the server for the sheet. Each card is looked up by resource ID and must be visible or
 * gone. Three enabled cards' captions must match the server's text.
 */
package com.fennotro.add_money;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.server.Json;

import org.junit.Test;

public class AddMoneySheetTest extends AddMoneyScreens {

    @Test
    public void theAddMoneyTileShowsTheCardsTheServerEnables() {
        HomeActivity home = home(KIRAN);
        synchronized (backend.store()) {
            // home() has already waited for the first status answer, so this change reaches only
            // the answer the tap requests.
            Json.put(backend.store().settings().optJSONObject("payment_gateways"), "upi_apps", "0");
        }

        Dialog sheet = openSheet(home);

        int[] shown = {R.id.upi_layout, R.id.bank_layout, R.id.vpa_layout, R.id.payment_gateway_layout};
        int[] hidden = {R.id.upi_apps_layout, R.id.paytm_payment_gateway_layout, R.id.upi_gateway_layout,
                R.id.cf_payment_gateway_layout, R.id.cf_vpa_layout, R.id.icici_intent_layout,
                R.id.icici_collect_pay_layout, R.id.payu_payment_gateway_layout, R.id.yes_bank_intent_layout,
                R.id.ipt_layout, R.id.hdfc_intent_layout, R.id.upi_all_layout, R.id.phonepe_payment_gateway_layout,
                R.id.tez_gateway_layout, R.id.qr_api_layout};
        for (int id : shown) {
            // The resource entry name is the assertion message, so a failure names the card
            // instead of a raw ID number.
            assertEquals(home.getResources().getResourceEntryName(id), View.VISIBLE, sheet.findViewById(id).getVisibility());
        }
        for (int id : hidden) {
            assertEquals(home.getResources().getResourceEntryName(id), View.GONE, sheet.findViewById(id).getVisibility());
        }
        assertEquals("Add money instantly with any UPI ID.", text(sheet, R.id.tvUPIMsg));
        assertEquals("Transfer to your virtual account to add money.", text(sheet, R.id.tvVPAMsg));
        assertEquals("Cards, net banking, UPI and wallets.", text(sheet, R.id.tvPaymentGatewayMsg));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
