package com.synotor.sdk.inner.init;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.synotor.sdk.api.SynoTorConfig;
import com.synotor.sdk.inner.URLS;

import timber.log.Timber;

/**
 * Downloads the owner's script: from the config's self-hosted URL when one is set, else from the
 * cdn. The result reaches the Response on the main thread. An empty script means SynoTor is not
 * enabled for this app.
 */
public final class InitAsync
{
	public interface Response
	{
		void onInitEvent(Event event);
	}

	public static final class Event
	{
		private final boolean error;
		private final String json;

		Event(final boolean error, final String json)
		{
			this.error = error;
			this.json = json;
		}

		public boolean isError()
		{
			return error;
		}

		public boolean isEnabled()
		{
			// False on error, and also for a null or whitespace-only script, which means not
			// enabled.
			return !error && json != null && !json.trim().isEmpty();
		}

		public String getJson()
		{
			return json;
		}

		@Override
		public String toString()
		{
			// Logs only the length, never the script.
			return "Event{error=" + error + ", length=" + (json == null ? 0 : json.length()) + '}';
		}
	}

	private final Request<String> request;

	public InitAsync(final Context context, final RequestQueue requestQueue, final SynoTorConfig config, final Response response)
	{
		final String customUrl = config.getCustomUrl();
		// A null or empty custom URL falls back to the cdn.
		final String url = customUrl != null && !customUrl.isEmpty() ? customUrl : URLS.buildCdnUrl(config);

		request = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>()
		{
			@Override
			public void onResponse(final String script)
			{
				// StringRequest delivers on the main thread.
				response.onInitEvent(new Event(false, script));
			}
		}, new com.android.volley.Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(final VolleyError error)
			{
				Timber.e("InitAsync() script download failed. url: %s. error: %s", url, error.toString());
				// An error carries no script, so isEnabled is false.
				response.onInitEvent(new Event(true, null));
			}
		});
		// The script changes when its owner publishes, so a cached copy is never used.
		request.setShouldCache(false);
		requestQueue.add(request);
	}

	/**
	 * No callback is made after this.
	 */
	public void cancel()
	{
		// Volley skips delivery for a canceled request, so neither listener runs afterwards.
		request.cancel();
	}
}
