package com.synotor.sdk.inner.so;

/**
 * Asks the shout-out with the given id, or every one for "close.all.sos", to close.
 */
public final class SOClosedByLibEvent {

    private final String targetId;

    public SOClosedByLibEvent(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * True when this event closes the shout-out with the given id: its own id or "close.all.sos".
     */
    public boolean closes(String id) {
        // targetId must not be null. A null id is matched only by "close.all.sos".
        return targetId.equals(id) || targetId.equals("close.all.sos");
    }
}
