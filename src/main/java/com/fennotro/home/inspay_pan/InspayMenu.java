/*
 * Menu screen for the PAN service. It opens InspayForm for a new application or a correction,
 * opens an external tracking page in another app, and resubmits an incomplete application by
 * transaction ID. The new and correction actions pass the incoming ServiceStatus extra on and add
 * a PanType code. The incomplete path shows or hides a card, validates the ID, confirms with a
 * bottom sheet, sets SERVER_RESPONSE, and sends the request. onResponse acts only when that marker
 * equals INCOMPLETE_PAN and then opens the returned url in InspayWebview.
 */
package com.fennotro.home.inspay_pan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.util.HashMap;

import org.json.JSONObject;

public class InspayMenu extends AppCompatActivity implements ServerResponseListener {

    /**
     * Records which request is in flight so that onResponse can tell replies apart. It starts at
     * 0, which matches no handled case, and is set to INCOMPLETE_PAN just before the
     * incomplete-application request. Nothing resets it afterwards.
     */
    private Integer SERVER_RESPONSE = 0;
    /**
     * Marker for the incomplete-application request, the only request this screen sends.
     */
    private final Integer INCOMPLETE_PAN = 1;

    private TextInputEditText txtTxnID;

    /**
     * Shown or hidden by onIncompletePanClick to expose the transaction ID input.
     */
    private CardView cardInCompletePan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspay_menu);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent.hasExtra("ServiceStatus")) {
            ServiceStatus serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            getSupportActionBar().setTitle(serviceStatus.getService_name());
        }

        cardInCompletePan = findViewById(R.id.cardInCompletePan);
        txtTxnID = findViewById(R.id.txtTxnID);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Any state other than VISIBLE, including INVISIBLE, leads to VISIBLE. GONE also removes the
     * card's layout space.
     */
    public void onIncompletePanClick(View view) {
        if (cardInCompletePan.getVisibility() == View.VISIBLE) {
            cardInCompletePan.setVisibility(View.GONE);
        } else {
            cardInCompletePan.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The only check is that the trimmed transaction ID is not empty; no length or format rule
     * applies.
     */
    public void onIncompleteSubmit(View view) {
        if (txtTxnID.getText().toString().trim().equals("")) {
            txtTxnID.setError(getResources().getString(R.string.please_enter_transaction_id));
            txtTxnID.requestFocus();
        } else {
            BottomSheetMaterialDialog dialog = new BottomSheetMaterialDialog.Builder(this)
                    .setTitle(getSupportActionBar().getTitle().toString())
                    .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_proceed))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30,
                            new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();

                                    HashMap<String, String> param = new HashMap<>();
                                    param.put("txn_id", Global.encrypt(txtTxnID.getText().toString().trim()));

                                    // Must be set before execute so that onResponse, which runs
                                    // later, sees the incomplete-application marker.
                                    SERVER_RESPONSE = INCOMPLETE_PAN;
                                    ServerRequest request = new ServerRequest(InspayMenu.this, InspayMenu.this,
                                            URLPaths.INSPAY_INCOMPLETE_URL, param, InspayMenu.this, true);
                                    request.execute();
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24,
                            new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            }).build();
            dialog.show();
        }
    }

    /**
     * Does nothing when this screen was opened without a ServiceStatus extra; otherwise that extra
     * is forwarded so InspayForm can show the same title.
     */
    public void onNewPanClick(View view) {
        Intent intent = getIntent();
        if (intent.hasExtra("ServiceStatus")) {
            ServiceStatus serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            Intent intentNewPan = new Intent(this, InspayForm.class);
            intentNewPan.putExtra("ServiceStatus", serviceStatus);
            // InspayForm sends this code to the server as app_type.
            intentNewPan.putExtra("PanType", "INSPAYNEWPAN");
            startActivity(intentNewPan);
        }
    }

    /**
     * Works the same as onNewPanClick; only the PanType code differs, and it marks a correction.
     */
    public void onCorrectionClick(View view) {
        Intent intent = getIntent();
        if (intent.hasExtra("ServiceStatus")) {
            ServiceStatus serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            Intent intentCorr = new Intent(this, InspayForm.class);
            intentCorr.putExtra("ServiceStatus", serviceStatus);
            intentCorr.putExtra("PanType", "INSPAYPANCOR");
            startActivity(intentCorr);
        }
    }

    public void onTrackPanClick(View view) {
        // Hands the tracking page to whichever app handles ACTION_VIEW for it, usually a browser.
        // This screen does not wait for or read any result.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tin.tin.nsdl.com/pantan/StatusTrack.html")));
    }

    /**
     * Only non-error replies to the incomplete-application request are handled. Status "1" opens
     * data.url in InspayWebview and finishes this menu. Any other status shows message as a
     * warning toast. Unlike InspayForm, message is read only on failure, so a success reply needs
     * no message field.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_RESPONSE.compareTo(INCOMPLETE_PAN) == 0) {
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");

                    if (status.equals("1")) {
                        JSONObject jsonObject = json.getJSONObject("data");
                        String URL = jsonObject.getString("url");

                        Intent intent = new Intent(this, InspayWebview.class);
                        intent.putExtra("url", URL);
                        startActivity(intent);
                        finish();
                    } else {
                        String message = json.getString("message");
                        Global.showToast(this, ToastType.WARNING, message);
                    }
                } catch (Exception e) {
                    // Parse failures, such as a missing data object, are printed and otherwise
                    // ignored, so the user sees no toast.
                    e.printStackTrace();
                }
            }
        }
    }
}
