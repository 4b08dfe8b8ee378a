/*
 * Shows a text bubble with a triangular pointer next to a target view, as a layout added to the
 * activity's decor view. show() only adds the view; the first layout pass places the bubble above
 * the target and moves it below if it would start above the top. If it does not fit below either,
 * it reports no room and removes itself. The first placement that succeeds fades the tooltip in. A
 * release, or a press outside the target, fires the primary or secondary callback and fades the
 * tooltip out; the removed, dismissing and animated flags keep removal, fade-out and fade-in from
 * running twice.
 */
package com.synotor.sdk.inner.views.tooltip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.synotor.sdk.R;
import com.synotor.sdk.inner.views.AppletConfig;
import com.synotor.sdk.inner.views.AppletInterface;
import com.synotor.sdk.inner.views.AppletUtils;
import com.synotor.sdk.inner.views.OnAppletClicked;
import com.synotor.sdk.inner.views.OnAppletHasNoRoom;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressLint("ViewConstructor")
public class Tooltip extends ViewGroup implements AppletInterface {

    private final ViewGroup decorView;
    private final TooltipTargetView targetView;
    private final TooltipTextContainer textContainer;
    private final Paint pointerPaint;
    private final Path pointerPath;
    private final int pointerSize;
    /**
     * Both come from dimension resources, in pixels truncated to int.
     */
    private final int spacing;
    private final AppletConfig config;
    private boolean animated = false;
    private boolean removed = false;
    private boolean dismissing = false;
    private OnAppletHasNoRoom noRoomListener;
    private OnAppletClicked clickListener;

    /**
     * Set on the first layout; dispatchDraw skips the pointer until a path has been built.
     */
    private volatile boolean laidOut = false;
    /**
     * Tracks window attachment; dismissIfAttached and animateIn do nothing while detached.
     */
    private boolean attached = false;

    // 1: above the target, otherwise below it
    private int position = 1;

    public Tooltip(Activity context, View target, AppletConfig config) {
        super(context);

        this.targetView = new TooltipTargetView(context, target);
        this.config = config;
        this.decorView = (ViewGroup) context.getWindow().getDecorView();
        this.spacing = (int) getResources().getDimension(R.dimen.recorder_space);

        int minWidthSize = targetView.getWidth() < targetView.getHeight() ? targetView.getWidth() : targetView.getHeight();
        // Sixty percent of the smaller side, in integer steps: for 1080×1920, 1080/10 = 108, times
        // 6 = 648; TooltipTextContainer caps it further.
        int maxWidth = (minWidthSize / 10) * 6;

        this.textContainer = new TooltipTextContainer(decorView, this.config, maxWidth);

        pointerPath = new Path();
        pointerSize = (int) getResources().getDimension(R.dimen.tooltip_pointer);
        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pointerPaint.setColor(config.getBackgroundColor());

        // The text container is the only child; onMeasure and layoutBubble read it as child 0.
        addView(textContainer.getContainer(), textContainer.getContainer().getLayoutParams());
    }

    @Override
    public void setOnAppletHasNoRoom(OnAppletHasNoRoom listener) {
        noRoomListener = listener;
    }

    @Override
    public void show() {
        // Placement, the no-room check and the fade-in all happen in the first layout pass after
        // this.
        decorView.addView(this);
    }

    public void dismissIfAttached() {
        // A tooltip already removed by the no-room path is not faded out again.
        if (removed) {
            return;
        }

        if (!attached) {
            return;
        }

        animateOut();
    }

