package com.synotor.sdk.inner.so;

import android.support.annotation.UiThread;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.synotor.sdk.api.SynoTor;
import com.synotor.sdk.inner.pojo.BridgeDataPojo;
import com.synotor.sdk.inner.views.AppletUtils;
import com.synotor.sdk.inner.web.WebViewController;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A shout-out shown as a bar along the bottom of the given view group. A tap on it closes it; the
 * library closes it by its id or with "close.all.sos"; either way the callback runs. It may be built on any
 * thread: it shows itself on the main thread.
 */
public final class SOSnackbar {

    private final ViewGroup parent;
    private final BridgeDataPojo data;
    private final String callback;
    private FrameLayout container;
    private WebViewController webController;
    private boolean closed;

    public SOSnackbar(final ViewGroup parent, final BridgeDataPojo data, final String callback) {
        this.parent = parent;
        this.data = data;
        this.callback = callback;
        // Until show runs, container and webController are null. close cannot run before then,
        // since both the touch listener and the bus registration come from show.
        parent.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    @UiThread
    private void show() {
        container = new FrameLayout(parent.getContext());
        final WebView webView = new WebView(parent.getContext());
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch that ends on the bar closes it, scrolls included. Returning false lets
                // the web view still get the touch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    close();
                }
                return false;
            }
        });
        container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webController = new WebViewController(webView);
        webController.load(data.getId(), data.getContent());

        parent.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        AppletUtils.fadeIn(container, null, true);
        // Registration comes last, so a library close event never finds the fields unset.
        SynoTor.getInstance().getBus().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventClosedByLib(final SOClosedByLibEvent event) {
        if (event.closes(data.getId())) {
            close();
        }
    }

    @UiThread
    private void close() {
        // A tap and a library event can both arrive. This flag makes unregistering, destroying and
        // the callback event happen only once.
        if (closed) {
            return;
        }
        closed = true;
        SynoTor.getInstance().getBus().unregister(this);
        // This also detaches the web view from the container before the container leaves the
        // parent.
        webController.destroy();
        parent.removeView(container);
        // Like SOAlert, listeners learn of the closing whatever closed it.
        SynoTor.getInstance().getBus().post(new SOClosedByUserEvent(callback));
    }
}
