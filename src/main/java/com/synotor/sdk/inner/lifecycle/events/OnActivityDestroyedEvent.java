/*
 * Event constructed with an activity name, kept in a final field.
 */
package com.synotor.sdk.inner.lifecycle.events;

public class OnActivityDestroyedEvent {
	private final String activityName;

	public OnActivityDestroyedEvent(String activityName) {
		this.activityName = activityName;
	}

}
