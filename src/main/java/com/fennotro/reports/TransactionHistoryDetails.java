/*
 * Shows the details of one Transaction received as a serializable intent extra: it colours the
 * status badge by status, reveals optional rows that have values, and offers actions. The actions
 * are calling support, sharing a text summary, opening a dispute, copying the operator reference,
 * viewing a receipt and checking a status. Two actions go to the server, and the SERVER_REQUEST
 * field records which one was issued last, so onResponse routes the reply to parseJSON or
 * parseCheckStatusJSON. The support call needs the CALL_PHONE permission: its number is fetched at
 * once if the permission is already granted, otherwise after onRequestPermissionsResult reports a
 * grant.
 */
package com.fennotro.reports;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.Transaction;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.URLPaths;
import com.fennotro.home.BillPaymentReceipt;
import com.fennotro.settings.Dispute1;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistoryDetails extends AppCompatActivity implements ServerResponseListener {

    private ImageView ivOperator;
    private TextView tvStatus, tvNumber, tvAmount, tvOperator, tvDate, tvTransactionID, tvOperatorReference, tvError;
    private LinearLayout support_call_layout, share_layout, dispute_layout, button_layout;
    private LinearLayout optionalLayout1, optionalLayout2, optionalLayout3, optionalLayout4;
    private TextView tvOptional1Label, tvOptional2Label, tvOptional3Label, tvOptional4Label;
    private TextView tvOptional1, tvOptional2, tvOptional3, tvOptional4;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 6479;
    /**
     * Stays empty if the intent lacks the expected extras, in which case sharing and disputes
     * carry an empty ID.
     */
    private String TransactionID = "";
    private String ServiceType;
    private Transaction trans;
    private AppCompatButton btnViewReceipt, btnCheckStatus;
    /**
     * Tags the request in flight. It starts at 0, which matches neither SUPPORT nor
     * CHECK_PAN_STATUS, so a response before any request is ignored. Each request sets it before
     * executing. Only one value is held, so overlapping requests are routed by whichever was set
     * last.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer SUPPORT = 1;
    private final Integer CHECK_PAN_STATUS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history_details);
        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ivOperator = findViewById(R.id.ivOperator);
        tvStatus = findViewById(R.id.tvStatus);
        tvNumber = findViewById(R.id.tvNumber);
        tvAmount = findViewById(R.id.tvAmount);
        tvOperator = findViewById(R.id.tvOperator);
        tvDate = findViewById(R.id.tvDate);
        tvTransactionID = findViewById(R.id.tvTransactionID);
        tvOperatorReference = findViewById(R.id.tvOperatorReference);
        tvError = findViewById(R.id.tvError);
        support_call_layout = findViewById(R.id.support_call_layout);
        share_layout = findViewById(R.id.share_layout);
        dispute_layout = findViewById(R.id.dispute_layout);
        button_layout = findViewById(R.id.button_layout);
        btnViewReceipt = findViewById(R.id.btnViewReceipt);
        optionalLayout1 = findViewById(R.id.optionalLayout1);
        optionalLayout2 = findViewById(R.id.optionalLayout2);
        optionalLayout3 = findViewById(R.id.optionalLayout3);
        optionalLayout4 = findViewById(R.id.optionalLayout4);
        tvOptional1Label = findViewById(R.id.tvOptional1Label);
        tvOptional2Label = findViewById(R.id.tvOptional2Label);
        tvOptional3Label = findViewById(R.id.tvOptional3Label);
        tvOptional4Label = findViewById(R.id.tvOptional4Label);
        tvOptional1 = findViewById(R.id.tvOptional1);
        tvOptional2 = findViewById(R.id.tvOptional2);
        tvOptional3 = findViewById(R.id.tvOptional3);
        tvOptional4 = findViewById(R.id.tvOptional4);
        btnCheckStatus = findViewById(R.id.btnCheckStatus);

        Intent intent = getIntent();
        // Both extras are required. Without them trans stays null and every view keeps its layout
        // default.
        if (intent.hasExtra("Transaction") && intent.hasExtra("isReportView")) {
            trans = (Transaction) intent.getSerializableExtra("Transaction");
            Boolean isReportView = intent.getBooleanExtra("isReportView", false);
            // In report view the whole action button row is hidden.
            if (isReportView) {
                button_layout.setVisibility(View.GONE);
            }
            TransactionID = trans.getTransactionID();
            tvNumber.setText(trans.getNumber());
            tvAmount.setText(trans.getAmount());
            tvTransactionID.setText("Tx. ID " + trans.getTransactionID());
            tvDate.setText(trans.getTransactionDateTime());
            tvOperator.setText(trans.getOperator());
            Global.loadImage(this, ivOperator, URLPaths.OPERATOR_IMAGE_PATH + trans.getOperatorImage());
            // The raw status is compared with the string form of each TransactionStatus constant.
            // A status matching none leaves the badge and ID colours at their layout defaults.
            if (trans.getStatus().equals(TransactionStatus.CONST_SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
                tvStatus.setBackground(getDrawable(R.drawable.green_background));
                tvTransactionID.setTextColor(getResources().getColor(R.color.green));
            } else if (trans.getStatus().equals(TransactionStatus.CONST_FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
                tvStatus.setBackground(getDrawable(R.drawable.red_background));
                tvTransactionID.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            } else if (trans.getStatus().equals(TransactionStatus.CONST_PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
                tvStatus.setBackground(getDrawable(R.drawable.yellow_background));
                tvTransactionID.setTextColor(getResources().getColor(R.color.yellow));
            } else if (trans.getStatus().equals(TransactionStatus.CONST_REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
                tvStatus.setBackground(getDrawable(R.drawable.blue_background));
                tvTransactionID.setTextColor(getResources().getColor(R.color.blue));
            } else if (trans.getStatus().equals(TransactionStatus.CONST_REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
                tvStatus.setBackground(getDrawable(R.drawable.gray_background));
                tvTransactionID.setTextColor(getResources().getColor(R.color.gray));
            }
            tvOperatorReference.setText(trans.getOperatorReference());
            tvError.setText(trans.getError());
            ServiceType = trans.getServiceType();
            // An optional row is shown only when its value is neither empty nor the literal "null"
            // that getString produces for JSON null. The label views are not set here, so they
            // keep their layout text.
            if (!trans.getOptional1().equals("") && !trans.getOptional1().equals("null")) {
                optionalLayout1.setVisibility(View.VISIBLE);
                tvOptional1.setText(trans.getOptional1());
            }
            if (!trans.getOptional2().equals("") && !trans.getOptional2().equals("null")) {
                optionalLayout2.setVisibility(View.VISIBLE);
                tvOptional2.setText(trans.getOptional2());
            }
            if (!trans.getOptional3().equals("") && !trans.getOptional3().equals("null")) {
                optionalLayout3.setVisibility(View.VISIBLE);
                tvOptional3.setText(trans.getOptional3());
            }
            if (!trans.getOptional4().equals("") && !trans.getOptional4().equals("null")) {
                optionalLayout4.setVisibility(View.VISIBLE);
                tvOptional4.setText(trans.getOptional4());
            }
        }

        // Both buttons are hidden after setup whatever the transaction holds.
        btnViewReceipt.setVisibility(View.GONE);
        btnCheckStatus.setVisibility(View.GONE);

        // Wraps the clickable layouts and buttons with ClickGuard.
        ClickGuard.guard(support_call_layout, share_layout, dispute_layout, btnViewReceipt, btnCheckStatus);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Both branches of the rationale check make the same permission request; no explanation is
     * shown first. The result arrives in onRequestPermissionsResult, which repeats the support
     * request from the else branch.
     */
    public void onSupportCallClick(View view) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_CALL_PHONE);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }
        } else {
            // Set before execute so onResponse sends the reply to parseJSON.
            SERVER_REQUEST = SUPPORT;
            HashMap<String, String> data = new HashMap<>();
            // The support endpoint is called with no parameters.
            ServerRequest request = new ServerRequest(TransactionHistoryDetails.this, TransactionHistoryDetails.this, URLPaths.SUPPORT_URL, data, TransactionHistoryDetails.this, true);
            request.execute();
        }
    }

    /**
     * Builds the summary from the visible TextViews, so status appears as its displayed string
     * rather than the raw code. The transaction ID comes from the field instead of tvTransactionID
     * to avoid the "Tx. ID " prefix that view carries.
     */
    public void onShareClick(View view) {
        String shareText = "Number: " + tvNumber.getText().toString().trim() + "\n" +
                tvOperator.getText().toString().trim() + "\n" +
                "Status: " + tvStatus.getText().toString().trim() + "\n" +
                "Amount: " + getResources().getString(R.string.rupee) + " " + tvAmount.getText().toString().trim() + "\n" +
                "Tx. ID.: " + TransactionID + "\n" +
                "Op. Ref.: " + tvOperatorReference.getText().toString().trim();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_to)));
    }

    /**
     * Dispute1 receives the ID under the extra key "TransactionID".
     */
    public void onDisputeClick(View view) {
        Intent intent = new Intent(this, Dispute1.class);
        intent.putExtra("TransactionID", TransactionID);
        startActivity(intent);
    }

    /**
     * Errors are ignored and no message is shown. A success reply goes to the parser picked by
     * SERVER_REQUEST.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_REQUEST.compareTo(SUPPORT) == 0) {
                parseJSON(response);
            } else if (SERVER_REQUEST.compareTo(CHECK_PAN_STATUS) == 0) {
                parseCheckStatusJSON(response);
            }
        }
    }

    /**
     * "customer_support" may hold several numbers separated by commas; only the first is used. For
     * example "12345, 67890" becomes "12345" and is dialled as "tel:+9112345". ACTION_CALL places
     * the call directly, which is why the CALL_PHONE permission is obtained first. A missing key
     * is caught and nothing happens.
     */
    private void parseJSON(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String supportNumber = jsonObject.getString("customer_support");
            if (supportNumber.contains(",")) {
                supportNumber = supportNumber.split(",")[0].trim();
            }
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + "+91" + supportNumber));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the CALL_PHONE request code is handled; other codes fall through the switch without
     * effect.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // grantResults is empty when the permission request is interrupted, so its length
                // is checked before index 0 is read.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SERVER_REQUEST = SUPPORT;
                    HashMap<String, String> data = new HashMap<>();
                    ServerRequest request = new ServerRequest(TransactionHistoryDetails.this, TransactionHistoryDetails.this, URLPaths.SUPPORT_URL, data, TransactionHistoryDetails.this, true);
                    request.execute();
                } else {
                    Global.showToast(TransactionHistoryDetails.this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
                }
            }
        }
    }

    /**
     * Copies the trimmed operator reference shown on screen and confirms with a long toast.
     */
    public void onCopyClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Operator Reference", tvOperatorReference.getText().toString().trim());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Text copied to clipboard.", Toast.LENGTH_LONG).show();
    }

    /**
     * Passes the same Transaction object on to BillPaymentReceipt under the "Transaction" key.
     */
    public void onViewReceiptClick(View view) {
        Intent intent = new Intent(TransactionHistoryDetails.this, BillPaymentReceipt.class);
        intent.putExtra("Transaction", trans);
        startActivity(intent);
    }

    /**
     * Sends the encrypted transaction ID, and sets SERVER_REQUEST before executing so the reply
     * reaches parseCheckStatusJSON.
     */
    public void onCheckStatusClick(View view) {
        HashMap<String, String> data = new HashMap<>();
        data.put("txn_id", Global.encrypt(trans.getTransactionID()));
        SERVER_REQUEST = CHECK_PAN_STATUS;
        ServerRequest request = new ServerRequest(TransactionHistoryDetails.this, TransactionHistoryDetails.this, URLPaths.NSDL_PAN_STATUS_CHECK, data, TransactionHistoryDetails.this, true);
        request.execute();
    }

    /**
     * A "status" of exactly "1" opens a dialog showing the server message and the transaction ID.
     * Any other value shows the message as an error toast. A missing "status" or "message" key is
     * caught by the outer handler and nothing is shown.
     */
    private void parseCheckStatusJSON(String JSON) {
        try {
            JSONObject jsonObject = new JSONObject(JSON);
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");
            if (status.equals("1")) {
                LayoutInflater inflater = LayoutInflater.from(TransactionHistoryDetails.this);
                View v = inflater.inflate(R.layout.pan_status_dialog, null);

                TextView tvMessage = v.findViewById(R.id.tvMessage);
                TextView tvTransactionID = v.findViewById(R.id.tvTransactionID);
                Button btnOK = v.findViewById(R.id.btnOK);

                tvMessage.setText(message);
                tvTransactionID.setText(trans.getTransactionID());

                AlertDialog.Builder builder = new AlertDialog.Builder(TransactionHistoryDetails.this);
                // The dialog is not cancelable, so only the OK button closes it.
                builder.setCancelable(false);
                builder.setView(v);
                final AlertDialog dialog = builder.create();
                try {
                    // A failure in show is logged only; the OK listener is still attached
                    // afterwards.
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            } else {
                Global.showToast(TransactionHistoryDetails.this, ToastType.ERROR, message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
