package com.synotor.sdk.inner.fsm;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.synotor.sdk.api.SynoTor;
import com.synotor.sdk.inner.Keys;
import com.synotor.sdk.inner.capture.state.OnUpdateToStateRecorderEvent;
import com.synotor.sdk.inner.capture.state.StateRecorder;
import com.synotor.sdk.inner.fsm.base.AState;
import com.synotor.sdk.inner.init.WebViewManager;
import com.synotor.sdk.inner.init.state.StateDeInit;
import com.synotor.sdk.inner.init.state.StateInit;
import timber.log.Timber;
import com.synotor.sdk.inner.lifecycle.context.ScreensMap;
import com.synotor.sdk.inner.lifecycle.events.AppAliveStateEvent;
import com.synotor.sdk.inner.lifecycle.events.AppForegroundStateChangedEvent;
import com.synotor.sdk.inner.player.states.StatePlayer;
import com.synotor.sdk.inner.player.states.StatePlayerBackground;

import java.net.URISyntaxException;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Runs state transitions on fsmThread and WebView calls on the main thread. A method called from
 * the wrong thread re-posts itself there, so transitions happen one after another.
 */
public class StateMachine implements IStateMachine
{
	@Inject Context context;

	@Inject
	ScreensMap screensMap;

	private final Handler mainHandler;
	private final FsmThreadHandler fsmThread;
	private WebViewManager webViewManager;
	private volatile AState currentState;

	@SuppressWarnings("ConstantConditions")
	public StateMachine() {
		// Injection has to happen first, because the WebViewManager on the next line needs the
		// injected context.
		SynoTor.getInstance().getSynoTorComponent().injectStateMachine(this);
		webViewManager = new WebViewManager(context, null);

		// new Handler() binds to the calling thread's looper, so the constructor must run on a
		// thread that has one, such as the main thread.
		mainHandler = new Handler();
		fsmThread = new FsmThreadHandler();
		fsmThread.start();
		// Must come after start() so the looper exists.
		fsmThread.initHandler();
	}

	// !--------------------------------------------------------------------------------------------
	//      P U B L I C   M E T H O D S
	//----------------------------------------------------------------------------------------------

