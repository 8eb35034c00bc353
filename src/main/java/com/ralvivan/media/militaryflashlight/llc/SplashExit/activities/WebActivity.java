/*
 * Builds a WebView in code as the whole content view and loads the page address held in AppConfig
 * once, at creation.
 */
package com.ralvivan.media.militaryflashlight.llc.SplashExit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvivan.media.militaryflashlight.llc.SplashExit.util.AppConfig;

/**
 * Shows the privacy policy page named by AppConfig.privacyLink.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links the page opens stay in this view instead of leaving for a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // AppLinkLoader replaces this static value only when the server sends a non-empty
        // privacy_link, so the page shown is the last link received in this process.
        webView.loadUrl(AppConfig.privacyLink);
    }
}
