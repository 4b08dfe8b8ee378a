/*
 * Declares four empty annotation types inside a final holder class. With SOURCE retention they are
 * dropped at compile time, and none of them has members.
 */
package com.synotor.sdk.inner.bridge;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Bridge {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Actions {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AppletType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ShoutOutType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SpotlightType {
    }

}
