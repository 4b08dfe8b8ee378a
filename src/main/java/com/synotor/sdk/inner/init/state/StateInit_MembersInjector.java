/*
 * Dagger members injector for StateInit: the AState injector runs on the instance first, then the
 * context, request queue and config fields are each set from their own provider, and the static
 * create factory only wraps the four in a new injector.
 */
package com.synotor.sdk.inner.init.state;

import android.content.Context;

import com.synotor.sdk.api.SynoTorConfig;
import com.synotor.sdk.inner.fsm.base.AState;
import com.android.volley.RequestQueue;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StateInit_MembersInjector implements MembersInjector<StateInit> {
  private final MembersInjector<AState> supertypeInjector;
  private final Provider<Context> contextProvider;
  private final Provider<RequestQueue> requestQueueProvider;
  private final Provider<SynoTorConfig> configProvider;

  public StateInit_MembersInjector(
      MembersInjector<AState> supertypeInjector,
      Provider<Context> mContextProvider,
      Provider<RequestQueue> mRequestQueueProvider,
      Provider<SynoTorConfig> mConfigProvider) {
    // Each provider null check is a Java assert, which runs only when assertions are enabled at
    // run time.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mContextProvider != null;
    this.contextProvider = mContextProvider;
    assert mRequestQueueProvider != null;
    this.requestQueueProvider = mRequestQueueProvider;
    assert mConfigProvider != null;
    this.configProvider = mConfigProvider;
  }

  @Override
  public void injectMembers(StateInit instance) {
    // A null instance throws NullPointerException before the supertype injector or any provider is
    // touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Each provider's get is called once per injectMembers call, so the state keeps whatever
    // instance the provider returns at that moment.
    instance.context = contextProvider.get();
    instance.requestQueue = requestQueueProvider.get();
    instance.config = configProvider.get();
  }

  public static MembersInjector<StateInit> create(
      MembersInjector<AState> supertypeInjector,
      Provider<Context> contextProvider,
      Provider<RequestQueue> requestQueueProvider,
      Provider<SynoTorConfig> configProvider) {
    return new StateInit_MembersInjector(
        supertypeInjector, contextProvider, requestQueueProvider, configProvider);
  }
}
