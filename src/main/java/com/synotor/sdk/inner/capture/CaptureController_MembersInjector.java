/*
 * Sets CaptureController's package-visible context, config and screensMap fields from three
 * providers, calling get() on each provider at every injection. create builds an injector.
 * injectMembers delegates to injectController, which rejects a null instance with a
 * NullPointerException.
 */
package com.synotor.sdk.inner.capture;

import android.content.Context;

import com.synotor.sdk.api.SynoTorConfig;
import com.synotor.sdk.inner.lifecycle.context.ScreensMap;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class CaptureController_MembersInjector implements MembersInjector<CaptureController> {
    private final Provider<Context> contextProvider;
    private final Provider<SynoTorConfig> configProvider;
    private final Provider<ScreensMap> screensMapProvider;

    public CaptureController_MembersInjector(
            Provider<Context> mAppContextProvider,
            Provider<SynoTorConfig> mConfigProvider,
            Provider<ScreensMap> mActivitiesMapProvider) {
        // These asserts run only when Java assertions are enabled. Otherwise a null provider fails
        // later, at injection.
        assert mAppContextProvider != null;
        this.contextProvider = mAppContextProvider;
        assert mConfigProvider != null;
        this.configProvider = mConfigProvider;
        assert mActivitiesMapProvider != null;
        this.screensMapProvider = mActivitiesMapProvider;
    }

    public void injectController(CaptureController instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get() is called on each injection, so whether instances are shared depends on how each
        // provider is scoped.
        instance.context = contextProvider.get();
        instance.config = configProvider.get();
        instance.screensMap = screensMapProvider.get();
    }

    public static MembersInjector<CaptureController> create(
            Provider<Context> mAppContextProvider,
            Provider<SynoTorConfig> mConfigProvider,
            Provider<ScreensMap> mActivitiesMapProvider) {
        return new CaptureController_MembersInjector(
                mAppContextProvider, mConfigProvider, mActivitiesMapProvider);
    }

    @Override
    public void injectMembers(CaptureController instance) {
        injectController(instance);
    }
}
