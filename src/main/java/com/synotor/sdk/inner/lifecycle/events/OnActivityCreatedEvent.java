/*
 * Immutable event carrying one activity name string, returned exactly as it was passed.
 */
package com.synotor.sdk.inner.lifecycle.events;

public final class OnActivityCreatedEvent {
	
	private final String activityName;
	
	public OnActivityCreatedEvent(String activityName) {
		this.activityName = activityName;
	}
	
	public String getActivityName() {
		return activityName;
	}
}
