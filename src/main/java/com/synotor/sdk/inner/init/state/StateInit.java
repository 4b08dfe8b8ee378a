/*
 * Initial state with id 1, which starts initialization and then picks the next state from its
 * result. The InitAsync is built with the injected context, request queue and config, and with
 * this state as its Response, so its outcome comes back through onInitEvent. An error or a
 * disabled result moves to the teardown state 2, and an enabled result loads the page and moves to
 * state 10. onExit cancels the pending work.
 */
package com.synotor.sdk.inner.init.state;

import android.content.Context;

import com.synotor.sdk.api.SynoTorConfig;
import com.synotor.sdk.api.SynoTorDebug;
import com.synotor.sdk.inner.di.SynoTorComponent;
import com.synotor.sdk.inner.fsm.IStateMachine;
import com.synotor.sdk.inner.fsm.base.AState;
import com.synotor.sdk.inner.init.InitAsync;
import timber.log.Timber;
import com.android.volley.RequestQueue;

import javax.inject.Inject;

public class StateInit extends AState implements InitAsync.Response {
	@Inject Context context;
	@Inject RequestQueue requestQueue;
	@Inject SynoTorConfig config;

	private InitAsync initAsync;

	public StateInit(IStateMachine stateMachine) {
		super(1, stateMachine);
	}

	@Override
	protected boolean isInterruptible() {
		return false;
	}

	@Override
	public void inject(SynoTorComponent component) {
		component.injectStateInit(this);
	}

	@Override
	/**
	 * Initialize call
	 * Wait for InitEvent
	 */
	public void onEnter() {
		super.onEnter();
		// The InitAsync is constructed on the state machine's thread, not on the thread that
		// entered the state.
		getStateMachine().postToStateThread(new Runnable() {
			@Override
			public void run() {
				initAsync = new InitAsync(context, requestQueue, config, StateInit.this);
			}
		});
	}

	@Override
	public void onExit() {
		super.onExit();
		initAsync.cancel();
	}

	@Override
	public void onInitEvent(InitAsync.Event event) {
		if (event.isError()) {
			SynoTorDebug.log("SynoTor initialization error.", true);
			Timber.e("onEventMainThread() returned null. service stopped!. config: %s. event: %s", config.toString(), event.toString());
			getStateMachine().changeState(2);
		} else if (event.isEnabled()) {
			String json = event.getJson();
			getStateMachine().loadPage(json);
			getStateMachine().changeState(10);
		} else {
			SynoTorDebug.log("SynoTor isn't enabled. SynoTor initialization stopped.", true);
			getStateMachine().changeState(2);
		}
	}
}
