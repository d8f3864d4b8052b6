/*
 * Builds a read-only receipt from string extras: the status picks the icon, tint and label, and
 * the other extras fill the text fields as given. getExtra turns missing extras into "", so an
 * absent status falls into the pending branch and absent fields show blank. Each image is loaded
 * through Global.loadImage only when its name extra is non-empty, and the Done action just
 * finishes.
 */
package com.fennotro.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.URLPaths;

/**
 * Shows the outcome of a recharge or bill payment: status, message, operator, number, amount,
 * transaction id and operator reference, as handed in by Service or MobilePrepaid. status follows
 * ResponseCodes: RCH_SUCCESS, RCH_FAILED, anything else is pending. operator_image and
 * service_image are image names under the operator and service image paths.
 */
public class RechargeResponse extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_response);

        getSupportActionBar().setTitle(R.string.receipt);

        ImageView ivStatus = findViewById(R.id.ivStatus);
        TextView tvStatus = findViewById(R.id.tvStatus);
        TextView tvMessage = findViewById(R.id.tvMessage);
        ImageView ivService = findViewById(R.id.ivService);
        TextView tvService = findViewById(R.id.tvService);
        ImageView ivOperator = findViewById(R.id.ivOperator);
        TextView tvOperator = findViewById(R.id.tvOperator);
        TextView tvNumber = findViewById(R.id.tvNumber);
        TextView tvAmount = findViewById(R.id.tvAmount);
        TextView tvTransactionID = findViewById(R.id.tvTransactionID);
        TextView tvOperatorReference = findViewById(R.id.tvOperatorReference);
        Button btnDone = findViewById(R.id.btnDone);

        Intent intent = getIntent();
        String status = getExtra(intent, "status");

        // Exact, case-sensitive comparison with each code's toString value; the failed code is
        // tested only after success.
        if (status.equals(ResponseCodes.RCH_SUCCESS.toString())) {
            ivStatus.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
            ivStatus.setColorFilter(getResources().getColor(R.color.green));
            tvStatus.setTextColor(getResources().getColor(R.color.green));
            tvStatus.setText(R.string.success);
        } else if (status.equals(ResponseCodes.RCH_FAILED.toString())) {
            ivStatus.setImageResource(R.drawable.ic_baseline_error_24);
            ivStatus.setColorFilter(getResources().getColor(android.R.color.holo_red_dark));
            tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            tvStatus.setText(R.string.failed);
        } else {
            ivStatus.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
            ivStatus.setColorFilter(getResources().getColor(R.color.yellow));
            tvStatus.setTextColor(getResources().getColor(R.color.yellow));
            tvStatus.setText(R.string.pending);
        }

        tvMessage.setText(getExtra(intent, "message"));
        tvService.setText(getExtra(intent, "service"));
        tvOperator.setText(getExtra(intent, "operator"));
        tvNumber.setText(getExtra(intent, "number"));
        // The rupee string followed by the extra as passed; for example, "500" shows as the rupee
        // string plus "500", and a missing amount leaves the rupee string alone.
        tvAmount.setText(getResources().getString(R.string.rupee) + getExtra(intent, "amount"));
        tvTransactionID.setText(getExtra(intent, "txn_id"));
        tvOperatorReference.setText(getExtra(intent, "op_ref"));

        // The URL is the path constant plus the image name; with no name, the layout's own image
        // stays in place.
        if (!getExtra(intent, "service_image").equals("")) {
            Global.loadImage(this, ivService, URLPaths.SERVICE_IMAGE_PATH + getExtra(intent, "service_image"));
        }
        if (!getExtra(intent, "operator_image").equals("")) {
            Global.loadImage(this, ivOperator, URLPaths.OPERATOR_IMAGE_PATH + getExtra(intent, "operator_image"));
        }

        ClickGuard.guard(btnDone);
    }

    /**
     * A missing or null extra reads as "".
     */
    private String getExtra(Intent intent, String key) {
        // getStringExtra gives null when the key is absent or holds a non-string value; both cases
        // read as "".
        String value = intent.getStringExtra(key);
        return value == null ? "" : value;
    }

    public void onDoneClick(View view) {
        // Finishes without setResult, so the caller gets no data back.
        finish();
    }
}
