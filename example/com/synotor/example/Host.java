package com.synotor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.synotor.sdk.api.SynoTorEditorActivity;
import com.synotor.sdk.inner.fsm.StateMachine;
import com.synotor.sdk.inner.fsm.SynoTorService;
import com.synotor.sdk.inner.init.WebViewManager;
import com.synotor.sdk.inner.logs.LogJobService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The part of the Android system that Robolectric leaves to the host: starting and stopping the
 * services the SDK asks for, running a scheduled job, and letting the main thread run while work
 * on other threads finishes. It also reads the SDK's state machine and hidden web view, as a
 * debugger would.
 */
public final class Host {

    private final Application app;
    /**
     * Null until startRequestedService, and again after stopRequestedService.
     */
    private ServiceController<SynoTorService> service;

    public Host(Application app) {
        this.app = app;
    }

    /** Starts the service that the SDK asked the system to start. */
    public void startRequestedService() {
        // Takes the request off Robolectric's queue, so a second call needs a second request.
        final Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            throw new IllegalStateException("the SDK asked for no service");
        }
        // create, then onStartCommand with flags 0 and start id 1, as for a first start.
        service = Robolectric.buildService(SynoTorService.class, intent).create().startCommand(0, 1);
    }

    /** Destroys the service if the SDK asked the system to stop it; true if it did. */
    public boolean stopRequestedService() {
        // Consumes one recorded stop request; false, with nothing destroyed, when none was made.
        if (service == null || shadowOf(app).getNextStoppedService() == null) {
            return false;
        }
        service.destroy();
        service = null;
        // Lets main-thread work posted during onDestroy run.
        idle();
        return true;
    }

    public StateMachine stateMachine() {
        // Only valid while the service exists.
        return (StateMachine) field(service.get(), "stateMachine");
    }

    public WebView webView() {
        return (WebView) field(field(stateMachine(), "webViewManager"), "webView");
    }

    public ShadowWebView web() {
        return shadowOf(webView());
    }

    /** The interface the SDK registered in its web view, as the script sees it. */
    public Object jsInterface() {
        return web().getJavascriptInterface(WebViewManager.JS_INTERFACE_NAME);
    }

    public boolean isState(int state) {
        // The machine has no state until its thread has started it.
        return service != null && field(stateMachine(), "currentState") != null && stateMachine().isState(state);
    }

    /**
     * Opens the editor activity with the given uri, as the app of callerPackage (the QR app is
     * com.synotor.qr) would; null for no calling app.
     */
    public static ActivityController<SynoTorEditorActivity> openEditor(String callerPackage, String uri) {
        final ActivityController<SynoTorEditorActivity> editor =
                Robolectric.buildActivity(SynoTorEditorActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        if (callerPackage != null) {
            // Set before create, so onCreate already sees the calling activity.
            shadowOf(editor.get()).setCallingActivity(new ComponentName(callerPackage, callerPackage + ".ScanActivity"));
        }
        // Only created, not started or resumed.
        return editor.create();
    }

    /** Runs the log job the SDK scheduled; the job finishes on another thread. */
    public LogJobService runLogJob() {
        final LogJobService job = Robolectric.buildService(LogJobService.class).create().get();
        job.onStartJob(null);
        return job;
    }

    /** Lets the main thread run until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Runs main-thread work before each check, since the SDK posts its results there.
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // Gives other threads time to finish between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag and gives up.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // Timed out; callers that ignore the result carry on.
        return false;
    }

    /** The view with the given id in a window the SDK added straight to the window manager. */
    public static View awaitWindowView(int id) {
        // An array because the lambda cannot assign a local.
        final View[] found = new View[1];
        await(() -> {
            for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
                found[0] = WindowManagerGlobal.getInstance().getRootView(name).findViewById(id);
                if (found[0] != null) {
                    return true;
                }
            }
            return false;
        });
        // Null when no window held the id within ten seconds.
        return found[0];
    }

    /** The first view of the given type under group, depth first. */
    public static <T> T find(ViewGroup group, Class<T> type) {
        // Each child is checked before its own subtree, and that subtree before the next sibling;
        // group itself is not checked.
        for (int i = 0; i < group.getChildCount(); i++) {
            final View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                final T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        // Runs only tasks due at the current clock time; delayed ones wait for the clock to
        // advance.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object owner, String name) {
        try {
            // Only fields declared on the exact runtime class; a field from a superclass or a
            // renamed one ends in IllegalStateException.
            final Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
