/*
 * Chooses, shows and later dismisses one preview overlay for a connector's data. showPreview
 * stores the weak activity and view references, then picks a preview by type. With no deployable
 * data it uses a plain LivePreviewView border. Deployable type 24 gives a Tooltip, and spotlight
 * types 1 and 2 give an arrow or aura spotlight. Any other spotlight type falls back to the plain
 * border. The chosen preview gets the current no-room listener, is shown, and is kept so
 * dismissPreview can close it with the call that matches its type.
 */
package com.synotor.sdk.inner.capture.view.preview;

import android.app.Activity;
import android.view.View;

import com.synotor.sdk.inner.capture.pojo.ConnectorBasePojo;
import timber.log.Timber;
import com.synotor.sdk.inner.views.AppletInterface;
import com.synotor.sdk.inner.views.OnAppletHasNoRoom;
import com.synotor.sdk.inner.views.spotlight.arrow.ArrowSpotlightView;
import com.synotor.sdk.inner.views.spotlight.aura.AuraSpotlightView;
import com.synotor.sdk.inner.views.spotlight.base.SpotlightBase;
import com.synotor.sdk.inner.views.tooltip.Tooltip;

import java.lang.ref.WeakReference;

public class LivePreviewManager {

    private final ConnectorBasePojo connectorPojo;

    /**
     * Held weakly; getNoRoomListener yields null if it was never set or has been collected.
     */
    private WeakReference<OnAppletHasNoRoom> noRoomListenerRef;
    private WeakReference<Activity> activityRef;
    private WeakReference<View> viewRef;

    /**
     * Null until showPreview runs, so an earlier dismissPreview does nothing.
     */
    private AppletInterface currentApplet;

    public LivePreviewManager(ConnectorBasePojo pojo)
    {
        connectorPojo = pojo;
    }

    public void setNoRoomListener(OnAppletHasNoRoom listener)
    {
        noRoomListenerRef = new WeakReference<>(listener);
    }

    public void showPreview(WeakReference<Activity> activityRef, WeakReference<View> viewRef)
    {
        this.activityRef = activityRef;
        this.viewRef = viewRef;

        AppletInterface preview = null;

        if (connectorPojo.getDeployableData() == null) //no spotlight data - live preview
        {
            preview = new LivePreviewView(activityRef.get(), viewRef.get());
        }
        else // preview type is based on spotlight type
        {
            // This check runs before the spotlight type is read, so type 24 always gives a
            // Tooltip, whatever spotlight type the data carries.
            if (connectorPojo.getDeployableType() == 24)
            {
                preview = new Tooltip(activityRef.get(), viewRef.get(), connectorPojo.getDeployableData());
            }
            else
            {
                switch (connectorPojo.getDeployableData().getSpotlightType())
                {
                    case 1:
                        preview = new ArrowSpotlightView(this.activityRef.get(), this.viewRef.get(), connectorPojo.getDeployableData());
                        break;

                    case 2:
                        preview = new AuraSpotlightView(this.activityRef.get(), this.viewRef.get(), connectorPojo.getDeployableData());
                        break;
                }
            }

        }

        // Reached when the spotlight type is neither 1 nor 2, for example 3: the data is logged
        // and the plain border is shown instead.
        if (preview == null)
        {
            Timber.e("addView() couldn't initialize preview. data: %s", connectorPojo.toString());
            preview = new LivePreviewView(this.activityRef.get(), this.viewRef.get());
        }

        // The listener is read only here, so a setNoRoomListener call made after showPreview does
        // not reach a preview that is already showing.
        preview.setOnAppletHasNoRoom(getNoRoomListener());
        preview.show();
        currentApplet = preview;
    }

    private OnAppletHasNoRoom getNoRoomListener()
    {
        if (noRoomListenerRef == null || noRoomListenerRef.get() == null) return null;
        else return noRoomListenerRef.get();
    }

    /**
     * Any other AppletInterface type, or null, is ignored; currentApplet is not cleared, so
     * calling this again repeats the close on the same preview.
     */
    public void dismissPreview()
    {
        if (currentApplet instanceof LivePreviewView)
        {
            ((LivePreviewView)currentApplet).hide();
        }
        else if (currentApplet instanceof Tooltip)
        {
            ((Tooltip)currentApplet).dismissIfAttached();
        }
        else if (currentApplet instanceof SpotlightBase)
        {
            ((SpotlightBase)currentApplet).dismiss();
        }
    }
}
