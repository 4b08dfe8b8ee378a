/*
 * Builds store links for an app package from the name of the store that installed it. The
 * constructor maps the installer package name to an Installer, falling back to GOOGLE for null or
 * unrecognised names. buildStoreUrl gives the web address, and openStore launches a view intent on
 * the store's own URI scheme through the given activity.
 */
package com.synotor.sdk.inner.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import timber.log.Timber;

import java.lang.ref.WeakReference;

public final class IntentStoreByInstallerType {

    private final String appPackageName;
    private final Installer installer;

    public IntentStoreByInstallerType(String appPackageName, final String installerPackageName) {
        this.appPackageName = appPackageName;

        // A null installer name maps to GOOGLE without a log entry, unlike an unrecognised one.
        if (installerPackageName == null) {
            installer = Installer.GOOGLE;
        } else if (installerPackageName.equals(Installer.AMAZON.installerPackageName)) {
            installer = Installer.AMAZON;
        } else if (installerPackageName.equals(Installer.GOOGLE.installerPackageName)) {
            installer = Installer.GOOGLE;
        } else {
            Timber.e("IntentStoreByInstallerType() unknown installer source! source: %s. using google source instead.", installerPackageName);
            installer = Installer.GOOGLE;
        }
    }

    public final String buildStoreUrl() {
        // The package name is appended to the installer's web prefix, which ends with the query
        // parameter for the app id.
        return installer.storeUrl + appPackageName;
    }

    public final boolean openStore(final WeakReference<Activity> activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(installer.storeScheme + appPackageName));
            // NEW_TASK lets the store open in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.get().startActivity(intent);
            return true;

        } catch (final Exception anf) {
            // Any exception, including no activity able to handle the URI, is logged and reported
            // as false instead of being thrown.
            Timber.e("intentAmazonStore() ActivityNotFoundException: %s", anf.getMessage());
            return false;
        }
    }

    private enum Installer {
        /**
         * Each constant holds the installer package name, the web prefix and the app-scheme
         * prefix, in constructor order.
         */
        GOOGLE("com.android.vending", "http://play.google.com/store/apps/details?id=", "market://details?id="),
        AMAZON("com.amazon.venezia", "http://www.amazon.com/gp/mas/dl/android?p=", "amzn://apps/android?p="),
        UNKNOWN("unknown", "http://play.google.com/store/apps/details?id=", "market://details?id=");

        private final String installerPackageName;
        private final String storeUrl;
        private final String storeScheme;

        Installer(final String installerPackageName, final String storeUrl, final String storeScheme) {
            this.installerPackageName = installerPackageName;
            this.storeUrl = storeUrl;
            this.storeScheme = storeScheme;
        }
    }

}
