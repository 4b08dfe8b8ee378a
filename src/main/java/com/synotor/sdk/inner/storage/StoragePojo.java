/*
 * Holds one lookup result: the key, whether it was found and its value as a string. toJson writes
 * a single-entry object such as {"level":"3"} when the key was found and {} otherwise.
 */
package com.synotor.sdk.inner.storage;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoragePojo {

    private final String key;
    private final boolean keyExists;
    private final String value;

    public StoragePojo(final String key, final boolean exists, final String value) {
        this.key = key;
        keyExists = exists;
        this.value = value;
    }
    /**
     * Non-string values are kept through toString, e.g. Integer 3 becomes "3".
     */
    public StoragePojo(final String key, final boolean exists, final Object value) {
        this(key, exists, value.toString());
    }

    public String toJson() throws JSONException {
        final JSONObject json = new JSONObject();

        if (keyExists) {
            json.put(key, value.toString());
        }

        return json.toString();
    }

    @Override
    public String toString() {
        return "StoragePojo{" +
                "keyExists=" + keyExists +
                ", value=" + value +
                '}';
    }
}
