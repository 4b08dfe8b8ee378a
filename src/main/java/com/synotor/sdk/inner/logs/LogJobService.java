/*
 * Runs a log upload for each scheduled job: onStartJob builds a LogUploadHandler on the AsyncTask
 * thread pool and returns true, and the handler's UploadingUpdates callbacks end the job, asking
 * for a retry only when uploading fails.
 */
package com.synotor.sdk.inner.logs;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.os.Build;

import com.android.volley.RequestQueue;

import javax.inject.Inject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LogJobService extends JobService implements LogUploadHandler.UploadingUpdates {

	@Inject
	RequestQueue                   mRequestQueue;
	private JobParameters mJobParameters;

	@Override
	public boolean onStartJob(final JobParameters params)
	{
		// Kept for the callbacks, which receive no params but must pass these to jobFinished.
		mJobParameters = params;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(final Void... params)
			{
				new LogUploadHandler(LogJobService.this, LogJobService.this);
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return true;
	}

	@Override
	public boolean onStopJob(final JobParameters params)
	{
		// Returning false asks the scheduler not to retry a job it stops early.
		return false;
	}

	@Override
	public void onNotEnoughLogs()
	{
		jobFinished(mJobParameters, false);
	}

	@Override
	public void onUploadingFailed()
	{
		jobFinished(mJobParameters, true);
	}

	@Override
	public void onFinishedSuccessfully()
	{
		jobFinished(mJobParameters, false);
	}

}
