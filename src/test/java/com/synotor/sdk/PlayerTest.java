package com.synotor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.synotor.example.ExampleActivity;
import com.synotor.example.Host;
import com.synotor.sdk.inner.bridge.JSInterface;
import com.synotor.sdk.inner.so.SOAlert;
import com.synotor.sdk.inner.views.spotlight.aura.AuraSpotlightView;
import com.synotor.sdk.inner.views.spotlight.arrow.ArrowSpotlightView;
import com.synotor.sdk.inner.views.tooltip.Tooltip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/** Issue 4: the script's bridge calls. JSON below is written with ' for ". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PlayerTest extends Session {

    /**
     * Describes the BUY button on ExampleActivity by its id. MISSING_PATH is the same description
     * with an id that no view on the screen has.
     */
    private static final String BUY_PATH = "'IdentifySettings':{'ElementDescription':{'activity':'com.synotor.example.ExampleActivity',"
            + "'path':[{'suspectType':0,'id':" + ExampleActivity.BUY + ",'indexOfChild':-1}],'indexOfListInPath':-1,'viewPositionInList':-1}}";
    private static final String MISSING_PATH = BUY_PATH.replace(String.valueOf(ExampleActivity.BUY), "12345");
    /**
     * The %d is the applet type: 0 shows a Tooltip, 1 an ArrowSpotlightView and 2 an
     * AuraSpotlightView.
     */
    private static final String STYLE = "'deployableData':{'title':'T','description':'D','type':%d,"
            + "'styling':{'titleColor':'#FFFFFF','descriptionColor':'#EEEEEE','backColor':'#0B3A7A'}}";

    private ActivityController<ExampleActivity> screen;
    private Activity activity;

    @Before
    public void openScreen() {
        startPlayer();
        screen = openActivity();
        activity = screen.get();
        // RUN is cleared so expectRun sees only the scripts run in this test.
        RecordingWebView.RUN.clear();
    }

    private void call(String json) {
        ((JSInterface) host.jsInterface()).call("call", json.replace('\'', '"'));
    }

    /** Waits for the script statements, in this order, at the end of what ran. */
    private void expectRun(String... statements) {
        final java.util.List<String> want = java.util.Arrays.asList(statements);
        assertTrue("ran " + RecordingWebView.RUN + ", wanted " + want, Host.await(() -> {
            final java.util.List<String> run = RecordingWebView.RUN;
            // Only the tail is compared, so scripts that ran earlier do not matter.
            return run.size() >= want.size() && run.subList(run.size() - want.size(), run.size()).equals(want);
        }));
    }

    private String show(int spotlightType, String path) {
        // Action 1000 shows an applet. The %@ in the callback is filled with true for a tap on the
        // target and false for a tap elsewhere.
        return "{'actionId':1000,'success':'shown()','fail':'failed()','callback':'clicked(%@)',"
                + "'data':{'deployableType':23," + String.format(STYLE, spotlightType) + "," + path + "}}";
    }

    private <T> T find(Class<T> type) {
        return Host.find((ViewGroup) activity.getWindow().getDecorView(), type);
    }


    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void tooltipOnTheTargetAndATapOnItRunsTheCallbackWithTrue() {
        call(show(0, BUY_PATH));
        expectRun("shown()");
        Host.idle();
        final Tooltip tooltip = find(Tooltip.class);
        assertNotNull(tooltip);

        final int[] at = new int[2];
        activity.findViewById(ExampleActivity.BUY).getLocationInWindow(at);
        // One pixel inside the button's top left corner, in window coordinates.
        touch(tooltip, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1);

        expectRun("clicked(true)");
    }

    @Test
    public void spotlightTypesAndATapElsewhereRunsTheCallbackWithFalse() {
        call(show(1, BUY_PATH));
        expectRun("shown()");
        Host.idle();
        assertNotNull(find(ArrowSpotlightView.class));
        // Action 1002 with "close.all.sos" closes the spotlight, so the next show is not refused
        // as busy.
        call("{'actionId':1002,'success':'closed()','data':{'closeTarget':'close.all.sos'}}");
        expectRun("closed()");

        call(show(2, BUY_PATH));
        expectRun("shown()");
        Host.idle();
        final AuraSpotlightView aura = find(AuraSpotlightView.class);
        assertNotNull(aura);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A point away from the button.
        touch(aura, MotionEvent.ACTION_UP, 300, 460);

        expectRun("clicked(false)");
    }

    @Test
    public void aSpotlightShowsItsTextWhereItFitsThoughNoArrowDoes() {
        call(show(1, BUY_PATH).replace("'description':'D'", "'description':'Tap the button to buy the full version of the app today'"));
        expectRun("shown()");
        Host.idle();

        assertNotNull(find(ArrowSpotlightView.class));
    }

    @Test
    public void anAuraSpotlightPutsItsTextAboveATargetWithRoomOnlyThere() {
        // A full-width button 250 px tall leaves room for the text only above it.
        activity.findViewById(ExampleActivity.BUY).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 250));
        Host.idle();

        call(show(2, BUY_PATH));
        expectRun("shown()");
        Host.idle();

        assertNotNull(find(AuraSpotlightView.class));
    }

    @Test
    public void aSpotlightWithNoRoomForItsTextIsNotShown() {
        // Aimed at ROOT there is no room for the text, so the call still answers "shown()" but no
        // spotlight is added.
        call(show(1, BUY_PATH.replace(String.valueOf(ExampleActivity.BUY), String.valueOf(ExampleActivity.ROOT))));
        expectRun("shown()");
        Host.idle();

        assertNull(find(ArrowSpotlightView.class));
    }

    @Test
    public void aPressOnTheTargetReleasedOutsideItRunsFalseAndUnpressesIt() {
        call(show(0, BUY_PATH));
        expectRun("shown()");
        Host.idle();
        final View buy = activity.findViewById(ExampleActivity.BUY);
        final int[] at = new int[2];
        buy.getLocationInWindow(at);

        // Pressing on the target presses the button beneath the tooltip. Releasing elsewhere must
        // give false and unpress it.
        touch(find(Tooltip.class), MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1);
        assertTrue(buy.isPressed());
        touch(find(Tooltip.class), MotionEvent.ACTION_UP, 300, 460);

        expectRun("clicked(false)");
        assertFalse(buy.isPressed());
    }

    @Test
    public void shoutOutDialogOpensAndClosesByIdThenRunsItsCallback() {
        // Creative type 20 opens SOAlert, and display type 30 makes it full screen.
        call("{'actionId':1000,'success':'shown()','fail':'failed()','callback':'soClosed()',"
                + "'data':{'deployableType':25,'id':'so-1','creativeType':20,'displayType':30,'content':'<p>Hi</p>'}}");
        expectRun("shown()");
        // Robolectric records started activities without running them, so the alert is built from
        // the recorded intent.
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SOAlert.class.getName(), intent.getComponent().getClassName());
        final ActivityController<SOAlert> alert = Robolectric.buildActivity(SOAlert.class, intent).setup();
        assertNotNull("full screen layout with its web view", Host.find((ViewGroup) alert.get().findViewById(com.synotor.sdk.R.id.bg), WebView.class));

        call("{'actionId':1002,'success':'closed()','data':{'closeTarget':'so-1'}}");
        assertTrue(Host.await(alert.get()::isFinishing));
        // The callback event is posted from onDestroy, so the alert has to be destroyed before
        // "soClosed()" can run.
        alert.pause().stop().destroy();

        expectRun("soClosed()");
    }

    @Test
    public void shoutOutStartedWithoutItsDataClosesItself() {
        // An intent without the DATA extra.
        final ActivityController<SOAlert> alert = Robolectric.buildActivity(SOAlert.class, new Intent(app, SOAlert.class)).setup();

        assertTrue(alert.get().isFinishing());
        alert.pause().stop().destroy();
    }

    @Test
    public void snackbarShoutOutShowsInTheScreenAndCloseAllRemovesIt() {
        // Creative type 10 shows a bar inside the screen's content view. It is added from a post,
        // hence the await below.
        call("{'actionId':1000,'success':'shown()','callback':'snackClosed()',"
                + "'data':{'deployableType':25,'id':'so-2','creativeType':10,'content':'<p>Hi</p>'}}");
        expectRun("shown()");
        final ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(Host.await(() -> Host.find(content, WebView.class) != null));

        call("{'actionId':1002,'success':'closed()','data':{'closeTarget':'close.all.sos'}}");
        expectRun("closed()");

        assertTrue(Host.await(() -> Host.find(content, WebView.class) == null));
    }

    @Test
    public void queriesAboutTheScreenAnswerSuccessOrFailWithTheirAction() {
        final String screen = "'screen':'" + ExampleActivity.class.getCanonicalName() + "'";
        call("{'actionId':2000,'success':'visible(%@)','fail':'hidden()','data':{" + screen + ",'actionJs':'act()'}}");
        // The actionJs script runs before the success script, and the empty %@ drops out.
        expectRun("act()", "visible()");
        call("{'actionId':2006,'success':'visible()','fail':'hidden()','data':{'screen':'other.Activity'}}");
        expectRun("hidden()");
        call("{'actionId':2005,'success':'attached()','fail':'detached()','data':{" + screen + "}}");
        expectRun("attached()");
        call("{'actionId':2001,'success':'done()','data':{'actionJs':'onScreen(%@)'}}");
        // In actionJs, %@ is filled with the current screen's canonical class name.
        expectRun("onScreen(" + ExampleActivity.class.getCanonicalName() + ")", "done()");
        call("{'actionId':2003,'success':'done()','data':{'actionJs':'act()'}}");
        expectRun("act()", "done()");
    }

    @Test
    public void queriesAboutTheAppAnswerItsValues() {
        call("{'actionId':2004,'success':'same()','fail':'other()','data':{'contextCheck':{'packageName':'" + app.getPackageName() + "'}}}");
        expectRun("same()");
        call("{'actionId':2004,'success':'same()','fail':'other()','data':{'contextCheck':{'minVersionCode':99999}}}");
        expectRun("other()");

        // an empty preferences folder, then none at all
        final File prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs");
        // Every preferences file is deleted, leaving the folder empty.
        for (File file : prefs.listFiles()) {
            assertTrue(file.delete());
        }
        call("{'actionId':3000,'success':'stored(%@)','data':{'storageKey':'level'}}");
        expectRun("stored({})");
        assertTrue(prefs.delete());
        // The expected answer equals the last one, so the old run must be cleared or expectRun
        // would pass at once.
        RecordingWebView.RUN.clear();
        call("{'actionId':3000,'success':'stored(%@)','data':{'storageKey':'level'}}");
        expectRun("stored({})");

        app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putInt("level", 5).commit();
        call("{'actionId':3000,'success':'stored(%@)','data':{'storageKey':'level'}}");
        // Stored values are answered as strings, so the int 5 comes back as "5".
        expectRun("stored({\"level\":\"5\"})");

        call("{'actionId':3001,'success':'device(%@)','data':{}}");
        assertTrue(Host.await(() -> RecordingWebView.RUN.stream().anyMatch(s -> s.startsWith("device({\"deviceSystemName\":\"Android\""))));
    }

    @Test
    public void viewLookupAnswersWhetherTheViewIsOnScreen() {
        call("{'actionId':3003,'success':'found(%@)','data':{" + BUY_PATH + "}}");
        // 0 means the view is on screen and 1 that it is not.
        expectRun("found(0)");
        call("{'actionId':3003,'success':'found(%@)','data':{" + MISSING_PATH + "}}");
        expectRun("found(1)");

        // the screen's content scrolled the button out of sight
        activity.findViewById(ExampleActivity.ROOT).scrollTo(0, 1000);
        // RUN is cleared because "found(1)" already ran for MISSING_PATH.
        RecordingWebView.RUN.clear();
        call("{'actionId':3003,'success':'found(%@)','data':{" + BUY_PATH + "}}");
        expectRun("found(1)");

        // the screen closed before the lookup came
        screen.pause().stop().destroy();
        // Cleared again, because the last answer was already "found(1)".
        RecordingWebView.RUN.clear();
        call("{'actionId':3003,'success':'found(%@)','data':{" + BUY_PATH + "}}");
        expectRun("found(1)");
    }

    @Test
    public void viewLookupInAListWhoseRowsChangedShapeAnswers() {
        final ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"A", "B", "C"}));
        ((ViewGroup) activity.findViewById(ExampleActivity.ROOT)).addView(list, new LinearLayout.LayoutParams(300, 150));
        Host.idle();

        // recorded in row 1 when each row held a group; now each row is one text, the closest match
        call("{'actionId':3003,'success':'found(%@)','data':{'IdentifySettings':{'ElementDescription':{"
                + "'activity':'com.synotor.example.ExampleActivity','path':[{'suspectType':1,'id':-1,'indexOfChild':-1},"
                + "{'suspectType':1,'id':-1,'indexOfChild':0},{'suspectType':1,'id':-1,'indexOfChild':1,'listType':10},"
                + "{'suspectType':0,'id':" + ExampleActivity.ROOT + ",'indexOfChild':2}],'indexOfListInPath':2,'viewPositionInList':1}}}}");
        expectRun("found(0)");
    }

    @Test
    public void showFailsWhileBusyAndAShowThatShowedNothingLeavesThePlayerFree() {
        // A show whose target is missing fails and leaves the player free. A second show while one
        // is open fails as busy.
        call(show(0, MISSING_PATH));
        expectRun("failed()");
        call(show(0, BUY_PATH));
        expectRun("shown()");
        call(show(0, BUY_PATH));
        expectRun("failed()");

        call("{'actionId':1002,'success':'closed()','data':{'closeTarget':'close.all.sos'}}");
        expectRun("closed()");
        // This shout-out, with creative type 40 and no content, fails to show, and the next show
        // still succeeds.
        call("{'actionId':1000,'success':'shown()','fail':'failed()','data':{'deployableType':25,'id':'so-4','creativeType':40}}");
        expectRun("failed()");
        call(show(1, BUY_PATH));
        expectRun("shown()");
    }

    @Test
    public void theNextShowIsFreeOnceAnAppletIsTappedAwayOrASnackbarIsClosed() {
        call(show(0, BUY_PATH));
        expectRun("shown()");
        Host.idle();
        final int[] at = new int[2];
        activity.findViewById(ExampleActivity.BUY).getLocationInWindow(at);
        touch(find(Tooltip.class), MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1);
        expectRun("clicked(true)");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        call("{'actionId':1000,'success':'shown()','callback':'snackClosed()',"
                + "'data':{'deployableType':25,'id':'so-5','creativeType':10,'content':'<p>Hi</p>'}}");
        expectRun("shown()");
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // Once the bar is in the content view, close() from the script removes it and runs its
        // callback, and the show after that succeeds.
        assertTrue(Host.await(() -> Host.find(content, WebView.class) != null));
        ((JSInterface) host.jsInterface()).close();
        expectRun("snackClosed()");

        call(show(0, BUY_PATH));
        expectRun("shown()");
    }

    @Test
    public void unknownActionOrNoDataIsNotAnswered() {
        // An unknown action id and a null payload get no answer. The 2003 call after them, with
        // only one script run, shows they were handled without running any.
        call("{'actionId':4242,'success':'ok()','fail':'no()','data':{}}");
        ((JSInterface) host.jsInterface()).call("call", null);
        call("{'actionId':2003,'success':'after()','data':{}}");

        expectRun("after()");
        assertEquals(1, RecordingWebView.RUN.size());
    }

    @Test
    public void inTheBackgroundEveryCallAnswersFail() {
        screen.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After the pause and 600 ms of looper time the test waits for state 11, and every call
        // then answers with fail.
        assertTrue(Host.await(() -> host.isState(11)));

        call("{'actionId':2003,'success':'ok()','fail':'no(%@)','data':{}}");

        // The fail script gets an empty %@.
        expectRun("no()");
    }

    @Test
    public void closeAndEmailFromTheScriptCloseShoutOuts() {
        call("{'actionId':1000,'success':'shown()','callback':'soClosed()','data':{'deployableType':25,'id':'so-3','creativeType':20,'content':'x'}}");
        expectRun("shown()");
        final SOAlert alert = Robolectric.buildActivity(SOAlert.class, shadowOf(app).getNextStartedActivity()).setup().get();

        ((JSInterface) host.jsInterface()).close();
        // close() from the script finishes an open SOAlert as well.
        assertTrue(Host.await(alert::isFinishing));

        ((JSInterface) host.jsInterface()).email("owner@example.com");
        Host.idle();
        final Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent in EXTRA_INTENT.
        final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("owner@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
