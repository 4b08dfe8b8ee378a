/*
 * Dagger injector that sets a StateMachine's context and screens map fields, calling each
 * provider's get on every injectMembers call.
 */
package com.synotor.sdk.inner.fsm;

import android.content.Context;

import com.synotor.sdk.inner.lifecycle.context.ScreensMap;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StateMachine_MembersInjector
	implements MembersInjector<StateMachine> {
	private final Provider<Context> contextProvider;
	private final Provider<ScreensMap> screensMapProvider;

	public StateMachine_MembersInjector(
		Provider<Context> mAppContextProvider,
		Provider<ScreensMap> mActivitiesMapProvider) {
		// The asserts check only when Java assertions are enabled; otherwise null providers are
		// stored and fail later at get.
		assert mAppContextProvider != null;
		this.contextProvider = mAppContextProvider;
		assert mActivitiesMapProvider != null;
		this.screensMapProvider = mActivitiesMapProvider;
	}

	@Override
	public void injectMembers(StateMachine instance) {
		// A null instance throws at once instead of failing on the first field write.
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		} else {
			instance.context = this.contextProvider.get();
			instance.screensMap = this.screensMapProvider.get();
		}
	}

	public static MembersInjector<StateMachine> create(
		Provider<Context> mAppContextProvider,
		Provider<ScreensMap> mActivitiesMapProvider) {
		return new StateMachine_MembersInjector(
			mAppContextProvider,
			mActivitiesMapProvider);
	}
}
