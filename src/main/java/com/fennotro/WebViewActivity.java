/*
 * Reads the title and address from the intent, turns on JavaScript, DOM storage and wide-viewport
 * scaling, and shows the progress bar between each page's start and finish callbacks. With no
 * address, nothing loads and the bar is hidden at once.
 */
package com.fennotro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one web page (terms and conditions, privacy policy ...) inside the app. Extras: "Title" for
 * the action bar and "Url" for the page. Links stay inside the view; Back goes back in the page
 * history before it closes the screen.
 */
public class WebViewActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);

        Intent intent = getIntent();
        String title = intent.getStringExtra("Title");
        String url = intent.getStringExtra("Url");

        if (getSupportActionBar() != null) {
            if (title != null) {
                getSupportActionBar().setTitle(title);
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // Setting a WebViewClient keeps link navigation inside this view. The bar shows and hides
        // for every page, including pages reached by links.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        // A null, empty or blank address skips loading; the bar is hidden by hand because no
        // onPageFinished will follow.
        if (url != null && !url.trim().equals("")) {
            webView.loadUrl(url);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Up closes the screen at once, unlike Back, which first walks the page history.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the pages visited in this view and closes the screen only when
        // none are left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
