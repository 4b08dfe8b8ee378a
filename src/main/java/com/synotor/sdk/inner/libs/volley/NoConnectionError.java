package com.synotor.sdk.inner.libs.volley;

/**
 * Error indicating that no connection could be established when performing a Volley request.
 */
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    /**
     * Wraps the underlying cause of the failed connection.
     */
    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
