/*
 * Declares the injection graph: five modules and eight methods. Each method fills the @Inject
 * fields of an object that already exists, and none of them constructs the target.
 * DaggerSynoTorComponent implements this interface and is built through its Builder.
 */
package com.synotor.sdk.inner.di;

import com.synotor.sdk.inner.capture.CaptureController;
import com.synotor.sdk.inner.capture.state.StateRecorder;
import com.synotor.sdk.inner.di.modules.ActivitiesModule;
import com.synotor.sdk.inner.di.modules.AppContextModule;
import com.synotor.sdk.inner.di.modules.ConfigModule;
import com.synotor.sdk.inner.di.modules.JSInterfaceModule;
import com.synotor.sdk.inner.di.modules.UtilsModule;
import com.synotor.sdk.inner.fsm.StateMachine;
import com.synotor.sdk.inner.init.WebViewManager;
import com.synotor.sdk.inner.init.state.StateDeInit;
import com.synotor.sdk.inner.init.state.StateInit;
import com.synotor.sdk.inner.logs.LogUploadHandler;
import com.synotor.sdk.inner.player.states.StatePlayer;

import dagger.Component;

import javax.inject.Singleton;

/**
 * The Singleton scope lets singleton-scoped module bindings be cached once per component instance,
 * matching the ScopedProvider wrapping used in DaggerSynoTorComponent.
 */
@Singleton
@Component(modules = {AppContextModule.class, ConfigModule.class, UtilsModule.class, ActivitiesModule.class, JSInterfaceModule.class})
public interface SynoTorComponent {

    // Targets are created elsewhere and passed in; only their fields are set.
    void injectWebViewManager(WebViewManager target);
    void injectLogUploadHandler(LogUploadHandler target);

    void injectStateMachine(StateMachine target);

    void injectStateInit(StateInit target);

    void injectStatePlayer(StatePlayer target);

    void injectStateRecorder(StateRecorder target);

    void injectStateDeInit(StateDeInit target);

    void injectCaptureController(CaptureController target);
}
