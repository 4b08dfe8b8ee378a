package com.synotor.sdk;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps every statement run in any web view, in order; Robolectric keeps only the last. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    /**
     * Static and never cleared here, so it collects statements across tests. Copy-on-write lets
     * statements be added while a test iterates.
     */
    public static final List<String> RUN = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        RUN.add(script);
        // Calls super so Robolectric still records the last statement, which SessionTest reads.
        super.evaluateJavascript(script, callback);
    }
}
