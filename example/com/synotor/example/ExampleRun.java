package com.synotor.example;

import android.os.Looper;
import android.webkit.WebView;

import com.synotor.sdk.inner.fsm.StateMachine;
import com.synotor.stubs.VendorServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs the example host app under Robolectric against the stand-in servers and prints what the
 * SDK does. README: mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {

    private static VendorServer server;

    @BeforeClass
    public static void startServers() throws Exception {
        server = new VendorServer();
        server.serve("/users/" + ExampleApp.GUID + "/synotor_" + ExampleApp.GUID + "_https.js",
                "var _synotorInternals = {callbacks: {NativeAppUIChange: function (screen) {}}};");
        System.setProperty("synotor.baseUrl", server.baseUrl());
    }

    @AfterClass
    public static void stopServers() {
        System.clearProperty("synotor.baseUrl");
        server.close();
    }

    @Test
    public void run() {
        final Host host = new Host(RuntimeEnvironment.getApplication());
        say("app started; the SDK asked the system for its service");
        host.startRequestedService();
        Host.await(() -> host.isState(10));
        say("state reached: " + (host.isState(10) ? "10 (player)" : "not 10"));
        say("page loaded into the hidden web view: " + host.web().getLastLoadDataWithBaseURL().data);

        Robolectric.buildActivity(ExampleActivity.class).setup();
        Host.await(() -> host.web().getLastEvaluatedJavascript() != null);
        say("after ExampleActivity opened, the web view ran: " + host.web().getLastEvaluatedJavascript());
    }

    private static void say(String line) {
        System.out.println("[example] " + line);
    }
}
