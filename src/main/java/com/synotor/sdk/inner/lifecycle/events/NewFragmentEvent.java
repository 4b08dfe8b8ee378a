/*
 * Immutable event pairing a creation flag with a weak reference to a context-menu listener, so the
 * event does not keep that object reachable; readers must expect get() to return null once it is
 * collected.
 */
package com.synotor.sdk.inner.lifecycle.events;

import android.view.View;

import java.lang.ref.WeakReference;

public final class NewFragmentEvent {

	private final boolean                                        creation;
	private final WeakReference<View.OnCreateContextMenuListener> fragment;

	public NewFragmentEvent(final boolean creation, final View.OnCreateContextMenuListener fragment)
	{
		this.creation = creation;
		this.fragment = new WeakReference<>(fragment);
	}

	public boolean getCreation()
	{
		return this.creation;
	}

	public WeakReference<View.OnCreateContextMenuListener> getFragment()
	{
		return this.fragment;
	}
}
