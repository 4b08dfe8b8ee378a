package com.synotor.sdk;

import static org.junit.Assert.assertEquals;

import com.synotor.sdk.api.SynoTorConfig;
import com.synotor.sdk.api.SynoTorServerType;
import com.synotor.sdk.inner.URLS;

import org.junit.After;
import org.junit.Test;

/** The URLs the SDK calls, and the setting that points them at this machine. */
public class UrlsTest {

    @After
    public void clearSetting() {
        // Cleared after each test, so the default-host test is not affected by
        // settingReplacesEveryHost.
        System.clearProperty("synotor.baseUrl");
    }

    @Test
    public void defaultHostsFollowTheServerAndEnvironment() {
        // A non-blank environment adds a path segment: "env" gives /users/g/env/.
        assertEquals("https://cdn.vendorqa.example/users/g/env/synotor_g_https.js",
                URLS.buildCdnUrl(new SynoTorConfig("g", "env", SynoTorServerType.QA)));
        // A blank environment such as " " adds no segment.
        assertEquals("https://cdn-dev.example/users/g/synotor_g_https.js",
                URLS.buildCdnUrl(new SynoTorConfig("g", " ", SynoTorServerType.DEV)));
        assertEquals("https://ec.vendor.example/event/bulkLog", URLS.buildEventUrl(SynoTorServerType.PROD));
    }

    @Test
    public void settingReplacesEveryHost() {
        System.setProperty("synotor.baseUrl", "http://127.0.0.1:9");

        // The setting replaces only the scheme and host; each path stays the same for every server
        // type.
        assertEquals("http://127.0.0.1:9/users/g/synotor_g_https.js", URLS.buildCdnUrl(new SynoTorConfig("g", SynoTorServerType.DEV)));
        assertEquals("http://127.0.0.1:9/event/bulkLog", URLS.buildEventUrl(SynoTorServerType.QA));
        assertEquals("http://127.0.0.1:9/ScreenshotApi/UploadImage", URLS.buildEditorUploadUrl(SynoTorServerType.PROD));
    }
}
