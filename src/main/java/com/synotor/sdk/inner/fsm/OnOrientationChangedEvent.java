/*
 * Bus event carrying a configuration orientation value, posted by the service when the
 * configuration changes.
 */
package com.synotor.sdk.inner.fsm;

import android.content.res.Configuration;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OnOrientationChangedEvent
{
	private int orientation;

	/**
	 * Source-only IntDef that limits annotated values to landscape or portrait.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT})
	public @interface Orientation {}

	public OnOrientationChangedEvent(int orientation)
	{
		this.orientation = orientation;
	}

}
