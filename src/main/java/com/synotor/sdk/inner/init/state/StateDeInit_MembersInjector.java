/*
 * Dagger members injector for StateDeInit: it first runs the AState injector on the instance, then
 * sets the state's context field from its provider, so superclass fields are filled before this
 * subclass's field.
 */
package com.synotor.sdk.inner.init.state;

import android.content.Context;

import com.synotor.sdk.inner.fsm.base.AState;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StateDeInit_MembersInjector implements MembersInjector<StateDeInit> {
  private final MembersInjector<AState> supertypeInjector;
  private final Provider<Context> contextProvider;

  public StateDeInit_MembersInjector(
      MembersInjector<AState> supertypeInjector, Provider<Context> mAppContextProvider) {
    // These null checks are Java asserts, so they run only when assertions are enabled at run
    // time.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mAppContextProvider != null;
    this.contextProvider = mAppContextProvider;
  }

  @Override
  public void injectMembers(StateDeInit instance) {
    // A null instance throws before the supertype injector or the provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.context = contextProvider.get();
  }

  public static MembersInjector<StateDeInit> create(
      MembersInjector<AState> supertypeInjector, Provider<Context> contextProvider) {
    return new StateDeInit_MembersInjector(supertypeInjector, contextProvider);
  }
}
