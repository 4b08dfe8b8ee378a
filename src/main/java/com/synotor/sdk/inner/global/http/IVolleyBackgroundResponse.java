package com.synotor.sdk.inner.global.http;

import android.support.annotation.WorkerThread;

/**
 * Receives a successful response on the network thread, before anything is posted to the main
 * thread.
 */
public interface IVolleyBackgroundResponse<T>
{
	/**
	 * Runs off the main thread, so no view may be touched here.
	 */
	@WorkerThread
	void onResponseBackgroundThread(T response);
}
