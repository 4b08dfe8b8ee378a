/*
 * Fades views in and out with an alpha animation whose length comes from the anim_duration_short
 * resource, or switches them at once when animations are off. fadeIn forwards animation start and
 * end to an optional listener. fadeOut, once the fade ends, posts OnAppletDismissed on the SDK's
 * event bus, hides the view and removes it from its parent.
 */
package com.synotor.sdk.inner.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.synotor.sdk.R;
import com.synotor.sdk.api.SynoTor;

public class AppletUtils {

    /**
     * Only start and end are forwarded; repeat events are ignored.
     */
    public interface AnimationListener {
        void onAnimationStart(Animation animation);
        void onAnimationEnd(Animation animation);
    }

    /**
     * With animations off, the listener is never called, so callers must not wait on
     * onAnimationEnd.
     */
    public static void fadeIn(final View targetView, final @Nullable AnimationListener listener, final boolean shouldShowAnimations) {
        if (shouldShowAnimations) {
            final AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
            final Context context = targetView.getContext();
            alphaAnim.setDuration(context.getResources().getInteger(R.integer.anim_duration_short));
            // fillAfter keeps the view at full alpha after the animation instead of reverting it.
            alphaAnim.setFillAfter(true);
            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (listener != null) listener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (listener != null) listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            // The animated path leaves the view's visibility as it is, unlike the immediate path
            // below.
            targetView.startAnimation(alphaAnim);
        } else {
            targetView.setVisibility(View.VISIBLE);
            targetView.setAlpha(1f);
        }
    }

    /**
     * Removes the view from the parent when done and posts the dismiss event, with or without
     * animation.
     */
    public static void fadeOut(final View targetView, final ViewGroup parentViewGroup, final boolean shouldShowAnimations) {
        if(shouldShowAnimations){
            final AlphaAnimation alphaAnim = new AlphaAnimation(1.0F, 0.0F);
            final Context context = targetView.getContext();
            alphaAnim.setDuration(context.getResources().getInteger(R.integer.anim_duration_short));
            // Keeps the view transparent after the fade until onAnimationEnd sets it to GONE.
            alphaAnim.setFillAfter(true);
            alphaAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation anim) {
                    // The event is posted before the view is hidden and removed; the immediate
                    // branch below keeps the same order.
                    SynoTor.getInstance().getBus().post(new OnAppletDismissed());
                    targetView.setVisibility(View.GONE);
                    // A null parent skips removal, leaving the view in place but GONE.
                    if (parentViewGroup != null) parentViewGroup.removeView(targetView);

                }

                @Override
                public void onAnimationStart(Animation arg0) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

            });
            targetView.startAnimation(alphaAnim);
        } else {
            SynoTor.getInstance().getBus().post(new OnAppletDismissed());
            targetView.setVisibility(View.GONE);
            if (parentViewGroup != null) parentViewGroup.removeView(targetView);
        }
    }
}
