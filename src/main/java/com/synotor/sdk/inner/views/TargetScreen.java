/*
 * Records the activity's orientation and the default display's pixel width and height once, at
 * construction; later rotations are not reflected.
 */
package com.synotor.sdk.inner.views;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Captures the activity's current orientation and screen dimensions.
 */
public class TargetScreen {

    private final int width;
    private final int height;
    private final int orientation;

    /**
     * Protected, so only subclasses and classes in this package can create one.
     */
    protected TargetScreen(final Activity activity) {
        orientation = activity.getResources().getConfiguration().orientation;
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
