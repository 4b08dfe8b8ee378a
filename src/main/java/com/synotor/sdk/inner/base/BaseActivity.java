package com.synotor.sdk.inner.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.synotor.sdk.api.SynoTor;

import timber.log.Timber;

/**
 * Activity base that logs each lifecycle step and, when the subclass asks for it, keeps the SynoTor
 * event bus registered from onCreate until onDestroy.
 */
public abstract class BaseActivity extends Activity {

    public static final String TAG = BaseActivity.class.getCanonicalName();

    private boolean busRegistered;

    /**
     * Override indicating whether the SynoTor eventbus should be enabled
     *
     * @return true if wants to register the eventbus
     */
    protected abstract boolean isEventBusEnabled();

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.v("onCreate() %s", TAG);
        // The answer is stored once so onDestroy unregisters exactly when onCreate registered,
        // even if isEventBusEnabled would later return something else.
        busRegistered = isEventBusEnabled();
        if (busRegistered) {
            SynoTor.getInstance().getBus().register(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timber.v("onStart() %s", TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.v("onResume() %s", TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.v("onPause() %s", TAG);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Timber.d("onStop() %s", TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.v("onDestroy() %s", TAG);
        // Registration is skipped when the bus is disabled, so unregistering is guarded by the
        // same flag.
        if (busRegistered) {
            SynoTor.getInstance().getBus().unregister(this);
        }
    }
}
