/*
 * Parses and holds the display settings of an applet. fromJson reads the title, description, three
 * colors, an optional opacity, type and animation flag from an org.json object and folds the
 * opacity into the background color. The Gson annotations give the field names used only when Gson
 * handles the object. All fields are fixed after construction except the animation flag, which
 * disableAnimations can switch off.
 */
package com.synotor.sdk.inner.views;

import android.graphics.Color;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper class for the parameters of an applet: title, message, colors,
 * spotlight type and whether animations are shown.
 */

public class AppletConfig {

    private static final int dimColor = Color.argb(200, 0, 0, 0);

    /**
     * title, description and the styling object with titleColor, descriptionColor and backColor
     * are required; a missing one raises JSONException, which is logged and gives null, so callers
     * must check for null. Only JSONException is caught; a color string Color.parseColor cannot
     * read throws IllegalArgumentException out of this method.
     */
    public static AppletConfig fromJson(final JSONObject bundleData) {
        try {
            final String title = bundleData.getString("title");
            final String message = bundleData.getString("description");
            // animation defaults to true and type to 0 when absent.
            final boolean animationsEnabled = (bundleData.has("animation")) ? bundleData.getBoolean("animation") : true;
            final JSONObject styling = bundleData.getJSONObject("styling");
            final int titleColor = Color.parseColor(styling.getString("titleColor"));
            final int descriptionColor = Color.parseColor(styling.getString("descriptionColor"));
            final int backColor = Color.parseColor(styling.getString("backColor"));
            // backOpacity is a percentage; 50 gives 12750 / 100 = 127, and 100 gives 255.
            final int alpha = (styling.has("backOpacity")) ? styling.getInt("backOpacity") * 255 / 100 : 255;
            // Keeps the red, green and blue of backColor and replaces its alpha, e.g. "#FF0000" at
            // backOpacity 50 gives argb(127, 255, 0, 0).
            final int backgroundColor = Color.argb(alpha, Color.red(backColor), Color.green(backColor), Color.blue(backColor));
            final int spotlightType = (bundleData.has("type")) ? bundleData.getInt("type") : 0;
            return new AppletConfig(spotlightType, title, message ,backgroundColor, titleColor, descriptionColor, animationsEnabled);
        } catch (JSONException exception) {
            Timber.e("fromJson() error: %s", exception.getMessage());
        }
        return null;
    }

    @Expose
    private final String title;

    @Expose
    @SerializedName("description")
    private final String message;

    /**
     * Filled from styling.titleColor in fromJson.
     */
    @Expose
    private final int primaryColor;

    /**
     * Filled from styling.descriptionColor in fromJson.
     */
    @Expose
    private final int secondaryColor;

    @Expose
    private final int backgroundColor;

    @Expose
    @SerializedName("type")
    private final int spotlightType;

    @Expose
    @SerializedName("animation")
    private boolean shouldShowAnimations;

    /**
     * Argument order differs from field order: the background color comes before the primary and
     * secondary colors.
     */
    public AppletConfig(final int spotlightType, final String title, final String message, final int backgroundColor, int primaryColor, final int secondaryColor, final boolean shouldShowAnimations) {
        this.spotlightType = spotlightType;
        this.title = title;
        this.message = message;
        this.backgroundColor = backgroundColor;
        this.primaryColor  = primaryColor;
        this.secondaryColor = secondaryColor;
        this.shouldShowAnimations = shouldShowAnimations;
    }

    public int getSpotlightType() {
        return spotlightType;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public boolean getShouldShowAnimations() {
        return shouldShowAnimations;
    }

    public void disableAnimations() {
        shouldShowAnimations = false;
    }
}
