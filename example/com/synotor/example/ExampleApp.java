package com.synotor.example;

import android.app.Application;

import com.synotor.sdk.api.SynoTor;

/**
 * The app that embeds the SDK: it starts a session when it starts.
 */
public class ExampleApp extends Application {

    public static final String GUID = "example-guid";

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs on every app start, so each Robolectric test begins a session.
        SynoTor.startSynoTor(this, GUID);
    }
}
