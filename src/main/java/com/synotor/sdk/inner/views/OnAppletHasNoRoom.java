/*
 * Single callback, taking no arguments, for an applet with no room.
 */
package com.synotor.sdk.inner.views;

public interface OnAppletHasNoRoom {
    void onNoRoom();
}
