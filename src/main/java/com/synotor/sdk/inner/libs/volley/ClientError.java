package com.synotor.sdk.inner.libs.volley;

/**
 * Indicates that there was a client error with the request.
 */
public class ClientError extends ServerError {
    /**
     * Keeps the response so the caller can inspect the client-side error details.
     */
    public ClientError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ClientError() {
        super();
    }
}
