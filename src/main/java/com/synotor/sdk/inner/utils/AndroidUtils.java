/*
 * Static helpers over Android system services and resources: an activity's content root, total
 * device memory, a check for a running service of this app, a device description in JSON and a
 * dp-to-pixel conversion. The JSON description is built once and afterwards served from a
 * SharedPreferences file.
 */
package com.synotor.sdk.inner.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.synotor.sdk.inner.Keys;

public class AndroidUtils {

    /**
     * android.R.id.content is the frame that holds the activity's content view.
     */
    public static ViewGroup findContentView(final Activity activity) {
        return (ViewGroup)activity.findViewById(android.R.id.content);
    }

    /**
     * This function returns the Total Memory in GB, rounded
     */
    public static int getTotalMemoryGb(final Context context) {
        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // totalMem is in bytes; integer division gives whole MiB, then dividing by 1024 gives GiB
        // as a float before rounding, e.g. 3,000,000,000 bytes gives 2861 MiB, about 2.79 GiB, so
        // 3.
        return Math.round(mi.totalMem / 1048576L / 1024.0F);
    }



    public static final boolean isServiceRunning(final Context context, final Class<?> serviceClass) {
        final String classNameStr = serviceClass.getName();
        final String packageNameStr = context.getPackageName();
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A match needs the process name equal to the package name and the same class name, so a
        // service declared to run in a separately named process is not counted.
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.process.equals(packageNameStr) && classNameStr.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resources@getDisplayMetrics()
     * @return a JSON string.
     * Example:
     *          {
     *              "deviceSystemName": "Android",
     *              "deviceSystemVersion": "5.1",
     *              "deviceType": "Sony E6683",
     *              "deviceScreenSize": {
     *                  "height": 1754,
     *                  "width": 1080
     *              }
     *          }
     */
    public static String getSystemInfoJson(final Context context) {
        // The preference file and the key inside it share the same name.
        final SharedPreferences sharedPreferences = context.getSharedPreferences(Keys.GEN.VAR_SYSTEM_INFO.getValue(), Context.MODE_PRIVATE);
        String info = sharedPreferences.getString(Keys.GEN.VAR_SYSTEM_INFO.getValue(), null);

        // Built only when nothing is stored yet; later calls return the saved string even if the
        // OS version or screen size has changed since.
        if (info == null) {
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            info = "{" +
                    "\"deviceSystemName\":\"Android\"," +
                    "\"deviceSystemVersion\":\"" + Build.VERSION.RELEASE + "\"," +
                    "\"deviceType\":\"" + Build.MODEL + "\"," +
                    "\"deviceScreenSize\":{" +
                        "\"height\":" + displayMetrics.heightPixels + "," +
                        "\"width\":" + displayMetrics.widthPixels + "}" +
                    "}";
            // apply writes to disk in the background, but the in-memory copy is updated at once,
            // so a following call in the same process sees the value.
            sharedPreferences.edit().putString(Keys.GEN.VAR_SYSTEM_INFO.getValue(), info).apply();
        }

        return info;
    }

    public static int dpToPx(int dp) {
        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Uses the system density rather than an activity's and rounds up, e.g. 10 dp at density
        // 2.625 gives 26.25, so 27 px.
        return (int) Math.ceil(dp * displayMetrics.density);
    }

}
