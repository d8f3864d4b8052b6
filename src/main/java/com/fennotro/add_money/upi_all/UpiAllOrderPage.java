/*
 * Shows the page whose address arrives in the "url" extra in a WebView with JavaScript turned on;
 * without that extra, the view stays blank.
 */
package com.fennotro.add_money.upi_all;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;

public class UpiAllOrderPage extends AppCompatActivity {

    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_all_order_page);

        mWebView = findViewById(R.id.webView);

        // Settings are applied before loadUrl so that the first page load already runs with
        // JavaScript enabled.
        initWebView();

        Intent intent = getIntent();
        if (intent.hasExtra("url")) {
            String url = intent.getStringExtra("url");
            mWebView.loadUrl(url);
        }
    }

    private void initWebView() {
        // JavaScript is disabled in a WebView by default; the payment page needs it
        mWebView.getSettings().setJavaScriptEnabled(true);
    }
}
