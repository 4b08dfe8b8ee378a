/*
 * Runs the capture state of the state machine. It opens a socket.io connection and reacts to
 * server messages by starting a touch capture, showing a live preview, closing the success view or
 * stopping. Captured view data and screenshots are sent back to the server. Socket callbacks
 * arrive off the main thread, so UI work is posted to the main thread and sends and uploads to the
 * state thread. A connect dialog stays up until a first message has arrived and a minimum delay
 * has passed, and a timeout shows an error dialog if nothing connects.
 */
package com.synotor.sdk.inner.capture.state;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Looper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.synotor.sdk.api.SynoTorConfig;
import com.synotor.sdk.inner.capture.CaptureController;
import com.synotor.sdk.inner.capture.ICaptureBroadcast;
import com.synotor.sdk.inner.capture.ICaptureController;
import com.synotor.sdk.inner.capture.pojo.CaptureDataPojo;
import com.synotor.sdk.inner.capture.pojo.LivePreviewDataPojo;
import com.synotor.sdk.inner.capture.socket.Connector;
import com.synotor.sdk.inner.capture.socket.SocketConnector;
import com.synotor.sdk.inner.capture.view.CaptureDialogView;
import com.synotor.sdk.inner.capture.view.CaptureSuccessfulView;
import com.synotor.sdk.inner.capture.view.preview.LivePreviewManager;
import com.synotor.sdk.inner.di.SynoTorComponent;
import com.synotor.sdk.inner.finder.JsonToView;
import com.synotor.sdk.inner.finder.pojos.ViewMapperPojo;
import com.synotor.sdk.inner.fsm.IStateMachine;
import com.synotor.sdk.inner.fsm.OnOrientationChangedEvent;
import com.synotor.sdk.inner.fsm.base.AState;
import timber.log.Timber;
import com.android.volley.RequestQueue;
import com.synotor.sdk.inner.lifecycle.context.ScreensMap;
import com.synotor.sdk.inner.lifecycle.events.OnActivityCreatedEvent;
import com.synotor.sdk.inner.lifecycle.events.OnActivityDestroyedEvent;
import com.synotor.sdk.inner.so.SOAlert;
import com.synotor.sdk.inner.so.SOSnackbar;
import com.synotor.sdk.inner.utils.AndroidUtils;
import com.synotor.sdk.inner.views.OnAppletDismissed;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class StateRecorder extends AState implements ICaptureBroadcast, Connector.IView {
    /**
     * Timeout of the connect dialog. If after 10 000 ms no message has arrived and the socket is
     * not connected, the connection is dropped and the error dialog is shown.
     */
    private static final int RECORDING_DIALOG_TIMEOUT = 1000 * 10; // 10 seconds

    /**
     * Minimum time the connect dialog stays visible. Even if the first message comes after 200 ms,
     * the dialog closes only once this 2 000 ms delay has run out.
     */
    private static final int RECORDING_DIALOG_DELAY = 1000 * 2; // 2 seconds


    /**
     * These injected fields are filled by inject() through the dependency component and are null
     * until that call.
     */
    @Inject
    SynoTorConfig config;
    @Inject
    ScreensMap screensMap;
    @Inject
    Context context;
    @Inject
    Gson gson;
    @Inject
    RequestQueue requestQueue;

    /**
     * Created by a runnable that the constructor posts to the main thread. The other uses are also
     * posted there, or already run there, so they queue behind its creation.
     */
    private ICaptureController captureController;

    /**
     * Created in the constructor but connected only in onEnter. It is disconnected in onExit, on
     * timeout, or by a dialog button.
     */
    private final SocketConnector socketConnector;

    /**
     * The preview currently on screen. It is dismissed and cleared when any server message arrives
     * and when the state exits.
     */
    private LivePreviewManager previewManager;
    /**
     * Data from the last capture start. onMapped reads the user id and token from it for the
     * screenshot upload.
     */
    private CaptureDataPojo captureData;

    /**
     * True from a capture start until stopCapture or resetState. Together with messageReceived, it
     * decides whether a lost connection shows the stop dialog.
     */
    private boolean recording;
    /**
     * These two flags are set on different threads (posted runnables and a timer callback), hence
     * volatile. dismissDialogIfReady closes the connect dialog only when both are true.
     */
    private volatile boolean messageReceived;
    private volatile boolean delayElapsed;

    /**
     * Only the connect and error dialogs are stored here. The capture and prompt dialogs are kept
     * in locals, so dismissDialog does not reach them.
     */
    private CaptureDialogView dialogView;
    private CaptureSuccessfulView successView;
    /**
     * -1 means no dialog; otherwise the DialogType to show again on a new activity.
     */
    private int dialogState;
    /**
     * Timeout of the connect dialog. It is cancelled when the dialog becomes ready to close, when
     * the connection is lost, and on reset, so its error branch cannot fire afterwards.
     */
    private CountDownTimer timeoutTimer;


    public StateRecorder(final IStateMachine stateMachine, final String socketId, final String url) throws URISyntaxException {
        super(20, stateMachine);


        // The controller is built on the main thread. It receives this object, which implements
        // the ICaptureBroadcast callbacks onMapped and onCancel.
        getStateMachine().postToMainThread(new Runnable() {
            @Override
            public void run() {
                captureController = new CaptureController(StateRecorder.this);
            }
        });

        // The connector gets this object as its IView, so socket messages, errors and disconnects
        // come back to onMessage, onError and onDisconnected.
        socketConnector = new SocketConnector(url, socketId, this);

        // The connect dialog is set up before the socket connects in onEnter. The helper re-posts
        // itself to the main thread if the constructor runs elsewhere.
        showStartDialog();
    }

    @Override
    protected boolean subscribesToBus() {
        return true;
    }

    @Override
    public void inject(SynoTorComponent synoTorComponent) {
        synoTorComponent.injectStateRecorder(this);
    }

    @Override
    public void onEnter() {
        super.onEnter();

        // Registers the listeners, connects, and emits join with the socket id. Once the server
        // answers with joined, the SDK version is sent.
        socketConnector.connect();
    }

    @Override
    public void onExit() {
        super.onExit();

        // The socket is closed on the calling thread. The preview removal, controller teardown and
        // switch to state 2 are posted to the main thread, so they run after any work already
        // queued there.
        socketConnector.disconnect();

        getStateMachine().postToMainThread(new Runnable() {
            @Override
            public void run() {

                if (previewManager != null) {
                    previewManager.dismissPreview();
                    previewManager = null;
                }

                captureController.destroy();

                getStateMachine().changeState(2);
            }
        });
    }


    // region Events

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewActivityCreatedEvent(OnActivityCreatedEvent event) {
        // A new activity drops the touch capture layer. The dialog recorded in dialogState is
        // rebuilt on it: for example, CONNECT shows the connect dialog again, while -1 shows
        // nothing.
        getStateMachine().postToMainThread(new Runnable() {
            @Override
            public void run() {
                // New activity was created...
                captureController.dismiss(); // remove the touch capture layer
                if (dialogState != -1) {
                    // show again the dialog that was showing on the previous activity
                    switch (dialogState) {
                        case CaptureDialogView.DialogType.CONNECTION_ERROR:
                            showStopDialog();
                            break;
                        case CaptureDialogView.DialogType.PICKER_NO_PREVIEW:
                            showPromptDialog();
                            break;
                        case CaptureDialogView.DialogType.CONNECT:
                            showStartDialog();
                            break;
                        default:
                            break;
                    }
                }
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityDestroyedEvent(OnActivityDestroyedEvent event) {
        getStateMachine().postToMainThread(new Runnable() {
            @Override
            public void run() {
                captureController.discard();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrientationChangedEvent(final OnOrientationChangedEvent event) {
        getStateMachine().postToMainThread(new Runnable() {
            @Override
            public void run() {
                captureController.dismiss();// remove the touch capture layer
            }
        });
    }

    @Override
    public void setActive(final boolean active) {
        // The controller is toggled on the main thread, but the server is told at once: type 11 on
        // activation, 10 on deactivation. sendType sends nothing and returns false while the
        // socket is not connected.
        super.setActive(active);

        getStateMachine().postToMainThread(new Runnable() {
            @Override
            public void run() {
                captureController.setActive(active);
            }
        });

        if (active) {
            socketConnector.sendType(11);
        } else {
            socketConnector.sendType(10);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAppletDismissed(OnAppletDismissed event) {
        // The bus delivers this on the main thread, so the controller is called directly instead
        // of through a post.
        captureController.resetTouch();
    }

    // endregion

    // region Messages

    @Override
    public void onMessage(String json, int action) throws JSONException {
        // The first message sets messageReceived and may close the connect dialog. Every message,
        // whatever its action, also removes a preview that is still showing.
        getStateMachine().postToMainThread(new Runnable() {
            @Override
            public void run() {
                // if this is the first message received - dismiss dialog (if any showing)
                if (!messageReceived) {
                    messageReceived = true;
                    dismissDialogIfReady();
                }
                if (previewManager != null) {
                    previewManager.dismissPreview();
                    previewManager = null;
                }
            }
        });

        // The switch runs on the socket thread, and each branch posts its own UI work. Because the
        // preview-clearing runnable above was posted first, a preview created by this same message
        // (action 2 or 3) is not removed by it. Action 2 starts a capture, 3 shows a preview, 20
        // closes the success view and 4 stops the capture; any other action is only logged.
        switch (action) {
            case 2:
                startCapture(json);
                break;

            case 3:
                showLivePreview(json);
                break;

            case 20:
                getStateMachine().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (successView != null) {
                            successView.dismiss();
                        }
                    }
                });
                break;

            case 4:
                stopCapture();
                break;


            default:
                Timber.e("onNewMessage() unknown action: %s with data: %s", action, json);
                break;
        }
    }

    private void startCapture(final String data) {
        // captureData and recording are set on the socket thread. Then, on the main thread, the
        // preview is attached to the controller, the controller is paused and the capture dialog
        // is shown.
        final CaptureDataPojo capturePojo = CaptureDataPojo.fromJson(data);
        captureData = capturePojo;
        recording = true;

        getStateMachine().postToMainThread(new Runnable() {
            @Override
            public void run() {
                previewManager = new LivePreviewManager(capturePojo);
                captureController.attachPreview(previewManager);
                captureController.pause();
                showCaptureDialog();
            }
        });
    }

    private void showLivePreview(final String data) throws JSONException {

        // If there is no activity, or it has been collected, the message is dropped and nothing is
        // shown.
        final WeakReference<Activity> activityRef = ScreensMap.getActivityRef(screensMap);

        final LivePreviewDataPojo livePreviewDataPojo = LivePreviewDataPojo.fromJson(data, gson);

        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        // Types 23 and 24 look up the target view in the current activity from the parsed view
        // path. View state 0 shows the preview anchored to that view; any other state shows the
        // prompt dialog instead. Other types show the bridge data at once: creative type 10 as a
        // snackbar, any other as an alert.
        switch (livePreviewDataPojo.getDeployableType()) {
            case 23:
            case 24:

                getStateMachine().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        final JsonToView jsonToView = new JsonToView(activityRef, livePreviewDataPojo.getViewJson());

                        if (jsonToView.getViewState() == 0) {
                            final View targetView = jsonToView.getTargetView();

                            previewManager = new LivePreviewManager(livePreviewDataPojo);
                            previewManager.showPreview(activityRef, new WeakReference<>(targetView));
                        } else {
                            showPromptDialog();
                        }
                    }
                });
                break;

            default:
                if (livePreviewDataPojo.getBridgeData().getCreativeType() == 10) {
                    // The snackbar is attached to the activity's android.R.id.content container,
                    // the root that holds the app's layout.
                    ViewGroup targetView = (ViewGroup) activityRef.get().findViewById(android.R.id.content);
                    new SOSnackbar(targetView, livePreviewDataPojo.getBridgeData(), "");
                } else {
                    SOAlert.show(activityRef.get(), livePreviewDataPojo.getBridgeData(), "");
                }

        }
    }

    /**
     * Stopping only destroys the controller and clears recording. The preview was already removed
     * by the runnable that onMessage posted first.
     */
    private void stopCapture() {
        getStateMachine().postToMainThread(new Runnable() {
            @Override
            public void run() {
                captureController.destroy();
                recording = false;
            }
        });
    }

    @Override
    public void onError(String message) {
        Timber.e("onError() web socket error. cause: %s", message);

        // Both an error and a disconnect lead to the same cleanup.
        onConnectionLost();
    }

    @Override
    public void onDisconnected() {
        onConnectionLost();
    }

    /**
     * shows the stop dialog if a capture was in progress and removes the capture layer
     */
    private void onConnectionLost() {
        // The stop dialog appears only if a capture started after a first message arrived. A drop
        // before any message, or outside a capture, shows no dialog. In every case the controller
        // is destroyed and the timeout is cancelled.
        getStateMachine().postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (messageReceived && recording) {
                    showStopDialog();
                }
                captureController.destroy();
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
            }
        });

    }

    // endregion

    // region ICaptureBroadcast

    @Override
    public void onMapped(final ViewMapperPojo viewMapperPojo) {
        // The element JSON is sent with type 5 and the screenshot is uploaded on the state thread,
        // while resetState is posted to the main thread. The two queues run independently, so the
        // reset does not wait for the upload.
        getStateMachine().postToStateThread(new Runnable() {
            @Override
            public void run() {
                // Build and send element to socket.
                final String elementJson = gson.toJson(viewMapperPojo);
                socketConnector.sendElement(5, elementJson);

                // Upload the captured screenshot.
                viewMapperPojo.getScreenShot().uploadImage(config.getServer(), requestQueue, captureData.getUserId(), captureData.getUserToken(), socketConnector);

                // Prompt the user with success screen.
                showCaptureSuccess();
            }
        });
        getStateMachine().postToMainThread(new Runnable() {
            @Override
            public void run() {
                resetState();
            }
        });
    }

    /**
     * notifies the server that the capture was cancelled and resets the state
     */
    @Override
    public void onCancel() {
        // Only type 4 is sent; no element or screenshot goes out. The flags and controller are
        // then reset on the main thread.
        socketConnector.sendType(4);

        getStateMachine().postToMainThread(new Runnable() {
            @Override
            public void run() {
                resetState();
            }
        });
    }


    @UiThread
    private void resetState() {
        // With messageReceived cleared, the next server message counts as a first message again
        // and re-runs dismissDialogIfReady. With delayElapsed cleared, that call cannot close
        // dialogView until the delay timer fires again.
        captureController.destroy();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        recording = false;
        messageReceived = false;
        delayElapsed = false;
    }
    // endregion

    // region Dialog view


    private void showCaptureSuccess() {
        // dismissDialog closes only the stored connect or error dialog. The success view is built
        // on the main thread over the activity's content view. Its button sends type 20, the same
        // number the server sends to close it, and then closes it.
        dismissDialog();

        final Activity activity = ScreensMap.getActivity(screensMap);
        if (activity != null) {
            getStateMachine().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    successView = new CaptureSuccessfulView(AndroidUtils.findContentView(activity));
                    successView.show(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            socketConnector.sendType(20);
                            successView.dismiss();
                        }
                    });
                }
            });

        }

    }

    private void showCaptureDialog() {

        // Each dialog helper checks the looper. Off the main thread, it re-posts itself and
        // returns, so its body always runs on the main thread.
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            getStateMachine().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    showCaptureDialog();
                }
            });
            return;
        }

        dismissDialog();

        // dialogState is not set for this dialog, and the dialog is held only in a local, so only
        // its own button closes it.
        final CaptureDialogView dialog = new CaptureDialogView(CaptureDialogView.DialogType.CAPTURE);
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // With no current activity, the dialog is built but never shown.
        final Activity activity = ScreensMap.getActivity(screensMap);
        if (activity != null) {
            dialog.showDialog(activity);
        }
    }

    private void showStartDialog() {

        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            getStateMachine().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    showStartDialog();
                }
            });
            return;
        }

        dialogState = CaptureDialogView.DialogType.CONNECT;

        dismissDialog();

        final Activity activity = ScreensMap.getActivity(screensMap);
        if (activity != null) {
            // This dialog cannot be cancelled. Its button clears dialogState so a new activity
            // will not reshow it, then disconnects the socket, resumes the controller and closes
            // the dialog.
            dialogView = new CaptureDialogView(activity, CaptureDialogView.DialogType.CONNECT);
            dialogView.setCancelable(false);
            dialogView.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogState = -1;
                    socketConnector.disconnect();
                    captureController.resume();
                    dialogView.dismiss();
                }
            });
            dialogView.showDialog();

            // Both timers are created inside a runnable on the state thread, so their callbacks
            // fire there. dismissDialogIfReady and the timeout body then post back to the main
            // thread.
            getStateMachine().postToStateThread(new Runnable() {
                @Override
                public void run() {
                    // This delay timer is not kept and cannot be cancelled. After 2 000 ms it sets
                    // delayElapsed: a first message at 500 ms closes the dialog at 2 000 ms, while
                    // a message at 3 000 ms closes it on arrival.
                    new CountDownTimer(RECORDING_DIALOG_DELAY, RECORDING_DIALOG_DELAY) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            delayElapsed = true;
                            dismissDialogIfReady();
                        }
                    }.start();

                    // After 10 000 ms, the error path runs only if no message has arrived and the
                    // socket is not connected. A socket that is connected but silent keeps the
                    // connect dialog open.
                    timeoutTimer = new CountDownTimer(RECORDING_DIALOG_TIMEOUT, RECORDING_DIALOG_TIMEOUT) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            getStateMachine().postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!messageReceived && !socketConnector.isConnected()) {
                                        socketConnector.disconnect();

                                        // messageReceived is false here, so this call does not
                                        // close the dialog. showStopDialog replaces it through its
                                        // own dismissDialog.
                                        dismissDialogIfReady();
                                        showStopDialog();
                                    }
                                }
                            });

                        }
                    };
                    timeoutTimer.start();
                }
            });
        }
    }

    private void showStopDialog() {

        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            getStateMachine().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    showStopDialog();
                }
            });
            return;
        }

        dialogState = CaptureDialogView.DialogType.CONNECTION_ERROR;

        dismissDialog();

        // Unlike the connect dialog, this one is built and stored even when no activity is
        // current. Its button clears dialogState, disconnects and switches the machine to state 2.
        dialogView = new CaptureDialogView(CaptureDialogView.DialogType.CONNECTION_ERROR);
        dialogView.setCancelable(false);
        dialogView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogState = -1;
                socketConnector.disconnect();
                dialogView.dismiss();
                getStateMachine().changeState(2);
            }
        });
        final Activity activity = ScreensMap.getActivity(screensMap);
        if (activity != null) {
            dialogView.showDialog(activity);
        }
    }

    private void showPromptDialog() {
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            getStateMachine().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    showPromptDialog();
                }
            });
            return;
        }

        dialogState = CaptureDialogView.DialogType.PICKER_NO_PREVIEW;

        dismissDialog();

        // The prompt dialog lives only in a local. Its button clears dialogState and closes it.
        final CaptureDialogView dialog = new CaptureDialogView(CaptureDialogView.DialogType.PICKER_NO_PREVIEW);
        dialog.setCancelable(false);
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogState = -1;
                dialog.dismiss();
            }
        });
        final Activity activity = ScreensMap.getActivity(screensMap);
        if (activity != null) {
            dialog.showDialog(activity);
        }
    }

    /**
     * dismisses the dialog only once the delay has passed and a message was received
     */
    synchronized private void dismissDialogIfReady() {
        // Called from the delay timer and from the first message; whichever comes second finds
        // both flags set. For example, with the message first and then the delay, the message call
        // does nothing and the timer call closes the dialog. The timeout is cancelled too, so it
        // cannot raise the error dialog afterwards.
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            getStateMachine().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialogIfReady();
                }
            });
            return;
        }

        if (dialogView != null && messageReceived && delayElapsed) {
            dialogState = -1;
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            dialogView.dismiss();
        }
    }

    @UiThread
    private void dismissDialog() {
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            getStateMachine().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            });
            return;
        }

        // Closes only the stored dialogView. When one exists, dialogState goes back to -1 so a new
        // activity will not reshow it.
        if (dialogView != null) {
            dialogState = -1;
            dialogView.dismiss();
        }
    }
    // endregion
}
