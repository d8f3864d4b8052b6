/*
 * Shows the HTML form passed in the "htmldata" extra and submits it without user action. After the
 * page loads, onPageFinished clicks the element with id submit_button through JavaScript.
 * shouldOverrideUrlLoading returns false, so the navigation that follows stays inside this
 * WebView.
 */
package com.fennotro.home.nsdl_pan;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;

public class NSDLPanForm extends AppCompatActivity {

    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nsdlpan_form);

        mWebView = findViewById(R.id.webView);
        // Needed for the scripted click in onPageFinished to run.
        mWebView.getSettings().setJavaScriptEnabled(true);

        //WebView Client
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page, including the page reached after the post, not
                // only the initial form.
                mWebView.loadUrl("javascript:document.getElementById('submit_button').click()");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("htmldata")) {
            String html_data = intent.getStringExtra("htmldata");
            mWebView.loadData(html_data, "text/html", "UTF-8");
        }
    }
}
