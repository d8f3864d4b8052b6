/*
 * Lets the user edit one package detail row that arrives as a serialized extra. The row's own
 * commission or surcharge is shown read-only, while the given amount, its type, its flat or
 * percent mode and its status are edited through a text field and three radio groups. onCreate
 * fills the views from the row. onOkClick first runs checkInput and, only when it passes, writes
 * the edited values into the same row object and returns it to the caller with RESULT_OK. Both
 * onOkClick and checkInput rely on the row loaded in onCreate.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.CommissionStatus;
import com.fennotro.data.CommissionType;
import com.fennotro.data.PackageDetails;
import com.fennotro.data.ValueType;

import java.math.BigDecimal;

public class EditCommission extends AppCompatActivity {

    private TextInputLayout txtIpCommission;
    private TextInputEditText txtCommission, txtGivenCommission;
    private RadioButton rbCommission, rbSurcharge, rbPercent, rbFlat, rbActive, rbDeactive;
    private Button btnOk;
    private TextInputLayout txtIpGivenCommission;
    /**
     * Row being edited; read from the "PackageDetails" extra in onCreate and changed in place by
     * onOkClick before being sent back.
     */
    private PackageDetails packageDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_commission);
        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtIpCommission = findViewById(R.id.txtIpCommission);
        txtCommission = findViewById(R.id.txtCommission);
        txtGivenCommission = findViewById(R.id.txtGivenCommission);
        rbCommission = findViewById(R.id.rbCommission);
        rbSurcharge = findViewById(R.id.rbSurcharge);
        rbPercent = findViewById(R.id.rbPercent);
        rbFlat = findViewById(R.id.rbFlat);
        rbActive = findViewById(R.id.rbActive);
        rbDeactive = findViewById(R.id.rbDeactive);
        btnOk = findViewById(R.id.btnOk);
        txtIpGivenCommission = findViewById(R.id.txtIpGivenCommission);

        Intent intent = getIntent();
        if (intent.hasExtra("PackageDetails")) {
            packageDetails = (PackageDetails) intent.getSerializableExtra("PackageDetails");
            getSupportActionBar().setTitle(packageDetails.getOperator_name());

            // The hint of the read-only field follows the row's own type; a value matching neither
            // enum string leaves the hint from the layout.
            if (packageDetails.getSelf_type().equals(CommissionType.COMMISSION.toString())) {
                txtIpCommission.setHint(getResources().getString(R.string.commission));
            } else if (packageDetails.getSelf_type().equals(CommissionType.SURCHARGE.toString())) {
                txtIpCommission.setHint(getResources().getString(R.string.surcharge));
            }

            // Formats the own rate by its mode, e.g. 2.5 in percent mode shows "2.5 %", flat mode
            // shows the rupee string then " 2.5", and an unknown mode leaves the field empty.
            String commission = "";
            if (packageDetails.getSelf_flat_percent().equals(ValueType.PERCENT.toString())) {
                commission = packageDetails.getSelf_commission() + " %";
            } else if (packageDetails.getSelf_flat_percent().equals(ValueType.FLAT.toString())) {
                commission = getResources().getString(R.string.rupee) + " " + packageDetails.getSelf_commission();
            }
            txtCommission.setText(commission);
            txtGivenCommission.setText(packageDetails.getCommission_surcharge());

            // Each radio group starts from the row's current given settings; a value matching none
            // of a group's options leaves that group as the layout defines it.
            if (packageDetails.getType().equals(CommissionType.COMMISSION.toString())) {
                rbCommission.setChecked(true);
                txtIpGivenCommission.setHint(getResources().getString(R.string.given_commission));
            } else if (packageDetails.getType().equals(CommissionType.SURCHARGE.toString())) {
                rbSurcharge.setChecked(true);
                txtIpGivenCommission.setHint(getResources().getString(R.string.given_surcharge));
            }

            if (packageDetails.getIs_flat_percent().equals(ValueType.PERCENT.toString())) {
                rbPercent.setChecked(true);
            } else if (packageDetails.getIs_flat_percent().equals(ValueType.FLAT.toString())) {
                rbFlat.setChecked(true);
            }

            if (packageDetails.getStatus().equals(CommissionStatus.ACTIVE.toString())) {
                rbActive.setChecked(true);
            } else if (packageDetails.getStatus().equals(CommissionStatus.DEACTIVE.toString())) {
                rbDeactive.setChecked(true);
            }
        }

        ClickGuard.guard(btnOk);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is routed through onBackPressed so it behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * OK button handler; when checkInput fails, nothing is saved and the error it set on the
     * amount field stays visible.
     */
    public void onOkClick(View view) {
        if (checkInput()) {

            BigDecimal comm;

            // Text that does not parse as a number, including an empty field, is stored as zero.
            try {
                comm = new BigDecimal(txtGivenCommission.getText().toString().trim());
            } catch (Exception e) {
                comm = BigDecimal.ZERO;
            }

            // stripTrailingZeros plus toPlainString give a plain decimal without exponent
            // notation, e.g. "2.50" becomes "2.5" and "100.00" becomes "100" rather than "1E+2".
            packageDetails.setCommission_surcharge(comm.stripTrailingZeros().toPlainString());

            // Each radio group maps to its enum string, and "0" is stored when no button of the
            // group is checked.
            String type = "0";
            if (rbCommission.isChecked()) {
                type = CommissionType.COMMISSION.toString();
            } else if (rbSurcharge.isChecked()) {
                type = CommissionType.SURCHARGE.toString();
            }
            packageDetails.setType(type);

            String flatPercent = "0";
            if (rbPercent.isChecked()) {
                flatPercent = ValueType.PERCENT.toString();
            } else if (rbFlat.isChecked()) {
                flatPercent = ValueType.FLAT.toString();
            }
            packageDetails.setIs_flat_percent(flatPercent);

            String status = "0";
            if (rbActive.isChecked()) {
                status = CommissionStatus.ACTIVE.toString();
            } else if (rbDeactive.isChecked()) {
                status = CommissionStatus.DEACTIVE.toString();
            }
            packageDetails.setStatus(status);

            // setResult hands this intent's extras to the activity that started this one for
            // result; the class named in it is not launched.
            Intent intent = new Intent(EditCommission.this, EditPackageDetails.class);
            intent.putExtra("PackageDetails", packageDetails);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Returns true unless the edited type and mode both equal the row's own type and mode and the
     * given amount breaks the limit set by the own amount. For a commission the given amount may
     * not exceed the own amount, and for a surcharge it may not fall below it. On failure the
     * error is shown on the given-amount field and focus moves there. Own or given amounts that
     * fail to parse count as zero.
     */
    private Boolean checkInput() {
        Boolean valid = false;

        BigDecimal selfCommission, givenCommission;

        try {
            selfCommission = new BigDecimal(packageDetails.getSelf_commission());
        } catch (Exception e) {
            selfCommission = BigDecimal.ZERO;
        }

        try {
            givenCommission = new BigDecimal(txtGivenCommission.getText().toString().trim());
        } catch (Exception e) {
            givenCommission = BigDecimal.ZERO;
        }

        String type = "0";
        if (rbCommission.isChecked()) {
            type = CommissionType.COMMISSION.toString();
        } else if (rbSurcharge.isChecked()) {
            type = CommissionType.SURCHARGE.toString();
        }
        String flatPercent = "0";

        if (rbPercent.isChecked()) {
            flatPercent = ValueType.PERCENT.toString();
        } else if (rbFlat.isChecked()) {
            flatPercent = ValueType.FLAT.toString();
        }
        // Limits apply only when both type and mode match the own values; e.g. a given flat
        // commission is not compared with an own percent commission, so any amount passes.
        if (packageDetails.getSelf_type().equals(type) && packageDetails.getSelf_flat_percent().equals(flatPercent)) {

            if (type.equals(CommissionType.COMMISSION.toString())) {
                // compareTo returns 1 when the given amount is larger, e.g. own 2 with given 2.5
                // fails, while given 2.0 passes because scale is ignored.
                if (givenCommission.compareTo(selfCommission) == 1) {
                    txtGivenCommission.setError(getResources().getString(R.string.commission_message));
                    txtGivenCommission.requestFocus();
                } else {
                    valid = true;
                }
            } else if (type.equals(CommissionType.SURCHARGE.toString())) {
                // A result of -1 means the given surcharge is smaller, e.g. own 5 with given 4
                // fails; an empty field parses to zero and fails whenever the own amount is
                // positive.
                if (givenCommission.compareTo(selfCommission) == -1) {
                    txtGivenCommission.setError(getResources().getString(R.string.surcharge_message));
                    txtGivenCommission.requestFocus();
                } else {
                    valid = true;
                }
            } else {
                valid = true;
            }

        } else {
            valid = true;
        }
        return valid;
    }
}
