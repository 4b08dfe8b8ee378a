/*
 * Draws a capture bar as three system overlay windows above the host app: a clickable full-screen
 * touch overlay, a coloured background strip, and the inflated bar layout itself. show() attaches
 * all three through the WindowManager, and hide() starts a slide-out and detaches them. In
 * between, animateBar, setReselectState, setBarHidden and setExpanded switch the bar between its
 * normal and reselect looks. Slides run through slideViewWithTarget, and one endlessly repeating
 * ObjectAnimator makes the reselect area bob.
 */
package com.synotor.sdk.inner.capture.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synotor.sdk.R;
import com.synotor.sdk.inner.utils.AndroidUtils;

import java.lang.ref.WeakReference;

@UiThread
public class CaptureBarView {
    public static class ViewHolder {
        // Layouts
        public final LinearLayout rootLayout;
        public final FrameLayout barFrame;
        public final LinearLayout container;
        public final LinearLayout cancelLayout;

        public final LinearLayout approveLayout;
        public final LinearLayout navigateLayout;

        public final LinearLayout reselectLayout;

        // Views
        public final ImageView logoIcon;
        public final ImageView reselectIcon;

        private final TextView approveText;
        private final ImageView approveIcon;
        private final TextView cancelText;
        private final ImageView cancelIcon;
        private final TextView navigateText;
        private final ImageView navigateIcon;

        public final TextView reselectTopText;
        public final TextView reselectBottomText;

        private ViewHolder(Context context, boolean anchorBottom) {
            // The layout is inflated with no parent, so its size comes from the WindowManager
            // params it is added with in show().
            rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.recorder_bar_view, null, false);
            barFrame = (FrameLayout) rootLayout.findViewById(R.id.mVgBar);
            container = (LinearLayout) rootLayout.findViewById(R.id.mLlContainer);
            cancelLayout = (LinearLayout) rootLayout.findViewById(R.id.mLlCancel);
            cancelText = (TextView) rootLayout.findViewById(R.id.mTvCancel);
            cancelIcon = (ImageView) rootLayout.findViewById(R.id.mIvCancel);
            approveLayout = (LinearLayout) rootLayout.findViewById(R.id.mLlApprove);
            approveText = (TextView) rootLayout.findViewById(R.id.mTvApprove);
            approveIcon = (ImageView) rootLayout.findViewById(R.id.mIvApprove);
            navigateLayout = (LinearLayout) rootLayout.findViewById(R.id.mLlNavigate);
            navigateText = (TextView) rootLayout.findViewById(R.id.mTvNavigate);
            navigateIcon = (ImageView) rootLayout.findViewById(R.id.mIvNavigate);
            logoIcon = (ImageView) rootLayout.findViewById(R.id.mIvLogo);
            reselectLayout = (LinearLayout) rootLayout.findViewById(R.id.mLlReselect);
            reselectIcon = (ImageView) rootLayout.findViewById(R.id.mBtnReselect);
            reselectTopText = (TextView) rootLayout.findViewById(R.id.mTvReselectTop);
            reselectBottomText = (TextView) rootLayout.findViewById(R.id.mTvReselectBottom);

