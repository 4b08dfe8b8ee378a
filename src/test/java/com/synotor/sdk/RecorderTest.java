package com.synotor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synotor.example.Editor;
import com.synotor.example.ExampleActivity;
import com.synotor.example.Host;
import com.synotor.sdk.api.SynoTor;
import com.synotor.sdk.inner.bridge.pojo.BridgePojo;
import com.synotor.sdk.inner.logs.LogPref;
import com.synotor.sdk.inner.views.tooltip.Tooltip;
import com.synotor.stubs.EditorRelay;
import com.synotor.stubs.VendorServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Issue 5: recording mode. JSON below is written with ' for ". */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest extends Session {

    /**
     * Matches the buy button by id alone; -1 for the child index and both list fields mean no list
     * is involved. The ' quotes become " through send().
     */
    private static final String BUY_PATH = "{'activity':'com.synotor.example.ExampleActivity',"
            + "'path':[{'suspectType':0,'id':" + ExampleActivity.BUY + ",'indexOfChild':-1}],'indexOfListInPath':-1,'viewPositionInList':-1}";
    private static final String STYLE = "'deployableData':{'title':'T','description':'D',"
            + "'styling':{'titleColor':'#FFFFFF','descriptionColor':'#EEEEEE','backColor':'#0B3A7A'}}";

    /**
     * Shared by all tests in the class. Each test joins its own group, so a test only counts its
     * own editor.
     */
    private static EditorRelay relay;
    private static int groups;

    private org.robolectric.android.controller.ActivityController<ExampleActivity> screen;
    private ExampleActivity activity;
    private Editor editor;
    private String group;

    @BeforeClass
    public static void startRelay() throws Exception {
        relay = new EditorRelay();
    }

    @AfterClass
    public static void stopRelay() {
        relay.close();
    }

    @Before
    public void joinEditor() throws Exception {
        startPlayer();
        screen = openActivity();
        activity = screen.get();
        // A fresh group name per test, such as "group-1" then "group-2", keeps members() from
        // counting an editor left over from an earlier test.
        group = "group-" + (++groups);
        editor = new Editor(relay.url(), group);
        // Waits until this test's editor has joined the relay, so messages sent later are not
        // lost.
        assertTrue(Host.await(() -> relay.members(group) == 1));
    }

    @After
    public void leaveEditor() {
        // JUnit runs this before the superclass's stopSession, so the editor leaves before the
        // session stops.
        editor.close();
    }

    private String captureUri(String url) {
        return "synotor://capture?url=" + url + "&groupId=" + group;
    }

    private void record() throws Exception {
        Host.openEditor("com.synotor.qr", captureUri(relay.url()));
        // 20 is the state the first test expects once the QR app opens the editor.
        assertTrue(Host.await(() -> host.isState(20)));
        // Waits for the message carrying sdkVersion, so later next() calls start after it.
        assertNotNull(editor.next(1));
    }

    private void send(String json) {
        // Every ' becomes ", so text sent this way cannot contain a real apostrophe.
        editor.send(json.replace('\'', '"'));
    }

    /** The editor starts a capture; the user taps the logo twice, then the target, then approve. */
    private JSONObject capture(int deployableType, View target) throws Exception {
        send("{'type':2,'userId':'user-1','userToken':'token-1','deployableType':" + deployableType + "}");
        final View logo = Host.awaitWindowView(R.id.mIvLogo);
        assertNotNull("capture bar", logo);
        // Each tap is a bare ACTION_DOWN with no matching UP.
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The coordinates are in the target's own space because the event goes straight to the
        // target.
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        logo.getRootView().findViewById(R.id.mLlApprove).performClick();
        // The type 5 reply holds the captured element that the tests check and send back.
        return editor.next(5).getJSONObject("IdentifySettings");
    }

    /** A list with no id of rows with no id, each holding two texts with no id: "Item i" and a price. */
    private ListView textList(int count) {
        final java.util.List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < count; i++) {
            final LinearLayout row = new LinearLayout(activity);
            for (String text : new String[] {"Item " + i, "$1" + i}) {
                final TextView view = new TextView(activity);
                view.setText(text);
                // Three rows of 40 px take 120 px. That fits both the 300 px list and the 130 px
                // inner list, so getChildAt(2) is laid out.
                row.addView(view, new LinearLayout.LayoutParams(150, 40));
            }
            rows.add(row);
        }
        return list(rows);
    }

    private ListView list(java.util.List<View> rows) {
        final ListView list = new ListView(activity);
        // getView is overridden and returns the prebuilt row, so the layout id 0 is never
        // inflated. getChildAt(i) is then the same row object.
        list.setAdapter(new ArrayAdapter<View>(activity, 0, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return rows.get(position);
            }
        });
        return list;
    }

    /** Captures target, has the editor preview a tooltip on what it got, and taps the tooltip on target: true if target got the click. */
    private boolean previewTapReachesTarget(View target) throws Exception {
        // An array so the lambda can set it; a local boolean would have to be final.
        final boolean[] clicked = new boolean[1];
        target.setOnClickListener(v -> clicked[0] = true);
        record();
        final JSONObject element = capture(24, target);

        // Only the prefix has its quotes swapped. The captured element is already JSON, and
        // swapping there could corrupt apostrophes in its values.
        editor.send(("{'type':3,'deployableType':24," + STYLE + ",'IdentifySettings':").replace('\'', '"') + element + "}");
        assertTrue(Host.await(() -> Host.find((ViewGroup) activity.getWindow().getDecorView(), Tooltip.class) != null));
        // The tap goes 1 px inside the target's top-left corner, in window coordinates, because
        // the Tooltip covers the window.
        final int[] at = new int[2];
        target.getLocationInWindow(at);
        Host.find((ViewGroup) activity.getWindow().getDecorView(), Tooltip.class)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        return clicked[0];
    }

    private static String message(AlertDialog dialog) {
        final TextView message = dialog.findViewById(R.id.tvMessage);
        // Falls back to "" when the dialog has no tvMessage, so callers' equals() simply fails.
        return message == null ? "" : message.getText().toString();
    }


    @Test
    public void editorActivityFromTheQrAppSwitchesToRecordingAndSendsTheVersion() throws Exception {
        Host.openEditor("com.synotor.qr", captureUri(relay.url()));

        assertTrue(Host.await(() -> host.isState(20)));
        assertEquals("6", editor.next(1).getString("sdkVersion"));
        // Once recording starts, nothing is subscribed to BridgePojo on the bus.
        assertFalse("the player left the bus", SynoTor.getInstance().getBus().hasSubscriberForEvent(BridgePojo.class));
    }

    @Test
    public void captureSendsTheElementThenUploadsTheScreenshotThenSendsItsId() throws Exception {
        record();
        final JSONObject element = capture(23, activity.findViewById(ExampleActivity.BUY));
        assertEquals(ExampleActivity.BUY, element.getJSONObject("ElementDescription").getJSONArray("path").getJSONObject(0).getInt("id"));
        final String imageId = element.getJSONObject("screenShotData").getString("imageId");
        assertEquals(imageId, editor.next(6).getString("imageId"));
        // get(0) takes the first post to the upload path. The failing-upload test posts under
        // /down, a different path.
        final VendorServer.Post upload = server.posts(VendorServer.UPLOAD_PATH).get(0);
        assertTrue(upload.body.contains("imageId=" + imageId));
        assertTrue(upload.body.contains("userId=user-1"));
        // The form-encoded "data:image/jpeg;base64," prefix: ':' is %3A, '/' is %2F, ';' is %3B,
        // ',' is %2C.
        assertTrue(upload.body.contains("imageDataUrl=data%3Aimage%2Fjpeg%3Bbase64%2C"));
    }

    @Test
    public void aFailedScreenshotUploadKeepsTheUserTokenOutOfTheLogs() throws Exception {
        record();
        final LogPref logs = new LogPref(app);
        // Nothing is served under /down, so the screenshot upload fails. The URLs are built from
        // this setting when they are used.
        System.setProperty("synotor.baseUrl", server.baseUrl() + "/down");
        try {
            capture(23, activity.findViewById(ExampleActivity.BUY));
            // Waits until the failure is logged before checking for the token, so the check sees
            // the error line.
            assertTrue(Host.await(() -> logs.getLogs().values().stream().anyMatch(line -> ((String) line).contains("onErrorResponse"))));
        } finally {
            // Restored in finally so later tests in the class reach the server even if the wait
            // fails.
            System.setProperty("synotor.baseUrl", server.baseUrl());
        }

        assertFalse(logs.getLogs().values().stream().anyMatch(line -> ((String) line).contains("token-1")));
    }

    @Test
    public void cancelFromTheBarSendsCancel() throws Exception {
        record();
        // Starting a capture is what brings up the bar with the cancel button.
        send("{'type':2,'userId':'user-1','userToken':'token-1','deployableType':23}");
        final View cancel = Host.awaitWindowView(R.id.mLlCancel);

        cancel.performClick();

        assertNotNull(editor.next(4));
    }

    @Test
    public void stopFromTheEditorWhileMappingGivesTheAppItsTouchesBack() throws Exception {
        record();
        send("{'type':2,'userId':'user-1','userToken':'token-1','deployableType':23}");
        final View logo = Host.awaitWindowView(R.id.mIvLogo);
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));

        // Stop arrives while the logo has been tapped and the bar is still up.
        send("{'type':4}");
        assertTrue(Host.await(() -> !logo.isAttachedToWindow()));

        final View buy = activity.findViewById(ExampleActivity.BUY);
        final boolean[] clicked = new boolean[1];
        buy.setOnClickListener(v -> clicked[0] = true);
        // DOWN then UP on the button; the click counts only if the bar no longer takes touches.
        buy.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        buy.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Host.idle();
        assertTrue(clicked[0]);
    }

    @Test
    public void appGoingInactiveAndActiveIsSentToTheEditor() throws Exception {
        record();

        screen.pause();
        // Runs the main looper 600 ms on, so work the pause posted with a delay can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotNull(editor.next(10));
        screen.resume();
        assertNotNull(editor.next(11));
    }

    @Test
    public void livePreviewShowsTheAppletOnTheFoundView() throws Exception {
        record();

        send("{'type':3,'deployableType':24," + STYLE + ",'IdentifySettings':{'ElementDescription':" + BUY_PATH + "}}");

        assertTrue(Host.await(() -> Host.find((ViewGroup) activity.getWindow().getDecorView(), Tooltip.class) != null));
    }

    @Test
    public void livePreviewOfAViewWithNoIdInAListRowWithNoIdLandsOnThatView() throws Exception {
        final ListView list = textList(3);
        ((ViewGroup) activity.findViewById(ExampleActivity.ROOT)).addView(list, new LinearLayout.LayoutParams(300, 300));
        Host.idle();

        assertTrue("the tooltip's target is the text, not its row",
                previewTapReachesTarget(((ViewGroup) list.getChildAt(2)).getChildAt(0)));
    }

    @Test
    public void livePreviewOfAViewInAListWithNoIdInsideAnotherListLandsOnThatView() throws Exception {
        final ListView inner = textList(3);
        final LinearLayout outerRow = new LinearLayout(activity);
        // Only the outer row gets an id; the inner list and its rows have none, which is the case
        // under test.
        outerRow.setId(0x7f0b0010);
        outerRow.addView(inner, new LinearLayout.LayoutParams(300, 130));
        ((ViewGroup) activity.findViewById(ExampleActivity.ROOT)).addView(list(java.util.Collections.singletonList(outerRow)),
                new LinearLayout.LayoutParams(300, 160));
        Host.idle();

        assertTrue("the inner list's row, not the outer list's", previewTapReachesTarget(((ViewGroup) inner.getChildAt(2)).getChildAt(0)));
    }

    @Test
    public void livePreviewOfAViewNotFoundPromptsTheUser() throws Exception {
        record();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The buy path with an id that is on no view, so the element cannot be found.
        send("{'type':3,'deployableType':23," + STYLE + ",'IdentifySettings':{'ElementDescription':"
                + BUY_PATH.replace(String.valueOf(ExampleActivity.BUY), "12345") + "}}");

        assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && activity.getString(R.string.recorder_dialog_error_no_preview).equals(message(ShadowAlertDialog.getLatestAlertDialog()))));
    }

    @Test
    public void noEditorWithinTenSecondsShowsTheStopDialogWhoseButtonLeavesRecording() throws Exception {
        // The relay is not at this address, so no editor ever joins.
        Host.openEditor("com.synotor.qr", captureUri("http://127.0.0.1:9"));
        assertTrue(Host.await(() -> host.isState(20)));

        // 11 s is past the ten seconds the test name gives for waiting on an editor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && activity.getString(R.string.recorder_dialog_error_establish_connection).equals(message(ShadowAlertDialog.getLatestAlertDialog()))));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mCta).performClick();

        assertTrue(Host.await(() -> host.isState(2)));
    }

    @Test
    public void editorActivityNotFromTheQrAppOffersTheDownloadAndKeepsPlaying() throws Exception {
        // A caller other than com.synotor.qr should leave the session in state 10 and show a
        // dialog.
        Host.openEditor("com.other.app", captureUri(relay.url()));
        Host.idle();

        assertTrue(host.isState(10));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        // Its uri is not kept, so the next session plays; one from the QR app while no session runs
        // is kept and puts the next session straight into recording.
        stopSession();
        start(new com.synotor.sdk.api.SynoTorConfig(GUID));
        assertTrue(Host.await(() -> host.isState(10)));
        stopSession();
        Host.openEditor("com.synotor.qr", captureUri(relay.url()));
        start(new com.synotor.sdk.api.SynoTorConfig(GUID));
        assertTrue(Host.await(() -> host.isState(20)));
    }
}
