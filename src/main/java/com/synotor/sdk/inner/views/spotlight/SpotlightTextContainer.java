/*
 * Inflates the title-and-message text block for a spotlight, fills it from the applet config and
 * measures it up front, so a caller can position it before it is shown. The sizes reported by
 * getWidth and getHeight come from that single measurement in the constructor. Later, show adds
 * the block to the parent and fades it in, animating only if the config asks for it.
 */
package com.synotor.sdk.inner.views.spotlight;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synotor.sdk.R;
import com.synotor.sdk.inner.views.AppletConfig;
import com.synotor.sdk.inner.views.AppletUtils;

import java.lang.ref.WeakReference;

public class SpotlightTextContainer {
    /**
     * The parent is held weakly, and show reads it back, so show must be called while the parent
     * is still alive.
     */
    private final WeakReference<ViewGroup> parentRef;
    private final WeakReference<Context> contextRef;
    private final AppletConfig config;
    private final LinearLayout container;
    private final TextView titleView;
    private final TextView messageView;
    private final int[] measuredSize;

    public SpotlightTextContainer(ViewGroup parent, AppletConfig config, int guessedTextWidth) {
        this(parent, config, guessedTextWidth, R.layout.applet_spotlight_text);
    }

    public SpotlightTextContainer(ViewGroup parent, AppletConfig config, int guessedTextWidth, @LayoutRes int layoutRes) {
        this.parentRef = new WeakReference<>(parent);
        this.contextRef = new WeakReference<>(parent.getContext());
        this.config = config;
        // attachToRoot is false, so the parent supplies layout params but the block is added only
        // in show.
        this.container = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        this.titleView = container.findViewById(R.id.mTvTitle);
        this.messageView = container.findViewById(R.id.mTvMessage);
        // Text must be bound before measuring, since the measured size depends on it.
        bindText();
        measuredSize = measureContent(guessedTextWidth);
    }

    public LinearLayout getContainer() {
        return container;
    }

    public int getHeight() {
        return measuredSize[1];
    }

    public int getWidth() {
        return measuredSize[0];
    }

    public void setTextGravity(int textGravity) {
        titleView.setGravity(textGravity);
        messageView.setGravity(textGravity);
    }

    public void show() {
        parentRef.get().addView(container);
        AppletUtils.fadeIn(container, null, config.getShouldShowAnimations());
    }

    private void bindText() {
        titleView.setText(config.getTitle());
        titleView.setTextColor(config.getPrimaryColor());
        messageView.setText(config.getMessage());
        messageView.setTextColor(config.getSecondaryColor());
    }

    private int[] measureContent(int guessedTextWidth) {
        final int[] titleSize = measureView(titleView, guessedTextWidth);
        final int[] messageSize = measureView(messageView, guessedTextWidth);
        final int measuredWidth;
        // Width is the wider of the two views and height is their sum. For example, a 200x40 title
        // and a 250x80 message give 250x160. Container padding is not counted.
        if (titleSize[0] > messageSize[0]) {
            measuredWidth = titleSize[0];
        } else {
            measuredWidth = messageSize[0];
        }
        final int measuredHeight = titleSize[1] + messageSize[1];
        return new int[]{measuredWidth, measuredHeight};
    }

    private static int[] measureView(TextView textView, int maxWidth) {
        // AT_MOST caps each view at the guessed width so long text wraps, and the UNSPECIFIED
        // height lets it grow to as many lines as it needs.
        textView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredWidth = textView.getMeasuredWidth();
        int measuredHeight = textView.getMeasuredHeight();
        return new int[]{measuredWidth, measuredHeight};
    }
}
