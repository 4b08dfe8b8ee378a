/*
 * Holds the tooltip's target view and its window position, read once at construction, and reports
 * the target's window-space bounds for touch tests.
 */
package com.synotor.sdk.inner.views.tooltip;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.synotor.sdk.inner.views.TargetScreen;

public class TooltipTargetView extends TargetScreen {
    private final View view;
    private final int windowX;
    private final int windowY;

    public TooltipTargetView(Activity context, View target) {
        super(context);
        this.view = target;

        int[] targetLocation = new int[2];
        // Captured once here; getBounds keeps this origin but reads the width and height on each
        // call.
        target.getLocationInWindow(targetLocation);
        windowX = targetLocation[0];
        windowY = targetLocation[1];
    }

    public View getView() {
        return view;
    }

    public int getWindowX() {
        return windowX;
    }

    public int getWindowY() {
        return windowY;
    }

    public Rect getBounds() {
        // E.g. origin (40, 300) and size 200×80 give Rect(40, 300, 240, 380).
        return new Rect(windowX, windowY, windowX + view.getWidth(), windowY + view.getHeight());
    }
}
