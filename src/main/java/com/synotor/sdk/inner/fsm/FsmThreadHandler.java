/*
 * A named background looper thread; call start, then initHandler, before post, since the handler
 * needs the started thread's looper.
 */
package com.synotor.sdk.inner.fsm;

import android.os.Handler;
import android.os.HandlerThread;

public class FsmThreadHandler extends HandlerThread
{
	private Handler handler;

	public FsmThreadHandler()
	{
		super("SynoTorSDKThread");
	}

	public void initHandler()
	{
		this.handler = new Handler(getLooper());
	}

	public void post(Runnable runnable)
	{
		handler.post(runnable);
	}

	@Override
	public void run()
	{
		super.run();
	}
}
