/*
 * Loads the gateway's order page in a WebView with JavaScript on. http and https navigation stays
 * inside the view, and any other scheme goes to another app through an ACTION_VIEW intent. A
 * failed launch only shows a warning toast. Back walks the page history before it leaves the
 * screen.
 */
package com.fennotro.add_money.upigateway;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ToastType;

/**
 * Shows the UPI gateway's order page from the "url" extra. Links the page opens that a browser
 * cannot show (upi://, intent:// ...) are handed to the app that handles them.
 */
public class UpiGatewayOrder extends AppCompatActivity {

    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_gateway_order);

        mWebView = findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String scheme = uri.getScheme();
                // Returning false lets the WebView load web links itself. Every other scheme falls
                // through to an external app, and true is returned so the view never tries to load
                // that link.
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    return false;
                }
                try {
                    Intent target = new Intent(Intent.ACTION_VIEW, uri);
                    if ("intent".equals(scheme)) {
                        target = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        target.addCategory(Intent.CATEGORY_BROWSABLE);
                        target.setComponent(null);
                        target.setSelector(null);
                    }
                    startActivity(target);
                } catch (Exception e) {
                    // Any launch failure ends here, whether no app takes the scheme or the intent
                    // URI cannot be parsed, and the page stays where it was.
                    Global.showToast(UpiGatewayOrder.this, ToastType.WARNING, getResources().getString(R.string.no_upi_app_found));
                }
                return true;
            }
        });

        Intent intent = getIntent();
        // Without the extra nothing is loaded and the view stays blank.
        if (intent.hasExtra("url")) {
            mWebView.loadUrl(intent.getStringExtra("url"));
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
