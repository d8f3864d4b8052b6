/*
 * Shows the amount, the "UPIID" value and an app name and icon passed in the launching intent,
 * beside a five-minute countdown. The screen closes itself when the countdown reaches zero.
 */
package com.fennotro.add_money.icici_bank;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.iwgang.countdownview.CountdownView;

import com.fennotro.BuildConfig;
import com.fennotro.R;
import com.fennotro.data.Global;

public class PaymentCountdown extends AppCompatActivity {

    private CountdownView countdownView;
    private TextView tvAmount, tvUPIID, tvApp;
    private ImageView ivApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_countdown);

        getSupportActionBar().setTitle(R.string.collect_pay_request);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        countdownView = findViewById(R.id.countdownView);
        tvAmount = findViewById(R.id.tvAmount);
        tvUPIID = findViewById(R.id.tvUPIID);
        ivApp = findViewById(R.id.ivApp);
        tvApp = findViewById(R.id.tvApp);

        // 5 * 60 * 1000 = 300000 milliseconds, five minutes. The timer starts before the extras
        // are read.
        countdownView.start(5 * 60 * 1000);

        Intent intent = getIntent();
        // All four extras must be present. If any one is missing, none of the fields are filled
        // and the layout's defaults remain.
        if (intent.hasExtra("Amount") && intent.hasExtra("app") && intent.hasExtra("img") && intent.hasExtra("UPIID")){
            tvAmount.setText(getResources().getString(R.string.rupee) + " " + intent.getStringExtra("Amount"));
            tvUPIID.setText(intent.getStringExtra("UPIID"));
            tvApp.setText(intent.getStringExtra("app"));
            // The icon address is BuildConfig.IMAGE_PATH, then "qr/", then the "img" extra; an
            // "img" of "x.png" loads IMAGE_PATH + "qr/x.png".
            Global.loadImage(this, ivApp, BuildConfig.IMAGE_PATH + "qr/" + intent.getStringExtra("img"));
        }

        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                // Finishes without setting a result, so the caller gets no result.
                finish();
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back, and the superclass result is returned unchanged.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
