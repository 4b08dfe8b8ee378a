package com.synotor.sdk.inner;

import android.support.annotation.NonNull;

import com.synotor.sdk.api.SynoTorConfig;
import com.synotor.sdk.api.SynoTorServerType;

public class URLS {
    /**
     *
     * @param synoTorConfig the config containing guid, environment and server
     * @return the URL of the user's script on the cdn server
     */
    public static final String buildCdnUrl(@NonNull SynoTorConfig synoTorConfig) {

        String env = synoTorConfig.getEnvironment();
        String currentEnv = env == null || env.trim().isEmpty() ? "" : "/" + env;

        String url;
        if (synoTorConfig.getServer() == SynoTorServerType.DEV) {
            // The DEV server uses a separate cdn host.
            url = "https://cdn-dev.example/users/" +
                    synoTorConfig.getGuid() +
                    currentEnv + "/synotor_" +
                    synoTorConfig.getGuid() + "_https.js";
        } else {
            url = "https://cdn." +
                    synoTorConfig.getServer().getValue() + ".example/users/" +
                    synoTorConfig.getGuid() +
                    currentEnv + "/synotor_" +
                    synoTorConfig.getGuid() + "_https.js";
        }
        return url;
    }

    public static final String buildEventUrl(SynoTorServerType serverType) {
        return "https://ec." + serverType.getValue() + ".example/event/bulkLog";
    }

    public static final String buildEditorUploadUrl(SynoTorServerType serverType) {
        return "https://editor."
                + serverType.getValue()
                + ".example/ScreenshotApi/UploadImage";
    }
}
