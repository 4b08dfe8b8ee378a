/*
 * Callbacks for the applet's primary and secondary click actions.
 */
package com.synotor.sdk.inner.views;

public interface OnAppletClicked {
    void onPrimaryClick();
    void onSecondaryClick();
}
