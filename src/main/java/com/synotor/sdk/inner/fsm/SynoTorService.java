/*
 * Android started service that owns one StateMachine: it is built in onCreate, started on each
 * start command and stopped in onDestroy. Configuration changes are forwarded as orientation
 * events on the SDK bus.
 */
package com.synotor.sdk.inner.fsm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.synotor.sdk.api.SynoTor;

public class SynoTorService extends Service
{
	private StateMachine stateMachine;

	public static void startSynoTorService(Context context)
	{
		context.startService(new Intent(context, SynoTorService.class));
	}

	public static void stopSynoTorService(Context context)
	{
		context.stopService(new Intent(context, SynoTorService.class));
	}

	public SynoTorService()
	{
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		stateMachine = new StateMachine();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		super.onStartCommand(intent, flags, startId);
		// Each startService call reaches here, so repeated starts call startMachine again.
		stateMachine.startMachine();
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// new start intents arrive.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		stateMachine.stopMachine();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(final Intent intent)
	{
		// Started only, never bound.
		return null;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		SynoTor.getInstance().getBus().post(new OnOrientationChangedEvent(newConfig.orientation));
		super.onConfigurationChanged(newConfig);
	}
}