    @Override
    public void setOnAppletClicked(OnAppletClicked onClicked) {
        clickListener = onClicked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        boolean isInside = targetView.getBounds().contains(x, y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInside) {
                    targetView.getView().setPressed(true);
                    targetView.getView().invalidate();

                    // Returning true keeps the gesture on this view so its release reaches the
                    // ACTION_UP branch.
                    return true;
                }
                // a press outside the target is handled like a release

            case MotionEvent.ACTION_UP:

                if (isInside) {
                    targetView.getView().performClick();
                    targetView.getView().setPressed(true);
                    targetView.getView().invalidate();
                    targetView.getView().setPressed(false);
                    targetView.getView().invalidate();
                    if (clickListener != null) {
                        clickListener.onPrimaryClick();
                        clickListener = null;
                    }
                } else if (clickListener != null) {
                    clickListener.onSecondaryClick();
                    clickListener = null;
                }
                // A press on the target released outside it is unpressed too.
                targetView.getView().setPressed(false);

                // Every release ends the tooltip, inside the target or not.
                dismissIfAttached();
                return super.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        View child = getChildAt(0);
        // View.onMeasure sizes this layout from the specs; the bubble is then measured with its
        // own WRAP_CONTENT params within them.
        measureChild(child, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        laidOut = true;
        layoutBubble(changed, l, t, r, b);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    private void layoutBubble(boolean changed, int left, int top, int right, int bottom) {
        pointerPath.reset();

        View child = getChildAt(0);
        int[] containerLocation = new int[2];
        // Subtracting this layout's window origin turns the target's window position into this
        // layout's coordinates.
        getLocationInWindow(containerLocation);
        int targetLeft = targetView.getWindowX() - containerLocation[0];
        int targetTop = targetView.getWindowY() - containerLocation[1];
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        int childLeft = targetLeft;
        int childTop = targetTop;
        int pointerX, pointerY;

        // try to find place for tooltip
        switch (position) {
            case 1: // above the target
                // E.g. target at (100, 500) and 200 wide, bubble 300×120, spacing 16, pointer 24:
                // childLeft = 100 + (200 − 300)/2 = 50 and childTop = 500 − 160 = 340.
                childLeft += (targetView.getView().getWidth() - childWidth) / 2;
                childTop -= childHeight + spacing + pointerSize;

                pointerX = childLeft + childWidth / 2;
                // Continuing the example, the tip sits at (200, 484), 16 above the target's top,
                // and the triangle's base at 460 lies on the bubble's bottom edge.
                pointerY = childTop + childHeight + pointerSize;

                pointerPath.moveTo(pointerX, pointerY);
                pointerPath.lineTo(pointerX - pointerSize / 2, pointerY - pointerSize);
                pointerPath.lineTo(pointerX + pointerSize / 2, pointerY - pointerSize);
                pointerPath.lineTo(pointerX, pointerY);

                // No room when the bubble would start above the top.
                if (childTop < 0) {
                    // no room above, retry below the target
                    position = 0;
                    // position stays 0 afterwards, so later layouts go straight below; the below
                    // branch never recurses, so the depth is at most one, and the reset path drops
                    // the upper triangle.
                    layoutBubble(changed, left, top, right, bottom);

                    return;
                }
                break;
            default:
                childLeft += (targetView.getView().getWidth() - childWidth) / 2;
                // The bubble starts spacing + pointerSize below the target's bottom, and the tip
                // points up, spacing below the target.
                childTop += targetView.getView().getHeight() + spacing + pointerSize;

                pointerX = childLeft + childWidth / 2;
                pointerY = childTop - pointerSize;

                pointerPath.moveTo(pointerX, pointerY);
                pointerPath.lineTo(pointerX - pointerSize / 2, pointerY + pointerSize);
                pointerPath.lineTo(pointerX + pointerSize / 2, pointerY + pointerSize);
                pointerPath.lineTo(pointerX, pointerY);

                // The bubble's bottom is compared against the height of TooltipTargetView, not this
                // layout.
                if (childTop + childHeight > targetView.getHeight()) {
                    if (noRoomListener != null) {
                        noRoomListener.onNoRoom();
                    }
                    // Returning before child.layout means the bubble is never placed or faded in.
                    removeTooltip();

                    return;
                }
                break;
        }

        // keep the tooltip horizontally within the layout bounds
        if (childLeft + childWidth > right) {
            // E.g. right 1080, width 300, childLeft 900: 1200 exceeds 1080, so childLeft becomes
            // 1080 − 300 − 16 = 764; the pointer path was built before this, so it stays centred
            // on the target.
            childLeft = right - childWidth - spacing;
        } else if (childLeft < left) {
            childLeft = left + spacing;
        }

        child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());

        if (!animated) {
            // Set before animateIn, so later layout passes never restart the fade-in.
            animated = true;
            animateIn();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (!laidOut) {
            return;
        }

        // Drawn after the children, so the pointer overlaps the bubble's edge in the same
        // background colour.
        canvas.drawPath(pointerPath, pointerPaint);
    }

    private void removeTooltip() {
        if (removed) {
            return;
        }
        // Marked first so that a second call, or dismissIfAttached, does nothing.
        removed = true;

        removeView(textContainer.getContainer());
        ((ViewGroup) getParent()).removeView(this);
    }

    private void animateIn() {
        if (!attached) {
            return;
        }
        AppletUtils.fadeIn(this, null, true);
    }

    private void animateOut() {
        if (dismissing) {
            return;
        }

        // Later touches during the fade-out do not restart it.
        dismissing = true;
        AppletUtils.fadeOut(this, decorView, true);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Position {
    }
}
