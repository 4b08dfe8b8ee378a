package com.synotor.sdk.inner.di.modules;

import android.content.Context;

import dagger.internal.Factory;

public final class AppContextModule_GetAppContextFactory implements Factory<Context>
{
    private final AppContextModule module;

    public AppContextModule_GetAppContextFactory(AppContextModule module)
    {
        // Checked only when assertions are enabled.
        assert module != null;
        this.module = module;
    }

    @Override
    public Context get()
    {
        Context context = module.provideContext();
        // The binding is not Nullable, so a null context fails here rather than later in a
        // dependent.
        if (context == null)
        {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return context;
    }

    public static Factory<Context> create(AppContextModule module)
    {
        return new AppContextModule_GetAppContextFactory(module);
    }
}
