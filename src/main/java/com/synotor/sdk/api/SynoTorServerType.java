/*
 * Lists three server choices, each pairing a key that matches its Gson serialized name with a
 * value that the URL builders place inside host names.
 */
package com.synotor.sdk.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public enum SynoTorServerType {
    @SerializedName("PROD")
    PROD("PROD", "vendor"),

    @SerializedName("QA")
    QA("QA", "vendorqa"),

    @SerializedName("DEV")
    DEV("DEV", "vendordev");

    @Expose
    private String key;

    @Expose
    private String value;

    SynoTorServerType(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }
    public String getValue() {
        return value;
    }

    /**
     * Builds a new mutable list on each call, always in the order PROD, QA, DEV.
     */
    public static List<SynoTorServerType> list() {
        List<SynoTorServerType> list = new ArrayList<SynoTorServerType>();
        list.add(PROD);
        list.add(QA);
        list.add(DEV);
        return list;
    }
}
