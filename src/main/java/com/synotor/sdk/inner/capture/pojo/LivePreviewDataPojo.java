/*
 * Parses a live-preview message into an applet config, a deployable type and one of two payloads
 * chosen by that type. Types 23 and 24 get a view-path description; every other type gets bridge
 * data. org.json reads the envelope, and Gson maps each nested payload by re-serializing that
 * object to a string. fromJson leaves the unused payload null and returns null on any JSON error.
 */
package com.synotor.sdk.inner.capture.pojo;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.synotor.sdk.inner.finder.pojos.ViewPathWrapperPojo;
import timber.log.Timber;
import com.synotor.sdk.inner.pojo.BridgeDataPojo;
import com.synotor.sdk.inner.views.AppletConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class LivePreviewDataPojo extends ConnectorBasePojo {

    private final ViewPathWrapperPojo viewJson;

    private final BridgeDataPojo bridgeData;

    public static LivePreviewDataPojo fromJson(final String data, final Gson gson) {
        try {
            final JSONObject jsonObject = new JSONObject(data);
            final int previewActionId = jsonObject.getInt("deployableType");

            // Unlike CaptureDataPojo, deployableData is required here. getJSONObject throws if it
            // is missing, so the whole parse returns null.
            final JSONObject deployableJson = jsonObject.getJSONObject("deployableData");
            final AppletConfig deployableData = AppletConfig.fromJson(deployableJson);

            final ViewPathWrapperPojo viewPathWrapper;
            final BridgeDataPojo bridgeData;
            switch (previewActionId) {
                // anchored types carry an element description instead of shout-out data
                case 23:
                case 24:
                    // Types 23 and 24 need the nested IdentifySettings.ElementDescription object.
                    // It is turned back into a string so Gson can map it onto ViewPathWrapperPojo.
                    final JSONObject identifySettingsJson = jsonObject.getJSONObject("IdentifySettings");
                    final JSONObject elementDescriptionJson = identifySettingsJson.getJSONObject("ElementDescription");
                    viewPathWrapper = gson.fromJson(elementDescriptionJson.toString(), ViewPathWrapperPojo.class);
                    bridgeData = null;
                    break;

                // Every other type must carry shoutoutData, which Gson maps to bridge data; a
                // missing key makes the parse return null.
                default:
                    viewPathWrapper = null;
                    final JSONObject shoutoutDataJson = jsonObject.getJSONObject("shoutoutData");
                    bridgeData = gson.fromJson(shoutoutDataJson.toString(), BridgeDataPojo.class);
                    break;
            }

            return new LivePreviewDataPojo(deployableData, previewActionId, viewPathWrapper, bridgeData);
        } catch (final JSONException ex) {
            Timber.e("fromJson() error: %s", ex.getMessage());
            return null;
        }
    }

    /**
     * Both payloads are Nullable, so the getter for the payload the type did not use returns null.
     */
    public LivePreviewDataPojo(@Nullable AppletConfig mSpotlightConfig, int mPreviewType, @Nullable ViewPathWrapperPojo mViewJson, @Nullable BridgeDataPojo mBridgeDataPojo) {
        super(mSpotlightConfig, mPreviewType);
        viewJson = mViewJson;
        bridgeData = mBridgeDataPojo;
    }

    /**
     * Get the view json data.
     *
     * @return view json data POJO.
     */
    @Nullable
    public ViewPathWrapperPojo getViewJson() {
        return viewJson;
    }

    /**
     * Get the bridge json data.
     *
     * @return bridge data POJO.
     */
    @Nullable
    public BridgeDataPojo getBridgeData() {
        return bridgeData;
    }
}
