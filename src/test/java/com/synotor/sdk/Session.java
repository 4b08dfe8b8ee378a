package com.synotor.sdk;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.synotor.example.ExampleActivity;
import com.synotor.example.Host;
import com.synotor.sdk.api.SynoTor;
import com.synotor.sdk.api.SynoTorConfig;
import com.synotor.sdk.api.SynoTorServerType;
import com.synotor.stubs.VendorServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test base: the stand-in vendor server, a session started the way an app starts it, and the
 * host's part (services, main thread).
 */
public abstract class Session {

    protected static final String GUID = "guid-1";
    protected static final String SCRIPT = "var started = true;";

    protected static VendorServer server;
    protected Application app;
    protected Host host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new VendorServer();
        server.serve(scriptPath(GUID), SCRIPT);
        // Every URL the SDK builds uses this base while the setting is present, as UrlsTest shows.
        System.setProperty("synotor.baseUrl", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared so classes that run later see the default hosts.
        System.clearProperty("synotor.baseUrl");
        server.close();
    }

    protected static String scriptPath(String guid) {
        // For "guid-1" this gives "/users/guid-1/synotor_guid-1_https.js".
        return "/users/" + guid + "/synotor_" + guid + "_https.js";
    }

    /** Starts a session for guid and runs the service it asks for. */
    protected void start(SynoTorConfig config) {
        app = RuntimeEnvironment.getApplication();
        host = new Host(app);
        SynoTor.startSynoTor(app, config);
        host.startRequestedService();
    }

    /** Starts a session with a served script and waits for the player state. */
    protected void startPlayer() {
        start(new SynoTorConfig(GUID, "", SynoTorServerType.PROD));
        // Fails with a clear message instead of letting each test trip over a later step.
        if (!Host.await(() -> host.isState(10))) {
            throw new AssertionError("the machine did not reach the player state");
        }
    }

    protected ActivityController<ExampleActivity> openActivity() {
        // setup() takes the activity through create, start and resume; idle() then runs what those
        // posted.
        final ActivityController<ExampleActivity> activity = Robolectric.buildActivity(ExampleActivity.class).setup();
        Host.idle();
        return activity;
    }

    protected static boolean logJobScheduled(Context context) {
        for (JobInfo job : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            // 10 is the job id the failed-download test takes as the log upload.
            if (job.getId() == 10) {
                return true;
            }
        }
        return false;
    }

    @After
    public void stopSession() {
        // Tests that never called start skip this. So do tests whose SDK instance is gone;
        // RecorderTest also calls it mid-test.
        if (app != null && SynoTor.getInstance() != null) {
            SynoTor.stopSynoTor(app);
            host.stopRequestedService();
        }
    }
}
