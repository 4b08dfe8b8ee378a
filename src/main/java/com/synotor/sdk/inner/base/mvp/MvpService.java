package com.synotor.sdk.inner.base.mvp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Unbindable service base that owns a presenter and forwards onCreate and onDestroy to it.
 */
public abstract class MvpService<PresenterInterface extends Presenter> extends Service implements ContextProvider {

    private PresenterInterface presenter;

    protected abstract PresenterInterface createPresenter();

    public MvpService() {
        // The presenter is created in the constructor, so createPresenter runs before the
        // subclass's fields are initialized and before the service has a context.
        presenter = createPresenter();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getPresenter().onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getPresenter().onDestroy();
    }

    public PresenterInterface getPresenter() {
        return presenter;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started use is supported; any bindService call fails with this exception.
        throw new UnsupportedOperationException(getClass().getCanonicalName() + " does not support binding.");
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }
}
