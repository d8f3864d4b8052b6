/*
 * Menu screen for paperless PAN services. It reads a ServiceStatus from the launching intent, uses
 * its service name as the title, and forwards the same object to PaperlessPanForm along with a
 * PanType string that depends on which button was tapped. Two other buttons open fixed web pages
 * in an external viewer instead of a form.
 */
package com.fennotro.home.paperless_pan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.ServiceStatus;

public class PaperlessMenu extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paperless_menu);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Without this extra the default title stays, and the form buttons below check the same
        // extra and do nothing when it is absent.
        if(intent.hasExtra("ServiceStatus")){
            ServiceStatus serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            getSupportActionBar().setTitle(serviceStatus.getService_name());

        }


    }


    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes this screen, so the Up arrow acts like Back rather than going to a
        // declared parent screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onNewPanClick(View v) {
        Intent intent = getIntent();
        if (intent.hasExtra("ServiceStatus")) {
            ServiceStatus serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            Intent i = new Intent(this, PaperlessPanForm.class);
            i.putExtra("ServiceStatus",serviceStatus);
            // PaperlessPanForm receives NEWPAN, CORRECTIONPAN or MINORPAN. The three form handlers
            // differ only in this value.
            i.putExtra("PanType", "NEWPAN");
            startActivity(i);
        }
    }

    public void onCorrectionClick(View v) {
        Intent intent = getIntent();
        if (intent.hasExtra("ServiceStatus")) {
            ServiceStatus serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            Intent i = new Intent(this, PaperlessPanForm.class);
            i.putExtra("ServiceStatus",serviceStatus);
            i.putExtra("PanType", "CORRECTIONPAN");
            startActivity(i);
        }

    }

    public void onMinorPanClick(View v) {
        Intent intent = getIntent();
        if (intent.hasExtra("ServiceStatus")) {
            ServiceStatus serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            Intent i = new Intent(this, PaperlessPanForm.class);
            i.putExtra("ServiceStatus",serviceStatus);
            i.putExtra("PanType", "MINORPAN");
            startActivity(i);
        }
    }


    public void onTrackPanClick(View v) {
        // ACTION_VIEW with a web URI hands the page to whichever installed app handles it. No
        // ServiceStatus is needed for either page button.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tin.tin.nsdl.com/pantan/StatusTrack.html")));

    }

    public void onDownloadPanClick(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.onlineservices.nsdl.com/paam/requestAndDownloadEPAN.html")));
    }
}
