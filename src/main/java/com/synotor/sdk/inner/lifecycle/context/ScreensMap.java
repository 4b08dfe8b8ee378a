package com.synotor.sdk.inner.lifecycle.context;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.synotor.sdk.api.SynoTorEditorActivity;
import timber.log.Timber;
import com.synotor.sdk.inner.so.SOAlert;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ScreensMap {

	/**
	 * These activities are never tracked and never affect the counts.
	 */
	private final String[] ignoredClassNames = new String[]{
			SOAlert.class.getCanonicalName(),
			SynoTorEditorActivity.class.getCanonicalName()
	};

	private final boolean isIgnored(Activity activity) {
		final String classCName = activity.getClass().getCanonicalName();
		for (String ignoredClass : ignoredClassNames) {
			if (classCName.equals(ignoredClass)) {
				return true;
			}
		}
		return false;
	}

	private final List<WeakReference<Activity>> activityRefs;

	public ScreensMap() {
		this.activityRefs = new ArrayList<WeakReference<Activity>>();
	}

	protected final boolean registerActivity(final Activity activity) {
		// The class object is the lock, so all instances share one lock.
		synchronized (ScreensMap.class) {
			if (!isIgnored(activity)) {
				activityRefs.add(new WeakReference<Activity>(activity));
				return true;
			} else {
				return false;
			}
		}
	}

	protected final boolean unregisterActivity(final Activity activity) {
		final String cName = activity.getClass().getCanonicalName();

		synchronized (ScreensMap.class) {
			if (!isIgnored(activity)) {
				// The scan runs newest first, drops every cleared reference on its way and removes
				// the newest entry of the same class. An activity is matched by class name, not by
				// identity.
				for (int i = activityRefs.size() - 1; i > -1; i--) {
					final WeakReference<Activity> ref = activityRefs.get(i);
					if (ref.get() == null) {
						activityRefs.remove(ref);
					} else {
						if (ref.get().getClass().getCanonicalName().equals(cName)) {
							activityRefs.remove(ref);
							break;
						}
					}
				}
				// The result is true for any non-ignored activity, even if no entry was removed,
				// so the listener still decrements its count.
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * returns a weak reference of the most recently created activity (not guaranteed to be alive)
	 *
	 * @throws NullPointerException
	 */
	public final WeakReference<Activity> getTopActivityRef() throws NullPointerException {
		synchronized (ScreensMap.class) {
			final int size = activityRefs.size();
			if (size > 0) {
				return activityRefs.get(size - 1);
			}
			return null;
		}
	}

	@WorkerThread
	@Nullable
	public static WeakReference<Activity> getActivityRef(ScreensMap screensMap) {
		// Polls up to 4 times with 500 ms sleeps, so it can block for about 2 s before returning
		// null.
		final int maxTries = 4;
		final long sleepTimeInMs = 500;
		for (int i = 0; i < maxTries; i++) {
			// The reference is read again on return, so it may differ from the one just checked.
			if (screensMap.getTopActivityRef() != null && screensMap.getTopActivityRef().get() != null) {
				return screensMap.getTopActivityRef();
			}
			try {
				Thread.sleep(sleepTimeInMs);
			} catch (Exception e) {
				Timber.e("getActivity() sleep error: %s", e.getMessage());
			}
		}
		return null;
	}

	/**
	 * WARNING: calling this method from a non worker-thread might lead to ANR
	 * @param screensMap the screensMap from ActivitiesLifeCycleListener
	 * @return a strong reference to the top most activity (which is still alive) or null if no such activity exists
	 */
	@WorkerThread
	@Nullable
	public static Activity getActivity(ScreensMap screensMap) {
		final int maxTries = 4;
		final long sleepTimeInMs = 500;
		for (int i = 0; i < maxTries; i++) {
			// The referent can be collected between the check and this get, so null may still be
			// returned.
			if (screensMap.getTopActivityRef() != null && screensMap.getTopActivityRef().get() != null) {
				return screensMap.getTopActivityRef().get();
			}
			try {
				Thread.sleep(sleepTimeInMs);
			} catch (Exception e) {
				Timber.e("getActivity() sleep error: %s", e.getMessage());
			}
		}
		return null;
	}
}
