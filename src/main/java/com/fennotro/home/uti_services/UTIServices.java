/*
 * Shows the UTI actions that fit the customer's registration state. onCreate reads two flags from
 * the intent. onResume hides every optional view and asks UtiStatus again. onUtiStatusResponse
 * then reveals only what the status and flags allow, and stores the PSA id for the coupon screen.
 * The two click handlers open UTIRegistration and ApplyCoupon.
 */
package com.fennotro.home.uti_services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.home.uti_services.data.UtiStatus;
import com.fennotro.home.uti_services.data.UtiStatusListener;

import java.util.HashMap;

/**
 * UTI PSA services hub. The caller says which services the customer holds ("uti_registration",
 * "uti_coupon"); the registration status from UtiStatus decides what is offered. Status "2"
 * (registered) shows the PSA id and, with the coupon service, the buy-coupon button. Any other
 * status offers registration, with a note for "1" (already submitted) and "3" (rejected).
 */
public class UTIServices extends AppCompatActivity implements UtiStatusListener {

    /**
     * Both flags default to false, so a caller that omits an extra hides the matching action.
     */
    private Boolean uti_registration = false, uti_coupon = false;
    private LinearLayout utiDetailsLayout;
    private TextView tvPSAID, tvNote;
    private Button btnRegisterUTI;
    private FloatingActionButton fabApplyCoupon;
    /**
     * Stays empty until a status of "2" arrives. The coupon button only becomes visible in that
     * same case, so ApplyCoupon gets the id that was filled in.
     */
    private String psa_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utiservices);

        getSupportActionBar().setTitle(R.string.uti_services);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        utiDetailsLayout = findViewById(R.id.utiDetailsLayout);
        tvPSAID = findViewById(R.id.tvPSAID);
        tvNote = findViewById(R.id.tvNote);
        btnRegisterUTI = findViewById(R.id.btnRegisterUTI);
        fabApplyCoupon = findViewById(R.id.fabApplyCoupon);

        Intent intent = getIntent();
        uti_registration = intent.getBooleanExtra("uti_registration", false);
        uti_coupon = intent.getBooleanExtra("uti_coupon", false);

        ClickGuard.guard(btnRegisterUTI, fabApplyCoupon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asked again on every return, so a registration or a purchase made meanwhile shows.
        utiDetailsLayout.setVisibility(View.GONE);
        btnRegisterUTI.setVisibility(View.GONE);
        fabApplyCoupon.setVisibility(View.GONE);
        tvNote.setVisibility(View.GONE);
        new UtiStatus(this, this, new HashMap<String, String>(), this, true).sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onUtiStatusResponse(String main_status, String uti_psa_id, String uti_physical_forms_id, String uti_submitted_physical_forms_id) {
        // The status is compared as a string, so only the exact text "2" counts as registered.
        if (main_status.equals("2")) {
            psa_id = uti_psa_id;
            tvPSAID.setText(uti_psa_id);
            utiDetailsLayout.setVisibility(View.VISIBLE);
            if (uti_coupon) {
                fabApplyCoupon.setVisibility(View.VISIBLE);
            }
        } else {
            // Only "1" and "3" add a note. Any other status, such as "0", shows just the register
            // button when the flag allows it.
            if (main_status.equals("1")) {
                tvNote.setText(R.string.uti_registration_request_is_already_submitted);
                tvNote.setVisibility(View.VISIBLE);
            } else if (main_status.equals("3")) {
                tvNote.setText(R.string.uti_registration_request_rejected);
                tvNote.setVisibility(View.VISIBLE);
            }
            // The register button needs both a status other than "2" and the uti_registration
            // flag.
            if (uti_registration) {
                btnRegisterUTI.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onRegisterUTIClick(View view) {
        startActivity(new Intent(this, UTIRegistration.class));
    }

    public void onApplyCouponClick(View view) {
        Intent intent = new Intent(this, ApplyCoupon.class);
        intent.putExtra("psa_id", psa_id);
        // When ApplyCoupon closes, this screen's onResume runs again and asks for a fresh status.
        startActivityForResult(intent, 1234);
    }
}
