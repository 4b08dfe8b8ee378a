package com.synotor.sdk.inner.di.modules;

import android.app.Application;

import com.google.gson.Gson;
import com.synotor.sdk.inner.bridge.JSInterface;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Supplies the interface that the script in the SDK's web view calls.
 */
@Module
public class JSInterfaceModule
{
    private final Application application;

    public JSInterfaceModule(Application application)
    {
        this.application = application;
    }

    /**
     * Singleton: one JSInterface per component, shared by every web view injected from that
     * component.
     */
    @Provides
    @Singleton
    public JSInterface provideJSInterface(Gson gson)
    {
        return new JSInterface(application, gson);
    }
}
