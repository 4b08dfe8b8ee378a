package com.synotor.sdk.api;

import android.app.Application;
import android.util.Log;

import timber.log.Timber;
import com.android.volley.VolleyLog;
import com.synotor.sdk.inner.logs.LogPref;
import com.synotor.sdk.inner.logs.SynoTorExceptionHandler;
import com.synotor.sdk.inner.logs.SynoTorTree;

/**
 * Turns SDK debug logging on or off and sets up logging for each session.
 */
public class SynoTorDebug {

    /**
     * Gates only the logcat output of log(). Timber calls are not affected.
     */
    static boolean debugLogsEnabled = false;

    private static SynoTorTree tree;

    static void init(Application application, String guid) {
        //Disable volley logs.
        VolleyLog.DEBUG = false;

        //Plant the SDK's log tree, in place of the one an earlier session planted if the app left it planted.
        LogPref logPref =  new LogPref(application);
        // Uproots only if the tree is still planted, because Timber.uproot throws for a tree that
        // is not in the forest.
        if (tree != null && Timber.forest().contains(tree)) Timber.uproot(tree);
        tree = new SynoTorTree(logPref, guid);
        Timber.plant(tree);

        //uncaughtExceptionHandler
        Thread.setDefaultUncaughtExceptionHandler(new SynoTorExceptionHandler(logPref));
    }

    /**
     * Log a message for debugging Synotor,
     * @param message the message to log
     * @param warning true for warning-level log , false for Debug-Level log.
     */
    public static void log(String message, boolean warning) {
        if (!debugLogsEnabled) {
            return;
        }
        if (warning)
            Log.w("SynoTorSDK", message);
        else
            Log.d("SynoTorSDK", message);
    }
}
