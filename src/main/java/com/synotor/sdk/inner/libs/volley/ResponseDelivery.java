package com.synotor.sdk.inner.libs.volley;

/**
 * Delivers responses and errors.
 */
public interface ResponseDelivery {
    /**
     * Delivers a response for the given request.
     */
    void postResponse(Request<?> request, Response<?> response);

    /**
     * Delivers a response for the given request, together with a Runnable
     * to run after delivery.
     */
    void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    /**
     * Posts an error for the given request.
     */
    void postError(Request<?> request, VolleyError error);
}
