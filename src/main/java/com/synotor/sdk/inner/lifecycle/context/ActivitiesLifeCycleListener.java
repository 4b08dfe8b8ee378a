package com.synotor.sdk.inner.lifecycle.context;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.synotor.sdk.api.SynoTor;
import com.synotor.sdk.inner.lifecycle.events.AppAliveStateEvent;
import com.synotor.sdk.inner.lifecycle.events.AppForegroundStateChangedEvent;
import com.synotor.sdk.inner.lifecycle.events.NewFragmentEvent;
import com.synotor.sdk.inner.lifecycle.events.OnActivityCreatedEvent;
import com.synotor.sdk.inner.lifecycle.events.OnActivityDestroyedEvent;
import com.synotor.sdk.inner.lifecycle.events.OnFirstActivityCreatedEvent;

/**
 * Class for handling app global state and lifecycle.
 * Contains activityCount which holds integer number of app activities current instances try to be alive.
 * If activityCount is larger then 0 and app wasn't alive previously then go to alive state.
 * If activityCount is zero and app was alive previously then go to not alive state.
 */
public final class ActivitiesLifeCycleListener implements Application.ActivityLifecycleCallbacks {
	private ScreensMap screensMap;

	public ActivitiesLifeCycleListener(ScreensMap activitiesMap) {
		super();
		this.screensMap = activitiesMap;
	}

	private volatile int activityCount;
	private volatile boolean appAlive;

	private final Handler handler = new Handler();
	private Runnable aliveCheckTask;

	/**
	 * Reports each fragment that an activity creates, as the activity events report activities.
	 */
	private final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
		@Override
		public void onFragmentCreated(FragmentManager fm, Fragment fragment, Bundle savedInstanceState) {
			SynoTor.getInstance().getBus().post(new NewFragmentEvent(true, fragment));
		}
	};

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Ignored activities are not counted, so they never change the alive state.
		if (screensMap.registerActivity(activity)) {
			SynoTor.getInstance().getBus().post(new OnActivityCreatedEvent(activity.getClass().getCanonicalName()));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				activity.getFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
			}

			// A new activity cancels a pending not-alive check, so a quick destroy then create
			// does not flip the state.
			if (aliveCheckTask != null) {
				handler.removeCallbacks(aliveCheckTask);
			}

			activityCount++;
			if (activityCount > 0 && !appAlive) {
				appAlive = true;
				SynoTor.getInstance().getBus().post(new AppAliveStateEvent(true));
				// The count is 1 only for the first counted activity while the app was not alive.
				// The event is posted sticky so later subscribers still receive it.
				if (activityCount == 1) { //if activityCount equals 1 then this is the first activity which was created
					SynoTor.getInstance().getBus().postSticky(new OnFirstActivityCreatedEvent());
				}
			}
		}
	}


	@Override
	public void onActivityDestroyed(Activity activity) {
		if (screensMap.unregisterActivity(activity)) {
			SynoTor.getInstance().getBus().post(new OnActivityDestroyedEvent(activity.getClass().getCanonicalName()));

			if (aliveCheckTask != null) {
				handler.removeCallbacks(aliveCheckTask);
			}

			activityCount--;
			// Not-alive is reported 500 ms later, and only if the count is still 0. This absorbs
			// activity recreation, for example on rotation.
			aliveCheckTask = new Runnable() {
				@Override
				public void run() {
					if(activityCount == 0 && appAlive) {
						appAlive = false;
						SynoTor.getInstance().getBus().post(new AppAliveStateEvent(false));
					}
				}
			};
			handler.postDelayed(aliveCheckTask, 500L);
		}
	}

	private volatile int resumedCount;
	private volatile boolean backgroundNotified;

	private final Handler resumeHandler = new Handler();
	private Runnable foregroundCheckTask;

	@Override
	public void onActivityResumed(Activity activity) {
		if (foregroundCheckTask != null) {
			resumeHandler.removeCallbacks(foregroundCheckTask);
		}

		resumedCount++;
		// Foreground is posted only after background was reported, so each background event is
		// followed by at most one foreground event.
		if (resumedCount > 0 && backgroundNotified) {
			SynoTor.getInstance().getBus().post(new AppForegroundStateChangedEvent(true));
			backgroundNotified = false;
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (foregroundCheckTask != null) {
			// This cancels through handler, while resumeHandler cancels in onActivityResumed. Both
			// are created on the same thread, so either can remove the same task.
			handler.removeCallbacks(foregroundCheckTask);
		}

		resumedCount--;
		// Background is reported after 500 ms of no resumed activity, so switching between
		// activities posts no event.
		foregroundCheckTask = new Runnable() {
			@Override
			public void run() {
				if(resumedCount == 0 && !backgroundNotified) {
					SynoTor.getInstance().getBus().post(new AppForegroundStateChangedEvent(false));
					backgroundNotified = true;
				}
			}
		};
		handler.postDelayed(foregroundCheckTask, 500L);
	}


	@Override
	public void onActivityStarted(Activity activity) {
		//do nothing
	}

	@Override
	public void onActivityStopped(Activity activity) {
		//do nothing
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		//do nothing
	}
}
