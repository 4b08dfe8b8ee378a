/*
 * Carries one JS bridge call. Gson fills the annotated fields from the payload, and JSInterface
 * then sets type and the nested data's applet config and view path. Parcelable is implemented by
 * hand, so writeToParcel and the Parcel constructor must handle the same fields in the same order.
 * actionId is preceded by a presence byte so that a null value survives the round trip.
 */
package com.synotor.sdk.inner.bridge.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synotor.sdk.inner.pojo.BridgeDataPojo;

/**
 * data of a call received through the JS bridge
 */
public final class BridgePojo implements Parcelable {

    /**
     * Boxed so that an absent actionId stays null, and the parcel code keeps that null.
     */
    @SerializedName("actionId")
    @Expose
    private Integer actionId;
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("fail")
    @Expose
    private String fail;
    @SerializedName("callback")
    @Expose
    private String callback;
    @SerializedName("data")
    @Expose
    private BridgeDataPojo data;
    /**
     * The deployable type from "data": 23 and 24 show applets, any other a shout-out.
     */
    private int type;

    /**
     * Reads in the same order that writeToParcel writes: presence byte, actionId, success, fail,
     * data, callback, type. Note that data comes before callback, unlike the field declaration
     * order.
     */
    protected BridgePojo(Parcel in) {
        if (in.readByte() == 0) {
            actionId = null;
        } else {
            actionId = in.readInt();
        }
        success = in.readString();
        fail = in.readString();
        // readValue needs BridgeDataPojo's class loader to rebuild the nested object that
        // writeValue stored.
        data = (BridgeDataPojo) in.readValue(BridgeDataPojo.class.getClassLoader());
        callback = in.readString();
        type = in.readInt();
    }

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

    /**
     * No-arg constructor for Gson and for direct creation. type stays 0 until setType is called.
     */
    public BridgePojo() {

    }

    public BridgeDataPojo getData() {
        return data;
    }

    public Integer getAction() {
        return actionId;
    }

    public String getOnSuccessJs() {
        return success;
    }

    public String getOnFailJs() {
        return fail;
    }

    public String getCallback() {
        return callback;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A 0 byte marks a null actionId. A 1 byte is followed by the int value.
        if (actionId == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(actionId);
        }
        parcel.writeString(success);
        parcel.writeString(fail);
        // writeValue accepts only types that Parcel can write, so BridgeDataPojo must be one of
        // them, such as Parcelable or Serializable.
        parcel.writeValue(data);
        parcel.writeString(callback);
        parcel.writeInt(type);
    }
}
