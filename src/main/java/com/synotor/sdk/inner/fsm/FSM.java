/*
 * Holds a source-only marker annotation for tagging integer state ids.
 */
package com.synotor.sdk.inner.fsm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FSM
{
	@Retention(RetentionPolicy.SOURCE)
	public @interface ID {}
}
