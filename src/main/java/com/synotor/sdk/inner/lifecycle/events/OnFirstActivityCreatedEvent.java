/*
 * Marker event with no fields; its type alone carries the meaning.
 */
package com.synotor.sdk.inner.lifecycle.events;

public class OnFirstActivityCreatedEvent {
}
