/*
 * Immutable event carrying one boolean, set once in the constructor and returned unchanged by
 * getActive.
 */
package com.synotor.sdk.inner.lifecycle.events;

public final class AppForegroundStateChangedEvent {

	private final boolean active;

	public AppForegroundStateChangedEvent(final boolean active)
	{
		this.active = active;
	}

	public boolean getActive() {
		return active;
	}
}
