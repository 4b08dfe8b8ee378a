/*
 * Records, at construction, a view's on-screen box, the display size and a bitmap copy of the
 * activity's whole window, and uploads that bitmap later. The upload runs on a worker thread: the
 * bitmap is JPEG-encoded to base64 and posted through a Volley queue as a data URL, together with
 * a random 32-character hex id and the user's credentials. On success the same id is sent over the
 * socket connector. Only the box, the screen size and the id are exposed to Gson. The activity
 * must still be alive during construction, since its weak reference is read directly.
 */
package com.synotor.sdk.inner.finder.pojos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.WorkerThread;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synotor.sdk.api.SynoTorServerType;
import com.synotor.sdk.inner.URLS;
import com.synotor.sdk.inner.capture.socket.SocketConnector;
import com.synotor.sdk.inner.global.http.IVolleyBackgroundResponse;
import com.synotor.sdk.inner.global.http.VolleyRequest;
import timber.log.Timber;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

public class ViewPrintScreenPojo
{
	@Expose(serialize = false, deserialize = false)
	private final WeakReference<Activity> activityRef;

	@Expose(serialize = false, deserialize = false)
	private Bitmap bitmap;

	@Expose
	@SerializedName("elementLeft")
	private int elementLeft;

	@Expose
	@SerializedName("elementTop")
	private int elementTop;

	@Expose
	@SerializedName("elementWidth")
	private int elementWidth;

	@Expose
	@SerializedName("elementHeight")
	private int elementHeight;

	@Expose
	@SerializedName("screenWidth")
	private int screenWidth;

	@Expose
	@SerializedName("screenHeight")
	private int screenHeight;

	@Expose
	@SerializedName("imageId")
	private final String imageId;

	public ViewPrintScreenPojo(final WeakReference<Activity> activityRef, final View view)
	{
		this.activityRef = activityRef;

		this.imageId = generateImageId();

		int elementLocation[] = new int[2];
		view.getLocationOnScreen(elementLocation);
		this.elementLeft = elementLocation[0];
		// The top is measured below the status bar: a view at screen y 300 with a 72-pixel bar
		// gets 228, and when there is no bar resource nothing is subtracted.
		this.elementTop = elementLocation[1] - getStatusBarHeight(activityRef.get());

		this.elementWidth = view.getWidth();
		this.elementHeight = view.getHeight();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activityRef.get().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		this.screenWidth = displayMetrics.widthPixels;
		this.screenHeight = displayMetrics.heightPixels;

		// Captured now, so the image shows the screen as it was at construction, not at upload.
		this.bitmap = captureScreen(this.activityRef.get());
	}

	@WorkerThread
	public void uploadImage(final SynoTorServerType serverType,
							final RequestQueue requestQueue,
							final String userId,
							final String userToken,
						 	final SocketConnector connector)
	{
		final String urlActivities = URLS.buildEditorUploadUrl(serverType);
		String imageData;

		try
		{
			// Any encoding exception stops the upload after a log, and no request is queued.
			imageData = encodeBitmap(bitmap);
		}
		catch (final Exception ex)
		{
			Timber.e("ViewMapperPojo() io exception, userId: %s, imageId: %s\ncaused by: %s",
				userId,
				imageId,
				ex.getMessage());
			return;
		}

		requestQueue.add(new VolleyRequest(Request.Method.POST, Request.Priority.HIGH, urlActivities, new IVolleyBackgroundResponse<String>()
		{
			public void handleResponse(String response)
			{
				// The id goes to the socket only after the server accepts the upload.
				connector.sendElementWithKey(6, "imageId", imageId);
			}

			@Override
			public void onResponseBackgroundThread(String response)
			{
				handleResponse(response);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(final VolleyError error)
			{
				Timber.e("onErrorResponse() error message: %s.  imageId: %s, userId: %s",
					error.getMessage(),
					imageId,
					userId);
			}
		})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String,String> params = new Hashtable<>();
				// Hashtable refuses null values, so a null userId or userToken throws here when
				// Volley reads the parameters.
				params.put("imageDataUrl", "data:image/jpeg;base64," + imageData);
				params.put("imageId", imageId);
				params.put("userId", userId);
				params.put("userToken", userToken);

				return params;

			}
		});
	}

	private int getStatusBarHeight(final Context context)
	{
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the dimension is absent, which leaves the height at 0.
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private String generateImageId()
	{
		final int length = 32;
		final Random random = new Random();
		final StringBuffer buffer = new StringBuffer();

		// Each chunk holds 1 to 8 hex digits with no leading zeros, so appending continues until
		// there are at least 32 and the excess is cut; four 8-digit chunks give exactly 32.
		while (buffer.length() < length)
		{
			buffer.append(Integer.toHexString(random.nextInt()));
		}

		return buffer.toString().substring(0, length);
	}

	private Bitmap captureScreen(final Activity activity)
	{
		final View rootWithoutDecor = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
		rootWithoutDecor.setDrawingCacheEnabled(true);
		// The cache is copied before it is disabled, because disabling it drops the cached bitmap.
		final Bitmap bitmap = Bitmap.createBitmap(rootWithoutDecor.getDrawingCache());
		rootWithoutDecor.setDrawingCacheEnabled(false);
		return bitmap;
	}

	private String encodeBitmap(final Bitmap bitmap)
	{
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
		// Base64.DEFAULT inserts line breaks, which are removed so the data URL stays on one line.
		return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT).replaceAll("\n", "");
	}
}
