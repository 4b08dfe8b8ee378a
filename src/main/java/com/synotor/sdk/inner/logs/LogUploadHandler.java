/*
 * Uploads stored log lines as one batch. newInstance schedules LogJobService through JobScheduler
 * on Lollipop and later, and on older versions builds a handler directly on the AsyncTask pool
 * with callbacks that do nothing. The constructor, meant for a worker thread, injects its
 * dependencies and at once runs updateLogs, which checks the stored count, adds device and app
 * fields to each stored JSON line and posts the lines newline-separated. The outcome reaches the
 * caller through the UploadingUpdates interface, held weakly.
 */
package com.synotor.sdk.inner.logs;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.synotor.sdk.api.SynoTor;
import com.synotor.sdk.api.SynoTorConfig;
import com.synotor.sdk.inner.URLS;
import com.synotor.sdk.inner.global.http.IVolleyBackgroundResponse;
import com.synotor.sdk.inner.global.http.VolleyRequest;
import timber.log.Timber;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadHandler {

	@Inject
	RequestQueue mRequestQueue;
	@Inject
	SynoTorConfig        mConfig;
	/**
	 * A stored count below this means no upload is attempted at all.
	 */
	protected static final int MIN_LOGS_SIZE_NEEDED = 10;
	/**
	 * Log tag used by newInstance.
	 */
	public static final String KEY_JOB_SCHEDULER      = "SYNOTOR_JOB_SCHEDULER";

	private AtomicInteger                mUniqueId;

	/**
	 * Holds the application context rather than the caller's, so no activity is kept through it.
	 */
	private final WeakReference<Context> mContext;
	/**
	 * Weak, so the listener may be gone when a callback is due; every call site checks get() for
	 * null first.
	 */
	private final WeakReference<UploadingUpdates> mUploadingUpdates;
	private final LogPref                mLogPref;


	public static void newInstance(final Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Log.d(KEY_JOB_SCHEDULER, "newInstance() JobScheduler called");
			JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			// The job id is fixed, so scheduling again replaces a pending job with the same id
			// rather than adding another.
			JobInfo.Builder builder = new JobInfo.Builder(10, new ComponentName(context.getPackageName(), LogJobService.class.getName()));
			// The override deadline lets the job run within about a minute even if its other
			// constraints are not met.
			builder.setOverrideDeadline(TimeUnit.MINUTES.toMillis(1));
			builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
			builder.setRequiresCharging(false);
			builder.setRequiresDeviceIdle(false);
			// schedule returns RESULT_FAILURE, which is 0, when the job is rejected; that case is
			// only logged.
			if (jobScheduler.schedule(builder.build()) <= 0) {
				Timber.e("newInstance() of LogJobService couldn't build.");
			}
		} else {
			// Before Lollipop the upload runs at once on the thread pool, and the empty callbacks
			// drop its result.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(final Void... params)
				{
					new LogUploadHandler(context,new UploadingUpdates() {
						@Override public void onNotEnoughLogs() {

						}

						@Override public void onUploadingFailed() {

						}

						@Override public void onFinishedSuccessfully() {

						}
					});
					return null;
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@WorkerThread
	public LogUploadHandler(final Context context, final UploadingUpdates uploadingUpdates)
	{
		// Injection comes first so mRequestQueue and mConfig are set before updateLogs and request
		// use them.
		SynoTor.getInstance().getSynoTorComponent().injectLogUploadHandler(this);
		mContext = new WeakReference<>( context.getApplicationContext() );
		mUploadingUpdates = new WeakReference<>(uploadingUpdates);
		mLogPref = new LogPref(context);
		// The whole upload starts from the constructor, so creating a handler is enough to run it.
		updateLogs();
	}

	@WorkerThread
	private void updateLogs()
	{
		String line;
		final int size = mLogPref.getSize();
		// With MIN_LOGS_SIZE_NEEDED at 10, a stored count of 9 stops here with onNotEnoughLogs and
		// sends nothing, while a count of 10 goes on to build the batch.
		if ( size <  MIN_LOGS_SIZE_NEEDED) {
			showNotification(false, size, "less then " + MIN_LOGS_SIZE_NEEDED + " logs." );
			if ( !(null ==  mUploadingUpdates.get()) ) {
				mUploadingUpdates.get().onNotEnoughLogs();
			}
			return;
		}
		Map.Entry<String, ?> entry;
		Object value;
		final Iterator<? extends Map.Entry<String, ?>> iterator = mLogPref.getLogs().entrySet().iterator();
		final StringBuilder buffer = new StringBuilder();
		final Set<String> sentKeys = new HashSet<>();
		while ( iterator.hasNext() ) {
			entry = iterator.next();
			value = entry.getValue();
			// Each stored value must be a String; a single non-String value ends the whole upload
			// as failed, with nothing sent.
			if ( value instanceof String ) {
				line = (String) entry.getValue();
				try {
					// Each line is parsed so device and app fields can be added to it; a line that
					// does not parse goes to the catch below.
					final JSONObject timberObject = new JSONObject(line);
					final JSONObject os = new JSONObject();
					os.put("name", "android");
					timberObject.put("os", os);
					timberObject.put("app", "mobile");
					timberObject.put("SDKVersionCode", SynoTor.getSDKVersionCode());
					timberObject.put("deviceVersionCode", Build.VERSION.SDK_INT);
					timberObject.put("deviceModel", Build.MODEL);
					timberObject.put("appName", mContext.get().getPackageName() );
					buffer.append(timberObject.toString());
					buffer.append("\n");
					// Only keys that made it into the batch are recorded, so a successful upload
					// removes just these.
					sentKeys.add(entry.getKey());
				} catch (JSONException e) {
					Timber.e("doInBackground() json parsing error.\nerror message: %s\nvalue: %s", e.getMessage(), line);
					// An unparsable line is deleted from storage and left out of the batch, so it
					// is never sent.
					mLogPref.getPrefLogs().edit().remove(entry.getKey()).apply();
				}
			} else {
				showNotification(false, size, "LogJobService.class value from pref isn't String");
				Timber.e("doInBackground() value from pref isn't String. value found: %s ", value);
				if ( !(null ==  mUploadingUpdates.get()) ) {
					mUploadingUpdates.get().onUploadingFailed();
				}
				return;
			}
		}
		try {
			// Lines are joined as newline-delimited JSON, so two entries give "{...}\n{...}\n",
			// sent as UTF-8 bytes.
			request( buffer.toString().getBytes("UTF-8"), sentKeys );
		} catch ( final UnsupportedEncodingException e ) {
			showNotification(false, size, "UnsupportedEncodingException: " + e.getMessage());
			Timber.e("getBody() UnsupportedEncodingException error: %s", e.getMessage());
			if ( !(null ==  mUploadingUpdates.get()) ) {
				mUploadingUpdates.get().onUploadingFailed();
			}
			return;
		}
	}

	/**
	 * Posts the prepared bytes to the event URL built from the configured server; the anonymous
	 * subclass overrides getBody and getBodyContentType so the raw body goes out as text/plain
	 * instead of Volley's form-parameter body.
	 */
	private void request( final byte[] requestBody, final Set<String> sentKeys )
	{

		final VolleyRequest request =
				new VolleyRequest(Request.Method.POST, Request.Priority.NORMAL, URLS.buildEventUrl(mConfig.getServer()),
						new IVolleyBackgroundResponse<String>() {
							@Override
							public void onResponseBackgroundThread(final String response)
							{
								// The size passed here is read before the sent lines are removed.
								showNotification(true, mLogPref.getSize(),"" );
								// Removes only the lines this request sent; lines logged while it
								// was in flight stay for the next upload.
								mLogPref.removeLogs(sentKeys);
								if ( !(null ==  mUploadingUpdates.get()) ) {
									mUploadingUpdates.get().onFinishedSuccessfully();
								}
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error)
					{
						// On error nothing is removed, so the same lines are picked up again by a
						// later upload.
						showNotification(false,  mLogPref.getSize(),"VolleyError: " + error.getMessage());
						Timber.e("onErrorResponse() volley error: %s", error.getMessage());
						if ( !(null ==  mUploadingUpdates.get()) ) {
							mUploadingUpdates.get().onUploadingFailed();
						}
					}
				}) {
					@Override
					public byte[] getBody()
					{
						return requestBody;
					}

					@Override
					public String getBodyContentType()
					{
						return "text/plain";
					}

				};
		// add returns at once; the listeners above run later and deliver the outcome.
		mRequestQueue.add(request);
	}

	private void showNotification( final boolean successful, final int logSize, final String msgData )
	{
	}

	/**
	 * Outcome callbacks for one upload: too few logs, a failure from a bad stored value, encoding
	 * or the network, or success after the sent lines are removed.
	 */
	public interface UploadingUpdates {

		void onNotEnoughLogs();

		void onUploadingFailed();

		void onFinishedSuccessfully();

	}
}
