package com.synotor.sdk.inner.init.state;

import android.content.Context;

import com.synotor.sdk.inner.di.SynoTorComponent;
import com.synotor.sdk.inner.fsm.IStateMachine;
import com.synotor.sdk.inner.fsm.SynoTorService;
import com.synotor.sdk.inner.fsm.base.AState;
import com.synotor.sdk.inner.logs.LogUploadHandler;

import javax.inject.Inject;

/**
 * Terminal teardown state with id 2, which StateInit enters on an init error or when SynoTor is
 * disabled. It cannot be interrupted.
 */
public class StateDeInit extends AState {
    @Inject
    Context context;

    public StateDeInit(IStateMachine stateMachine) {
        super(2, stateMachine);
    }

    @Override
    public void inject(SynoTorComponent component) {
        component.injectStateDeInit(this);
    }

    @Override
    protected boolean isInterruptible() {
        return false;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Log upload is started on entry; the state is terminal, so the service is stopped here
        // too rather than when a state that never comes takes over.
        LogUploadHandler.newInstance(context);
        SynoTorService.stopSynoTorService(context);
    }
}
