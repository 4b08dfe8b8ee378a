package com.synotor.sdk.inner.runner;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.synotor.sdk.api.ErrorReporter;
import com.synotor.sdk.api.SynoTorConfig;
import com.synotor.sdk.inner.web.WebEngine;
import com.synotor.sdk.inner.base.mvp.MvpService;
import com.synotor.sdk.inner.base.mvp.Presenter;

import timber.log.Timber;

/**
 * Started service that hosts the WebEngine and passes the configuration it receives to the
 * presenter.
 */
public class SynoTorService extends MvpService implements KeyEvent.Callback, SynoTorHost {

    private WebEngine webEngine;

    /**
     * The configuration goes in the "CONFIG" extra, the key that onStartCommand reads back.
     */
    public static void start(final Context context, final SynoTorConfig config) {
        final Intent startIntent = new Intent(context, SynoTorService.class);
        startIntent.putExtra("CONFIG", config);
        context.startService(startIntent);
    }

    protected ServicePresenter createServicePresenter() {
        return new SynoTorPresenter(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            final SynoTorConfig synoTorConfig = intent.getParcelableExtra("CONFIG");
            if (synoTorConfig != null) {
                Timber.d("onStartCommand() presenter: %s", ((ServicePresenter) getPresenter()).toString());
                ((ServicePresenter) getPresenter()).start(synoTorConfig);
            } else {
                ErrorReporter.reportError("Invalid SynoTor configuration data. SynoTor stopped.", true);
                Timber.e("onStartCommand() failed: no guid found. stopping SynoTor.");
                stopSelf();
            }
        } else {
            Timber.e("onStartCommand() intent returned null.");
            stopSelf();
        }
        // START_NOT_STICKY: the system does not restart the service after a kill, so no
        // null-intent restarts arise from that.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The WebEngine is released before the presenter's onDestroy runs in the superclass.
        setActive(false);
        super.onDestroy();
    }

    @Override
    public synchronized void setActive(boolean active) {
        if (active) {
            // An existing engine is replaced without being destroyed when this is called twice
            // with true.
            webEngine = new WebEngine(getApplicationContext(), null);
        } else if (webEngine != null) {
            webEngine.destroy();
            webEngine = null;
        }
    }

    @Override
    public void requestStop() {
        stopSelf();
    }

    @Override
    public void loadUrl(String url) {
        // Throws a NullPointerException unless setActive(true) was called earlier.
        webEngine.loadUrl(url);
    }

    @Override
    public void loadHtml(String html) {
        // The base URL gives the HTML a localhost origin, so relative URLs resolve against it.
        webEngine.getWebView().loadDataWithBaseURL("http://localhost/", html, "text/html", "UTF-8", null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    @Override
    protected Presenter createPresenter() {
        return createServicePresenter();
    }
}
