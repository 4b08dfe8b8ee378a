/*
 * Dagger module that exposes the SynoTorConfig passed to its constructor as a singleton binding
 * shared across the injection graph.
 */
package com.synotor.sdk.inner.di.modules;

import com.synotor.sdk.api.SynoTorConfig;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ConfigModule
{
    private final SynoTorConfig config;

    public ConfigModule(SynoTorConfig mConfig)
    {
        config = mConfig;
    }

    @Provides
    @Singleton
    public SynoTorConfig provideConfig()
    {
        return config;
    }

}
