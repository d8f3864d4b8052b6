/*
 * Exercises the delivery address list and its add/edit form against the backend's shop_addresses
 * rows. The form is opened for a result with request code 1234, and `deliver` hands the result
 * back so that the list reloads. The test walks through validation of mobile number and pincode, a
 * save, an edit of an existing address and a confirmed delete. After each step it checks the list
 * and the stored rows.
 */
package com.fennotro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fennotro.R;
import com.fennotro.ecommerce.AddNewAddress;
import com.fennotro.ecommerce.DeliveryAddressList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class AddressTest extends ShopTest {

    @Test
    public void listAddEditAndDeleteDeliveryAddresses() {
        signIn(RAVI);
        // The drawer's "Delivery address" opens the list without extras.
        DeliveryAddressList addresses = open(DeliveryAddressList.class);
        ListView list = addresses.findViewById(R.id.lvAddress);
        // The profile address is always first, followed by the saved addresses, so a saved address
        // with the same name appears twice.
        assertEquals(Arrays.asList("Ravi Patil", "Ravi Patil", "Suresh Patil"), texts(rows(list), R.id.tvName));
        // The profile's address comes first and can be neither edited nor deleted.
        assertEquals(View.GONE, rows(list).get(0).findViewById(R.id.ivEdit).getVisibility());
        assertEquals(View.GONE, rows(list).get(0).findViewById(R.id.ivDelete).getVisibility());

        click(addresses.findViewById(R.id.addNew));
        ForResult<AddNewAddress> add = nextForResult(addresses, AddNewAddress.class, 1234);
        fill(add.activity, "Asha Patil", "98220334", "5 Lake View, Kothrud", "4110", "Pune City", "Pune", "Maharashtra");
        click(add.activity.findViewById(R.id.saveView));
        // An 8-digit mobile is rejected. Validation stops at the first bad field, so the pincode
        // error only shows once the mobile is fixed.
        assertEquals("Please enter valid mobile number", error(add.activity, R.id.txtMobileNumber));
        ((EditText) add.activity.findViewById(R.id.txtMobileNumber)).setText("9822033445");
        click(add.activity.findViewById(R.id.saveView));
        assertEquals("Please enter valid pincode", error(add.activity, R.id.txtPincode));
        // Nothing is stored while any field fails validation.
        assertNull(stored("Asha Patil"));
        ((EditText) add.activity.findViewById(R.id.txtPincode)).setText("411038");
        click(add.activity.findViewById(R.id.saveView));
        assertEquals("Address saved successfully", ShadowToast.getTextOfLatestToast());
        add.deliver();
        // The list reloads only after `deliver`, and the new address is added last.
        assertEquals(Arrays.asList("Ravi Patil", "Ravi Patil", "Suresh Patil", "Asha Patil"), texts(rows(list), R.id.tvName));
        assertEquals("411038", stored("Asha Patil").optString("pincode"));

        click(rowWith(rows(list), R.id.tvName, "Suresh Patil").findViewById(R.id.ivEdit));
        ForResult<AddNewAddress> edit = nextForResult(addresses, AddNewAddress.class, 1234);
        EditText line = edit.activity.findViewById(R.id.txtAddress);
        // The edit form opens filled with the chosen address.
        assertEquals("22 Residency Road", line.getText().toString());
        line.setText("40 Church Street");
        click(edit.activity.findViewById(R.id.saveView));
        assertEquals("Address updated successfully", ShadowToast.getTextOfLatestToast());
        edit.deliver();
        // Rows show the address as "address, taluka, district - pincode"; index 2 is the edited
        // row, after the profile row and the first saved one.
        assertEquals("40 Church Street, Bangalore North, Bengaluru Urban - 560025",
                texts(rows(list), R.id.tvAddress).get(2));
        assertEquals("40 Church Street", stored("Suresh Patil").optString("address"));

        click(rowWith(rows(list), R.id.tvName, "Asha Patil").findViewById(R.id.ivDelete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Deleting needs the confirmation's positive button; the dialog closes after it is
        // clicked.
        click(confirm.findViewById(R.id.button_positive));
        assertFalse(confirm.isShowing());
        assertEquals("Address deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Ravi Patil", "Ravi Patil", "Suresh Patil"), texts(rows(list), R.id.tvName));
        assertNull(stored("Asha Patil"));
        assertTrue(stored("Suresh Patil") != null);
    }

    private static void fill(AddNewAddress form, String name, String mobile, String address, String pincode,
                             String taluka, String district, String state) {
        ((EditText) form.findViewById(R.id.txtName)).setText(name);
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText(mobile);
        ((EditText) form.findViewById(R.id.txtAddress)).setText(address);
        ((EditText) form.findViewById(R.id.txtPincode)).setText(pincode);
        ((EditText) form.findViewById(R.id.txtTaluka)).setText(taluka);
        ((EditText) form.findViewById(R.id.txtDistrict)).setText(district);
        ((EditText) form.findViewById(R.id.txtState)).setText(state);
    }

    private static String error(AddNewAddress form, int id) {
        CharSequence error = ((EditText) form.findViewById(id)).getError();
        // Returns null when the field has no error, so an assertion can compare against plain
        // text.
        return error == null ? null : error.toString();
    }

    private JSONObject stored(String name) {
        // Scans customer 101's saved addresses and returns the first one whose name matches, or
        // null if there is none; with two rows of the same name, only the first is seen.
        for (JSONObject a : rowsOf("shop_addresses", "customer_id", "101")) {
            if (a.optString("name").equals(name)) {
                return a;
            }
        }
        return null;
    }
}