	public void startMachine() {
		if (!isOnFsmThread())
		{
			fsmThread.post(new Runnable()
			{
				@Override
				public void run()
				{
					startMachine();
				}
			});
			return;
		}

		synchronized (StateMachine.class)
		{
			// Registration happens on the FSM thread, before any state is entered.
			SynoTor.getInstance().getBus().register(this);

			// In case the logic is recording state - we already have metadata
			final SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.RECORDING.FILE_NAME.getValue(), Context.MODE_PRIVATE);
			String uri = sharedPreferences.getString(Keys.RECORDING.VAR_CAPTURE_DATA.getValue(), null);

			// A stored capture URI means a recording was pending, so the machine resumes in
			// recording mode instead of starting the init state.
			if (uri != null)
			{
				restoreRecording(sharedPreferences, Uri.parse(uri));
				return;
			}

			startInitState();
		}
	}

	public void stopMachine() {
		if (!isOnFsmThread())
		{
			fsmThread.post(new Runnable()
			{
				@Override
				public void run()
				{
					stopMachine();
				}
			});
			return;
		}

		synchronized (StateMachine.class) {
			SynoTor.getInstance().getBus().unregister(this);

			// currentState must already be set, which means startMachine has to run before
			// stopMachine.
			currentState.onExit();

			// Release ref to web view
			postToMainThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (webViewManager != null)
					{
						webViewManager.release();
					}
				}
			});

			// quitSafely() only exists from API 18 onward; it lets tasks already queued finish
			// before the thread stops.
			if (Build.VERSION.SDK_INT > 17) {
				fsmThread.quitSafely();
			} else {
				fsmThread.quit();
			}
		}
	}

	/**
	 * Use this method when you want to move between state A to state B
	 *
	 * @param newState A new state
	 */
	public void switchState(final AState newState) {
		if (!isOnFsmThread()) {
			fsmThread.post(new Runnable()
			{
				@Override
				public void run()
				{
					switchState(newState);
				}
			});
			return;
		}

		// The old state always exits before the new one is entered.
		currentState.onExit();
		currentState = newState;
		currentState.onEnter();
	}

	@Override
	public void changeState(final @FSM.ID int newState) {
		// A state that exits while the machine stops may still ask for a move; the machine's thread
		// is gone by then.
		if (fsmThread.getLooper() == null) {
			return;
		}
		if (!isOnFsmThread()) {
			fsmThread.post(new Runnable()
			{
				@Override
				public void run()
				{
					changeState(newState);
				}
			});
			return;
		}

		// A move to the state the machine is already in, such as a second app-alive false event,
		// is dropped.
		if (newState == currentState.getId())
		{
			return;
		}

		// If newState has no case below, the current state's onExit still runs and then onEnter
		// runs again on the same state.
		currentState.onExit();
		switch (newState) {
			case 1:
				currentState = new StateInit(this);
				break;
			case 2:
				currentState = new StateDeInit(this);
				break;
			case 10:
				currentState = new StatePlayer(this);
				break;
			case 11:
				currentState = new StatePlayerBackground(this);
				break;
			default:
				break;
		}
		currentState.onEnter();
	}

	public final boolean isState(@FSM.ID int state) {
		return currentState.getId() == state;
	}


	@Override
	public void loadScript(final String script) {
		// WebView calls must happen on the main thread.
		if (!isOnMainThread()) {
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					loadScript(script);
				}
			});
			return;
		}

		webViewManager.loadScript(script);
	}

	@Override
	public void loadPage(final String script) {
		if (!isOnMainThread()) {
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					loadPage(script);
				}
			});
			return;
		}

		webViewManager.loadPage(script);
	}

	@Override
	public void postToMainThread(final Runnable runnable) {
		mainHandler.post(runnable);
	}

	@Override
	public void postToStateThread(final Runnable runnable) {
		fsmThread.post(runnable);
	}

	// !--------------------------------------------------------------------------------------------
	//      P R I V A T E   M E T H O D S
	//----------------------------------------------------------------------------------------------

	private boolean isOnFsmThread()
	{
		// Looper.isCurrentThread() only exists from API 23 onward; older versions compare threads
		// directly.
		if (Build.VERSION.SDK_INT > 22)
		{
			return fsmThread.getLooper().isCurrentThread();
		}
		else
		{
			return fsmThread.getLooper().getThread() == Thread.currentThread();
		}
	}

	private boolean isOnMainThread()
	{
		return Looper.getMainLooper().equals(Looper.myLooper());
	}

	private void startInitState()
	{
		currentState = new StateInit(this);
		currentState.onEnter();
	}

	private void restoreRecording(final SharedPreferences sharedPreferences, final Uri uri)
	{
		//Remove the data from Preferences
		sharedPreferences.edit()
			.remove(Keys.RECORDING.VAR_CAPTURE_DATA.getValue())
			.apply();

		final String targetUrl = uri.getQueryParameter("url");
		final String groupId = uri.getQueryParameter("groupId");

		try
		{
			// A player or init state that the switch replaces is exited first, so it leaves the bus
			// and cancels its work.
			if (currentState != null)
			{
				currentState.onExit();
			}
			currentState = new StateRecorder(this, groupId, targetUrl);
			currentState.onEnter();
		}
		catch (URISyntaxException e)
		{
			Timber.e("handleStartStateMachineInRecordingState() URISyntaxException error. message: %s", e.getMessage());
			startInitState();
		}
	}

	// !--------------------------------------------------------------------------------------------
	//      B U S   E V E N T S
	//----------------------------------------------------------------------------------------------


	/**
	 * Moves to the recording state using the metadata carried by the event,
	 * unless the machine is already recording.
	 */

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEventSwitchToRecordingMode(final OnUpdateToStateRecorderEvent event) {
		if (!isOnFsmThread()) {
			fsmThread.post(new Runnable()
			{
				@Override
				public void run()
				{
					onEventSwitchToRecordingMode(event);
				}
			});
			return;
		}

		// 20 is the recording state
		if (isState(20)) {
			Timber.e("onEventSwitchToRecordingMode() can't switch to the same state! metadata: %s", event.getUri());
			return;
		}

		restoreRecording(context.getSharedPreferences(Keys.RECORDING.FILE_NAME.getValue(), Context.MODE_PRIVATE), event.getUri());
	}

	/**
	 * SwitchStateEvent when the app move to FG or BG.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEventAppForegroundStateChanged(final AppForegroundStateChangedEvent event) {
		// Re-posted to fsmThread, like the other handlers, so it never meets a state that a
		// transition there is exiting.
		if (!isOnFsmThread()) {
			fsmThread.post(new Runnable()
			{
				@Override
				public void run()
				{
					onEventAppForegroundStateChanged(event);
				}
			});
			return;
		}

		// Events can arrive before startMachine has set a state, and they are ignored until then.
		if (currentState == null)
			return;

		final boolean isActive = event.getActive();
		currentState.onAppForegroundStateChanged(isActive);

		// Toggle between the player state (10) and the background player state (11)
		switch (currentState.getId())
		{
			case 10:
				if (!isActive)
					changeState(11);
				break;

			case 11:
				if (isActive)
					changeState(10);
				break;

			default:
				break;
		}

	}

	/***
	 * SwitchStateEvent when we receive AppAliveStateEvent.
	 */

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEventAppAliveStateChanged(final AppAliveStateEvent event)
	{
		Timber.e("onEventAppAliveStateChanged() was called. current state: %s. is app alive? %s",
			currentState != null ? currentState.getId() : "noId",
			event.getActive());
		// If the application is no longer alive, move to the de-init state
		if (!event.getActive())
		{
			changeState(2);
		}
	}
}
