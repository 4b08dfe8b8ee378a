/*
 * Dagger members injector for StatePlayer. It holds an injector for the AState supertype and one
 * provider for each of the five @Inject fields. injectMembers first runs the supertype injector on
 * the instance, then assigns each field from its provider. Because get() is called on every
 * injection, whether instances share the same objects depends on each provider's scoping. The
 * static create method only wraps the constructor, whose assert checks apply only when assertions
 * are enabled.
 */
package com.synotor.sdk.inner.player.states;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.synotor.sdk.api.SynoTorConfig;
import com.synotor.sdk.inner.fsm.base.AState;
import com.synotor.sdk.inner.lifecycle.context.ScreensMap;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StatePlayer_MembersInjector implements MembersInjector<StatePlayer> {
  private final MembersInjector<AState> supertypeInjector;
  private final Provider<Context> contextProvider;
  private final Provider<ScreensMap> screensMapProvider;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<SynoTorConfig> configProvider;

  public StatePlayer_MembersInjector(
      MembersInjector<AState> supertypeInjector,
      Provider<Context> mAppContextProvider,
      Provider<ScreensMap> mActivitiesMapProvider,
      Provider<SharedPreferences> mPrefProvider,
      Provider<Gson> mGsonProvider,
      Provider<SynoTorConfig> mConfigProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mAppContextProvider != null;
    this.contextProvider = mAppContextProvider;
    assert mActivitiesMapProvider != null;
    this.screensMapProvider = mActivitiesMapProvider;
    assert mPrefProvider != null;
    this.preferencesProvider = mPrefProvider;
    assert mGsonProvider != null;
    this.gsonProvider = mGsonProvider;
    assert mConfigProvider != null;
    this.configProvider = mConfigProvider;
  }

  @Override
  public void injectMembers(StatePlayer instance) {
    // A null instance fails at once with a NullPointerException, before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base class fields are filled first, then this class's own fields.
    supertypeInjector.injectMembers(instance);
    instance.context = contextProvider.get();
    instance.screensMap = screensMapProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.gson = gsonProvider.get();
    instance.config = configProvider.get();
  }

  /**
   * Static factory with the same arguments as the constructor.
   */
  public static MembersInjector<StatePlayer> create(
      MembersInjector<AState> supertypeInjector,
      Provider<Context> mAppContextProvider,
      Provider<ScreensMap> mActivitiesMapProvider,
      Provider<SharedPreferences> mPrefProvider,
      Provider<Gson> mGsonProvider,
      Provider<SynoTorConfig> mConfigProvider) {
    return new StatePlayer_MembersInjector(
        supertypeInjector, mAppContextProvider, mActivitiesMapProvider, mPrefProvider, mGsonProvider, mConfigProvider);
  }
}
