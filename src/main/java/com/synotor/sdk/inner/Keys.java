/*
 * Groups fixed string constants into three enums, each read through getValue.
 */
package com.synotor.sdk.inner;

public class Keys {

    public enum GEN {
        // General stuff
        FILE_NAME("com.synotor.sdk.gen"),
        VAR_STARTING_TIME("synotor.starting"),
        VAR_SYSTEM_INFO("synotor.system.info");

        private final String value;

        GEN(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum LOGZ {
        // Logs
        FILE_NAME_DATA("com.synotor.sdk.logz.data"),
        FILE_NAME_LOGS("com.synotor.sdk.logz.logs"),
        VAR_LOGZ_SIZE("synotor.logs.size"),
        VAR_LOGZ_SESSION("synotor.logs.session");

        private final String value;

        LOGZ(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The editor activity uses FILE_NAME as its SharedPreferences file name and VAR_CAPTURE_DATA
     * as the key for the capture URI; changing either string leaves values saved under the old
     * name unread.
     */
    public enum RECORDING {
        // Editor stuff
        FILE_NAME("com.synotor.sdk.record"),
        VAR_CAPTURE_DATA("synotor.capture.uri");

        private final String value;

        RECORDING(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
