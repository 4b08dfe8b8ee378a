package com.synotor.sdk.inner.pojo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synotor.sdk.inner.finder.pojos.ViewPathWrapperPojo;
import com.synotor.sdk.inner.utils.JavaUtils;
import com.synotor.sdk.inner.views.AppletConfig;

import java.lang.ref.WeakReference;

/**
 * The "data" of a bridge call: what to show (a shout-out's id, content and types, or an applet's
 * config and target view path), and the conditions and values that queries ask about. Only the
 * fields a shout-out needs travel in a Parcel.
 */
public final class BridgeDataPojo implements Parcelable {

    @Expose
    @SerializedName("id")
    private String id;

    // html shown by a shout-out
    @Expose
    @SerializedName("content")
    private String content;

    // 30 shows a shout-out full screen
    @Expose
    @SerializedName("displayType")
    private int displayType;

    // 10 snackbar, 20 and 30 dialog
    @Expose
    @SerializedName("creativeType")
    private int creativeType;

    // js run along with the answer
    @Expose
    @SerializedName("actionJs")
    private String actionJs;

    // id of the shout-out to close, or "close.all.sos"
    @Expose
    @SerializedName("closeTarget")
    private String closeTarget;

    @Expose
    @SerializedName("storageKey")
    private String storageKey;

    @Expose
    @SerializedName("contextCheck")
    private ContextCheck contextCheck;

    // canonical name of the activity a query asks about; any activity when absent
    @Expose
    @SerializedName("screen")
    private String screen;

    // package of the store the app must come from; any store when absent
    @Expose
    @SerializedName("installer")
    private String installer;

    /**
     * Not Expose, so Gson never reads or writes these; they come only from the setters and are not
     * parceled.
     */
    private ViewPathWrapperPojo viewPath;
    private AppletConfig appletConfig;

    public BridgeDataPojo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; contextCheck, viewPath and appletConfig
     * come back null.
     */
    protected BridgeDataPojo(Parcel in) {
        id = in.readString();
        content = in.readString();
        displayType = in.readInt();
        creativeType = in.readInt();
        actionJs = in.readString();
        closeTarget = in.readString();
        storageKey = in.readString();
        screen = in.readString();
        installer = in.readString();
    }

    public static final Creator<BridgeDataPojo> CREATOR = new Creator<BridgeDataPojo>() {
        @Override
        public BridgeDataPojo createFromParcel(Parcel in) {
            return new BridgeDataPojo(in);
        }

        @Override
        public BridgeDataPojo[] newArray(int size) {
            return new BridgeDataPojo[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getDisplayType() {
        return displayType;
    }

    public int getCreativeType() {
        return creativeType;
    }

    public String getActionJs() {
        return actionJs;
    }

    public String getCloseTarget() {
        return closeTarget;
    }

    public String getStorageKey() {
        return storageKey;
    }

    public ContextCheck getContextCheck() {
        return contextCheck;
    }

    public ViewPathWrapperPojo getViewPath() {
        return viewPath;
    }

    public void setViewPathWrapper(ViewPathWrapperPojo viewPath) {
        this.viewPath = viewPath;
    }

    public AppletConfig getAppletConfig() {
        return appletConfig;
    }

    public void setAppletConfig(AppletConfig appletConfig) {
        this.appletConfig = appletConfig;
    }

    /**
     * Puts the screen's activity name in place of the action's placeholder.
     */
    public void attachScreen(WeakReference<Activity> screenRef) {
        // Nothing to fill in.
        if (actionJs == null) {
            return;
        }
        final Activity activity = screenRef == null ? null : screenRef.get();
        // With no live screen the placeholder becomes an empty string.
        actionJs = JavaUtils.replacePlaceholder(actionJs, activity == null ? "" : activity.getClass().getCanonicalName());
    }

    /**
     * True when the screen is alive and is the one asked about, and the app came from the store asked
     * about.
     */
    public boolean isVisible(WeakReference<Activity> screenRef, String installerPackage) {
        final Activity activity = screenRef == null ? null : screenRef.get();
        // False for a null or cleared reference and for a finishing activity.
        return activity != null && !activity.isFinishing() && matches(activity, installerPackage);
    }

    /**
     * Like isVisible, and the screen's views are attached to its window.
     */
    public boolean isAttached(WeakReference<Activity> screenRef, String installerPackage) {
        return isVisible(screenRef, installerPackage)
                && screenRef.get().getWindow().getDecorView().isAttachedToWindow();
    }

    private boolean matches(Activity activity, String installerPackage) {
        // A null screen or installer matches anything. E.g. screen
        // com.synotor.example.ExampleActivity with no installer matches that activity from any
        // store.
        return (screen == null || screen.equals(activity.getClass().getCanonicalName()))
                && (installer == null || installer.equals(installerPackage));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; a field added on one side needs the same place
        // on the other.
        dest.writeString(id);
        dest.writeString(content);
        dest.writeInt(displayType);
        dest.writeInt(creativeType);
        dest.writeString(actionJs);
        dest.writeString(closeTarget);
        dest.writeString(storageKey);
        dest.writeString(screen);
        dest.writeString(installer);
    }

    @Override
    public String toString() {
        // Leaves out content and actionJs.
        return "BridgeDataPojo{id='" + id + "', creativeType=" + creativeType + ", displayType=" + displayType + '}';
    }

    /**
     * The app a query expects: its package, and the lowest version code it accepts.
     */
    public static final class ContextCheck {
        @Expose
        @SerializedName("packageName")
        private String packageName;

        @Expose
        @SerializedName("minVersionCode")
        private long minVersionCode;

        public boolean matches(Context context) {
            // A null packageName accepts any package.
            if (packageName != null && !packageName.equals(context.getPackageName())) {
                return false;
            }
            try {
                // minVersionCode is 0 when absent, which accepts every version.
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode() >= minVersionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // The app's own package not being found counts as no match.
                return false;
            }
        }
    }
}
