package com.synotor.sdk.inner.global.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * A request with a priority whose response body is handed, as a string, to the background listener
 * on the network thread. Errors reach the error listener on the main thread. Subclasses supply the
 * body through getBody, getBodyContentType or getParams.
 */
public class VolleyRequest extends Request<String>
{
	private final Priority priority;
	private final IVolleyBackgroundResponse<String> listener;

	public VolleyRequest(final int method,
						 final Priority priority,
						 final String url,
						 final IVolleyBackgroundResponse<String> listener,
						 final Response.ErrorListener errorListener)
	{
		super(method, url, errorListener);
		this.priority = priority;
		this.listener = listener;
		// Not cached, so every call goes to the network.
		setShouldCache(false);
	}

	@Override
	public Priority getPriority()
	{
		return priority;
	}

	@Override
	protected Response<String> parseNetworkResponse(final NetworkResponse response)
	{
		String body;
		try
		{
			// Volley falls back to ISO-8859-1 when the response names no charset.
			body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		}
		catch (final UnsupportedEncodingException e)
		{
			// An unknown charset name falls back to the platform default charset.
			body = new String(response.data);
		}
		// Called on the network thread; deliverResponse does nothing, so this is the only success
		// callback.
		listener.onResponseBackgroundThread(body);
		return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(final String response)
	{
		// Already handed to the listener on the network thread.
	}
}
