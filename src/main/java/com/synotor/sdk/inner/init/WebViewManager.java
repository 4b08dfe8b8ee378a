package com.synotor.sdk.inner.init;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.MainThread;
import android.webkit.WebView;

import com.synotor.sdk.api.SynoTor;
import com.synotor.sdk.inner.bridge.JSInterface;
import com.synotor.sdk.inner.fsm.IWebViewInjectorBridge;

import javax.inject.Inject;

/**
 * Owns the hidden web view that runs the owner's script. The script reaches the SDK through the
 * injected JSInterface, registered under JS_INTERFACE_NAME. All calls belong on the main thread.
 */
@MainThread
public class WebViewManager
{
	public static final String JS_INTERFACE_NAME = "SynoTorSDK";

	@Inject
	JSInterface jsInterface;

	private WebView webView;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public WebViewManager(final Context context, final IWebViewInjectorBridge injectorBridge)
	{
		// Injection must come first, or addJavascriptInterface below would register a null
		// jsInterface.
		SynoTor.getInstance().getSynoTorComponent().injectWebViewManager(this);

		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
	}

	/**
	 * Runs one JS statement in the page that holds the owner's script.
	 */
	public void loadScript(final String script)
	{
		if (webView != null)
		{
			// Ignored after release. Must be called on the main thread, as WebView requires.
			webView.evaluateJavascript(script, null);
		}
	}

	/**
	 * Loads the downloaded script as the web view's page.
	 */
	public void loadPage(final String script)
	{
		if (webView != null)
		{
			final String page = "<html><head><script type=\"text/javascript\">" + script + "</script></head><body></body></html>";
			// With a null base URL the page loads as about:blank.
			webView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
		}
	}

	public void release()
	{
		if (webView != null)
		{
			// The interface is removed before destroy; a second release does nothing, and later
			// loads are ignored.
			webView.removeJavascriptInterface(JS_INTERFACE_NAME);
			webView.destroy();
			webView = null;
		}
	}
}
