/*
 * Timber tree that turns each log call at INFO or above into a JSON line and stores it through
 * LogPref; verbose, debug and unknown priorities are dropped. All lines from one tree share the
 * session string built in the constructor.
 */
package com.synotor.sdk.inner.logs;

import android.util.Log;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

public final class SynoTorTree extends Timber.Tree {
	private final LogPref mLogPref;
	private final String mSession;

	public SynoTorTree(final LogPref logPref, final String guid)
	{
		mLogPref = logPref;
		// getSession increments and saves a stored counter, so each new tree gets the next number,
		// for example the guid followed by _3 after two earlier trees.
		mSession = guid + "_" + mLogPref.getSession();
	}

	@Override protected void log(final int priority, final String tag, final String message, final Throwable t)
	{
		final String level;
		switch ( priority ) {
			case Log.VERBOSE:
				return;
			case Log.DEBUG:
				return;
			case Log.INFO:
				level = "INFO";
				break;
			case Log.WARN:
				level = "WARN";
				break;
			case Log.ERROR:
				level = "ERROR";
				break;
			case Log.ASSERT:
				level = "ASSERT";
				break;
			default:
				return;
		}
		try {
			final JSONObject timberObject = new JSONObject();
			timberObject.put("session", mSession);
			timberObject.put("level", level.toLowerCase());
			timberObject.put("message", message);
			if (null != tag) {
				timberObject.put("tag", tag);
			}
			if (null != t) {
				timberObject.put("errorMessage", t.getMessage());
				// With no cause the value is null, and JSONObject.put with null removes the key,
				// so errorCause is then absent.
				timberObject.put("errorCause", t.getCause() != null ? t.getCause().getMessage() : null);
			}
			mLogPref.addToPref(timberObject.toString());
		} catch ( final JSONException e ) {
		}
	}
}
