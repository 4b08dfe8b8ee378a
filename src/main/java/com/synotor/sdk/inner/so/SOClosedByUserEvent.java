package com.synotor.sdk.inner.so;

/**
 * Posted when a shout-out closes, carrying the callback script to run in the SDK's web view.
 */
public final class SOClosedByUserEvent {

    /**
     * This may be null, because SOAlert passes its CLOSE extra on as it came.
     */
    private final String script;

    public SOClosedByUserEvent(String script) {
        this.script = script;
    }

    public String getScript() {
        return script;
    }
}
