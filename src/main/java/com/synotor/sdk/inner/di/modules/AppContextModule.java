/*
 * Dagger module that exposes the Context passed to its constructor as a singleton binding for any
 * class injecting a Context.
 */
package com.synotor.sdk.inner.di.modules;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class AppContextModule
{
    private final Context appContext;

    public AppContextModule(Context appContext)
    {
        this.appContext = appContext;
    }

    @Provides
    @Singleton
    public Context provideContext()
    {
        return appContext;
    }

}
