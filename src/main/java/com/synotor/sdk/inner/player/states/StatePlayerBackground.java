/*
 * Player state (passing 11 to its base) that refuses every bridge request: each request is
 * answered only with its failure script, if it has one, so no view is created. Scripts carried by
 * user-close events still run. It needs no injected dependencies, so inject does nothing.
 */
package com.synotor.sdk.inner.player.states;

import com.synotor.sdk.inner.di.SynoTorComponent;
import com.synotor.sdk.inner.fsm.IStateMachine;
import com.synotor.sdk.inner.fsm.base.AState;
import timber.log.Timber;
import com.synotor.sdk.inner.bridge.pojo.BridgePojo;
import com.synotor.sdk.inner.so.SOClosedByUserEvent;
import com.synotor.sdk.inner.utils.JavaUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatePlayerBackground extends AState {

    public StatePlayerBackground(IStateMachine fsm) {
        super(11, fsm);
    }

    @Override
    protected boolean subscribesToBus() {
        return true;
    }

    @Override
    public void inject(SynoTorComponent synoTorComponent) {
    }

    @Override
    public void onEnter() {
        super.onEnter();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSOClosedByUser(SOClosedByUserEvent event) {
        getStateMachine().loadScript(event.getScript());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventBridge(final BridgePojo pojo) {
        Timber.w("onEventBridge(): called in foreground. creation of view stopped.\nbridge action:%s", pojo.getAction());

        // With a null failure script nothing is loaded, so the request gets no reply at all.
        final String onFailResponseJs = pojo.getOnFailJs();
        if (onFailResponseJs != null) {
            String s = JavaUtils.replacePlaceholder(onFailResponseJs);
            getStateMachine().loadScript(s);
        }
    }
}
