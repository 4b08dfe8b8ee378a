/*
 * Dagger members injector for LogJobService: injectMembers first runs the supertype injector for
 * the JobService members, then sets mRequestQueue from its provider, calling get() again on every
 * injection; create is a static factory that simply calls the constructor.
 */
package com.synotor.sdk.inner.logs;

import android.app.job.JobService;

import com.android.volley.RequestQueue;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LogJobService_MembersInjector implements MembersInjector<LogJobService> {
  private final MembersInjector<JobService> supertypeInjector;
  private final Provider<RequestQueue> mRequestQueueProvider;

  public LogJobService_MembersInjector(
      MembersInjector<JobService> supertypeInjector,
      Provider<RequestQueue> mRequestQueueProvider) {
    // Asserts only run when assertions are enabled; otherwise a null argument is accepted here and
    // fails later, during injection.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mRequestQueueProvider != null;
    this.mRequestQueueProvider = mRequestQueueProvider;
  }

  @Override
  public void injectMembers(LogJobService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mRequestQueue = mRequestQueueProvider.get();
  }

  public static MembersInjector<LogJobService> create(
      MembersInjector<JobService> supertypeInjector,
      Provider<RequestQueue> mRequestQueueProvider) {
    return new LogJobService_MembersInjector(supertypeInjector, mRequestQueueProvider);
  }
}
