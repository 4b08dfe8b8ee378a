/*
 * Shows a pushed item's content in a web view inside a transparent activity, either as a centred
 * dialog or full screen. show() packs the data and close trigger into the intent, and onCreate
 * reads them back, sizes a WebView, adds it to the root layout and loads the content through
 * WebViewController. FadeInWebViewClient fades the page in once loading ends. A click on the root
 * layout or a matching SOClosedByLibEvent finishes the activity, and onDestroy then frees the
 * controller and reports the close on the bus.
 */
package com.synotor.sdk.inner.so;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.synotor.sdk.R;
import com.synotor.sdk.api.SynoTor;
import com.synotor.sdk.inner.web.WebViewController;
import com.synotor.sdk.inner.base.BaseActivity;
import com.synotor.sdk.inner.pojo.BridgeDataPojo;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SOAlert extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private String closeAction;
    private BridgeDataPojo data;
    private String eventId;
    private WebViewController webController;
    private int screenHeight;
    private int screenWidth;
    private boolean fullScreen;

    /**
     * The extra keys "DATA" and "CLOSE" must match the ones onCreate reads back. The fade pair
     * here applies to the caller's side of the transition.
     */
    public static void show(final Activity activity, final BridgeDataPojo data, final String closeTrigger) {
        Intent intent = new Intent(activity, SOAlert.class);
        intent.putExtra("DATA", data);
        intent.putExtra("CLOSE", closeTrigger);

        // setFlags replaces every flag on the intent, so exclusion from recents is the only one
        // set.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected boolean isEventBusEnabled() {
        // Subscribes to SOClosedByLibEvent.
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstance) {
        // Applies the fade pair to the entry transition on this side as well.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        data = getIntent().getParcelableExtra("DATA");
        // Without DATA there is nothing to show, so the activity closes right after super.onCreate,
        // before any layout or web view is built.
        if (data == null) {
            super.onCreate(savedInstance);
            finish();
            return;
        }

        // Pixel size in the current orientation, read before any layout so createWebView can size
        // the dialog from it.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        // display type 30 selects the full-screen layout
        fullScreen = data.getDisplayType() == 30;

        // The full-screen theme is set before super.onCreate because a theme only takes effect if
        // set before the window is created; the dialog branch keeps the default theme.
        if (!fullScreen) {
            super.onCreate(savedInstance);
            setContentView(R.layout.applet_so_alert_dialog);
        } else {
            setTheme(R.style.SynoTor_AppTheme_SO_Full);
            super.onCreate(savedInstance);

            setContentView(R.layout.applet_so_alert_full);
        }

        rootLayout = (RelativeLayout) findViewById(R.id.bg);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        rootLayout.setOnClickListener(this);

        eventId = data.getId();

        // May be null if the caller passed none; it is handed on unchanged in onDestroy.
        closeAction = getIntent().getStringExtra("CLOSE");

        WebView webView = createWebView();
        webController = new WebViewController(webView);
        // The client is given the root layout so it can fade it in once the page is loaded.
        webController.getWebView().setWebViewClient(new FadeInWebViewClient(rootLayout));

        webController.load(eventId, data.getContent());
    }

    @Override
    protected void onDestroy() {
        // When DATA was missing, onCreate returned before webController was set.
        if (webController != null) {
            webController.destroy();
        }
        // Posted on every destroy, including closes caused by SOClosedByLibEvent and the
        // missing-DATA path, where closeAction was never read and is null.
        SynoTor.getInstance().getBus().post(new SOClosedByUserEvent(closeAction));
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventClosedByLib(final SOClosedByLibEvent event) {
        // Events carrying another alert's id are ignored, so several alerts can listen on the same
        // bus.
        if (event.closes(eventId)) {
            finish();
        }
    }

    @Override
    public void finish() {
        // The transition override follows super.finish, as Android asks, so the system exit uses the
        // fade pair instead of the default animation.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Without DATA no layout was built, so there is nothing to fade.
        if (rootLayout == null) {
            return;
        }
        // rootLayout is set only on the path that also sets webController, so webController is
        // non-null in the listener. Hiding both at the end keeps the faded views from reappearing
        // while the window exits.
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootLayout.setVisibility(View.GONE);
                webController.getWebView().setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootLayout.startAnimation(animation);
    }

    private WebView createWebView() {

        ViewGroup.LayoutParams layoutParams;
        // Width is a fraction of the screen's short side in either orientation, and height wraps
        // the content. For example, a phone in portrait 1080 px wide gives 1080 × 0.8 = 864 px,
        // and a tablet in landscape 1600 px high gives 1600 × 0.4 = 640 px.
        if (!fullScreen) {

            boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

            int width;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                width = screenHeight;
            } else {
                width = screenWidth;
            }

            layoutParams = new ViewGroup.LayoutParams(
                    (int) (width * (isTablet ? 0.4f : 0.8f)),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Built on the application context and attached to the root layout, which is then its only
        // parent.
        WebView webView = new WebView(getApplicationContext());
        webView.setLayoutParams(layoutParams);
        rootLayout.addView(webView);

        return webView;
    }

    /**
     * Holds the parent only through a WeakReference, so the client does not keep the layout
     * reachable on its own.
     */
    private static class FadeInWebViewClient extends WebViewClient {

        private final WeakReference<ViewGroup> parentRef;

        public FadeInWebViewClient(ViewGroup parent) {
            super();
            parentRef = new WeakReference<>(parent);
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);

            // The parent's fade-in starts the web view's own fade-in from its start callback, so
            // both views fade in together.
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                    view.startAnimation(fadeIn);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            parentRef.get().startAnimation(animation);
        }
    }
}
