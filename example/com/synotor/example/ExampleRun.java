package com.synotor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.synotor.sdk.inner.bridge.JSInterface;
import com.synotor.sdk.inner.so.SOAlert;
import com.synotor.sdk.inner.views.tooltip.Tooltip;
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

        final Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Host.await(() -> host.web().getLastEvaluatedJavascript() != null);
        say("after ExampleActivity opened, the web view ran: " + host.web().getLastEvaluatedJavascript());

        // The script's part: it calls the interface the SDK registered in its web view.
        final JSInterface script = (JSInterface) host.jsInterface();
        script.call("call", "{\"actionId\":1000,\"success\":\"shown()\",\"fail\":\"notShown()\",\"callback\":\"clicked(%@)\","
                + "\"data\":{\"deployableType\":23,"
                + "\"deployableData\":{\"title\":\"Buy now\",\"description\":\"Tap to buy\",\"type\":0,"
                + "\"styling\":{\"titleColor\":\"#FFFFFF\",\"descriptionColor\":\"#EEEEEE\",\"backColor\":\"#0B3A7A\"}},"
                + "\"IdentifySettings\":{\"ElementDescription\":{\"activity\":\"com.synotor.example.ExampleActivity\","
                + "\"path\":[{\"suspectType\":0,\"id\":" + ExampleActivity.BUY + ",\"indexOfChild\":-1}],"
                + "\"indexOfListInPath\":-1,\"viewPositionInList\":-1}}}}");
        say("script asked to show a tooltip on the Buy button; answer: " + awaitScript(host, "shown()", "notShown()"));
        final Tooltip tooltip = find((ViewGroup) activity.getWindow().getDecorView(), Tooltip.class);
        say("tooltip on screen: " + (tooltip != null));
        final View buy = activity.findViewById(ExampleActivity.BUY);
        final int[] at = new int[2];
        buy.getLocationInWindow(at);
        tooltip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        say("user tapped the Buy button; the web view ran: " + awaitScript(host, "clicked(true)"));

        script.call("call", "{\"actionId\":3001,\"success\":\"device(%@)\",\"data\":{}}");
        say("script asked for device info; answer: " + awaitScript(host, "device("));

        script.call("call", "{\"actionId\":1002,\"success\":\"closed()\",\"data\":{\"closeTarget\":\"close.all.sos\"}}");
        awaitScript(host, "closed()");
        script.call("call", "{\"actionId\":1000,\"success\":\"shown()\",\"fail\":\"notShown()\",\"callback\":\"soClosed()\","
                + "\"data\":{\"deployableType\":25,\"id\":\"so-1\",\"creativeType\":20,\"content\":\"<p>Sale today</p>\"}}");
        say("script asked to show a shout-out; answer: " + awaitScript(host, "shown()", "notShown()"));
        final Intent shoutOut = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        say("the SDK opened: " + shoutOut.getComponent().getClassName());
        final SOAlert alert = Robolectric.buildActivity(SOAlert.class, shoutOut).setup().get();
        script.call("call", "{\"actionId\":1002,\"success\":\"closed()\",\"data\":{\"closeTarget\":\"so-1\"}}");
        Host.await(alert::isFinishing);
        say("script closed it by id; shout-out finishing: " + alert.isFinishing());
    }

    /** Waits until the web view last ran a statement that starts with one of the given beginnings. */
    private static String awaitScript(Host host, String... beginnings) {
        Host.await(() -> {
            final String now = host.web().getLastEvaluatedJavascript();
            for (String beginning : beginnings) {
                if (now != null && now.startsWith(beginning)) {
                    return true;
                }
            }
            return false;
        });
        return host.web().getLastEvaluatedJavascript();
    }

    private static <T> T find(ViewGroup group, Class<T> type) {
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

    private static void say(String line) {
        System.out.println("[example] " + line);
    }
}
