/*
 * Contract to show an applet and register its click and no-room callbacks.
 */
package com.synotor.sdk.inner.views;

public interface AppletInterface {
    void show();
    void setOnAppletClicked(OnAppletClicked onAppletClicked);
    void setOnAppletHasNoRoom(OnAppletHasNoRoom onAppletHasNoRoom);
}
