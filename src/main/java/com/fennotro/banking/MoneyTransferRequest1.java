/*
 * Shows which of up to four money transfer and AePS services already have activation requests, and
 * adds a button for each one that does not. onCreate sends a DMTRequestStatus1 query with an empty
 * map. Its reply, onResponse with four flags, walks HomeActivity.service_status_list and either
 * appends the service name to the message or adds an activate button. Each button carries its
 * service id and opens MoneyTransferInstructions1 with that id as the "tag" extra, which limits
 * that screen to the one service.
 */
package com.fennotro.banking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.banking.data.DMTRequestStatus1;
import com.fennotro.banking.data.DMTRequestStatusListener1;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ServiceType;

import java.util.ArrayList;
import java.util.HashMap;

public class MoneyTransferRequest1 extends AppCompatActivity implements DMTRequestStatusListener1 {

    private TextView text1;
    private GridLayout buttonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_request1);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        text1 = findViewById(R.id.text1);
        buttonLayout = findViewById(R.id.buttonLayout);

        HashMap<String, String> request = new HashMap<>();
        // Buttons and text are filled only when the reply reaches onResponse, so the grid starts
        // empty.
        DMTRequestStatus1 dmtRequestStatus = new DMTRequestStatus1(this, this, request, this, true);
        dmtRequestStatus.sendRequest();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the static service list, which onResponse iterates, so it can be put back after
        // the activity is recreated.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.service_status_list);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, which here does not itself read the saved bundle.
        HomeActivity.service_status_list = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(boolean is_dmt, boolean is_aeps, boolean is_dmt2, boolean is_aeps2) {
        String serviceName = "";

        for (ServiceStatus serviceStatus : HomeActivity.service_status_list) {
            if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.DMT_AEPS) && !HomeActivity.customer_access_code_list.contains(serviceStatus.getAccess_code())) {
                String service_id = serviceStatus.getService_id();
                if (service_id.equals(ServiceType.MONEY_TRANSFER_ID.toString())) {
                    if (is_dmt) {
                        // The DMT name is assigned rather than appended, while the other three
                        // names are joined with "/". Example: DMT and AePS2 submitted, in that
                        // list order, gives "<DMT name>/<AePS2 name>".
                        serviceName = serviceStatus.getService_name();
                    } else {
                        addButton(serviceStatus);
                    }
                } else if (service_id.equals(ServiceType.AEPS_ID.toString())) {
                    if (is_aeps) {
                        if (!serviceName.equals(""))
                            serviceName = serviceName + "/";
                        serviceName = serviceName + serviceStatus.getService_name();
                    } else {
                        addButton(serviceStatus);
                    }
                } else if (service_id.equals(ServiceType.MONEY_TRANSFER_2_ID.toString())) {
                    if (is_dmt2) {
                        if (!serviceName.equals(""))
                            serviceName = serviceName + "/";
                        serviceName = serviceName + serviceStatus.getService_name();
                    } else {
                        addButton(serviceStatus);
                    }
                } else if (service_id.equals(ServiceType.AEPS_2_ID.toString())) {
                    if (is_aeps2) {
                        if (!serviceName.equals(""))
                            serviceName = serviceName + "/";
                        serviceName = serviceName + serviceStatus.getService_name();
                    } else {
                        addButton(serviceStatus);
                    }
                }
            }
        }

        // If no flag matched, the message is formatted with an empty name.
        text1.setText(getResources().getString(R.string.activation_request_submitted_successfully, serviceName));
    }

    /**
     * Adds one activate button per unrequested service, tagged with its service id for the click
     * handler.
     */
    private void addButton(ServiceStatus serviceStatus) {
        Button btn = new Button(this);
        btn.setText(getResources().getString(R.string.activate_service, serviceStatus.getService_name()));
        btn.setTag(serviceStatus.getService_id());
        btn.setSingleLine();

        GridLayout.LayoutParams param = new GridLayout.LayoutParams();
        // Weight 1 with width 0 makes the grid split the row width evenly among the buttons
        // instead of sizing them by text.
        param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        param.width = 0;

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting means back from the instructions screen skips this
                // status screen. The clicked view's tag, the service id, becomes the "tag" extra.
                finish();

                Intent intent = new Intent(MoneyTransferRequest1.this, MoneyTransferInstructions1.class);
                intent.putExtra("tag", v.getTag().toString());
                startActivity(intent);
            }
        });

        buttonLayout.addView(btn, param);
    }
}
