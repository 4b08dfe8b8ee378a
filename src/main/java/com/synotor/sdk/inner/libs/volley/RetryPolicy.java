package com.synotor.sdk.inner.libs.volley;

/**
 * Retry policy for a request.
 */
public interface RetryPolicy {

    /**
     * Returns the current timeout.
     */
    int getCurrentTimeout();

    /**
     * Returns the current retry count.
     */
    int getCurrentRetryCount();

    /**
     * Prepares for the next retry.
     * @param error The error of the last attempt.
     * @throws VolleyError if the retry could not be performed.
     */
    void retry(VolleyError error) throws VolleyError;
}
