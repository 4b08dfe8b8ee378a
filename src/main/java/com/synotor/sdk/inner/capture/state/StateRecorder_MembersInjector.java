/*
 * Fills the injectable fields of a StateRecorder from six dependency sources. The AState
 * superclass injector runs first, and then each provider supplies one field. The providers are
 * fixed at construction and asked for a value on every injectMembers call, so what the recorder
 * receives depends on each provider's own scope. create() is only a static shortcut to the
 * constructor.
 */
package com.synotor.sdk.inner.capture.state;

import android.content.Context;

import com.google.gson.Gson;
import com.synotor.sdk.api.SynoTorConfig;
import com.synotor.sdk.inner.fsm.base.AState;
import com.android.volley.RequestQueue;
import com.synotor.sdk.inner.lifecycle.context.ScreensMap;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StateRecorder_MembersInjector implements MembersInjector<StateRecorder> {
    private final MembersInjector<AState> supertypeInjector;
    private final Provider<Context> appContextProvider;
    private final Provider<ScreensMap> screensMapProvider;
    private final Provider<Gson> gsonProvider;
    private final Provider<RequestQueue> requestQueueProvider;
    private final Provider<SynoTorConfig> configProvider;

    public StateRecorder_MembersInjector(MembersInjector<AState> supertypeInjector,
                                         Provider<Context> mAppContextProvider,
                                         Provider<ScreensMap> mActivitiesMapProvider,
                                         Provider<Gson> mGsonProvider,
                                         Provider<RequestQueue> mRequestQueueProvider,
                                         Provider<SynoTorConfig> mConfigProvider) {
        // These asserts check for null only when assertions are enabled. Otherwise a null provider
        // is stored and fails later in injectFields with a NullPointerException.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert mAppContextProvider != null;
        this.appContextProvider = mAppContextProvider;
        // mActivitiesMapProvider is the source stored as screensMapProvider.
        assert mActivitiesMapProvider != null;
        this.screensMapProvider = mActivitiesMapProvider;
        assert mGsonProvider != null;
        this.gsonProvider = mGsonProvider;
        assert mRequestQueueProvider != null;
        this.requestQueueProvider = mRequestQueueProvider;
        assert mConfigProvider != null;
        this.configProvider = mConfigProvider;
    }

    @Override
    public void injectMembers(StateRecorder instance) {
        injectFields(instance);
    }

    private void injectFields(StateRecorder instance) {
        // A null instance is rejected with an explicit message before any provider is asked for a
        // value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Superclass fields are filled first. The five fields below are then set in a fixed
            // order, with one get() per provider per call.
            supertypeInjector.injectMembers(instance);
            instance.context = appContextProvider.get();
            instance.screensMap = screensMapProvider.get();
            instance.gson = gsonProvider.get();
            instance.requestQueue = requestQueueProvider.get();
            instance.config = configProvider.get();
        }
    }

    public static MembersInjector<StateRecorder> create(MembersInjector<AState> supertypeInjector,
                                                        Provider<Context> mAppContextProvider,
                                                        Provider<ScreensMap> mActivitiesMapProvider,
                                                        Provider<Gson> mGsonProvider,
                                                        Provider<RequestQueue> mRequestQueueProvider,
                                                        Provider<SynoTorConfig> mConfigProvider) {
        return new StateRecorder_MembersInjector(supertypeInjector,
                mAppContextProvider,
                mActivitiesMapProvider,
                mGsonProvider,
                mRequestQueueProvider,
                mConfigProvider);
    }


}
