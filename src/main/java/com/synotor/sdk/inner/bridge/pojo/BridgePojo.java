package com.synotor.sdk.inner.bridge.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * data of a call received through the JS bridge
 */
public final class BridgePojo implements Parcelable {

    @SerializedName("actionId")
    @Expose
    private Integer actionId;
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("fail")
    @Expose
    private String fail;
    @SerializedName("data")
    @Expose
    private BridgeDataPojo data;

    /**
     * Reads fields in exactly the order writeToParcel writes them; a leading byte of 0 marks a
     * null actionId.
     */
    protected BridgePojo(Parcel in) {
        if (in.readByte() == 0) {
            actionId = null;
        } else {
            actionId = in.readInt();
        }
        success = in.readString();
        fail = in.readString();
        data = (BridgeDataPojo) in.readValue(BridgeDataPojo.class.getClassLoader());
    }

    /**
     * Parcelable factory required by Android to rebuild instances from a Parcel.
     */
    public static final Creator<BridgePojo> CREATOR = new Creator<BridgePojo>() {
        @Override
        public BridgePojo createFromParcel(Parcel in) {
            return new BridgePojo(in);
        }

        @Override
        public BridgePojo[] newArray(int size) {
            return new BridgePojo[size];
        }
    };

    public BridgePojo() {

    }

    public BridgeDataPojo getData() {
        return data;
    }

    /**
     * Accepts a primitive, so actionId can be set to null only through parsing or unparcelling.
     */
    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A flag byte is written first because Parcel has no nullable int; the read side relies on
        // it.
        if (actionId == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(actionId);
        }
        parcel.writeString(success);
        parcel.writeString(fail);
        // writeValue needs data's class to be one Parcel can write, or it throws at runtime.
        parcel.writeValue(data);
    }
}
