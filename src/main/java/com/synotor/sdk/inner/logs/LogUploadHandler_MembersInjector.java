/*
 * Dagger members injector for LogUploadHandler, filling its package-private mRequestQueue and
 * mConfig fields from their providers on each injectMembers call; create is a static factory that
 * simply calls the constructor.
 */
package com.synotor.sdk.inner.logs;

import com.synotor.sdk.api.SynoTorConfig;
import com.android.volley.RequestQueue;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LogUploadHandler_MembersInjector implements MembersInjector<LogUploadHandler> {
  private final Provider<RequestQueue> mRequestQueueProvider;
  private final Provider<SynoTorConfig> mConfigProvider;

  public LogUploadHandler_MembersInjector(
      Provider<RequestQueue> mRequestQueueProvider,
      Provider<SynoTorConfig> mConfigProvider) {
    // These asserts run only with assertions enabled, so otherwise a null provider surfaces as a
    // NullPointerException during injection.
    assert mRequestQueueProvider != null;
    this.mRequestQueueProvider = mRequestQueueProvider;
    assert mConfigProvider != null;
    this.mConfigProvider = mConfigProvider;
  }

  @Override
  public void injectMembers(LogUploadHandler instance) {
    // The null check comes before any field is set.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mRequestQueue = mRequestQueueProvider.get();
    instance.mConfig = mConfigProvider.get();
  }

  public static MembersInjector<LogUploadHandler> create(
      Provider<RequestQueue> mRequestQueueProvider,
      Provider<SynoTorConfig> mConfigProvider) {
    return new LogUploadHandler_MembersInjector(mRequestQueueProvider, mConfigProvider);
  }
}
