/*
 * Dagger factory that obtains Gson from UtilsModule.provideGson on each get. It throws a
 * NullPointerException instead of returning null, since the provider method carries no nullable
 * marker.
 */
package com.synotor.sdk.inner.di.modules;

import com.google.gson.Gson;

import dagger.internal.Factory;

public final class UtilsModule_GetGsonFactory implements Factory<Gson>
{
    private final UtilsModule module;

    public UtilsModule_GetGsonFactory(UtilsModule module)
    {
        assert module != null;
        this.module = module;
    }

    @Override
    public Gson get()
    {
        Gson gson = module.provideGson();
        if (gson == null)
        {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return gson;
    }

    public static Factory<Gson> create(UtilsModule module)
    {
        return new UtilsModule_GetGsonFactory(module);
    }
}
