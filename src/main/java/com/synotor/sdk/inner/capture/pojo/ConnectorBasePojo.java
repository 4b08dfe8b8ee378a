/*
 * Holds the two fields that capture and live-preview message objects share: an optional applet
 * config and an integer deployable type. Both are fixed at construction and exposed to Gson under
 * their message keys.
 */
package com.synotor.sdk.inner.capture.pojo;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synotor.sdk.inner.views.AppletConfig;

public abstract class ConnectorBasePojo {

    @Expose
    @SerializedName("deployableData")
    private final AppletConfig deployableData;

    @Expose
    @SerializedName("deployableType")
    private final int deployableType;

    /**
     * The config may be null, as when a capture message has no deployableData. The type is stored
     * as given, with no range check.
     */
    public ConnectorBasePojo(@Nullable AppletConfig mSpotlightConfig, int mPreviewType) {
        deployableData = mSpotlightConfig;
        deployableType = mPreviewType;
    }

    /**
     * Get the appletConfig data POJO.
     *
     * @return appletConfig.
     */
    @Nullable
    public AppletConfig getDeployableData() {
        return deployableData;
    }

    /**
     * Get the preview type.
     *
     * @return int preview type.
     */
    public int getDeployableType() {
        return deployableType;
    }

    @Override
    public String toString() {
        return "ConnectorBasePojo{" +
                "mSpotlightConfig=" + deployableData +
                ", mPreviewType=" + deployableType +
                '}';
    }
}
