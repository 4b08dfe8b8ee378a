package com.synotor.sdk.inner.di.modules;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.synotor.sdk.inner.Keys;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Supplies the JSON mapper, the SDK's preferences and the HTTP request queue.
 */
@Module
public class UtilsModule
{
    /**
     * Only fields marked with Expose are read and written, so views and bitmaps held by pojos are
     * never serialized.
     */
    @Provides
    @Singleton
    public Gson provideGson()
    {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    @Provides
    @Singleton
    public SharedPreferences providePref(Context context)
    {
        // MODE_PRIVATE keeps the file to this app; its name comes from Keys.
        return context.getSharedPreferences(Keys.GEN.FILE_NAME.getValue(), Context.MODE_PRIVATE);
    }

    @Provides
    @Singleton
    public RequestQueue provideVolley(Context context)
    {
        // One shared queue per component; Volley.newRequestQueue starts its worker threads at
        // once.
        return Volley.newRequestQueue(context);
    }
}
