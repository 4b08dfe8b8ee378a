package com.synotor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.Log;

import com.synotor.example.Host;
import com.synotor.sdk.api.SynoTor;
import com.synotor.sdk.api.SynoTorDebug;
import com.synotor.sdk.inner.Keys;
import com.synotor.sdk.inner.logs.LogJobService;
import com.synotor.sdk.inner.logs.LogPref;
import com.synotor.sdk.inner.logs.SynoTorExceptionHandler;
import com.synotor.sdk.inner.logs.SynoTorTree;
import com.synotor.stubs.VendorServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import timber.log.Timber;

/** Issue 6: the SDK's own logs and crashes, kept and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest extends Session {

    private LogPref logs;
    private int postsBefore;

    /**
     * Every test starts a player and empties the store. postsBefore marks the posts already on the
     * server, so newPosts counts only the ones made after this point.
     */
    @Before
    public void startWithEmptyStore() {
        startPlayer();
        logs = new LogPref(app);
        logs.resetLogs();
        postsBefore = server.posts(VendorServer.EVENT_PATH).size();
    }

    private List<VendorServer.Post> newPosts() {
        final List<VendorServer.Post> posts = server.posts(VendorServer.EVENT_PATH);
        return posts.subList(postsBefore, posts.size());
    }

    private void store(int lines) throws Exception {
        for (int i = 0; i < lines; i++) {
            logs.addToPref(new JSONObject().put("session", "s").put("level", "info").put("message", "line " + i).toString());
            Thread.sleep(2); // the store keys lines by the millisecond
        }
    }

    private ShadowJobService runJob() {
        final ShadowJobService job = shadowOf(host.runLogJob());
        assertTrue("the job finishes", Host.await(job::getIsJobFinished));
        return job;
    }

    /**
     * Ten stored lines go up as one text/plain post, one JSON line each, with device and app
     * fields added, and the store is emptied.
     */
    @Test
    public void tenStoredLinesAreUploadedAndTheStoreIsCleared() throws Exception {
        store(10);

        final ShadowJobService job = runJob();

        assertFalse(job.getIsRescheduleNeeded());
        final List<VendorServer.Post> posts = newPosts();
        assertEquals(1, posts.size());
        assertEquals("text/plain", posts.get(0).contentType);
        final String[] lines = posts.get(0).body.split("\n");
        assertEquals(10, lines.length);
        final JSONObject line = new JSONObject(lines[0]);
        assertEquals("android", line.getJSONObject("os").getString("name"));
        assertEquals("mobile", line.getString("app"));
        assertEquals(6, line.getInt("SDKVersionCode"));
        assertEquals(app.getPackageName(), line.getString("appName"));
        assertTrue(line.has("deviceModel") && line.has("deviceVersionCode"));
        assertEquals(0, logs.getSize());
        assertTrue(logs.getLogs().isEmpty());
    }

    /**
     * Nine lines are below the upload threshold: there is no post and no reschedule, and all nine
     * stay stored.
     */
    @Test
    public void fewerThanTenLinesAreKeptForLater() throws Exception {
        store(9);

        final ShadowJobService job = runJob();

        assertFalse(job.getIsRescheduleNeeded());
        assertTrue(newPosts().isEmpty());
        assertEquals(9, logs.getLogs().size());
    }

    @Test
    public void aStoredValueThatIsNoTextFailsTheUploadForARetry() throws Exception {
        store(10);
        // With an int stored among the string lines, the job asks for a reschedule and posts
        // nothing.
        app.getSharedPreferences(Keys.LOGZ.FILE_NAME_LOGS.getValue(), Context.MODE_PRIVATE).edit().putInt("1", 1).commit();

        final ShadowJobService job = runJob();
        assertTrue(job.getIsRescheduleNeeded());
        assertTrue(newPosts().isEmpty());
    }

    @Test
    public void aServerErrorKeepsTheLogsForARetry() throws Exception {
        store(10);
        // The server fails under the /down path. The base URL is restored in finally so later
        // tests reach the working server.
        System.setProperty("synotor.baseUrl", server.baseUrl() + "/down");
        try {
            assertTrue(runJob().getIsRescheduleNeeded());
        } finally {
            System.setProperty("synotor.baseUrl", server.baseUrl());
        }
        // The count is at least ten rather than exactly ten, because the failed upload logs lines
        // into the store too.
        assertTrue("kept, with the error logged since", logs.getLogs().size() >= 10);
    }

    @Test
    public void treeStoresInfoAndAboveWithTheSessionButNotDebug() throws Exception {
        // The tree stores its session as the given guid followed by an underscore.
        final SynoTorTree tree = new SynoTorTree(logs, "guid");
        Timber.plant(tree);
        try {
            Timber.d("debug line");
            Timber.v("verbose line");
            Timber.w("warning %s", "line");
        } finally {
            // The tree is uprooted in finally so it stores no lines for later tests.
            Timber.uproot(tree);
        }

        boolean found = false;
        for (Object value : logs.getLogs().values()) {
            final JSONObject line = new JSONObject((String) value);
            assertFalse(line.getString("message").contains("debug") || line.getString("message").contains("verbose"));
            if (line.getString("message").equals("warning line")) {
                found |= line.getString("level").equals("warn") && line.getString("session").startsWith("guid_");
            }
        }
        assertTrue(found);
    }

    @Test
    public void afterAStopAndANewStartEachLineIsStoredOnceUnderTheNewSession() throws Exception {
        Timber.i("before the stop");
        // The SDK's tree, planted by startPlayer, stored this line, so its session is the one
        // about to be stopped.
        final String stopped = new JSONObject((String) logs.getLogs().values().iterator().next()).getString("session");
        final String restarted = restartAndLogFiveLines(stopped);

        // an app that removed every tree, its own and the SDK's, before the next restart
        Timber.uprootAll();
        // After uprootAll, the restart has to plant the SDK's tree again, or no lines would be
        // stored.
        restartAndLogFiveLines(restarted);
    }

    /** Stops, starts again and logs five INFO lines: each is stored once, under one session that is not the stopped one. */
    private String restartAndLogFiveLines(String stopped) throws Exception {
        stopSession();
        startPlayer();
        // The store is cleared after the restart so "line" messages from an earlier round are not
        // counted.
        logs.resetLogs();

        for (int i = 0; i < 5; i++) {
            Timber.i("line %d", i);
            Thread.sleep(2); // the store keys lines by the millisecond
        }

        final java.util.Set<String> sessions = new java.util.HashSet<>();
        int lines = 0;
        for (Object value : logs.getLogs().values()) {
            final JSONObject line = new JSONObject((String) value);
            if (line.getString("message").startsWith("line ")) {
                lines++;
                sessions.add(line.getString("session"));
            }
        }
        // Five lines rather than ten shows no second copy of the tree was planted. A single
        // session shows every line was stored under the new one.
        assertEquals(5, lines);
        assertEquals(1, sessions.size());
        assertFalse(sessions.contains(stopped));
        return sessions.iterator().next();
    }

    @Test
    public void crashesFromTheSdkAreStoredAndAllGoOnToThePreviousHandler() {
        final Throwable[] passedOn = new Throwable[1];
        // The handler keeps the default handler present when it is built as the one to pass
        // crashes on to. So the recorder is installed only around the constructor, and the
        // runner's handler is restored.
        final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
        final SynoTorExceptionHandler handler;
        try {
            handler = new SynoTorExceptionHandler(logs);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        final RuntimeException sdkCause = new RuntimeException("sdk");
        // The cause's frame in the com.synotor.sdk package is what makes the first crash the
        // SDK's.
        sdkCause.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.synotor.sdk.inner.Some", "run", "Some.java", 1)});
        final RuntimeException appCause = new RuntimeException("app");
        appCause.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.example.App", "run", "App.java", 1)});

        final RuntimeException sdkCrash = new RuntimeException(sdkCause);
        handler.uncaughtException(Thread.currentThread(), sdkCrash);
        assertSame(sdkCrash, passedOn[0]);
        // The SDK crash gives one stored entry and still reaches the previous handler.
        assertEquals(1, logs.getLogs().size());

        final RuntimeException appCrash = new RuntimeException(appCause);
        handler.uncaughtException(Thread.currentThread(), appCrash);
        assertSame(appCrash, passedOn[0]);
        final RuntimeException noCause = new RuntimeException("no cause");
        handler.uncaughtException(Thread.currentThread(), noCause);
        assertSame(noCause, passedOn[0]);
    }

    @Test
    public void debugLogsReachAndroidsLogOnlyWhenTurnedOn() {
        // This is logged while debug logs are off, so nothing reaches Android's log.
        SynoTorDebug.log("hidden", true);
        SynoTor.shouldDisplayDebugLogs(true);
        try {
            SynoTorDebug.log("shown", true);
        } finally {
            // Debug logs are turned off in finally so later tests start with them off.
            SynoTor.shouldDisplayDebugLogs(false);
        }

        final List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("SynoTorSDK");
        assertEquals(1, items.size());
        assertEquals("shown", items.get(0).msg);
        assertEquals(Log.WARN, items.get(0).type);
    }
}
