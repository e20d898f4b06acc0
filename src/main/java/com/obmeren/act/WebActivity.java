/*
 * Shows a web page whose address and optional title come from intent extras, and finishes at once
 * when no address is given. JavaScript is enabled, followed links load in the same WebView, and a
 * progress bar tracks loading. The title is applied to the activity before the toolbar reads it.
 */
package com.obmeren.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.daltedex.business.base.BBaseActivity;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.ui.ToolbarController;

public class WebActivity extends BBaseActivity {

    private WebView webView;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setupWebView();
    }

    private void setupWebView() {
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_webview);

        final String url = getUrl();
        final String title = getPageTitle();
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // 加载链接
        webView.loadUrl(url);

        // 启用JavaScript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView handle the navigation instead of handing the
                // link to another app.
                view.loadUrl(url);
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100% the bar is hidden, and shown again while a later page loads.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });

        // The title must be set before setTitleFromActivity below, which reads the activity title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        new ToolbarController(this).showBackButton().setTitleFromActivity();
    }

    private String getExtra(String key) {
        Intent intent = getIntent();
        if (intent != null) {
            // Yields null when the extra is absent; without an intent the result is "", and
            // callers treat both as empty.
            return intent.getStringExtra(key);
        }
        return "";
    }

    // 网页地址
    private String getUrl() {
        return getExtra("url_web");
    }

    // 网页标题
    public String getPageTitle() {
        return getExtra("title");
    }
}
