package com.synotor.sdk.inner.libs.volley;

/**
 * Indicates that there was a timeout.
 */
public class TimeoutError extends VolleyError {
}
