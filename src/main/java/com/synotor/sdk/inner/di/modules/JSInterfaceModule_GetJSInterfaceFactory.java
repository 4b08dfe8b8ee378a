/*
 * Dagger factory that builds a JSInterface by first resolving Gson from its provider and then
 * passing it to the module's provideJSInterface. The Gson provider is asked again on every get, so
 * whether the same Gson is reused depends on how that provider is scoped. A null JSInterface is
 * rejected with a NullPointerException.
 */
package com.synotor.sdk.inner.di.modules;

import com.google.gson.Gson;
import com.synotor.sdk.inner.bridge.JSInterface;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class JSInterfaceModule_GetJSInterfaceFactory
        implements Factory<JSInterface>
{
    private final JSInterfaceModule module;
    private final Provider<Gson> gsonProvider;

    public JSInterfaceModule_GetJSInterfaceFactory(
            JSInterfaceModule module, Provider<Gson> gsonProvider)
    {
        // Both asserts only run with assertions enabled, so null arguments are otherwise accepted
        // here.
        assert module != null;
        this.module = module;
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public JSInterface get()
    {
        JSInterface jsInterface = module.provideJSInterface(gsonProvider.get());
        if (jsInterface == null)
        {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return jsInterface;
    }

    public static Factory<JSInterface> create(
            JSInterfaceModule module, Provider<Gson> gsonProvider)
    {
        return new JSInterfaceModule_GetJSInterfaceFactory(module, gsonProvider);
    }
}
