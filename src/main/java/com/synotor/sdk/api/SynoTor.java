package com.synotor.sdk.api;

import android.app.Application;
import android.support.annotation.NonNull;

import com.synotor.sdk.inner.di.DaggerSynoTorComponent;
import com.synotor.sdk.inner.di.SynoTorComponent;
import com.synotor.sdk.inner.di.modules.ActivitiesModule;
import com.synotor.sdk.inner.di.modules.AppContextModule;
import com.synotor.sdk.inner.di.modules.ConfigModule;
import com.synotor.sdk.inner.di.modules.JSInterfaceModule;
import com.synotor.sdk.inner.di.modules.UtilsModule;
import com.synotor.sdk.inner.fsm.SynoTorService;
import timber.log.Timber;
import com.synotor.sdk.inner.lifecycle.context.ActivitiesLifeCycleListener;
import com.synotor.sdk.inner.lifecycle.context.ScreensMap;
import com.synotor.sdk.inner.utils.AndroidUtils;
import com.synotor.sdk.inner.utils.Tracker;

import org.greenrobot.eventbus.EventBus;

/**
 * Entry point of the SDK. One instance holds a session's DI component, event bus and activity
 * listener, and the static instance is replaced on each successful start.
 */
public class SynoTor {

    private final SynoTorComponent mSynoTorComponent;
    private final EventBus mEventBus;
    private final ActivitiesLifeCycleListener mActivitiesLifeCycleListener;
    public static SynoTor instance;
    /**
     * Set on start and cleared on stop. A start is refused if either this flag is set or the
     * service is reported running.
     */
    private static boolean isRunning;

    /**
     * Returns current instance of {@link SynoTor}, or null if no session was started.
     */
    public static SynoTor getInstance() {
        // Uses the same lock as start and stop, so a caller never sees an instance that is only
        // partly assigned.
        synchronized (SynoTor.class) {
            return instance;
        }
    }

    /**
     * Starts an independent session of SynoTor. This method assumes PROD server
     * and empty environment.
     *
     * @param application The current application (See {@link Application}).
     * @param GUID Your user's GUID
     * @see #startSynoTor(Application, SynoTorConfig)
     */
    public static void startSynoTor(@NonNull Application application, String GUID) {
        startSynoTor(application, new SynoTorConfig(GUID));
    }

    /**
     * Starts an independent session of SynoTor with the given environment and server.
     *
     * @param application The current application (See {@link Application}).
     * @param GUID Your user's GUID
     * @param arguments arguments: <br/>
     *                  [0] - environment key <br/>
     *                  [1] - server type enum
     * @see #startSynoTor(Application, SynoTorConfig)
     */
    public static void startSynoTor(@NonNull Application application, String GUID, Object... arguments) {
        // arguments must hold at least two entries: [0] a String and [1] a SynoTorServerType.
        // Fewer entries throw ArrayIndexOutOfBoundsException, and other types throw
        // ClassCastException.
        startSynoTor(application, new SynoTorConfig(GUID, (String) arguments[0], (SynoTorServerType) arguments[1]));
    }

    /**
     * Starts an independent session of SynoTor, unless one is already running.
     *
     * @param application The current application (See {@link Application}).
     * @param synoTorConfig holds user's synotor configuration -
     *                     GUID <br/>
     *                     Environment <br/>
     *                     Server (PROD/QA/DEV)
     */
    public static void startSynoTor(@NonNull Application application, @NonNull SynoTorConfig synoTorConfig) {
        synchronized (SynoTor.class) {
            // A session counts as running when the service is up, even if isRunning was cleared.
            boolean isSynotorRunning = AndroidUtils.isServiceRunning(application, SynoTorService.class);
            if (isSynotorRunning || isRunning) {
                SynoTorDebug.log("Current session of SynoTor is already running.", true);
                Timber.e("startSynoTor() SynoTor is already running. is running param? %s. is service running check? %s",
                        isRunning, isSynotorRunning);
                return;
            }
            isRunning = true;
            // Runs before the constructor so the log tree and the crash handler are in place
            // before the component and the service start.
            SynoTorDebug.init(application, synoTorConfig.getGuid());
            instance = new SynoTor(application, synoTorConfig);
        }
    }

    /**
     * Stops an independent session of SynoTor.
     *
     * @param application The current application (See {@link Application}).
     */
    public static void stopSynoTor(@NonNull Application application) {
        // Nothing to stop before the first start.
        if (instance != null) {
            // instance is not cleared, so getInstance() keeps returning the stopped session until
            // the next start replaces it.
            instance.stop(application);
        }
    }

    /**
     * Sets output of debug logs. True for enabled, false for disabled.
     * Default value is false.
     */
    public static void shouldDisplayDebugLogs(boolean active) {
        SynoTorDebug.debugLogsEnabled = active;
    }

    /**
     * @return current SDK version.
     */
    public static final String getSDKVersion() {
        // Keep this in step with getSDKVersionCode().
        return "1.0.6";
    }

    /**
     * @return current SDK version code.
     */
    public static final int getSDKVersionCode() {
        return 6;
    }

    private SynoTor(Application application, SynoTorConfig synoTorConfig) {
        // The same map goes to ActivitiesModule and to the lifecycle listener, so both see the
        // same screens.
        final ScreensMap screensMap = new ScreensMap();

        mSynoTorComponent = DaggerSynoTorComponent.builder()
                .setAppContextModule(new AppContextModule(application))
                .setConfigModule(new ConfigModule(synoTorConfig))
                .setUtilsModule(new UtilsModule())
                .setActivitiesModule(new ActivitiesModule(screensMap))
                .setJSInterfaceModule(new JSInterfaceModule(application))
                .build();

        // With eventInheritance off, subscribers get only events of their exact class. Posts with
        // no subscriber and exceptions thrown by subscribers are not logged.
        mEventBus = EventBus.builder().logNoSubscriberMessages(false).
                logSubscriberExceptions(false).
                eventInheritance(false).build();

        mActivitiesLifeCycleListener = new ActivitiesLifeCycleListener(screensMap);

        // stop() unregisters this same listener object, so it must stay in the field.
        application.registerActivityLifecycleCallbacks(mActivitiesLifeCycleListener);
        SynoTorService.startSynoTorService(application);

        Tracker.saveStartingTime(application);
    }

    /**
     * Holds the class lock, like start. Once isRunning is cleared and the service has stopped, a
     * new start is accepted.
     */
    private void stop(@NonNull Application application) {
        synchronized (SynoTor.class) {
            SynoTorDebug.log("stopSynoTor() was called. stopping SynoTor.", false);
            SynoTorService.stopSynoTorService(application);
            application.unregisterActivityLifecycleCallbacks(mActivitiesLifeCycleListener);
            isRunning = false;
        }
    }

    public final SynoTorComponent getSynoTorComponent() {
        return mSynoTorComponent;
    }

    public final EventBus getBus() {
        return mEventBus;
    }
}
