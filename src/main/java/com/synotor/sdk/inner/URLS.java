package com.synotor.sdk.inner;

import android.support.annotation.NonNull;

import com.synotor.sdk.api.SynoTorConfig;
import com.synotor.sdk.api.SynoTorServerType;

/**
 * Builds the endpoint URLs from the server type.
 */
public class URLS {
    /**
     * The system property "synotor.baseUrl", when set (for example http://127.0.0.1:8080), takes
     * the place of the scheme and host of every URL below, so that runs and tests reach a server
     * on this machine.
     */
    private static String base(final String defaultBase) {
        final String baseUrl = System.getProperty("synotor.baseUrl");
        // An empty property counts as unset. When set, it replaces the host for every server type
        // alike.
        return baseUrl == null || baseUrl.isEmpty() ? defaultBase : baseUrl;
    }

    /**
     *
     * @param synoTorConfig the config containing guid, environment and server
     * @return the URL of the user's script on the cdn server
     */
    public static final String buildCdnUrl(@NonNull SynoTorConfig synoTorConfig) {

        String env = synoTorConfig.getEnvironment();
        String currentEnv = env == null || env.trim().isEmpty() ? "" : "/" + env;

        String url;
        // DEV does not follow the cdn.<value>.example pattern, which would give
        // cdn.vendordev.example.
        if (synoTorConfig.getServer() == SynoTorServerType.DEV) {
            // The DEV server uses a separate cdn host.
            url = base("https://cdn-dev.example") + "/users/" +
                    synoTorConfig.getGuid() +
                    currentEnv + "/synotor_" +
                    synoTorConfig.getGuid() + "_https.js";
        } else {
            // A null server throws NullPointerException here.
            url = base("https://cdn." + synoTorConfig.getServer().getValue() + ".example") + "/users/" +
                    synoTorConfig.getGuid() +
                    currentEnv + "/synotor_" +
                    synoTorConfig.getGuid() + "_https.js";
        }
        return url;
    }

    public static final String buildEventUrl(SynoTorServerType serverType) {
        return base("https://ec." + serverType.getValue() + ".example") + "/event/bulkLog";
    }

    public static final String buildEditorUploadUrl(SynoTorServerType serverType) {
        return base("https://editor."
                + serverType.getValue()
                + ".example") + "/ScreenshotApi/UploadImage";
    }
}
