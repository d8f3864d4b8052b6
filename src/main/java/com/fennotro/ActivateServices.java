/*
 * Lets the user pick optional services and ask the server to activate them. On creation it fetches
 * the user's pending activation requests, then builds one checkbox row per enabled, non-default
 * entry of HomeActivity.service_status_list, disabling rows whose service is already active or
 * already requested. Submitting collects the checked ids as integers, checks KYC status and, for
 * two specific ServiceType ids, e-KYC status, then posts the encrypted id array. Both server calls
 * report to the single onResponse callback, so SERVER_REQUEST must be set to the matching constant
 * before each request executes.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fennotro.banking.onboarding.pay2new.EKYC;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetUserData;
import com.fennotro.data.GetUserDataListener;
import com.fennotro.data.Global;
import com.fennotro.data.KYCStatus;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ServiceType;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.profile.Profile;

import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivateServices extends AppCompatActivity implements ServerResponseListener, GetUserDataListener {

    private Button btnSendRequest;
    private LinearLayout servicesLayout;

    /**
     * Records which request the next onResponse belongs to. If two requests overlapped, both
     * responses would be routed by whichever value was set last.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer GET_ACTIVE_REQUESTS = 1;
    private final Integer SERVICE_ACTIVATION_REQUEST = 2;

    /**
     * Service ids, kept as the server's strings, that already have a pending activation request.
     * Rows compare these against service_status.getService_id().
     */
    private ArrayList<String> activeRequestList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_services);

        getSupportActionBar().setTitle(R.string.activate_services);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnSendRequest = findViewById(R.id.btnSendRequest);
        servicesLayout = findViewById(R.id.servicesLayout);

        // Set before execute so the reply reaches parseActiveRequestsJSON. No service rows exist
        // until that reply has been parsed.
        SERVER_REQUEST = GET_ACTIVE_REQUESTS;
        HashMap<String, String> params = new HashMap<>();
        ServerRequest request = new ServerRequest(this, ActivateServices.this, URLPaths.GET_ACTIVE_REQUESTS, params, ActivateServices.this, true);
        request.execute();

        ClickGuard.guard(btnSendRequest);

        // onUserResponse is empty, so nothing on this screen waits for or reacts to this call's
        // outcome.
        new GetUserData(this, this, this, false).sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // onBackPressed runs first, and the superclass result is returned afterwards.
        return super.onSupportNavigateUp();
    }

    public void onSendRequestClick(View view) {
        JSONArray array = new JSONArray();
        // Set when a service that additionally requires e-KYC is selected
        boolean isEKYCServiceSelected = false;
        // Each row carries its service id in a TextView. Only checked rows are collected.
        for(int i=0; i< servicesLayout.getChildCount(); i++) {
            View child = servicesLayout.getChildAt(i);
            TextView tvServiceID = child.findViewById(R.id.tvServiceID);
            CheckBox cb = child.findViewById(R.id.checkbox);
            if(cb.isChecked()) {
                String service_id = tvServiceID.getText().toString().trim();
                if (service_id.equals(ServiceType.MONEY_TRANSFER_2_ID.toString()) || service_id.equals(ServiceType.AEPS_2_ID.toString()))
                    isEKYCServiceSelected = true;

                // Ids that are not positive integers are dropped. For example, "12" parses and 12
                // is added, while "" fails to parse, stays 0 and is skipped.
                int s_id = 0;
                try {
                    s_id = Integer.parseInt(service_id);
                } catch (Exception e) { }

                if(s_id > 0)
                    array.put(s_id);
            }
        }

        // Checks run in this order. With nothing selected, an error toast is shown. If KYC is not
        // verified, the KYC dialog appears. If a service needing e-KYC is selected and e-KYC is
        // unverified, the EKYC screen opens. Otherwise the request is sent.
        if(array.length() > 0) {
            if (Global.user.getKyc_status().equals(KYCStatus.VERIFIED.toString())) {
                if (isEKYCServiceSelected) {
                    if (Global.user.getEkyc_status().equals(KYCStatus.VERIFIED.toString()))
                        sendRequest(array);
                    else {
                        Intent intent = new Intent(this, EKYC.class);
                        intent.putExtra("isActivateService", true);
                        // Request code 9999 is matched in onActivityResult. Returning from EKYC
                        // does not resend the selection, so the user must tap again.
                        startActivityForResult(intent, 9999);
                    }
                } else {
                    sendRequest(array);
                }
            } else {
                showKYCDialog();
            }
        } else {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_the_services_you_want_to_activate));
        }
    }

    @Override
    public void onResponse(String result, boolean isError) {
        // Responses are parsed only when isError is false; otherwise they are ignored.
        if (!isError) {
            // compareTo compares the Integer values, not the object references.
            if (SERVER_REQUEST.compareTo(GET_ACTIVE_REQUESTS) == 0) {
                parseActiveRequestsJSON(result);
            } else if (SERVER_REQUEST.compareTo(SERVICE_ACTIVATION_REQUEST) == 0) {
                parseActivationRequestJSON(result);
            }
        }
    }

    private void parseActiveRequestsJSON(String result) {
        // A fresh list is created for every reply. If parsing fails partway, the ids read before
        // the error are kept and the rows are still built.
        activeRequestList = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(result);
            JSONArray data = jsonObj.getJSONArray("data");

            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                String service_id = c.getString("service_id");
                activeRequestList.add(service_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clears earlier rows so that a repeated reply does not duplicate them.
        servicesLayout.removeAllViews();
        for(ServiceStatus service_status : HomeActivity.service_status_list) {
            // Only services whose status is true and that are not default get a row.
            if(service_status.getStatus() && !service_status.getIs_default()) {
                View view = LayoutInflater.from(this).inflate(R.layout.activate_service_view, null);

                TextView tvServiceID = view.findViewById(R.id.tvServiceID);
                CheckBox cb = view.findViewById(R.id.checkbox);
                TextView tvCharges = view.findViewById(R.id.tvCharges);
                TextView tvStatus = view.findViewById(R.id.textView);

                tvServiceID.setText(service_status.getService_id());
                cb.setText(service_status.getService_name());
                tvCharges.setText(service_status.getCharges());

                // If the customer already holds this service's access code, the row is marked
                // active in green and its checkbox is locked. A pending request also locks the
                // checkbox, but the status text keeps whatever the layout defines. Any other row
                // stays selectable with no status text.
                String access_code = ServiceStatus.getAccessCode(service_status.getService_id(), HomeActivity.service_status_list);
                if(HomeActivity.customer_access_code_list.contains(access_code)) {
                    tvStatus.setVisibility(View.VISIBLE);
                    cb.setEnabled(false);
                    tvStatus.setText(R.string.service_active);
                    tvStatus.setTextColor(ContextCompat.getColor(this, R.color.green));
                } else if(activeRequestList.contains(service_status.getService_id())) {
                    tvStatus.setVisibility(View.VISIBLE);
                    cb.setEnabled(false);
                } else {
                    tvStatus.setVisibility(View.GONE);
                    cb.setEnabled(true);
                }

                servicesLayout.addView(view);
            }
        }
    }

    private void parseActivationRequestJSON(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            String status = jsonObj.getString("status");
            String message = jsonObj.getString("message");
            // Status "1" means success: the server's message is shown and the screen closes. Any
            // other status shows the message as an error and keeps the screen open. Malformed JSON
            // is only logged, with no toast.
            if(status.equals("1")) {
                Global.showToast(this, ToastType.SUCCESS, message);
                finish();
            } else {
                Global.showToast(this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRequest(JSONArray array) {
        HashMap<String, String> params = new HashMap<>();
        // The id array is serialised before encryption. For example, ids 3 and 7 become "[3,7]",
        // which is passed through Global.encrypt and sent as service_id.
        params.put("service_id", Global.encrypt(array.toString()));

        // Switches routing so that the reply goes to parseActivationRequestJSON.
        SERVER_REQUEST = SERVICE_ACTIVATION_REQUEST;
        ServerRequest request = new ServerRequest(this, ActivateServices.this, URLPaths.SERVICE_ACTIVATION_REQUEST, params, ActivateServices.this, true);
        request.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful EKYC return, user data is fetched again, this time with the flag set
        // to true.
        if(requestCode == 9999 && resultCode == RESULT_OK) {
            new GetUserData(this, this, this, true).sendRequest();
        }
    }

    @Override
    public void onUserResponse(Boolean isSuccess) { }

    private void showKYCDialog() {
        // The dialog cannot be dismissed by tapping outside it. The positive button closes this
        // screen and opens Profile with is_kyc_view set. The negative button only dismisses the
        // dialog, leaving the current selection in place.
        BottomSheetMaterialDialog materialDialog = new BottomSheetMaterialDialog.Builder(this)
                .setTitle(getResources().getString(R.string.kyc_not_verified))
                .setMessage(getResources().getString(R.string.kyc_not_verified_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    finish();
                    Intent intent = new Intent(ActivateServices.this, Profile.class);
                    intent.putExtra("is_kyc_view", true);
                    startActivity(intent);
                })
                .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                })
                .build();

        materialDialog.show();
    }

}
