/*
 * Receives bridge requests from the event bus on background threads, sends each one to a handler
 * by its action code, and passes the scripts the handler returns to the state machine's
 * loadScript. It also reports screen changes, meaning fragment creation and activity creation, as
 * a NativeAppUIChange script. One shared bridgeBusy flag allows only one overlay at a time.
 * handleBridgeRequest sets it, and it is cleared when the overlay closes, an applet is dismissed,
 * a new activity is created, or a show attempt fails. The injected fields are filled by inject and
 * are read by most handlers, so inject has to run before events arrive.
 */
package com.synotor.sdk.inner.player.states;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.synotor.sdk.api.SynoTor;
import com.synotor.sdk.api.SynoTorConfig;
import com.synotor.sdk.inner.di.SynoTorComponent;
import com.synotor.sdk.inner.finder.JsonToView;
import com.synotor.sdk.inner.finder.pojos.ViewPathWrapperPojo;
import com.synotor.sdk.inner.fsm.IStateMachine;
import com.synotor.sdk.inner.fsm.base.AState;
import timber.log.Timber;
import com.synotor.sdk.inner.lifecycle.context.ScreensMap;
import com.synotor.sdk.inner.lifecycle.events.NewFragmentEvent;
import com.synotor.sdk.inner.lifecycle.events.OnActivityCreatedEvent;
import com.synotor.sdk.inner.player.BridgeResponse;
import com.synotor.sdk.inner.bridge.pojo.BridgePojo;
import com.synotor.sdk.inner.so.SOAlert;
import com.synotor.sdk.inner.so.SOClosedByLibEvent;
import com.synotor.sdk.inner.so.SOClosedByUserEvent;
import com.synotor.sdk.inner.so.SOSnackbar;
import com.synotor.sdk.inner.storage.SharedPreferencesInspector;
import com.synotor.sdk.inner.storage.StoragePojo;
import com.synotor.sdk.inner.utils.AndroidUtils;
import com.synotor.sdk.inner.utils.JavaUtils;
import com.synotor.sdk.inner.views.AppletConfig;
import com.synotor.sdk.inner.views.AppletInterface;
import com.synotor.sdk.inner.views.OnAppletClicked;
import com.synotor.sdk.inner.views.OnAppletDismissed;
import com.synotor.sdk.inner.views.spotlight.arrow.ArrowSpotlightView;
import com.synotor.sdk.inner.views.spotlight.aura.AuraSpotlightView;
import com.synotor.sdk.inner.views.tooltip.Tooltip;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class StatePlayer extends AState {

    @Inject
    Context context;

    @Inject
    ScreensMap screensMap;

    @Inject
    SharedPreferences preferences;

    @Inject
    Gson gson;

    @Inject
    SynoTorConfig config;

    private String installerPackage;

    /**
     * Written from ASYNC bus threads and from main-thread handlers, so volatile makes each write
     * visible to the others. Only the check-and-set in handleBridgeRequest is synchronized; every
     * clear elsewhere is a plain write.
     */
    private volatile boolean bridgeBusy;

    public StatePlayer(IStateMachine fsm) {
        super(10, fsm);
    }

    @Override
    protected boolean subscribesToBus() {
        return true;
    }

    @Override
    public void inject(SynoTorComponent synoTorComponent) {
        synoTorComponent.injectStatePlayer(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewFragmentEvent evt) {
        // Only fragment creation is reported. For a fragment class a.b.HomeFragment the script is
        // _synotorInternals.callbacks.NativeAppUIChange("a.b.HomeFragment").
        if (evt.getCreation()) {
            String action = "_synotorInternals.callbacks.NativeAppUIChange(\"" + evt.getFragment().get().getClass().getCanonicalName() + "\")";
            getStateMachine().loadScript(action);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventBridge(final BridgePojo pojo) {
        final BridgeResponse bridgeResponse;
        Integer action = pojo.getAction();
        // Several codes share a handler: 2000 and 2006 both use the visibility check. Unknown
        // codes are logged and load no script at all.
        switch (action) {
            case 2000:
            case 2006:
                bridgeResponse = bridgeIfVisible(pojo);
                break;
            case 1000:
                bridgeResponse = handleBridgeRequest(pojo);
                break;
            case 3000:
                bridgeResponse = bridgeDataStorage(pojo);
                break;
            case 2004:
                bridgeResponse = bridgeCheckContext(pojo);
                break;
            case 3003:
                bridgeResponse = bridgeViewLookup(pojo);
                break;
            case 1002:
                bridgeResponse = handleClosedByLib(pojo);
                break;
            case 3001:
                bridgeResponse = bridgeDeviceInfo(pojo);
                break;
            case 2005:
                bridgeResponse = bridgeIfAttached(pojo);
                break;
            case 2001:
                bridgeResponse = bridgeWithAttachedScreen(pojo);
                break;
            case 2003:
                bridgeResponse = bridgeWithAction(pojo);
                break;
            default:
                Timber.e("onEventBridge() BridgeResponse returned unknown action number: %s.\nconfig: %s", action, config.toString());
                return;
        }

        // The action script is loaded before the response script, so the action runs first. A null
        // in either slot is skipped.
        if (bridgeResponse.getAction() != null)
            getStateMachine().loadScript(bridgeResponse.getAction());

        if (bridgeResponse.getResponse() != null)
            getStateMachine().loadScript(bridgeResponse.getResponse());
    }

    /**
     * Synchronized so that two concurrent requests cannot both see bridgeBusy as false: the first
     * sets it and the second gets its failure script. Types 23 and 24 go to the applet path, and
     * every other type goes to the library views.
     */
    private synchronized BridgeResponse handleBridgeRequest(final BridgePojo pojo) {
        // Another view is already showing; report failure.
        if (bridgeBusy) {
            return new BridgeResponse(JavaUtils.replacePlaceholder(pojo.getOnFailJs()));
        }

        // Set before any view is built; each show path that fails clears it again.
        bridgeBusy = true;

        switch (pojo.getType()) {
            case 23:
            case 24:
                return bridgeShowApplet(pojo);
            default:
                return bridgeShowLibrary(pojo);
        }
    }

    private final BridgeResponse handleClosedByLib(final BridgePojo pojo) {
        // The library has closed the current overlay, so the flag is cleared and a close event
        // naming the data's close target is posted to the bus.
        bridgeBusy = false;
        SynoTor.getInstance().getBus().post(new SOClosedByLibEvent(pojo.getData().getCloseTarget()));
        final String s = JavaUtils.replacePlaceholder(pojo.getOnSuccessJs());
        return new BridgeResponse(s);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventActivityCreated(OnActivityCreatedEvent event) {
        // A new activity clears the flag, so an overlay left pending from the previous screen
        // cannot block requests on this one.
        bridgeBusy = false;
        String activityName = event.getActivityName();
        String action = "_synotorInternals.callbacks.NativeAppUIChange(\"" + activityName + "\")";
        getStateMachine().loadScript(action);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSOClosedByUser(SOClosedByUserEvent event) {
        // The user has closed the overlay: the flag is cleared and the script carried by the event
        // is run.
        bridgeBusy = false;
        getStateMachine().loadScript(event.getScript());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAppletDismissed(OnAppletDismissed event) {
        bridgeBusy = false;
    }

    /**
     * Always succeeds and hands back the request's action script unchanged.
     */
    private final BridgeResponse bridgeWithAction(final BridgePojo pojo) {
        String action = pojo.getData().getActionJs();
        final String s = JavaUtils.replacePlaceholder(pojo.getOnSuccessJs());
        return new BridgeResponse(s, action);
    }

    private final BridgeResponse bridgeWithAttachedScreen(final BridgePojo pojo) {
        // The top activity reference is attached to the data before the action script is read and
        // returned.
        final WeakReference<Activity> weakReference = screensMap.getTopActivityRef();
        pojo.getData().attachScreen(weakReference);
        String action = pojo.getData().getActionJs();

        final String s = JavaUtils.replacePlaceholder(pojo.getOnSuccessJs());
        return new BridgeResponse(s, action);
    }

    private final BridgeResponse bridgeIfVisible(final BridgePojo pojo) {
        final WeakReference<Activity> weakReference = screensMap.getTopActivityRef();
        // The visibility test uses the top activity and the installer package name. The action
        // script is returned whatever the result.
        final String s = pojo.getData().isVisible(weakReference, getInstallerPackage()) ? JavaUtils.replacePlaceholder(pojo.getOnSuccessJs()) : pojo.getOnFailJs();
        String action = pojo.getData().getActionJs();
        return new BridgeResponse(s, action);
    }

    private final BridgeResponse bridgeIfAttached(final BridgePojo pojo) {
        final WeakReference<Activity> weakReference = screensMap.getTopActivityRef();
        final String s = pojo.getData().isAttached(weakReference, getInstallerPackage()) ? JavaUtils.replacePlaceholder(pojo.getOnSuccessJs()) : pojo.getOnFailJs();
        String action = pojo.getData().getActionJs();
        return new BridgeResponse(s, action);
    }

    private final BridgeResponse bridgeCheckContext(final BridgePojo pojo) {
        // Matches the request's context check against the injected context.
        boolean result = pojo.getData().getContextCheck().matches(context);
        final String s = result ? JavaUtils.replacePlaceholder(pojo.getOnSuccessJs()) : pojo.getOnFailJs();
        String action = pojo.getData().getActionJs();
        return new BridgeResponse(s, action);
    }

    private final BridgeResponse bridgeDataStorage(final BridgePojo pojo) {
        // Reads the preference named by the storage key and substitutes its JSON form into the
        // success script. If serialization fails, only the failure script is returned, with no
        // action.
        final SharedPreferencesInspector spInspector = new SharedPreferencesInspector(context);
        final StoragePojo storagePojo = spInspector.readPreference(pojo.getData().getStorageKey());
        try {
            final String storageJson = storagePojo.toJson();
            final String response = JavaUtils.replacePlaceholder(pojo.getOnSuccessJs(), storageJson);
            final String action = pojo.getData().getActionJs();
            return new BridgeResponse(response, action);
        } catch (JSONException e) {
            Timber.e("bridgeDataStorage() generateJson() failed. cause: %s\nconfig: %s\nstoragePojo: %s\nbridge request: %s", e.getMessage(), config.toString(), storagePojo.toString(), pojo.toString());
            final String s = JavaUtils.replacePlaceholder(pojo.getOnFailJs());
            return new BridgeResponse(s);
        }
    }

    private final BridgeResponse bridgeDeviceInfo(final BridgePojo pojo) {
        // Substitutes the device info JSON into the success script; no action script is returned.
        String systemInfoAsJson = AndroidUtils.getSystemInfoJson(this.context);
        final String s = JavaUtils.replacePlaceholder(pojo.getOnSuccessJs(), systemInfoAsJson);
        return new BridgeResponse(s);
    }

    /**
     * Always answers on the success path. The view state number is substituted as text, for
     * example 0 becomes "0", so the script decides what the state means. bridgeShowApplet treats 0
     * as a found target.
     */
    private final BridgeResponse bridgeViewLookup(final BridgePojo pojo) {
        final ViewPathWrapperPojo viewPathWrapperPojo = pojo.getData().getViewPath();
        final JsonToView finder = new JsonToView(screensMap.getTopActivityRef(), viewPathWrapperPojo);

        final String s = JavaUtils.replacePlaceholder(pojo.getOnSuccessJs(), finder.getViewState() + "");
        return new BridgeResponse(s, pojo.getData().getActionJs());
    }

    /**
     * Builds an applet only when the target view is found (state 0). Spotlight type 1 gives an
     * arrow, 2 gives an aura, and any other value gives a tooltip. On success bridgeBusy stays set
     * until a dismiss or close event clears it; on failure it is cleared here.
     */
    private BridgeResponse bridgeShowApplet(final BridgePojo pojo) {
        final WeakReference<Activity> activityRef = screensMap.getTopActivityRef();
        final ViewPathWrapperPojo viewPathWrapperPojo = pojo.getData().getViewPath();
        final JsonToView finder = new JsonToView(activityRef, viewPathWrapperPojo);

        if (finder.getViewState() == 0) {
            final View targetView = finder.getTargetView();
            final AppletConfig appletConfig = pojo.getData().getAppletConfig();
            final AppletInterface ai;
            if (appletConfig.getSpotlightType() == 1) {
                ai = new ArrowSpotlightView(activityRef.get(), targetView, appletConfig);
            } else if (appletConfig.getSpotlightType() == 2) {
                ai = new AuraSpotlightView(activityRef.get(), targetView, appletConfig);
            } else {
                ai = new Tooltip(activityRef.get(), targetView, appletConfig);
            }

            // Reports applet button clicks back to the JS callback.
            ai.setOnAppletClicked(new OnAppletClicked() {
                @Override
                public void onPrimaryClick() {
                    // The primary button sends "true" to the request's callback script and the
                    // secondary button sends "false".
                    String s = JavaUtils.replacePlaceholder(pojo.getCallback(), "true");
                    getStateMachine().loadScript(s);
                }

                @Override
                public void onSecondaryClick() {
                    String s = JavaUtils.replacePlaceholder(pojo.getCallback(), "false");
                    getStateMachine().loadScript(s);
                }
            });

            // The bridge runs off the main thread, so the view is shown on the main thread.
            getStateMachine().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    ai.show();
                }
            });

            // Success is reported at once, before the posted show has run on the main thread.
            return new BridgeResponse(JavaUtils.replacePlaceholder(pojo.getOnSuccessJs()));
        } else {
            bridgeBusy = false;
            return new BridgeResponse(JavaUtils.replacePlaceholder(pojo.getOnFailJs()));
        }
    }

    /**
     * Creative types 20 and 30 show an alert, and type 10 posts a snackbar to the main thread. Any
     * other type, or a top activity that is missing or already collected, falls through to the
     * log, clears bridgeBusy and returns the failure script.
     */
    private BridgeResponse bridgeShowLibrary(final BridgePojo pojo) {
        int type = pojo.getData().getCreativeType();
        final WeakReference<Activity> activityRef = screensMap.getTopActivityRef();

        switch (type) {
            case 20:
            case 30: {
                // break leaves the switch and reaches the shared failure path below.
                if (activityRef == null || activityRef.get() == null) break;
                SOAlert.show(activityRef.get(), pojo.getData(), pojo.getCallback());
                String s = JavaUtils.replacePlaceholder(pojo.getOnSuccessJs());
                return new BridgeResponse(s);
            }

            case 10: {
                if (activityRef == null || activityRef.get() == null) break;
                // The bridge runs off the main thread, so the view is shown on the main thread.
                getStateMachine().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity reference is read again inside the runnable, when it
                        // finally runs on the main thread.
                        ViewGroup view = AndroidUtils.findContentView(activityRef.get());
                        new SOSnackbar(view, pojo.getData(), pojo.getCallback());
                    }
                });
                String s = JavaUtils.replacePlaceholder(pojo.getOnSuccessJs());
                return new BridgeResponse(s);
            }
        }
        Timber.e("bridgeLibShow() No applet was compatible with for this SHOW . bridge data: %s", pojo.toString());
        bridgeBusy = false;
        return new BridgeResponse(JavaUtils.replacePlaceholder(pojo.getOnFailJs()));
    }

    /**
     * Returns the cached value if one is set. Otherwise it asks the PackageManager which installer
     * installed this app, and returns "unknown" when none is recorded.
     */
    private String getInstallerPackage() {
        if (installerPackage != null) return installerPackage;

        final String packageName = context.getPackageName();
        final String packageNameMgr = context.getPackageManager().getInstallerPackageName(packageName);
        return packageNameMgr != null ? packageNameMgr : "unknown";
    }
}
