/*
 * Carries the data of a capture-start message: a user id and token on top of the deployable type
 * and optional applet config kept by the base class. The static fromJson reads a raw message
 * string with org.json and builds the immutable object. The Gson annotations let Gson read and
 * write the same fields under the same message keys.
 */
package com.synotor.sdk.inner.capture.pojo;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import timber.log.Timber;
import com.synotor.sdk.inner.views.AppletConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Capture event data
 */
public final class CaptureDataPojo extends ConnectorBasePojo {

    // capture user id
    @Expose
    @SerializedName("userId")
    private final String userId;
    // capture user token
    @Expose
    @SerializedName("userToken")
    private final String userToken;

    /**
     * Expects userId, userToken and an integer deployableType, plus an optional deployableData
     * object. If any required key is missing or has the wrong type, JSONException is thrown,
     * logged and turned into a null return, so the caller receives null rather than an exception.
     */
    public static CaptureDataPojo fromJson(final String data) {
        try {
            final JSONObject jsonObject = new JSONObject(data);
            final String userId = jsonObject.getString("userId");
            final String userToken = jsonObject.getString("userToken");
            final int deployableType = jsonObject.getInt("deployableType");

            final AppletConfig appletConfig;
            // Only deployableData may be absent; the config then stays null, which the base
            // constructor accepts through its Nullable parameter.
            if (jsonObject.has("deployableData")) {
                final JSONObject deployableDataJson = jsonObject.getJSONObject("deployableData");
                appletConfig = AppletConfig.fromJson(deployableDataJson);
            } else {
                appletConfig = null;
            }

            return new CaptureDataPojo(appletConfig, deployableType, userId, userToken);
        } catch (final JSONException ex) {
            Timber.e("fromJson() error: %s", ex.getMessage());
            return null;
        }
    }

    public CaptureDataPojo(@Nullable final AppletConfig mSpotlightConfig, final int mPreviewType, final String mPrintScreenUserId, final String mPrintScreenUserToken) {
        super(mSpotlightConfig, mPreviewType);
        userId = mPrintScreenUserId;
        userToken = mPrintScreenUserToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }

}
