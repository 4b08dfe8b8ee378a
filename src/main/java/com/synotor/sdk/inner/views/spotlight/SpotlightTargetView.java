/*
 * Describes one spotlight target on screen. Its screen position, center and bounds are read from
 * the target view once, in the constructor, and are never refreshed. The shape choice, padding and
 * circle radius are derived from those values. Rendering draws either a padded rounded rectangle
 * or a circle around the target, and an optional outward offset lets a caller draw a larger copy
 * of the same shape.
 */
package com.synotor.sdk.inner.views.spotlight;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import com.synotor.sdk.inner.utils.AndroidUtils;
import com.synotor.sdk.inner.views.TargetScreen;

public final class SpotlightTargetView extends TargetScreen {

    private final boolean roundedRect;
    private final int screenLeft;
    private final int screenTop;
    private final int padding;
    private final int radius;
    private final View targetView;
    private final RectF bounds;
    private final Point center;
    /**
     * This is an instance initializer, so the value is already set when the constructor body calls
     * computePadding, which uses it as a floor.
     */
    public final int cornerRadius = AndroidUtils.dpToPx(8);


    public SpotlightTargetView(Activity context, View targetView) {
        super(context);
        this.targetView = targetView;
        // These are screen coordinates, not parent-relative ones, so the shape lines up with a
        // full-screen canvas. A target that has not been laid out yet reports a width and height
        // of zero.
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        this.screenLeft = location[0];
        this.screenTop = location[1];
        this.roundedRect = isRoundedRectTarget();
        this.center = new Point(screenLeft + (targetView.getWidth() / 2), screenTop + (targetView.getHeight() / 2));
        this.padding = computePadding();
        // Must run before computeRadius, which reads the bounds through getBounds; reversing the
        // order would read a null.
        this.bounds = computeBounds();
        this.radius = computeRadius();
    }

    private int computePadding() {
        int minSide = (targetView.getWidth() > targetView.getHeight()) ? targetView.getHeight() : targetView.getWidth();
        // Padding is one twentieth of the shorter side, raised to cornerRadius if smaller. For
        // example, a 400x200 px target gives 10, which is lifted to cornerRadius whenever that is
        // larger.
        int padding = minSide / 20;
        return padding < cornerRadius ? cornerRadius : padding;

    }

    private boolean isRoundedRectTarget() {
        int targetWidth = targetView.getWidth();
        int targetHeight = targetView.getHeight();
        // Average of width and height; targets averaging under 40dp get the circle.
        int averageSide = (targetWidth + targetHeight) / 2;
        /* Target should be at least 40dp in order to be displayed as oval with corners */
        if (averageSide < AndroidUtils.dpToPx(40)) {
            return false;
        }
        // Sides within about 20 percent of each other get the circle. A 300x100 target fails both
        // tests and gets the rounded rectangle, while 110x100 passes and gets the circle.
        boolean isSquareOrOval = (targetWidth * 1.2 > targetHeight && targetHeight > targetWidth * 0.8) || (targetHeight * 1.2 > targetWidth && targetWidth > targetHeight * 0.8);
        if (isSquareOrOval) {
            return false;
        }
        return true;
    }

    private int computeRadius() {
        final RectF bounds = getBounds();
        int biggestWidth = Math.max((int) bounds.width() / 2, (int) bounds.height() / 2);
        // Half the larger side times sqrt(2), so the circle covers the corners too. For example,
        // bounds of 100x60 give 50 * 1.414, truncated to 70, which exceeds the 58 px
        // half-diagonal.
        int radius = (int) (biggestWidth * (Math.sqrt(2) / 2) * 2);
        return radius;
    }

    private RectF computeBounds() {
        return new RectF(screenLeft, screenTop, screenLeft + targetView.getWidth(), screenTop + targetView.getHeight());
    }

    public void render(Canvas canvas, Paint paint) {
        renderWithOffset(canvas, paint, 0);
    }


    public void renderWithOffset(Canvas canvas, Paint paint, int offset) {

        // True draws the padded rounded rectangle, and false draws the circle.
        if (isRoundedRect()) {
            RectF rectF = new RectF(this.screenLeft - padding - offset, this.screenTop - padding - offset, this.screenLeft + targetView.getWidth() + padding + offset, this.screenTop + targetView.getHeight() + padding + offset);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        } else {
            // The circle grows by the offset plus half the padding: radius 70, padding 16 and
            // offset 4 give 82.
            int r = getRadius() + offset + (padding / 2);
            canvas.drawCircle(getCenter().x, getCenter().y, r, paint);
        }
    }

    public RectF getBounds() {
        return bounds;
    }

    public int getRadius() {
        return radius;
    }

    public Point getCenter() {
        return center;
    }

    public View getView() {
        return targetView;
    }

    public boolean isRoundedRect() {
        return roundedRect;
    }

    public int getScreenLeft() {
        return screenLeft;
    }

    public int getScreenTop() {
        return screenTop;
    }

    public int getPadding() {
        return padding;
    }
}
