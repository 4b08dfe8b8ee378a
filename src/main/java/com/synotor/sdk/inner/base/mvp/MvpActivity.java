package com.synotor.sdk.inner.base.mvp;

import android.os.Bundle;
import android.os.PersistableBundle;

import com.synotor.sdk.inner.base.BaseActivity;

/**
 * Activity base that builds a presenter and forwards onCreate and onDestroy to it.
 */
public abstract class MvpActivity<PresenterInterface extends Presenter> extends BaseActivity {

    private PresenterInterface presenter;

    protected abstract PresenterInterface createPresenter();

    public MvpActivity() {
        // This runs before onCreate and calls the subclass method before the subclass's own fields
        // are initialized.
        presenter = createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        getPresenter().onCreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter from the constructor is replaced here, so createPresenter runs twice and
        // onCreate reaches only this second instance.
        presenter = createPresenter();
        getPresenter().onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getPresenter().onDestroy();
    }

    public PresenterInterface getPresenter() {
        return presenter;
    }
}
