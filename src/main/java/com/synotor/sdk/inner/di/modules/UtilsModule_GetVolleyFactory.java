/*
 * Dagger factory that resolves the Context from its provider and hands it to
 * UtilsModule.provideVolley to obtain the Volley RequestQueue. Every get repeats both calls, so
 * reuse of one queue depends on the scope of this binding. A null queue is turned into a
 * NullPointerException.
 */
package com.synotor.sdk.inner.di.modules;

import android.content.Context;

import com.android.volley.RequestQueue;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UtilsModule_GetVolleyFactory
        implements Factory<RequestQueue>
{
    private final UtilsModule module;
    private final Provider<Context> contextProvider;

    public UtilsModule_GetVolleyFactory(
            UtilsModule module, Provider<Context> contextProvider)
    {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public RequestQueue get()
    {
        RequestQueue queue = module.provideVolley(contextProvider.get());
        if (queue == null)
        {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return queue;
    }

    public static Factory<RequestQueue> create(
            UtilsModule module, Provider<Context> contextProvider)
    {
        return new UtilsModule_GetVolleyFactory(module, contextProvider);
    }
}
