/*
 * Dagger module that hands the ScreensMap given to its constructor to the graph as a singleton, so
 * every injection point shares that instance.
 */
package com.synotor.sdk.inner.di.modules;

import com.synotor.sdk.inner.lifecycle.context.ScreensMap;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ActivitiesModule
{
    private final ScreensMap screensMap;

    public ActivitiesModule(ScreensMap mScreensMap)
    {
        screensMap = mScreensMap;
    }

    @Provides
    @Singleton
    public ScreensMap provideScreensMap()
    {
        return screensMap;
    }

}
