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
import com.synotor.stubs.EditorRelay;
import com.synotor.stubs.VendorServer;

import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Runs the example host app under Robolectric against the stand-in servers and prints what the
 * SDK does. README: mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {

    private static VendorServer server;
    private static EditorRelay relay;

    @BeforeClass
    public static void startServers() throws Exception {
        server = new VendorServer();
        // The path the SDK fetches the script from for this guid, e.g.
        // /users/example-guid/synotor_example-guid_https.js. The body only defines a
        // NativeAppUIChange callback that does nothing.
        server.serve("/users/" + ExampleApp.GUID + "/synotor_" + ExampleApp.GUID + "_https.js",
                "var _synotorInternals = {callbacks: {NativeAppUIChange: function (screen) {}}};");
        // Set before Robolectric creates the application for the test, so it is in place when
        // onCreate starts the SDK.
        System.setProperty("synotor.baseUrl", server.baseUrl());
        relay = new EditorRelay();
    }

    @AfterClass
    public static void stopServers() {
        // Cleared so later test classes in the same JVM do not inherit it.
        System.clearProperty("synotor.baseUrl");
        server.close();
        relay.close();
    }

    @Test
    public void run() throws Exception {
        final Host host = new Host(RuntimeEnvironment.getApplication());
        say("app started; the SDK asked the system for its service");
        // Robolectric records the start request but does not run the service; the host does.
        host.startRequestedService();
        Host.await(() -> host.isState(10));
        say("state reached: " + (host.isState(10) ? "10 (player)" : "not 10"));
        say("page loaded into the hidden web view: " + host.web().getLastLoadDataWithBaseURL().data);

        final Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Host.await(() -> host.web().getLastEvaluatedJavascript() != null);
        say("after ExampleActivity opened, the web view ran: " + host.web().getLastEvaluatedJavascript());

        // The script's part: it calls the interface the SDK registered in its web view.
        final JSInterface script = (JSInterface) host.jsInterface();
        // The %@ in callback is filled with the result, so a tap on the button gives
        // clicked(true).
        script.call("call", "{\"actionId\":1000,\"success\":\"shown()\",\"fail\":\"notShown()\",\"callback\":\"clicked(%@)\","
                + "\"data\":{\"deployableType\":23,"
                + "\"deployableData\":{\"title\":\"Buy now\",\"description\":\"Tap to buy\",\"type\":0,"
                + "\"styling\":{\"titleColor\":\"#FFFFFF\",\"descriptionColor\":\"#EEEEEE\",\"backColor\":\"#0B3A7A\"}},"
                + "\"IdentifySettings\":{\"ElementDescription\":{\"activity\":\"com.synotor.example.ExampleActivity\","
                + "\"path\":[{\"suspectType\":0,\"id\":" + ExampleActivity.BUY + ",\"indexOfChild\":-1}],"
                + "\"indexOfListInPath\":-1,\"viewPositionInList\":-1}}}}");
        say("script asked to show a tooltip on the Buy button; answer: " + awaitScript(host, "shown()", "notShown()"));
        final Tooltip tooltip = Host.find((ViewGroup) activity.getWindow().getDecorView(), Tooltip.class);
        say("tooltip on screen: " + (tooltip != null));
        final View buy = activity.findViewById(ExampleActivity.BUY);
        final int[] at = new int[2];
        buy.getLocationInWindow(at);
        // The touch goes to the tooltip five pixels inside the Buy button's corner, in window
        // coordinates, so it lands on the button's area.
        tooltip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        say("user tapped the Buy button; the web view ran: " + awaitScript(host, "clicked(true)"));

        script.call("call", "{\"actionId\":3001,\"success\":\"device(%@)\",\"data\":{}}");
        say("script asked for device info; answer: " + awaitScript(host, "device("));

        // Closes every shout-out and waits for the answer before the next show is asked for.
        script.call("call", "{\"actionId\":1002,\"success\":\"closed()\",\"data\":{\"closeTarget\":\"close.all.sos\"}}");
        awaitScript(host, "closed()");
        script.call("call", "{\"actionId\":1000,\"success\":\"shown()\",\"fail\":\"notShown()\",\"callback\":\"soClosed()\","
                + "\"data\":{\"deployableType\":25,\"id\":\"so-1\",\"creativeType\":20,\"content\":\"<p>Sale today</p>\"}}");
        say("script asked to show a shout-out; answer: " + awaitScript(host, "shown()", "notShown()"));
        // Takes the next recorded activity start off Robolectric's queue; the shout-out comes as
        // an activity that Robolectric does not build by itself.
        final Intent shoutOut = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        say("the SDK opened: " + shoutOut.getComponent().getClassName());
        final SOAlert alert = Robolectric.buildActivity(SOAlert.class, shoutOut).setup().get();
        // The close targets the id given at show time, so-1.
        script.call("call", "{\"actionId\":1002,\"success\":\"closed()\",\"data\":{\"closeTarget\":\"so-1\"}}");
        Host.await(alert::isFinishing);
        say("script closed it by id; shout-out finishing: " + alert.isFinishing());

        // The QR app opens the editor activity; the editor joins the same group on the relay.
        try (Editor editor = new Editor(relay.url(), "group-1")) {
            // The relay URL and group in the uri are the editor's own, so the SDK joins the same
            // group.
            Host.openEditor("com.synotor.qr", "synotor://capture?url=" + relay.url() + "&groupId=group-1");
            Host.await(() -> host.isState(20));
            say("QR app opened the editor activity; state reached: " + (host.isState(20) ? "20 (recorder)" : "not 20"));
            say("editor got: " + editor.next(1));

            editor.send("{\"type\":2,\"userId\":\"user-1\",\"userToken\":\"token-1\",\"deployableType\":23}");
            // Host.idle only runs tasks due now; advancing the clock three seconds also runs
            // delayed posts before the capture bar is looked up.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            final View logo = Host.awaitWindowView(com.synotor.sdk.R.id.mIvLogo);
            say("editor started a capture; capture bar shown: " + (logo != null));
            // Touch points are in each view's own coordinates.
            logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            buy.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            say("user tapped the logo twice, then the Buy button, then approve");
            logo.getRootView().findViewById(com.synotor.sdk.R.id.mLlApprove).performClick();
            // next returns null after ten seconds, and element is used below without a check.
            final JSONObject element = editor.next(5);
            say("editor got the element: " + element);
            say("editor got the image id: " + editor.next(6));
            say("stand-in server received screenshots: " + server.posts(VendorServer.UPLOAD_PATH).size());

            // The element description from the capture is sent back unchanged, so the preview
            // targets the captured view.
            editor.send("{\"type\":3,\"deployableType\":24,"
                    + "\"deployableData\":{\"title\":\"Buy now\",\"description\":\"Tap to buy\","
                    + "\"styling\":{\"titleColor\":\"#FFFFFF\",\"descriptionColor\":\"#EEEEEE\",\"backColor\":\"#0B3A7A\"}},"
                    + "\"IdentifySettings\":{\"ElementDescription\":" + element.getJSONObject("IdentifySettings").getJSONObject("ElementDescription") + "}}");
            // The tooltip shown earlier may still be on screen, so the wait is for a different
            // one, not for any.
            Host.await(() -> Host.find((ViewGroup) activity.getWindow().getDecorView(), Tooltip.class) != tooltip
                    && Host.find((ViewGroup) activity.getWindow().getDecorView(), Tooltip.class) != null);
            say("editor asked for a live preview of a tooltip on the captured element; shown: "
                    + (Host.find((ViewGroup) activity.getWindow().getDecorView(), Tooltip.class) != tooltip));
        }
    }

    /** Waits until the web view last ran a statement that starts with one of the given beginnings. */
    private static String awaitScript(Host host, String... beginnings) {
        // Only the statement run last is checked at each pass; a match since overtaken by another
        // statement does not count.
        Host.await(() -> {
            final String now = host.web().getLastEvaluatedJavascript();
            for (String beginning : beginnings) {
                if (now != null && now.startsWith(beginning)) {
                    return true;
                }
            }
            return false;
        });
        // After a timeout this is whatever ran last, matched or not.
        return host.web().getLastEvaluatedJavascript();
    }


    private static void say(String line) {
        System.out.println("[example] " + line);
    }
}
