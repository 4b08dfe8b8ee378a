/*
 * Runs the on-screen flow for picking an app view and mapping it. The flow uses a capture bar,
 * touch listeners on the app's views, a live preview, and a result sent to a weakly held
 * ICaptureBroadcast. attachPreview must run first, because it creates the bar that most other
 * methods use without a null check. One logo tap arms the controller and a second tap starts
 * mapping. The next touch on an app view is turned into a view path, highlighted and previewed.
 * Approve, cancel or reselect then confirms, exits or restarts. The armed, mapping and busy flags
 * carry this state between the bar callbacks and onTouch.
 */
package com.synotor.sdk.inner.capture;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;

import com.synotor.sdk.api.SynoTor;
import com.synotor.sdk.api.SynoTorConfig;
import com.synotor.sdk.inner.capture.view.CaptureBarView;
import com.synotor.sdk.inner.capture.view.CaptureDialogView;
import com.synotor.sdk.inner.capture.view.preview.LivePreviewManager;
import com.synotor.sdk.inner.finder.ViewToJson;
import com.synotor.sdk.inner.finder.ViewsMapperAndTouchListener;
import com.synotor.sdk.inner.finder.pojos.ViewMapperPojo;
import com.synotor.sdk.inner.finder.pojos.ViewPathWrapperPojo;
import com.synotor.sdk.inner.finder.pojos.ViewPrintScreenPojo;
import timber.log.Timber;
import com.synotor.sdk.inner.lifecycle.context.ScreensMap;
import com.synotor.sdk.inner.views.OnAppletHasNoRoom;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

/**
 * controller class between the capture view-components to the is-mapping internal mechanism
 */
@UiThread
public final class CaptureController implements View.OnClickListener, View.OnTouchListener, ICaptureController, OnAppletHasNoRoom {

    /**
     * Filled by CaptureController_MembersInjector when the constructor calls the component.
     */
    @Inject SynoTorConfig config;
    @Inject Context context;
    @Inject ScreensMap screensMap;

    /**
     * Weak so that the controller does not keep its holder alive. Every get() assumes the holder
     * is still reachable.
     */
    private final WeakReference<ICaptureBroadcast> broadcast;

    private LivePreviewManager previewManager;
    private ViewPathWrapperPojo selectedPath;
    /**
     * Weak so that a highlighted view from a closed screen can still be garbage-collected.
     */
    private WeakReference<View> selectedView;
    private ViewsMapperAndTouchListener mapper;

    private CaptureBarView barView;

    /**
     * armed means the logo has already been tapped once, so the next tap starts mapping. mapping
     * means touch listeners are attached to the app's views.
     */
    private volatile boolean armed;
    private volatile boolean mapping;
    /**
     * Set after a view is captured, so further touches are swallowed until resetTouch or onNoRoom
     * clears it.
     */
    private boolean busy;

    @UiThread
    public CaptureController(final ICaptureBroadcast holder) {
        SynoTor.getInstance().getSynoTorComponent().injectCaptureController(this);
        broadcast = new WeakReference<>(holder);
    }

