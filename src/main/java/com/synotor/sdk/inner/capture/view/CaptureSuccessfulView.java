/*
 * Fades a success card in over a given parent ViewGroup, then fades it out on dismiss and removes
 * it once the fade ends. The parent and Context are held weakly. show() and dismiss() are
 * synchronized on the instance and expect the UI thread.
 */
package com.synotor.sdk.inner.capture.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.synotor.sdk.R;

import java.lang.ref.WeakReference;

public class CaptureSuccessfulView {
    private WeakReference<ViewGroup> rootRef;
    private WeakReference<Context> contextRef;
    private View successView;

    public CaptureSuccessfulView(ViewGroup view) {
        contextRef = new WeakReference<>(view.getContext());
        rootRef = new WeakReference<>(view);
    }

    @UiThread
    public synchronized void show(@Nullable View.OnClickListener listener) {
        // Inflating with the parent but attachToRoot false gives the card the parent's layout
        // params, and addView below attaches it. Each call replaces successView, so dismiss()
        // reaches only the latest card.
        successView = LayoutInflater.from(contextRef.get())
                .inflate(R.layout.record_dialog_successful_capture, rootRef.get(), false);
        if (listener != null) {
            successView.findViewById(R.id.mCta).setOnClickListener(listener);
        }

        rootRef.get().addView(successView);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(contextRef.get().getResources().getInteger(R.integer.anim_duration_short));
        alpha.setFillAfter(true);
        successView.startAnimation(alpha);
    }

    @UiThread
    public synchronized void dismiss() {
        // Returns without animating when no card was shown, the card is detached, the parent has
        // been collected, or the card is not a direct child of this parent.
        if (successView == null || successView.getParent() == null ||
                rootRef.get() == null || rootRef.get().indexOfChild(successView) == -1) {
            return;
        }

        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(contextRef.get().getResources().getInteger(R.integer.anim_duration_short));
        // fillAfter keeps the card at alpha 0 from the end of the fade until the listener removes
        // it.
        alpha.setFillAfter(true);

        // The card that fades out; a show() during the fade replaces successView with a new one.
        final View fading = successView;
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootRef.get().removeView(fading);
                // The field is cleared only if no newer card replaced it during the fade.
                if (successView == fading) {
                    successView = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        successView.startAnimation(alpha);
    }
}
