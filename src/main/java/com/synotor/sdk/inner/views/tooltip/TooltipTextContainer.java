/*
 * Builds the tooltip's bubble from a layout resource: it inflates the layout, caps the width of
 * both text views, tints the background with the configured colour and fills in the title and
 * message. Tooltip adds the resulting container as its only child.
 */
package com.synotor.sdk.inner.views.tooltip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synotor.sdk.R;
import com.synotor.sdk.inner.views.AppletConfig;

import java.lang.ref.WeakReference;

public class TooltipTextContainer {
    /**
     * Read only during construction, while the caller's rootView argument keeps both referents
     * reachable.
     */
    private final WeakReference<ViewGroup> rootViewRef;
    private final WeakReference<Context> contextRef;
    private final AppletConfig config;
    private LinearLayout container;
    private TextView titleView;
    private TextView messageView;

    public TooltipTextContainer(ViewGroup rootView, AppletConfig config, int maxWidth) {
        this.rootViewRef = new WeakReference<>(rootView);
        this.contextRef = new WeakReference<>(rootView.getContext());
        this.config = config;
        initContainer();
        if (maxWidth > rootView.getContext().getResources().getDimension(R.dimen.tooltip_max_width))
            maxWidth = (int) rootView.getContext().getResources().getDimension(R.dimen.tooltip_max_width);
        titleView.setMaxWidth(maxWidth);
        messageView.setMaxWidth(maxWidth);

        ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Tooltip passes these WRAP_CONTENT params to addView, and its measureChild sizes the
        // bubble from them.
        container.setLayoutParams(containerParams);

        // The drawable is assumed to be a GradientDrawable so that its fill can take the
        // configured background colour; mutate() keeps that colour off the resource's shared state.
        GradientDrawable background = (GradientDrawable) ContextCompat.getDrawable(contextRef.get(), R.drawable.drawable_tooltip_bg).mutate();
        background.setColor(config.getBackgroundColor());
        container.setBackground(background);

        bindText();
    }

    public LinearLayout getContainer() {
        return container;
    }

    private void initContainer() {
        LayoutInflater inflater = (LayoutInflater) rootViewRef.get().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root only supplies layout params for inflation; with false the container is not
        // attached to it.
        container = (LinearLayout) inflater.inflate(R.layout.applet_tooltip_view, rootViewRef.get(), false);
        titleView = (TextView) container.findViewById(R.id.mTvTitle);
        messageView = (TextView) container.findViewById(R.id.mTvMessage);
    }

    private void bindText() {
        // getTitle() and getMessage() must not be null; an empty one hides its view, so a bubble
        // can show just a title or just a message.
        if (config.getTitle().isEmpty()) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(config.getTitle());
            titleView.setTextColor(config.getPrimaryColor());
        }

        if (config.getMessage().isEmpty()) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(config.getMessage());
            messageView.setTextColor(config.getSecondaryColor());
        }
    }
}
