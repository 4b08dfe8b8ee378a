package com.synotor.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;

import com.synotor.example.ExampleActivity;
import com.synotor.example.Host;
import com.synotor.sdk.api.SynoTor;
import com.synotor.sdk.api.SynoTorConfig;
import com.synotor.sdk.api.SynoTorServerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** Issue 3: starting and stopping a session. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends Session {

    @Test
    public void startRunsTheDownloadedScriptInThePlayerState() {
        startPlayer();

        // The script is loaded through loadDataWithBaseURL, so its text appears in that call's
        // data.
        assertTrue(host.web().getLastLoadDataWithBaseURL().data.contains(SCRIPT));
        assertNotNull("the script's bridge is registered", host.jsInterface());
    }

    @Test
    public void failedDownloadEndsInDeInitAndSchedulesTheLogUpload() {
        start(new SynoTorConfig("not-served"));

        assertTrue(Host.await(() -> host.isState(2)));
        assertTrue(Host.await(() -> logJobScheduled(app)));
        // Null means no page was ever loaded after the failed download.
        assertNull(host.web().getLastLoadDataWithBaseURL());
        assertTrue("the terminal state stops the service", Host.await(host::stopRequestedService));
    }

    @Test
    public void emptyScriptMeansNotEnabled() {
        // A whitespace-only script counts as empty, so the session goes to state 2.
        server.serve(scriptPath("disabled"), "  ");
        start(new SynoTorConfig("disabled"));

        assertTrue(Host.await(() -> host.isState(2)));
    }

    @Test
    public void selfHostedUrlIsUsedInsteadOfTheCdn() {
        server.serve("/self/hosted.js", "var selfHosted = true;");
        // "not-served" has no script on the default path, so reaching state 10 proves the
        // self-hosted URL was used.
        start(new SynoTorConfig("not-served", "", SynoTorServerType.PROD, server.baseUrl() + "/self/hosted.js"));

        assertTrue(Host.await(() -> host.isState(10)));
        assertTrue(host.web().getLastLoadDataWithBaseURL().data.contains("var selfHosted = true;"));
    }

    @Test
    public void stopReleasesTheWebViewAndALaterStartRunsAgain() {
        startPlayer();
        // Kept before stopping, so the check is on the destroyed view and not on one from the next
        // start.
        final ShadowWebView web = host.web();

        SynoTor.stopSynoTor(app);

        assertTrue("the service is asked to stop", host.stopRequestedService());
        assertTrue(Host.await(web::wasDestroyCalled));
        // A second start after stop must reach the player state again.
        startPlayer();
    }

    @Test
    public void secondStartWhileRunningIsRefused() {
        startPlayer();

        SynoTor.startSynoTor(app, GUID);

        // No new service request shows the second start was refused.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void newActivitiesAndFragmentsAreReportedToTheScript() {
        startPlayer();
        final ActivityController<ExampleActivity> activity = openActivity();
        // For ExampleActivity the expected statement is
        // _synotorInternals.callbacks.NativeAppUIChange("com.synotor.example.ExampleActivity").
        assertTrue(Host.await(() -> ("_synotorInternals.callbacks.NativeAppUIChange(\"" + ExampleActivity.class.getCanonicalName() + "\")")
                .equals(host.web().getLastEvaluatedJavascript())));

        // commitNow adds the fragment before the wait begins.
        activity.get().getFragmentManager().beginTransaction().add(new Fragment(), "f").commitNow();

        assertTrue(Host.await(() -> "_synotorInternals.callbacks.NativeAppUIChange(\"android.app.Fragment\")"
                .equals(host.web().getLastEvaluatedJavascript())));
    }

    @Test
    public void backgroundMovesToTheBackgroundPlayerAndBack() {
        startPlayer();
        final ActivityController<ExampleActivity> activity = openActivity();

        activity.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(Host.await(() -> host.isState(11)));

        activity.resume();
        assertTrue(Host.await(() -> host.isState(10)));
    }

    @Test
    public void lastActivityGoneEndsInDeInit() {
        startPlayer();
        final ActivityController<ExampleActivity> activity = openActivity();

        activity.pause().stop().destroy();
        // Same 600 ms looper run as the background test, for work posted with a delay once the
        // last activity is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertTrue(Host.await(() -> host.isState(2)));
    }
}
