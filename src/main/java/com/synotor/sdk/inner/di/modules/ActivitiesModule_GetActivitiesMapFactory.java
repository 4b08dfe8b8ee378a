/*
 * Dagger factory that produces the ScreensMap by calling the module's provideScreensMap on each
 * get. A null result becomes a NullPointerException, because the provider method is not marked
 * nullable.
 */
package com.synotor.sdk.inner.di.modules;

import com.synotor.sdk.inner.lifecycle.context.ScreensMap;

import dagger.internal.Factory;

public final class ActivitiesModule_GetActivitiesMapFactory
        implements Factory<ScreensMap>
{
    private final ActivitiesModule module;

    public ActivitiesModule_GetActivitiesMapFactory(
            ActivitiesModule module)
    {
        // The assert only has effect when assertions are enabled. Otherwise a null module is
        // stored and fails later, on the first get.
        assert module != null;
        this.module = module;
    }

    @Override
    public ScreensMap get()
    {
        ScreensMap screensMap = module.provideScreensMap();
        if (screensMap == null)
        {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return screensMap;
    }

    public static Factory<ScreensMap> create(
            ActivitiesModule module)
    {
        return new ActivitiesModule_GetActivitiesMapFactory(module);
    }
}
