/*
 * Wires five modules into member injectors for eight SDK classes. Builder collects the modules,
 * and build checks them and constructs the component, which runs initialize. initialize creates
 * the providers in dependency order. Each ScopedProvider caches its first value, so Gson, context,
 * request queue, config, screens map, preferences and JSInterface are shared within one component
 * instance. Each inject method hands an existing object to its MembersInjector, which fills its
 * fields from those providers. Callers must use builder(), the setters and build() before any
 * inject call.
 */
package com.synotor.sdk.inner.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.synotor.sdk.api.SynoTorConfig;
import com.synotor.sdk.inner.bridge.JSInterface;
import com.synotor.sdk.inner.capture.CaptureController;
import com.synotor.sdk.inner.capture.CaptureController_MembersInjector;
import com.synotor.sdk.inner.capture.state.StateRecorder;
import com.synotor.sdk.inner.capture.state.StateRecorder_MembersInjector;
import com.synotor.sdk.inner.di.modules.ActivitiesModule;
import com.synotor.sdk.inner.di.modules.ActivitiesModule_GetActivitiesMapFactory;
import com.synotor.sdk.inner.di.modules.AppContextModule;
import com.synotor.sdk.inner.di.modules.AppContextModule_GetAppContextFactory;
import com.synotor.sdk.inner.di.modules.ConfigModule;
import com.synotor.sdk.inner.di.modules.ConfigModule_GetConfigFactory;
import com.synotor.sdk.inner.di.modules.JSInterfaceModule;
import com.synotor.sdk.inner.di.modules.JSInterfaceModule_GetJSInterfaceFactory;
import com.synotor.sdk.inner.di.modules.UtilsModule;
import com.synotor.sdk.inner.di.modules.UtilsModule_GetGsonFactory;
import com.synotor.sdk.inner.di.modules.UtilsModule_GetPrefFactory;
import com.synotor.sdk.inner.di.modules.UtilsModule_GetVolleyFactory;
import com.synotor.sdk.inner.fsm.StateMachine;
import com.synotor.sdk.inner.fsm.StateMachine_MembersInjector;
import com.synotor.sdk.inner.init.WebViewManager;
import com.synotor.sdk.inner.init.WebViewManager_MembersInjector;
import com.synotor.sdk.inner.init.state.StateDeInit;
import com.synotor.sdk.inner.init.state.StateDeInit_MembersInjector;
import com.synotor.sdk.inner.init.state.StateInit;
import com.synotor.sdk.inner.init.state.StateInit_MembersInjector;
import com.android.volley.RequestQueue;
import com.synotor.sdk.inner.lifecycle.context.ScreensMap;
import com.synotor.sdk.inner.logs.LogUploadHandler;
import com.synotor.sdk.inner.logs.LogUploadHandler_MembersInjector;
import com.synotor.sdk.inner.player.states.StatePlayer;
import com.synotor.sdk.inner.player.states.StatePlayer_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerSynoTorComponent implements SynoTorComponent {
  /**
   * Provider fields are assigned once in initialize and then only read by the member injectors.
   */
  private Provider<Gson> gsonProvider;

  private Provider<JSInterface> jSInterfaceProvider;

  private MembersInjector<WebViewManager> webViewManagerMembersInjector;

  private Provider<Context> getAppContextProvider;

  private Provider<RequestQueue> getVolleyProvider;

  private Provider<SynoTorConfig> getConfigProvider;

  private MembersInjector<LogUploadHandler> logUploadHandlerMembersInjector;

  private Provider<ScreensMap> getActivitiesMapProvider;

  private MembersInjector<StateMachine> stateMachineMembersInjector;

  private MembersInjector<StateInit> stateInitMembersInjector;

  private Provider<SharedPreferences> getPrefProvider;

  private MembersInjector<StatePlayer> statePlayerMembersInjector;

  private MembersInjector<StateRecorder> stateRecorderMembersInjector;

  private MembersInjector<StateDeInit> stateDeInitMembersInjector;

  private MembersInjector<CaptureController> captureControllerMembersInjector;

  /**
   * Reachable only through Builder.build, which has already rejected missing required modules.
   */
  private DaggerSynoTorComponent(Builder builder) {
    // Checked only when JVM assertions are enabled.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: every provider must exist before it is passed on. jSInterfaceProvider needs
   * gsonProvider, and getVolleyProvider and getPrefProvider need getAppContextProvider. Moving a
   * line above its dependency would pass a null provider.
   */
  private void initialize(final Builder builder) {

    // ScopedProvider calls the module's factory on first get and returns that same instance
    // afterwards.
    this.gsonProvider = ScopedProvider.create(UtilsModule_GetGsonFactory.create(builder.utilsModule));

    // JSInterface is built with the same cached Gson that StatePlayer and StateRecorder receive.
    this.jSInterfaceProvider = ScopedProvider.create(JSInterfaceModule_GetJSInterfaceFactory.create(builder.jSInterfaceModule, gsonProvider));

    this.webViewManagerMembersInjector = WebViewManager_MembersInjector.create(jSInterfaceProvider);

    this.getAppContextProvider = ScopedProvider.create(AppContextModule_GetAppContextFactory.create(builder.appContextModule));

    // The request queue depends on the application context, so it is created after the context
    // provider.
    this.getVolleyProvider = ScopedProvider.create(UtilsModule_GetVolleyFactory.create(builder.utilsModule, getAppContextProvider));

    this.getConfigProvider = ScopedProvider.create(ConfigModule_GetConfigFactory.create(builder.configModule));

    this.logUploadHandlerMembersInjector = LogUploadHandler_MembersInjector.create(getVolleyProvider, getConfigProvider);

    this.getActivitiesMapProvider = ScopedProvider.create(ActivitiesModule_GetActivitiesMapFactory.create(builder.activitiesModule));

    this.stateMachineMembersInjector = StateMachine_MembersInjector.create(getAppContextProvider, getActivitiesMapProvider);

    // The noOp supertype injector means nothing is injected for fields declared in a superclass.
    this.stateInitMembersInjector = StateInit_MembersInjector.create(MembersInjectors.noOp(), getAppContextProvider, getVolleyProvider, getConfigProvider);

    this.getPrefProvider = ScopedProvider.create(UtilsModule_GetPrefFactory.create(builder.utilsModule, getAppContextProvider));

    // StatePlayer takes five provided values; the argument order follows its injector's create
    // signature.
    this.statePlayerMembersInjector = StatePlayer_MembersInjector.create(MembersInjectors.noOp(), getAppContextProvider, getActivitiesMapProvider, getPrefProvider, gsonProvider, getConfigProvider);

    this.stateRecorderMembersInjector = StateRecorder_MembersInjector.create(MembersInjectors.noOp(), getAppContextProvider, getActivitiesMapProvider, gsonProvider, getVolleyProvider, getConfigProvider);

    this.stateDeInitMembersInjector = StateDeInit_MembersInjector.create(MembersInjectors.noOp(), getAppContextProvider);

    // CaptureController has no supertype injector argument, unlike the state classes above.
    this.captureControllerMembersInjector = CaptureController_MembersInjector.create(getAppContextProvider, getConfigProvider, getActivitiesMapProvider);
  }

  @Override
  public void injectWebViewManager(WebViewManager webViewManager) {
    // Each inject method fills fields on the passed instance and reuses the cached scoped values,
    // so repeated calls share them.
    webViewManagerMembersInjector.injectMembers(webViewManager);
  }

  @Override
  public void injectLogUploadHandler(LogUploadHandler logUploadHandler) {
    logUploadHandlerMembersInjector.injectMembers(logUploadHandler);
  }

  @Override
  public void injectStateMachine(StateMachine stateMachine) {
    stateMachineMembersInjector.injectMembers(stateMachine);
  }

  @Override
  public void injectStateInit(StateInit stateInit) {
    stateInitMembersInjector.injectMembers(stateInit);
  }

  @Override
  public void injectStatePlayer(StatePlayer statePlayer) {
    statePlayerMembersInjector.injectMembers(statePlayer);
  }

  @Override
  public void injectStateRecorder(StateRecorder stateRecorder) {
    stateRecorderMembersInjector.injectMembers(stateRecorder);
  }

  @Override
  public void injectStateDeInit(StateDeInit stateDeInit) {
    stateDeInitMembersInjector.injectMembers(stateDeInit);
  }

  @Override
  public void injectCaptureController(CaptureController captureController) {
    captureControllerMembersInjector.injectMembers(captureController);
  }

  /**
   * Setters reject null at once; build then checks which required modules are still missing.
   */
  public static final class Builder {
    private AppContextModule appContextModule;

    private ConfigModule configModule;

    private UtilsModule utilsModule;

    private ActivitiesModule activitiesModule;

    private JSInterfaceModule jSInterfaceModule;

    private Builder() {
    }

    /**
     * App context, config, activities and JSInterface modules are required. Each build call makes
     * a new component with its own cached instances.
     */
    public SynoTorComponent build() {
      if (appContextModule == null) {
        throw new IllegalStateException("appContextModule must be set");
      }
      if (configModule == null) {
        throw new IllegalStateException("configModule must be set");
      }
      // UtilsModule is the only optional module; a default instance is created when none was set.
      if (utilsModule == null) {
        this.utilsModule = new UtilsModule();
      }
      if (activitiesModule == null) {
        throw new IllegalStateException("activitiesModule must be set");
      }
      if (jSInterfaceModule == null) {
        throw new IllegalStateException("jSInterfaceModule must be set");
      }
      return new DaggerSynoTorComponent(this);
    }

    /**
     * Setting a module again replaces the earlier one; returning this allows chained calls.
     */
    public Builder setAppContextModule(AppContextModule appContextModule) {
      if (appContextModule == null) {
        throw new NullPointerException("appContextModule");
      }
      this.appContextModule = appContextModule;
      return this;
    }

    public Builder setConfigModule(ConfigModule configModule) {
      if (configModule == null) {
        throw new NullPointerException("configModule");
      }
      this.configModule = configModule;
      return this;
    }

    public Builder setUtilsModule(UtilsModule utilsModule) {
      if (utilsModule == null) {
        throw new NullPointerException("utilsModule");
      }
      this.utilsModule = utilsModule;
      return this;
    }

    public Builder setActivitiesModule(ActivitiesModule activitiesModule) {
      if (activitiesModule == null) {
        throw new NullPointerException("activitiesModule");
      }
      this.activitiesModule = activitiesModule;
      return this;
    }

    public Builder setJSInterfaceModule(JSInterfaceModule jSInterfaceModule) {
      if (jSInterfaceModule == null) {
        throw new NullPointerException("jSInterfaceModule");
      }
      this.jSInterfaceModule = jSInterfaceModule;
      return this;
    }
  }
}