    private CaptureBarView createBarView() {
        // A new bar starts disarmed and not mapping, so the first logo tap only animates it.
        armed = false;
        mapping = false;

        CaptureBarView barView = new CaptureBarView(context, true);

        barView.getViewHolder().logoIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleCapture();
                }
                return false;
            }
        });

        barView.getViewHolder().approveLayout.setOnClickListener(this);
        barView.getViewHolder().cancelLayout.setOnClickListener(this);
        barView.getViewHolder().reselectIcon.setOnClickListener(this);

        return barView;
    }

    @Override
    public void attachPreview(final LivePreviewManager preview) {
        previewManager = preview;
        previewManager.setNoRoomListener(this);
        barView = createBarView();
        barView.show();
    }

    @Override
    public void destroy() {
        if (barView != null) {
            clearHighlight();
            // Takes the mapper's touch listeners off the app's views.
            setMappingActive(false);
            barView.slideViews(true);
            barView.hide();
            barView = null;
        }
    }

    @Override
    public void pause() {
        synchronized (CaptureController.class) {
            if (barView != null) {
                barView.setButtonsEnabled(true);
                barView.animateBar(true);
            }
        }
    }

    @Override
    public void resume() {
        synchronized (CaptureController.class) {
            if (barView != null) {
                // Detaches the app-view touch listeners before disabling the bar buttons.
                setMappingActive(false);
                barView.setButtonsEnabled(false);
            }
        }
    }

    @Override
    public void dismiss() {
        if (barView != null) {
            barView.hideTouchOverlay();
            setMappingActive(false);
            stateChanged(true);
        }
    }

    @Override
    public void discard() {
        if (barView != null) {
            barView.hideTouchOverlay();
            setMappingActive(false);
            stateChanged(true);
        }
    }

    @Override
    public void setActive(final boolean active) {
        if (barView != null) {
            barView.setReselectState(true);
            barView.animateBar(false);
            barView.setBarHidden(!active);
            // Inverted on purpose: deactivating the bar starts mapping and arms the controller,
            // while activating it stops mapping.
            setMappingActive(!active);
            if (!active) armed = true;
        }
    }

    @Override
    public void resetTouch() {
        busy = false;
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();

        if (viewId == barView.getViewHolder().approveLayout.getId()) {
            confirmMapping();
        } else if (viewId == barView.getViewHolder().cancelLayout.getId()) {
            exitCapture();
        } else if (viewId == barView.getViewHolder().reselectIcon.getId()) {
            resetCapture();
        }
    }

    /**
     * While disarmed, a call only animates the bar and arms. Each call while armed clears any
     * highlight and starts mapping again.
     */
    public void toggleCapture() {
        if (armed) {
            clearHighlight();
            barView.setReselectState(false);
            setMappingActive(true);
        } else {
            barView.animateBar(false);
            armed = true;
        }
    }

    public void confirmMapping() {
        clearHighlight();
        barView.hide();
        // Requires a successful onTouch first, since selectedView and selectedPath are only set
        // there. The bar is hidden before the view print-screen object is built.
        ViewPrintScreenPojo viewPrintScreen = new ViewPrintScreenPojo(currentActivityRef(), selectedView.get());
        ViewMapperPojo finalElement = new ViewMapperPojo(selectedPath, viewPrintScreen);
        broadcast.get().onMapped(finalElement);
    }

    public void resetCapture() {
        clearHighlight();
        armed = false;
        stateChanged(true);
        barView.setReselectState(true);
        barView.animateBar(true);
    }

    public void exitCapture() {
        broadcast.get().onCancel(); //notifies the holder that the capture flow was canceled.
        clearHighlight();
        // destroy detaches the touch listeners and drops the bar, so no bar-using method works
        // until attachPreview runs again.
        destroy();
    }

    private synchronized void stateChanged(final boolean hidden) {
    }

    private synchronized void setMappingActive(final boolean active) {
        // Returns early when already in the requested state, which also keeps the nested false
        // calls below from repeating.
        if (active == mapping) return;

        mapping = active;
        if (mapping) {
            final WeakReference<Activity> activityRef = currentActivityRef();
            if (activityRef != null && activityRef.get() != null) {
                // A fresh mapper is created on every activation, with this controller as the touch
                // listener for the app's views.
                mapper = new ViewsMapperAndTouchListener(currentActivityRef(), this);

                if (!mapper.attachTouchListeners()) {
                    // The nested call sets mapping back to false and detaches this mapper. The
                    // outer call then applies the same false state to the bar.
                    setMappingActive(false);
                }
            } else {
                setMappingActive(false);
            }
        } else if (mapper != null) {
            mapper.detachTouchListeners();
        }
        barView.slideViews(mapping);
        barView.setExpanded(mapping);
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // Only ACTION_DOWN is handled. Other events return false and reach the app view.
        if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
        if (currentActivity() == null) return false;
        // While busy, the touch is consumed without capturing, so a second tap cannot replace the
        // selection.
        if (busy) return true;

        final ViewPathWrapperPojo wrapper = new ViewToJson(view, currentActivity()).getWrapper();
        if (wrapper != null) {
            busy = true;
            updateBarPosition(view);
            clearHighlight();
            highlightView(view);
            selectedPath = wrapper;
        } else {
            Timber.e("onTouch() ViewToJson returned null! view data: %s", view.toString());
        }

        // Mapping stops after any handled down event, even when no path could be built, so the
        // user must tap the logo again to retry.
        setMappingActive(false);

        // Returning true keeps the touched app view from acting on the tap.
        return true;
    }

    private void updateBarPosition(final View view) {
        int l[] = new int[2];
        view.getLocationOnScreen(l);
        // Compares the view's bottom edge with two thirds of the root height, using integer
        // division. For a root of 1000 px the limit is 1000/3*2 = 666, so a view at y 600 with
        // height 100 ends at 700 and takes the false branch.
        if (l[1] + view.getHeight() > view.getRootView().getHeight() / 3 * 2) {
            stateChanged(false);
        } else {
            stateChanged(true);
        }
    }

    private void highlightView(final View view) {
        selectedView = new WeakReference<>(view);
        barView.showTouchOverlay();

        // show the live preview of the selected view
        previewManager.showPreview(currentActivityRef(), selectedView);
    }

    @Override
    public void onNoRoom() {
        // Clears busy so that the reselect after the dialog can capture a new view.
        busy = false;
        clearHighlight();
        final CaptureDialogView captureDialogView = new CaptureDialogView(CaptureDialogView.DialogType.TOO_BIG);
        captureDialogView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureDialogView.dismiss();
                // Arming before toggleCapture makes that call start mapping again instead of only
                // animating the bar.
                armed = true;
                barView.setReselectState(true);
                toggleCapture();
            }
        });
        captureDialogView.showDialog(currentActivity());
    }

    private void clearHighlight() {
        // The preview is dismissed only while the selected view is still alive. The touch overlay
        // is hidden in every case.
        if (selectedView != null && selectedView.get() != null) {
            previewManager.dismissPreview();
        }
        barView.hideTouchOverlay();
    }

    private WeakReference<Activity> currentActivityRef() {
        return ScreensMap.getActivityRef(screensMap);
    }

    private Activity currentActivity() {
        return ScreensMap.getActivity(screensMap);
    }
}
