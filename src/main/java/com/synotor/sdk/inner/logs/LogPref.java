package com.synotor.sdk.inner.logs;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.WorkerThread;

import com.synotor.sdk.inner.Keys;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;

public final class LogPref {

	/**
	 * Log lines go in one preferences file; the count and session counter go in another.
	 */
	private final SharedPreferences mPrefLogs;
	private final SharedPreferences mPrefData;

	/**
	 * @param appContext used for preference retrieving
	 */
	public LogPref(final Context appContext)
	{
		mPrefLogs = getLogs(appContext);
		mPrefData = getData(appContext);
	}

	/**
	 * @return the preferences holding the stored logs
	 */
	public SharedPreferences getPrefLogs()
	{
		return mPrefLogs;
	}

	/**
	 * Return all logs that are stored in LogPref
	 *
	 * @return the logs storage
	 */
	public Map<String, ?> getLogs()
	{
		return mPrefLogs.getAll();
	}

	@WorkerThread
	public void resetLogs()
	{
		// Synchronous commits so both files are cleared before returning, hence the worker-thread
		// rule.
		mPrefLogs.edit().clear().commit();
		mPrefData.edit().putInt(Keys.LOGZ.VAR_LOGZ_SIZE.getValue(), 0).commit();
	}

	public void addToPref(final String tree)
	{
		// One lock for every LogPref, since they share the two files: the count's read and write
		// and the key choice are not interleaved by another thread.
		synchronized (LogPref.class) {
			// The millisecond time is the key; a key already taken in the same millisecond moves
			// on to the next free one, so no line replaces another.
			long time = Calendar.getInstance().getTimeInMillis();
			while (mPrefLogs.contains(time + "")) {
				time++;
			}
			final int size = getSize();
			mPrefData.edit().putInt(Keys.LOGZ.VAR_LOGZ_SIZE.getValue(), size + 1).apply();
			mPrefLogs.edit().putString(time + "", tree).apply();
		}
	}

	/**
	 * Removes the given lines, such as those just uploaded, and sets the count to the lines left.
	 */
	@WorkerThread
	public void removeLogs(final Set<String> keys)
	{
		synchronized (LogPref.class) {
			final SharedPreferences.Editor editor = mPrefLogs.edit();
			for (final String key : keys) {
				editor.remove(key);
			}
			editor.commit();
			mPrefData.edit().putInt(Keys.LOGZ.VAR_LOGZ_SIZE.getValue(), mPrefLogs.getAll().size()).commit();
		}
	}

	/**
	 * Retrieve last saved session in LogPref, increment and save it again in VAR_LOGZ_SESSION
	 *
	 * @return session id
	 */
	public int getSession()
	{
		// Starts at 1 on first use, since the default is 0.
		int session = mPrefData.getInt(Keys.LOGZ.VAR_LOGZ_SESSION.getValue(), 0);
		session++;
		mPrefData.edit().putInt(Keys.LOGZ.VAR_LOGZ_SESSION.getValue(), session).apply();
		return session;
	}

	/**
	 * Retrieve the stored logs count
	 *
	 * @return the stored logs count
	 */
	public int getSize()
	{
		return mPrefData.getInt(Keys.LOGZ.VAR_LOGZ_SIZE.getValue(), 0);
	}

	/**
	 * Retrieve the stored logs count
	 *
	 * @param appContext used for preference retrieving
	 * @return the stored logs count
	 */
	public static int getSize(final Context appContext)
	{
		// Reads the count without building a LogPref.
		return getData(appContext).getInt(Keys.LOGZ.VAR_LOGZ_SIZE.getValue(), 0);
	}

	private static final SharedPreferences getData(final Context appContext)
	{
		return appContext.getSharedPreferences(Keys.LOGZ.FILE_NAME_DATA.getValue(), Context.MODE_PRIVATE);
	}

	private static final SharedPreferences getLogs(final Context appContext)
	{
		return appContext.getSharedPreferences(Keys.LOGZ.FILE_NAME_LOGS.getValue(), Context.MODE_PRIVATE);
	}
}
