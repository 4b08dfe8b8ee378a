/*
 * Holds one session's settings: the user GUID, an environment, a server type and an optional
 * custom URL, all set at construction and read through getters. The shorter constructors fill in
 * an empty environment and the PROD server. The class can also travel in an Android Parcel, which
 * writes and reads its four fields in one fixed order.
 */
package com.synotor.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

public class SynoTorConfig implements Parcelable {
    
    /**
     * User's GUID.
     */
    @Expose
    private String mGuid;

    /**
     * The environment to use for this session. Empty by default.
     */
    @Expose
    private String mEnvironment;

    /**
     * The server to use for this session
     */
    @Expose
    private SynoTorServerType mServer;

    /**
     * Self-hosted URL that may be used instead of the default cdn URL.
     */
    @Expose
    private String mCustomUrl;

    /**
     * Delegates with an empty environment and PROD, so the custom URL stays null.
     */
    public SynoTorConfig(@NonNull String guid) {
        this(guid, "", SynoTorServerType.PROD);
    }

    public SynoTorConfig(@NonNull String guid, @NonNull String environment) {
        this(guid, environment, SynoTorServerType.PROD);
    }

    public SynoTorConfig(@NonNull String guid, @NonNull SynoTorServerType synoTorServerType) {
        this(guid, "", synoTorServerType);
    }

    /**
     * The custom URL is not set here, so it stays null.
     */
    public SynoTorConfig(@NonNull String guid,
                        @NonNull String environment,
                        @NonNull SynoTorServerType synoTorServerType) {
        this.mGuid = guid;
        this.mEnvironment = environment;
        this.mServer = synoTorServerType;
    }

    /**
     * Only this constructor sets the custom URL, and selfHostedUrl has no NonNull annotation, so
     * it may be null.
     */
    public SynoTorConfig(@NonNull String guid,
                             @NonNull String environment,
                             @NonNull SynoTorServerType synoTorServerType,
                             String selfHostedUrl) {
        this.mGuid = guid;
        this.mEnvironment = environment;
        this.mServer = synoTorServerType;
        this.mCustomUrl = selfHostedUrl;
    }

    @Override
    public String toString() {
        return "SynoTorConfig{" +
                "mGuid='" + mGuid + '\'' +
                ", mEnvironment='" + mEnvironment + '\'' +
                ", mServer=" + mServer +
                ", mCustomUrl='" + mCustomUrl + '\'' +
                '}';
    }

    public String getGuid() {
        return mGuid;
    }

    public String getEnvironment() {
        return mEnvironment;
    }

    public SynoTorServerType getServer() {
        return mServer;
    }

    public String getCustomUrl() {
        return mCustomUrl;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them; reordering only one side
     * would put values into the wrong fields.
     */
    protected SynoTorConfig(Parcel in) {
        mGuid = in.readString();
        mEnvironment = in.readString();
        // writeValue tags the value with its type, so readValue can rebuild the enum, or return
        // null if the server was null when written.
        mServer = (SynoTorServerType) in.readValue(SynoTorServerType.class.getClassLoader());
        mCustomUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mGuid);
        dest.writeString(mEnvironment);
        dest.writeValue(mServer);
        dest.writeString(mCustomUrl);
    }

    /**
     * The Parcelable contract needs this public static CREATOR to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<SynoTorConfig> CREATOR = new Parcelable.Creator<SynoTorConfig>() {
        @Override
        public SynoTorConfig createFromParcel(Parcel in) {
            return new SynoTorConfig(in);
        }

        @Override
        public SynoTorConfig[] newArray(int size) {
            return new SynoTorConfig[size];
        }
    };
}
