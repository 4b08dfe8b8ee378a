/*
 * Immutable pair of scripts returned by a bridge handler: a response script and an optional action
 * script, either of which may be null.
 */
package com.synotor.sdk.inner.player;

public final class BridgeResponse {

    private final String response;

    private final String action;

    public BridgeResponse(String response) {
        this(response, null);
    }

    public BridgeResponse(String response, String action) {
        this.response = response;
        this.action = action;
    }

    public String getResponse() {
        return response;
    }

    public String getAction() {
        return action;
    }

}
