/*
 * Loads the given page in a WebView with JavaScript and DOM storage enabled. The custom client
 * keeps link loading inside the WebView. onBackPressed walks back through the page history before
 * it lets the screen close.
 */
package com.fennotro.home.inspay_pan;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;

/**
 * Opens the PAN application page whose address InspayMenu or InspayForm received from the server
 * (extra "url"). Every navigation stays inside the WebView, and Back steps through its history
 * before leaving the screen.
 */
public class InspayWebview extends AppCompatActivity {

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspay_webview);

        getSupportActionBar().setTitle(R.string.pan_application);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load each link itself instead of handing it to
                // another app.
                return false;
            }
        });

        Intent intent = getIntent();
        // Without "url" nothing is loaded and the WebView stays blank.
        if (intent.hasExtra("url")) {
            webview.loadUrl(intent.getStringExtra("url"));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the screen at once, unlike Back, which first steps back through the page
        // history.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
