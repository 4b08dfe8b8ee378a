/*
 * Immutable event holding one flag, fixed at construction and returned by getActive.
 */
package com.synotor.sdk.inner.lifecycle.events;

public final class AppAliveStateEvent {

	private final boolean active;

	public AppAliveStateEvent(final boolean active)
	{
		this.active = active;
	}

	public boolean getActive() {
		return active;
	}
}
