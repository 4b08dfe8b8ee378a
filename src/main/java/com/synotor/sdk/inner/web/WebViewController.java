package com.synotor.sdk.inner.web;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.webkit.WebView;

import timber.log.Timber;

/**
 * Shows a shout-out's html content in the given web view.
 */
public final class WebViewController {

    private final WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewController(WebView webView) {
        this.webView = webView;
        // JavaScript is turned on for every web view handed to a controller.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public WebView getWebView() {
        return webView;
    }

    public void load(String id, String content) {
        // Null content leaves the web view blank, with no fallback page.
        if (content == null) {
            Timber.e("load() shout-out %s has no content.", id);
            return;
        }
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    public void destroy() {
        // The web view leaves its parent before it is destroyed, so no destroyed web view stays in
        // a layout.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }
}
