/*
 * Subclass hooks called around showing and drawing the spotlight.
 */
package com.synotor.sdk.inner.views.spotlight.base;

import android.graphics.Canvas;

public interface SpotlightInterface {
    void onBeforeShow();
    void onAfterShow();
    void onBeforeDraw(Canvas canvas);
}
