/*
 * Declares an empty final class with no fields or methods.
 */
package com.synotor.sdk.inner.bridge.pojo;

public final class BridgeScreenEvent {
}
