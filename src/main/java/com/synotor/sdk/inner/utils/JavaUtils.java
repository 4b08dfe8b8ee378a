/*
 * String helpers that fill each "%@" placeholder in a text, treating null text or a null value as
 * empty.
 */
package com.synotor.sdk.inner.utils;

import android.support.annotation.NonNull;

public class JavaUtils {

    @NonNull
    public static final String replacePlaceholder(@NonNull final String text, final @NonNull String valueToInject) {
        final String inject;
        if (valueToInject == null) {
            inject = "";
        } else {
            inject = valueToInject;
        }
        // Every occurrence is replaced, e.g. "Level %@ of %@" with "3" gives "Level 3 of 3".
        return (text == null) ? "" : text.replace("%@", inject);
    }

    @NonNull
    public static final String replacePlaceholder(@NonNull final String text) {
        // With no value, placeholders are simply removed.
        return replacePlaceholder(text, "");
    }

}
