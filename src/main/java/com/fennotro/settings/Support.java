package com.fennotro.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Support contacts from SUPPORT_URL {} → {customer_support, whatsapp_support, support_email}: a
 * tap dials the number, opens a WhatsApp chat or writes an e-mail. Opened with the "email" extra
 * (the login screen's e-mail link), it goes straight to writing the e-mail once the address has
 * arrived.
 */
public class Support extends AppCompatActivity implements ServerResponseListener {

    private TextView tvCustomerSupport, tvWhatsAppSupport, tvSupportEmail;
    private LinearLayout contact_layout, layoutWhatsApp, email_layout;

    private Boolean isEmail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        getSupportActionBar().setTitle(R.string.support);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tvCustomerSupport = findViewById(R.id.tvCustomerSupport);
        tvWhatsAppSupport = findViewById(R.id.tvWhatsAppSupport);
        tvSupportEmail = findViewById(R.id.tvSupportEmail);
        contact_layout = findViewById(R.id.contact_layout);
        layoutWhatsApp = findViewById(R.id.layoutWhatsApp);
        email_layout = findViewById(R.id.email_layout);

        isEmail = getIntent().hasExtra("email");

        new ServerRequest(this, this, URLPaths.SUPPORT_URL, new HashMap<String, String>(), this, true).execute();

        ClickGuard.guard(contact_layout, layoutWhatsApp, email_layout);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String customerSupport = jsonObject.optString("customer_support", "");
                String whatsappSupport = jsonObject.optString("whatsapp_support", "");
                String supportEmail = jsonObject.optString("support_email", "");

                show(contact_layout, tvCustomerSupport, customerSupport);
                show(layoutWhatsApp, tvWhatsAppSupport, whatsappSupport);
                show(email_layout, tvSupportEmail, supportEmail);

                if (isEmail && email_layout.getVisibility() == View.VISIBLE) {
                    onEmailClick(email_layout);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty or null value hides its row.
     */
    private void show(LinearLayout layout, TextView textView, String value) {
        if (value.equals("") || value.equals("null")) {
            layout.setVisibility(View.GONE);
        } else {
            textView.setText(value);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the first of a comma separated list of numbers is dialled. The dialler opens with the
     * number filled in, so no call permission is needed.
     */
    public void onCallClick(View view) {
        String number = tvCustomerSupport.getText().toString().split(",")[0].trim();
        open(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /**
     * The number is sent without country code, so 91 is put in front, as on the home screen.
     */
    public void onWhatsAppClick(View view) {
        String number = tvWhatsAppSupport.getText().toString().split(",")[0].trim();
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=91" + number)));
    }

    public void onEmailClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + tvSupportEmail.getText().toString().trim()));
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        open(intent);
    }

    private void open(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.no_application_found_to_perform_this_action));
        }
    }
}
