/*
 * Shows the status of DMT and AePS activation requests and offers buttons to request either
 * service. onCreate sends a DMTRequestStatus query and initially shows each button based on
 * HomeActivity.service_status_list. onResponse then writes which requests were submitted and hides
 * the buttons for services already requested or active. The static service list is written into
 * the saved-instance bundle and read back, so that it is repopulated when the activity is
 * recreated.
 */
package com.fennotro.banking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.banking.data.DMTRequestStatus;
import com.fennotro.banking.data.DMTRequestStatusListener;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ServiceType;

import java.util.ArrayList;
import java.util.HashMap;

public class MoneyTransferRequest extends AppCompatActivity implements DMTRequestStatusListener {

    private TextView text1;
    private AppCompatButton btnDMT, btnAEPS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static list is restored before setContentView because the visibility checks below
        // read it; it can be unset after the process is recreated.
        if (savedInstanceState != null) {
            HomeActivity.service_status_list = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
        }
        setContentView(R.layout.activity_money_transfer_request);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        text1 = findViewById(R.id.text1);
        btnDMT = findViewById(R.id.btnDMT);
        btnAEPS = findViewById(R.id.btnAEPS);

        HashMap<String, String> request = new HashMap<>();
        // The reply arrives in onResponse(boolean, boolean), which may hide buttons made visible
        // below.
        DMTRequestStatus dmtRequestStatus = new DMTRequestStatus(this, this, request, this, true);
        dmtRequestStatus.sendRequest();

        if (ServiceStatus.getServiceStatus(ServiceType.MONEY_TRANSFER_ID, HomeActivity.service_status_list)) {
            btnDMT.setVisibility(View.VISIBLE);
        } else {
            btnDMT.setVisibility(View.GONE);
        }

        if (ServiceStatus.getServiceStatus(ServiceType.AEPS_ID, HomeActivity.service_status_list)) {
            btnAEPS.setVisibility(View.VISIBLE);
        } else {
            btnAEPS.setVisibility(View.GONE);
        }

        // Both buttons are passed to ClickGuard.guard together.
        ClickGuard.guard(btnDMT, btnAEPS);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the static service list so both onCreate and onRestoreInstanceState can put it
        // back.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.service_status_list);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        HomeActivity.service_status_list = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(boolean is_dmt, boolean is_aeps) {
        invalidateOptionsMenu();
        String dmt = "", aeps = "";
        if (is_dmt) {
            dmt = getResources().getString(R.string.domestic_money_transfer);

        }
        if (is_aeps) {
            aeps = getResources().getString(R.string.aadhaar_enabled_payment_system);
            if (!dmt.equals(""))
                dmt = dmt + "/";
        }
        // aeps is reused to hold the joined text that fills the message placeholder.
        aeps = dmt + aeps;
        text1.setText(getResources().getString(R.string.activation_request_submitted_successfully, aeps));

        if (is_dmt || ServiceStatus.getServiceStatus("DMT", HomeActivity.service_status_list)) {
            btnDMT.setVisibility(View.GONE);
        }
        if (is_aeps || ServiceStatus.getServiceStatus("AePS", HomeActivity.service_status_list)) {
            btnAEPS.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes first so back from MoneyTransferInstructions does not return here, and passes
     * DMTStatus to mark which service was chosen.
     */
    public void onDMTClick(View view) {
        finish();
        Intent intent = new Intent(this, MoneyTransferInstructions.class);
        intent.putExtra("DMTStatus", true);
        startActivity(intent);
    }

    public void onAEPSClick(View view) {
        finish();
        Intent intent = new Intent(this, MoneyTransferInstructions.class);
        intent.putExtra("AEPSStatus", true);
        startActivity(intent);
    }
}