            // With a bottom anchor the inflated layout is left as is. For a top anchor the
            // container moves to the top of its frame, and the reselect caption switches from the
            // bottom text to the top one.
            if (!anchorBottom) {
                ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity = Gravity.TOP;
                reselectBottomText.setVisibility(View.GONE);
                reselectTopText.setVisibility(View.VISIBLE);
            }
        }
    }

    private final ViewHolder viewHolder;
    /**
     * The reference is weak, so the bar does not keep the Context alive. Any later
     * contextRef.get() returns null once the Context is collected, and the getColor and
     * getResources calls on it then throw.
     */
    private final WeakReference<Context> contextRef;

    private final WindowManager windowManager;
    /**
     * Window params for the bar root are kept so that setExpanded can change their height and push
     * the update.
     */
    private final WindowManager.LayoutParams layoutParams;
    private ObjectAnimator translationAnimator;

    private final View touchOverlay, reselectContainer, backgroundView;

    @UiThread
    public CaptureBarView(Context context, boolean anchorBottom) {
        contextRef = new WeakReference<>(context);
        viewHolder = new ViewHolder(context, anchorBottom);
        windowManager = getWindowManager();
        // anchorBottom becomes createLayoutParams' second argument: true gives Gravity.BOTTOM and
        // false gives Gravity.TOP.
        layoutParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, anchorBottom);

        backgroundView = new View(context);
        backgroundView.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        backgroundView.setBackgroundColor(ContextCompat.getColor(context, R.color.synotor_primary));

        touchOverlay = new View(context);
        touchOverlay.setClickable(true);
        ViewGroup.LayoutParams overlayParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        touchOverlay.setLayoutParams(overlayParams);
        // The overlay starts GONE even after show() adds it. showTouchOverlay() makes it visible,
        // and because it is clickable it then consumes the taps it receives.
        touchOverlay.setVisibility(View.GONE);

        reselectContainer = getViewHolder().reselectLayout;
        int reselectSize = AndroidUtils.dpToPx(70);
        // The bob runs between half of 70 dp and 1.2 times 70 dp, and integer division and the int
        // cast round down. For example, if dpToPx(70) gives 175 px, the range is 87 to 210.
        translationAnimator = ObjectAnimator.ofFloat(reselectContainer,
                "translationY", reselectSize / 2, (int) (reselectSize * 1.2));
        translationAnimator.setDuration(contextRef.get().getResources().getInteger(R.integer.anim_duration_long));
        translationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        translationAnimator.setRepeatMode(ValueAnimator.REVERSE);
    }

    public ViewHolder getViewHolder() {
        return viewHolder;
    }


    public ViewGroup getRootView() {
        return viewHolder.rootLayout;
    }

    public void show() {
        synchronized (CaptureBarView.class) {
            // Only the root's parent is checked, so a second show() while the bar is attached adds
            // nothing. The overlay goes in first, full-screen from the top. Next comes the strip
            // sized by size_015 with the gravity that true selects, and then the bar.
            if (getViewHolder().rootLayout.getParent() == null) {
                windowManager.addView(touchOverlay, createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, false));
                windowManager.addView(backgroundView,
                        createLayoutParams((int) contextRef.get().getResources().getDimension(R.dimen.size_015), true));

                windowManager.addView(getViewHolder().rootLayout, layoutParams);
                // An earlier hide() left the root GONE when its slide-out ended.
                getViewHolder().rootLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hide() {
        synchronized (CaptureBarView.class) {
            // slideViews(true) only starts the animations, and the windows are removed within this
            // same call. Each remove is guarded because removeView on a view not attached to the
            // window manager throws IllegalArgumentException.
            slideViews(true);
            // The reselect bobbing repeats forever; it stops with the bar.
            translationAnimator.cancel();

            if (touchOverlay.getParent() != null) {
                windowManager.removeView(touchOverlay);
            }

            if (backgroundView.getParent() != null) {
                windowManager.removeView(backgroundView);
            }

            if (getViewHolder().rootLayout.getParent() != null) {
                windowManager.removeView(getViewHolder().rootLayout);
            }
        }

    }

    /**
     * true makes the bar container slide out and go GONE while the reselect area starts bobbing.
     * false slides the container back in, stops the bobbing, and slides both views in from the
     * offset.
     */
    public void animateBar(boolean isReselect) {
        reselectContainer.clearAnimation();
        if (isReselect) {
            // The listener of an earlier call is dropped first, so each start runs it once.
            translationAnimator.removeAllListeners();
            translationAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // This runs when the bobbing starts, moving the container away and clearing
                    // any leftover offset on the reselect area.
                    slideView(getViewHolder().container, true);
                    reselectContainer.setTranslationY(0);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            translationAnimator.start();
        } else {
            slideView(getViewHolder().container, false);
            getViewHolder().container.clearAnimation();
            // The listeners are dropped before end() and cancel(), so stopping the bob cannot run
            // the reselect listener's callbacks.
            translationAnimator.removeAllListeners();
            translationAnimator.end();
            translationAnimator.cancel();

            slideViews(false);
            reselectContainer.setTranslationY(0);
        }
    }

    /**
     * true shows logo and cancel instead of approve and navigate, and blanks both reselect
     * captions. false restores approve and navigate and labels both captions, since only one of
     * them is visible for a given anchor.
     */
    public void setReselectState(boolean shouldShow) {
        if (shouldShow) {
            getViewHolder().approveLayout.setVisibility(View.GONE);
            getViewHolder().logoIcon.setVisibility(View.VISIBLE);
            getViewHolder().cancelLayout.setVisibility(View.VISIBLE);
            getViewHolder().navigateLayout.setVisibility(View.GONE);

            getViewHolder().reselectBottomText.setText("");
            getViewHolder().reselectTopText.setText("");
        } else {
            getViewHolder().approveLayout.setVisibility(View.VISIBLE);
            getViewHolder().logoIcon.setVisibility(View.GONE);
            getViewHolder().cancelLayout.setVisibility(View.GONE);
            getViewHolder().navigateLayout.setVisibility(View.VISIBLE);

            String reselect = "Reselect";
            getViewHolder().reselectBottomText.setText(reselect);
            getViewHolder().reselectTopText.setText(reselect);
        }
    }

    public void setExpanded(boolean expand) {
        if (getViewHolder().rootLayout.getParent() != null) {
            // Expanding sets the bar window height to 0, and collapsing sets it to WRAP_CONTENT.
            // The parent check is needed because updateViewLayout throws for a view that is not
            // attached to the window manager.
            layoutParams.height = expand ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            windowManager.updateViewLayout(getViewHolder().rootLayout, layoutParams);
        }
    }

    public void setButtonsEnabled(boolean enabled) {
        // Only cancel, logo and reselect are toggled; approve and navigate are untouched. Text
        // turns white when enabled and primary dark when disabled.
        getViewHolder().cancelIcon.setEnabled(enabled);
        getViewHolder().logoIcon.setEnabled(enabled);
        getViewHolder().reselectIcon.setEnabled(enabled);
        int color = enabled ? R.color.synotor_white : R.color.synotor_primary_dark;

        getViewHolder().cancelText.setTextColor(ContextCompat.getColor(contextRef.get(), color));
        getViewHolder().reselectBottomText.setTextColor(ContextCompat.getColor(contextRef.get(), color));
        getViewHolder().reselectTopText.setTextColor(ContextCompat.getColor(contextRef.get(), color));
    }

    public void setBarHidden(boolean hidden) {
        // Hiding ends the bob and hides the background, overlay and root at once, without
        // animation. Showing again makes the background visible and slides the bar in, which also
        // makes the root VISIBLE. The overlay stays GONE until showTouchOverlay() is called.
        if (hidden) {
            backgroundView.setVisibility(View.GONE);
            touchOverlay.setVisibility(View.GONE);
            translationAnimator.end();
            getViewHolder().rootLayout.setVisibility(View.GONE);
        } else {
            backgroundView.setVisibility(View.VISIBLE);
            slideViews(false);
        }
    }

    public void slideViews(boolean out) {
        // The reselect area slides itself, but the container slides with the root as target. At
        // the end of a slide-out the whole bar root becomes GONE, not just the container.
        slideView(reselectContainer, out);
        slideViewWithTarget(getViewHolder().container, out, getRootView());
    }

    private void slideView(View view, boolean out) {
        slideViewWithTarget(view, out, view);
    }

    /**
     * Sliding out (top true) moves view from 0 to the offset and hides target when the animation
     * ends. Sliding in shows target at once and moves view from the offset back to 0. The offset
     * is the anim_duration_medium integer resource taken as pixels, and every slide lasts a fixed
     * 400 ms.
     */
    private void slideViewWithTarget(final View view, final boolean top,
                                                 final View target) {
        view.clearAnimation();
        float startY = 0;
        float endY = 0;
        Animator.AnimatorListener listener = null;

        if (top) {
            endY = view.getContext().getResources().getInteger(R.integer.anim_duration_medium);
            listener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Animator.cancel() also calls onAnimationEnd, so a cancelled slide-out hides
                    // the target as well.
                    target.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            };
        } else {
            startY = view.getContext().getResources().getInteger(R.integer.anim_duration_medium);
            target.setVisibility(View.VISIBLE);
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.setDuration(400);
        animator.start();
    }

    public void showTouchOverlay() {
        touchOverlay.setVisibility(View.VISIBLE);
    }

    public void hideTouchOverlay() {
        touchOverlay.setVisibility(View.GONE);
    }

    /**
     * This is called from the constructor while the passed Context is still strongly held, so the
     * weak reference is not empty here.
     */
    private WindowManager getWindowManager() {
        return (WindowManager) contextRef.get().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Every window is translucent, toast-typed and not focusable, so key input stays with the app
     * beneath and touches outside a window's bounds pass to windows behind it. true picks
     * Gravity.BOTTOM and false picks Gravity.TOP, both with no x or y offset.
     */
    private WindowManager.LayoutParams createLayoutParams(int height, boolean top) {
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = height;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        if (top) {
            layoutParams.gravity = Gravity.BOTTOM;
        } else {
            layoutParams.gravity = Gravity.TOP;
        }
        layoutParams.y = 0;
        layoutParams.x = 0;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        return layoutParams;
    }
}
