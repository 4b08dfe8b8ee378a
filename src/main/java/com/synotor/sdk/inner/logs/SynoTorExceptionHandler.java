package com.synotor.sdk.inner.logs;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Records uncaught crashes from the SDK; every crash then goes on to the handler that was
 * installed before, which ends the process.
 */
public class SynoTorExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final LogPref                    mLogPref;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public SynoTorExceptionHandler( final LogPref logPref )
	{
		mLogPref = logPref;
		// Must be captured before this handler is installed, or it would refer to itself.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override public void uncaughtException(final Thread t, final Throwable e)
	{
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		final String stacktrace = result.toString();
		printWriter.close();
		// crashes caused inside the SDK are stored as logs first; all go on to the default handler
		try {
			// Throws when there is no cause or an empty trace; the catch then passes the crash on
			// to the previous handler.
			if (e.getCause().getStackTrace()[0].getClassName().contains("com.synotor.sdk")) {
				mLogPref.addToPref(stacktrace);
			}
			mDefaultHandler.uncaughtException(t, e);
		} catch (final Exception e2) {
			 mDefaultHandler.uncaughtException(t, e);
		}
	}

}
