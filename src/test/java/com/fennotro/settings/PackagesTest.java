/*
 * Drives a distributor through the package screens: creating a package, renaming it, and editing
 * one operator's commission down to the package update. Each child screen is built from the intent
 * its parent started for a result and handed back with `returnResult`, so the parent refreshes
 * only after that result arrives. The final check reads the saved commission from the backend
 * store.
 */
package com.fennotro.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fennotro.R;
import com.fennotro.reports.ReportsBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PackagesTest extends ReportsBase {

    @Test
    public void distributorCreatesRenamesAndEditsPackages() {
        signIn("9833011110");
        loadProfile();
        // the settings tab passes on the rights GET_FUND_TRANSFER_STATUS gave: 73 create, 72 edit
        Intent fromSettings = new Intent().putExtra("is_create_package", true).putExtra("is_edit_package", true);
        Packages packages = Robolectric.buildActivity(Packages.class, fromSettings).setup().get();
        ListView list = packages.findViewById(R.id.lvPackages);
        // One package exists at first, so the new one shows as the second row, at index 1.
        waitForRows(list, 1);

        packages.findViewById(R.id.fabAddPackage).performClick();
        // Building from the started intent gives the form the same extras the list passed.
        CreatePackage create = Robolectric.buildActivity(CreatePackage.class, startedForResult(packages)).setup().get();
        ((EditText) create.findViewById(R.id.txtPackageName)).setText("silver");
        choose(create.findViewById(R.id.txtCustomerType), create.getString(R.string.retailer));
        create.findViewById(R.id.btnAdd).performClick();
        clickInDialog(create.getString(R.string.yes));
        waitForToast(create.getString(R.string.package_created_successfully));
        returnResult(packages, create);
        waitForRows(list, 2);
        // The typed name is shown in upper case.
        assertEquals("SILVER", rowText(list, 1, R.id.tvPackageName));

        list.getChildAt(1).findViewById(R.id.btnRename).performClick();
        CreatePackage rename = Robolectric.buildActivity(CreatePackage.class, startedForResult(packages)).setup().get();
        ((EditText) rename.findViewById(R.id.txtPackageName)).setText("silver plus");
        rename.findViewById(R.id.btnAdd).performClick();
        waitForToast(rename.getString(R.string.package_renamed_successfully));
        returnResult(packages, rename);
        // The list refreshes only after the result is returned, so the test waits for the new name
        // to appear.
        waitFor(() -> rowText(list, 1, R.id.tvPackageName).equals("SILVER PLUS"));

        list.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        EditPackage edit = Robolectric.buildActivity(EditPackage.class, startedForResult(packages)).setup().get();
        ListView services = edit.findViewById(R.id.lvServices);
        waitFor(() -> services.getAdapter() != null && services.getAdapter().getCount() > 0);
        // Lays out the list's rows so that `click` can find the service by its text.
        shadowOf(services).populateItems();
        click(services, "Mobile Prepaid");
        EditPackageDetails details = Robolectric.buildActivity(EditPackageDetails.class, startedForResult(edit)).setup().get();
        ListView operators = details.findViewById(R.id.lvCommission);
        waitForRows(operators, 4);
        // The first operator starts at 2.0% given commission.
        assertEquals("2.0%", rowText(operators, 0, R.id.tvGivenCommission));

        operators.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        EditCommission commission = Robolectric.buildActivity(EditCommission.class, startedForResult(details)).setup().get();
        EditText given = commission.findViewById(R.id.txtGivenCommission);
        // more than the distributor's own 2.5 % on Airtel is refused
        given.setText("3");
        commission.findViewById(R.id.btnOk).performClick();
        assertEquals(commission.getString(R.string.commission_message), given.getError().toString());
        // 1.5 is within the distributor's own rate, so it is accepted and returned to the details
        // list.
        given.setText("1.5");
        commission.findViewById(R.id.btnOk).performClick();
        returnResult(details, commission);
        waitFor(() -> rowText(operators, 0, R.id.tvGivenCommission).equals("1.5%"));
        // Proceed passes the edited commissions back to the edit screen; nothing is saved until
        // Update is confirmed.
        details.findViewById(R.id.btnProceed).performClick();
        returnResult(edit, details);

        edit.findViewById(R.id.btnUpdate).performClick();
        clickInDialog(edit.getString(R.string.yes));
        waitForToast(edit.getString(R.string.package_updated_successfully));
        synchronized (backend.store()) {
            // The row with details_id 1 holds the edited operator's commission, now 1.5.
            assertEquals("1.5", backend.store().find("package_commissions", "details_id", "1").optString("commission_surcharge"));
        }
    }

    private static Intent startedForResult(android.app.Activity from) {
        // Peeks without removing, so this returns the intent of the next activity that screen
        // started for a result, extras included.
        return shadowOf(from).peekNextStartedActivityForResult().intent;
    }
}
