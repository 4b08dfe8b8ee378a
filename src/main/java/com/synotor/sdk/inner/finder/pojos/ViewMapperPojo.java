/*
 * Pairs a view's path description with its screen capture for Gson serialization, under the keys
 * ElementDescription and screenShotData; both parts are fixed once constructed.
 */
package com.synotor.sdk.inner.finder.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ViewMapperPojo
{
	@Expose
	@SerializedName("ElementDescription")
	private final ViewPathWrapperPojo viewPath;

	@Expose
	@SerializedName("screenShotData")
	private final ViewPrintScreenPojo screenShot;

	public ViewMapperPojo(final ViewPathWrapperPojo mViewPath, final ViewPrintScreenPojo mPrintScreen)
	{
		this.viewPath = mViewPath;
		this.screenShot = mPrintScreen;
	}

	public ViewPrintScreenPojo getScreenShot()
	{
		return screenShot;
	}
}
