package com.synotor.sdk.inner.views;

/**
 * Event emitted when Applet is dismissed.
 */
public class OnAppletDismissed {}
