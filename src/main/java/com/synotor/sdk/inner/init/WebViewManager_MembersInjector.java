package com.synotor.sdk.inner.init;

import com.synotor.sdk.inner.bridge.JSInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WebViewManager_MembersInjector implements MembersInjector<WebViewManager> {
  private final Provider<JSInterface> jsInterfaceProvider;

  public WebViewManager_MembersInjector(Provider<JSInterface> jsInterfaceProvider) {
    // Checked only when assertions are enabled.
    assert jsInterfaceProvider != null;
    this.jsInterfaceProvider = jsInterfaceProvider;
  }

  @Override
  public void injectMembers(WebViewManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Asks the provider on each injection; with the Singleton binding every WebViewManager gets
    // the same JSInterface.
    instance.jsInterface = jsInterfaceProvider.get();
  }

  public static MembersInjector<WebViewManager> create(Provider<JSInterface> jsInterfaceProvider) {
    return new WebViewManager_MembersInjector(jsInterfaceProvider);
  }
}
