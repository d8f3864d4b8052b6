/*
 * Lists the DTH operators' customer care numbers and starts a call only once CALL_PHONE is
 * granted. Tapping a row first asks for the permission. The test then grants it and hands the
 * result to the screen itself. Only after that does the call intent appear, carrying the tapped
 * row's number.
 */
package com.fennotro.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.fennotro.R;
import com.fennotro.reports.ReportsBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CustomerCareTest extends ReportsBase {

    @Test
    public void listsTheOperatorsNumbersAndCallsOneOnceAllowed() {
        signIn("9876543210");
        DTHCustomerCare screen = Robolectric.buildActivity(DTHCustomerCare.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        waitForRows(list, 5);
        assertEquals("Tata Play", rowText(list, 0, R.id.tvOperatorName));
        assertEquals("1800 100 1010", rowText(list, 1, R.id.tvCustomerCare));

        list.getChildAt(1).performClick();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CALL_PHONE, asked[0]);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission result is handed to the activity directly, with the same request code it
        // asked with.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is dialled exactly as listed, spaces included.
        assertEquals("tel:1800 100 1010", call.getData().toString());
    }
}
