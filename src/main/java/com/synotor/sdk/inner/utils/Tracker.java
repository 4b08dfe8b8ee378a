/*
 * Saves the current wall-clock time in milliseconds to the SDK's general preference file and reads
 * it back later.
 */
package com.synotor.sdk.inner.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.synotor.sdk.inner.Keys;

/**
 * Stores & retrieves relevant time related data.
 */
public class Tracker {

    public static void saveStartingTime(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.GEN.FILE_NAME.getValue(), Context.MODE_PRIVATE);
        sharedPreferences.edit()
                .putLong(Keys.GEN.VAR_STARTING_TIME.getValue(), System.currentTimeMillis())
                .apply();
    }

    /**
     * Returns -1 when no starting time has been saved yet; otherwise the latest save, since each
     * call to saveStartingTime overwrites it.
     */
    public static final long getStartingTime(final Context context) {
        return context.getSharedPreferences(Keys.GEN.FILE_NAME.getValue(), Context.MODE_PRIVATE)
                .getLong(Keys.GEN.VAR_STARTING_TIME.getValue(), -1);
    }


}
