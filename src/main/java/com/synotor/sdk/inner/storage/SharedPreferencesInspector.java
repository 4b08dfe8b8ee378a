/*
 * Finds a value by key across the app's SharedPreferences files. The constructor lists the XML
 * files in the app's shared_prefs directory once and keeps their names, minus the SDK's reserved
 * files, with the default package preferences file always added. readPreference then opens each
 * listed file in turn and returns a StoragePojo for the first file that holds the key. The context
 * is held weakly, so it must still be reachable whenever the constructor or readPreference runs.
 */
package com.synotor.sdk.inner.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.WorkerThread;

import com.synotor.sdk.inner.Keys;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@WorkerThread
public final class SharedPreferencesInspector {

    /**
     * Weak, so this reference alone does not keep the context from being collected; each use calls
     * get() on it.
     */
    private final WeakReference<Context> context;
    /**
     * Names without the ".xml" suffix, fixed at construction; files created later are not seen.
     */
    private final Set<String> fileNames;

    @WorkerThread
    public SharedPreferencesInspector(final Context context) throws NoFilesFoundException {
        this.context = new WeakReference<>(context);
        this.fileNames = findPreferenceFileNames();
    }

    private static final String sharedPrefsDirPath(final Context context) {
        return context.getApplicationInfo().dataDir + "/shared_prefs";
    }

    private final Set<String> findPreferenceFileNames() throws NoFilesFoundException {
        final String packageName = context.get().getPackageName();

        // The default preferences file name, e.g. "com.example.app_preferences"; it goes into the
        // reserved list so the loop skips it, because it is put into the result up front.
        final String additionalPreferencesFileName = packageName + "_preferences";
        final String sharedPrefsDirPath = sharedPrefsDirPath(context.get());
        final List<String> reservedFileNames = reservedFileNames();
        reservedFileNames.add(additionalPreferencesFileName);

        final String[] files = new File(sharedPrefsDirPath).list();

        // A missing directory gives a null list; it and an empty one give the default file alone.
        if (files == null || files.length <1) {
            return new HashSet<>(Arrays.asList(additionalPreferencesFileName)); //No shared preferences files
        }

        final Set<String> nameSet = new HashSet<>();
        nameSet.add(additionalPreferencesFileName);
        for (final String f : files) {
            // replace strips every ".xml" occurrence, so "settings.xml" becomes "settings", the
            // name getSharedPreferences expects.
            final String fileName = f.replace(".xml", "");
            if (!reservedFileNames.contains(fileName)) {
                nameSet.add(fileName);
            }
        }

        return nameSet;
    }

    private static final List<String> reservedFileNames() {
        final List<String> names = new ArrayList<>();
        names.addAll(Arrays.asList(
                Keys.GEN.FILE_NAME.getValue(),
                Keys.LOGZ.FILE_NAME_DATA.getValue(),
                Keys.LOGZ.FILE_NAME_LOGS.getValue()));
        return names;
    }

    public static class NoFilesFoundException extends IndexOutOfBoundsException {}

    public final StoragePojo readPreference(final String variableKey) {
        // HashSet iteration order is unspecified, so when several files hold the same key, which
        // file answers is not fixed.
        for (final String s : fileNames) {

            final SharedPreferences sharedPreferences = context.get().getSharedPreferences(s, Context.MODE_PRIVATE);
            if (sharedPreferences.contains(variableKey)) {

                // getString throws ClassCastException when the stored value is an int, long,
                // float, boolean or string set; that case falls through to getAll, and StoragePojo
                // turns the value into a string.
                try {
                    final String valueStr = sharedPreferences.getString(variableKey, null);
                    if (valueStr != null) {
                        return new StoragePojo(variableKey, true, valueStr);
                    }
                } catch (final ClassCastException e) {}

                final Map<String, ?> sharedPrefsMap = sharedPreferences.getAll();
                final Object value = sharedPrefsMap.get(variableKey);

                return new StoragePojo(variableKey, true, value);
            }
        }//for

        // A missing key gives exists false and an empty value, which toJson turns into an empty
        // object.
        return new StoragePojo(variableKey, false, "");
    }

}
