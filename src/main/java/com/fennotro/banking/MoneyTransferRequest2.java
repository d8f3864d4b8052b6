/*
 * Sends a DMTRequestStatus2 request with an empty parameter map from onCreate, then builds the
 * screen in the on2Response callback by walking the shared HomeActivity.service_status_list. Each
 * enabled DMT_AEPS entry that ServiceStatus.getServiceStatus does not already report as active is
 * handled one of two ways: its name joins the confirmation text when the matching flag is true,
 * otherwise a button to activate it is added to the grid. Tapping a button closes this screen and
 * opens MoneyTransferInstructions2 with that service's id. The shared list is saved and restored
 * with the instance state.
 */
package com.fennotro.banking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.banking.data.DMTRequestStatus2;
import com.fennotro.banking.data.DMTRequestStatusListener2;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ServiceType;

import java.util.ArrayList;
import java.util.HashMap;

public class MoneyTransferRequest2 extends AppCompatActivity implements DMTRequestStatusListener2 {

    /**
     * Shows the confirmation text built in on2Response.
     */
    private TextView text1;
    /**
     * Receives one activation button per service that is still inactive.
     */
    private GridLayout buttonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_request2);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        text1 = findViewById(R.id.text1);
        buttonLayout = findViewById(R.id.buttonLayout);

        HashMap<String, String> params = new HashMap<>();

        // The activity is passed in three argument positions; it implements
        // DMTRequestStatusListener2, whose on2Response fills the screen.
        DMTRequestStatus2 dmtRequestStatus2 = new DMTRequestStatus2(
                MoneyTransferRequest2.this, MoneyTransferRequest2.this,
                params, MoneyTransferRequest2.this, true);
        dmtRequestStatus2.sendRequest();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the static shared list so on2Response can still iterate it after the activity is
        // recreated.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.service_status_list);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the static list, replacing whatever HomeActivity currently holds.
        HomeActivity.service_status_list = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action-bar up arrow behave like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void addButton(ServiceStatus serviceStatus){
        Button button = new Button(this);
        button.setText(getResources().getString(R.string.activate_service, serviceStatus.getService_name()));
        // The tag carries the service id so the click handler can read it from the clicked view.
        button.setTag(serviceStatus.getService_id());
        button.setSingleLine();

        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        // A column weight of 1 with width 0 makes every button share the grid row's width equally.
        final float weight = 1;
        layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, weight);
        layoutParams.width = 0;

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing first takes this screen off the back stack, so back from the
                // instructions screen does not return here.
                finish();
                Intent intent = new Intent(MoneyTransferRequest2.this, MoneyTransferInstructions2.class);
                intent.putExtra("tag", view.getTag().toString());
                startActivity(intent);
            }
        });

        buttonLayout.addView(button, layoutParams);
    }

    @Override
    public void on2Response(boolean dmtActivated, boolean aepsActivated, boolean dmt2Activated, boolean aeps2Activated) {
        // Collects the names of the services the response reports as activated, joined with "/".
        String services = "";

        for (int i = 0; i < HomeActivity.service_status_list.size(); i++) {
            if (HomeActivity.service_status_list.get(i).getStatus()) {
                if (HomeActivity.service_status_list.get(i).getType().equals(ServiceType.DMT_AEPS)) {
                    String serviceID = HomeActivity.service_status_list.get(i).getService_id();
                    if (serviceID.equals(ServiceType.MONEY_TRANSFER_ID.toString())) {
                        // Entries already reported active by getServiceStatus are skipped
                        // entirely, getting neither text nor a button.
                        if (!ServiceStatus.getServiceStatus("DMT", HomeActivity.service_status_list)) {
                            if (dmtActivated) {
                                // This branch assigns rather than appends, so the DMT name is
                                // written without a "/" separator.
                                services = HomeActivity.service_status_list.get(i).getService_name();
                            } else {
                                addButton(HomeActivity.service_status_list.get(i));
                            }
                        }
                    } else if (serviceID.equals(ServiceType.AEPS_ID.toString())) {
                        if (!ServiceStatus.getServiceStatus("AePS", HomeActivity.service_status_list)) {
                            if (aepsActivated) {
                                // The separator is added only when a name is already present, so
                                // names A and B give "A/B" and a single name has no slash.
                                if (!services.equals("")) {
                                    services = services + "/";
                                }
                                services = services + HomeActivity.service_status_list.get(i).getService_name();
                            } else {
                                addButton(HomeActivity.service_status_list.get(i));
                            }
                        }
                    } else if (serviceID.equals(ServiceType.MONEY_TRANSFER_2_ID.toString())) {
                        if (!ServiceStatus.getServiceStatus("DMT2", HomeActivity.service_status_list)) {
                            if (dmt2Activated) {
                                if (!services.equals("")) {
                                    services = services + "/";
                                }
                                services = services + HomeActivity.service_status_list.get(i).getService_name();
                            } else {
                                addButton(HomeActivity.service_status_list.get(i));
                            }
                        }
                    } else if (serviceID.equals(ServiceType.AEPS_2_ID.toString())) {
                        if (!ServiceStatus.getServiceStatus("AePS2", HomeActivity.service_status_list)) {
                            if (aeps2Activated) {
                                if (!services.equals("")) {
                                    services = services + "/";
                                }
                                services = services + HomeActivity.service_status_list.get(i).getService_name();
                            } else {
                                addButton(HomeActivity.service_status_list.get(i));
                            }
                        }
                    }
                }
            }
        }

        // Runs even if no name was collected, in which case the format argument is an empty
        // string.
        text1.setText(getResources().getString(R.string.activation_request_submitted_successfully, services));
    }
}
