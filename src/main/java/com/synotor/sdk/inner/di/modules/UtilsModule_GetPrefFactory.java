/*
 * Dagger factory that resolves the Context from its provider and passes it to
 * UtilsModule.providePref to get SharedPreferences. Each get asks the context provider again and
 * calls the module anew. A null result becomes a NullPointerException, and the constructor's
 * asserts only take effect with assertions enabled.
 */
package com.synotor.sdk.inner.di.modules;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UtilsModule_GetPrefFactory implements Factory<SharedPreferences>
{
    private final UtilsModule module;
    private final Provider<Context> contextProvider;

    public UtilsModule_GetPrefFactory(
            UtilsModule module, Provider<Context> contextProvider)
    {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public SharedPreferences get()
    {
        SharedPreferences preferences = module.providePref(contextProvider.get());
        if (preferences == null)
        {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return preferences;
    }

    public static Factory<SharedPreferences> create(
            UtilsModule module, Provider<Context> contextProvider)
    {
        return new UtilsModule_GetPrefFactory(module, contextProvider);
    }
}
