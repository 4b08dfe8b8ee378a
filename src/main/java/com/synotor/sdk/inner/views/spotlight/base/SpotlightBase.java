/*
 * Shows a full-window dimmed overlay over the activity, with a cut-out around a target view, and
 * turns the next release into a click or a dismissal. show() runs the subclass's onBeforeShow hook
 * and stops if that left the view GONE. Otherwise it adds the view to the decor view and starts a
 * fade-in; onAfterShow runs when the fade ends. Once show() has run, onDraw fills an offscreen
 * bitmap with the background colour, lets the target view erase its area, calls onBeforeDraw and
 * copies the bitmap onto the screen. A release inside the target clicks it and fires the primary
 * callback; a release elsewhere fires the secondary one; both then dismiss.
 */
package com.synotor.sdk.inner.views.spotlight.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.synotor.sdk.inner.utils.AndroidUtils;
import com.synotor.sdk.inner.views.AppletConfig;
import com.synotor.sdk.inner.views.AppletInterface;
import com.synotor.sdk.inner.views.AppletUtils;
import com.synotor.sdk.inner.views.OnAppletClicked;
import com.synotor.sdk.inner.views.OnAppletHasNoRoom;
import com.synotor.sdk.inner.views.spotlight.SpotlightTargetView;

public abstract class SpotlightBase extends RelativeLayout implements AppletInterface, SpotlightInterface {
    private final ViewGroup decorView;
    private final SpotlightTargetView targetView;
    /**
     * Its CLEAR transfer mode makes every pixel it covers fully transparent, so passing it to
     * render cuts the target out of the dimmed bitmap.
     */
    private final Paint clearPaint;
    private final boolean enabled = true;
    private final AppletConfig config;
    /**
     * The offscreen overlay and the canvas field drawing into it stay null until the first draw
     * after show(), so getCanvas() returns null before then.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private OnAppletHasNoRoom noRoomListener;
    private OnAppletClicked clickListener;
    /**
     * Set at the end of show(); until then onDraw paints nothing of the overlay.
     */
    private boolean viewReadyToShow;
    /**
     * Set when the fade-in ends; before that a release only unpresses the target and never clicks
     * or dismisses.
     */
    private boolean isShown;

    protected SpotlightBase(Activity context, View target, AppletConfig config) {
        super(context);

        this.targetView = new SpotlightTargetView(context, target);
        this.decorView = (ViewGroup) context.getWindow().getDecorView();
        this.clearPaint = new Paint();
        this.clearPaint.setColor(Color.TRANSPARENT);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.config = config;

        // RelativeLayout is a ViewGroup, which skips onDraw unless this flag is cleared, and the
        // whole overlay is painted in onDraw.
        setWillNotDraw(false);
        // show() aborts only on GONE, so a subclass that leaves the view INVISIBLE still gets it
        // added.
        setVisibility(INVISIBLE);
        // Animations are turned off on devices reporting under 2 GB total memory; the check runs
        // once, at construction.
        if (this.config.getShouldShowAnimations() && AndroidUtils.getTotalMemoryGb(getContext()) < 2) {
            this.config.disableAnimations();
        }
    }

    @Override
    public void setOnAppletHasNoRoom(OnAppletHasNoRoom onHasNoRoom) {
        this.noRoomListener = onHasNoRoom;
    }

    @Override
    public void setOnAppletClicked(OnAppletClicked onClicked) {
        this.clickListener = onClicked;
    }

    public AppletConfig getConfig() {
        return config;
    }

    public SpotlightTargetView getTargetView() {
        return targetView;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public boolean isViewReadyToShow() {
        return viewReadyToShow;
    }

    public void reportSpotlightHasNoRoom() {
        if (noRoomListener != null) {
            noRoomListener.onNoRoom();
        }
    }

    @Override
    public void show() {
        if (!enabled) {
            return;
        }
        // The hook runs before the view has a parent, so it can call dismissWithoutAnimation to
        // cancel the show.
        onBeforeShow();
        // A subclass that found no room has dismissed itself and set the view GONE.
        if (getVisibility() == GONE) {
            return;
        }
        // Adding a view that already has a parent throws IllegalStateException, so show() is meant
        // to run once per instance.
        decorView.addView(this);
        AppletUtils.fadeIn(this, new AppletUtils.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isShown = true;

                SpotlightBase.this.onAfterShow();
            }
        }, true);
        // Set just after the fade-in starts, not when it ends, so drawing begins during the fade
        // while clicks still wait for isShown.
        viewReadyToShow = true;
    }

    public void dismiss() {
        AppletUtils.fadeOut(this, decorView, true);
    }

    public void dismissWithoutAnimation() {
        setVisibility(GONE);
        // The parent is null when this is called before show() added the view, e.g. from
        // onBeforeShow; then the GONE flag alone stops show().
        if (getParent() != null) {
            decorView.removeView(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!enabled || !viewReadyToShow) {
            return;
        }

        if (bitmap == null || canvas == null) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            // The bitmap is sized from the target view's width and height; the canvas field wraps
            // it for the drawing below.
            bitmap = Bitmap.createBitmap(targetView.getWidth(), targetView.getHeight(), Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(bitmap);
        }

        // drawColor blends the background onto what is already there, so clearing first keeps a
        // translucent colour from building up over earlier frames.
        this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        this.canvas.drawColor(config.getBackgroundColor());

        // Whatever render draws with clearPaint becomes transparent, leaving a hole through which
        // the activity shows.
        targetView.render(this.canvas, clearPaint);

        // This gets the view's canvas, not the bitmap's, so anything drawn here lies beneath the
        // overlay drawn next and shows only through its transparent parts.
        onBeforeDraw(canvas);

        canvas.drawBitmap(bitmap, 0f, 0f, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        boolean isInside = targetView.getBounds().contains(x, y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInside) {
                    targetView.getView().setPressed(true);
                    targetView.getView().invalidate();
                }
                // Consuming every down, inside the target or not, keeps the rest of the gesture on
                // this overlay so the release arrives here.
                return true;
            case MotionEvent.ACTION_CANCEL:
                targetView.getView().setPressed(false);
                break;
            case MotionEvent.ACTION_UP:
                // A release before the fade-in ends or outside the target still unpresses it.
                targetView.getView().setPressed(false);
                if (isShown) {
                    if (isInside) {
                        // The target's own click listener runs before the applet callback.
                        targetView.getView().performClick();
                        targetView.getView().setPressed(true);
                        targetView.getView().invalidate();
                        targetView.getView().setPressed(false);
                        targetView.getView().invalidate();
                        if (clickListener != null) {
                            clickListener.onPrimaryClick();
                            // Clearing the listener makes each callback fire at most once, even if
                            // another release arrives during the fade-out.
                            clickListener = null;
                        }

                    } else if (clickListener != null) {
                        clickListener.onSecondaryClick();
                        clickListener = null;
                    }

                    // Once shown, a release inside or outside the target dismisses the overlay.
                    dismiss();
                }
                return true;
        }

        return super.onTouchEvent(event);
    }
}
