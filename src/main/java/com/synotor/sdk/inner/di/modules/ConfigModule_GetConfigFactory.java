/*
 * Dagger factory that asks ConfigModule for its SynoTorConfig on each get and turns a null into a
 * NullPointerException, since provideConfig is not declared nullable. The static create method
 * builds the factory from the module.
 */
package com.synotor.sdk.inner.di.modules;

import com.synotor.sdk.api.SynoTorConfig;

import dagger.internal.Factory;

public final class ConfigModule_GetConfigFactory implements Factory<SynoTorConfig>
{
    private final ConfigModule module;

    public ConfigModule_GetConfigFactory(ConfigModule module)
    {
        assert module != null;
        this.module = module;
    }

    @Override
    public SynoTorConfig get()
    {
        SynoTorConfig config = module.provideConfig();
        if (config == null)
        {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return config;
    }

    public static Factory<SynoTorConfig> create(ConfigModule module)
    {
        return new ConfigModule_GetConfigFactory(module);
    }
}
