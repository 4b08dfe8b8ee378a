/*
 * Receives calls from JavaScript running in a WebView and turns them into SDK bus events or
 * Android intents. call parses a JSON payload with Gson into a BridgePojo, then uses org.json to
 * add values from the nested "data" object, and posts the pojo from the calling thread. close,
 * email and emailWithData instead move their work to the main looper. The email methods first
 * launch a chooser through the shared application, and all three end by posting a close-all event.
 * The Gson instance and the application are set once in the constructor and used by every call.
 */
package com.synotor.sdk.inner.bridge;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.synotor.sdk.api.SynoTor;
import com.synotor.sdk.inner.bridge.pojo.BridgePojo;
import com.synotor.sdk.inner.finder.pojos.ViewPathWrapperPojo;
import timber.log.Timber;
import com.synotor.sdk.inner.so.SOClosedByLibEvent;
import com.synotor.sdk.inner.views.AppletConfig;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The javascript class' connection to the "call()", close(), and email() JS functions
 */
public final class JSInterface {

    /**
     * Context that the email methods start their chooser activity from.
     */
    private final Application application;
    private final Gson gson;

    public JSInterface(@Nullable final Application app, @NonNull final Gson gson) {
        this.application = app;
        this.gson = gson;
    }

    /**
     * parses the call data sent from js and posts it on the event bus.
     *
     * @param methodJson the name of the method
     */
    @JavascriptInterface
    public void call(final String methodJson, @Nullable final String dataJson) {
        // Only dataJson is parsed. A null result, from an empty payload or a Gson parse failure,
        // is logged and nothing is posted.
        final BridgePojo bridgePojo = toBridge(gson, dataJson);
        if (bridgePojo == null) {
            Timber.e("call() bridgePojo returned null after Json parsing. original output: %s", dataJson);
            return;
        }
        // Posted on the bridge thread that invoked this method, not on the main looper as the
        // other bridge methods do.
        SynoTor.getInstance().getBus().post(bridgePojo);
    }

    @Nullable
    private static BridgePojo toBridge(@NonNull final Gson gson, @Nullable final String dataJson) {
        // Stays null if Gson fails. Once Gson succeeds, a later org.json failure is caught and the
        // partly filled pojo is still returned. For example, a valid deployableType with a
        // malformed deployableData yields the type set and no applet config.
        BridgePojo bridgePojo = null;
        try {
            // Gson returns null for a null or empty payload, which is passed on as no pojo.
            bridgePojo = gson.fromJson(dataJson, BridgePojo.class);
            if (bridgePojo == null) {
                return null;
            }

            //fetch for applet type, and applet data
            final JSONObject json = new JSONObject(dataJson).getJSONObject("data");
            if (json.has("deployableType")) {
                bridgePojo.setType(json.getInt("deployableType"));
            }
            if (json.has("deployableData")) {
                final JSONObject deployableDataJson = json.getJSONObject("deployableData");
                final AppletConfig config = AppletConfig.fromJson(deployableDataJson);
                // getData() is non-null here because "data" was just read as an object, and Gson
                // mapped that same object into a BridgeDataPojo.
                bridgePojo.getData().setAppletConfig(config);
            }
            if (json.has("IdentifySettings")) {
                final JSONObject identifySettings = json.getJSONObject("IdentifySettings");
                // ElementDescription must be present whenever IdentifySettings is. If it is
                // absent, the lookup throws and no view path is set.
                final JSONObject viewMap = identifySettings.getJSONObject("ElementDescription");
                // Converts the org.json object back to a string so that Gson can map it into the
                // typed wrapper.
                final ViewPathWrapperPojo viewPathWrapper = gson.fromJson(viewMap.toString(), ViewPathWrapperPojo.class);
                bridgePojo.getData().setViewPathWrapper(viewPathWrapper);
            }
        } catch (JsonSyntaxException e) {
            Timber.e("JsonSyntaxException call error: %s", e.getMessage());
        } catch (IllegalStateException e) {
            Timber.e("IllegalStateException call error: %s", e.getMessage());
        } catch (JSONException e) {
            Timber.e("JSONException call error: %s", e.getMessage());
        }
        return bridgePojo;
    }

    @Nullable
    private static Map<String, String> toScreensMap(@NonNull final Gson gson, @Nullable final String dataJson) {
        try {
            // The anonymous TypeToken subclass captures Map<String, String> as the target type.
            // Null input yields null.
            return gson.fromJson(dataJson, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Timber.e("JsonSyntaxException call error: %s", e.getMessage());
        } catch (IllegalStateException e) {
            Timber.e("IllegalStateException call error: %s", e.getMessage());
        }
        return null;
    }

    /**
     * posts an event on the main thread that closes all shown SOs
     */
    @JavascriptInterface
    public void close() {
        // Bridge methods run off the main thread, so the bus post is queued on the main looper and
        // delivered there.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                SynoTor.getInstance().getBus().post(new SOClosedByLibEvent("close.all.sos"));
            }
        });
    }

    /**
     * opens an email chooser addressed to the given recipient, then closes all shown SOs.
     *
     * @param data the recipient's address
     */
    @JavascriptInterface
    public void email(final String data) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The single recipient goes into EXTRA_EMAIL as a one-element array, which is the
                // form that extra takes.
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("plain/text");
                sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { data });
                try {
                    Intent mailer = Intent.createChooser(sendIntent, "");
                    // NEW_TASK is required because the activity is started from the Application,
                    // not from an Activity context.
                    mailer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.startActivity(mailer);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Timber.e("sendEmail() No email clients found error: %s ", e.getMessage());
                }
                // Posted whether or not the chooser started, so the shown SOs close in both cases.
                SynoTor.getInstance().getBus().post(new SOClosedByLibEvent("close.all.sos"));
            }
        });
    }

    /**
     * Follows the same flow as email, but sets a subject and body and no recipient.
     */
    @JavascriptInterface
    public void emailWithData(final String subject, final String text) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("plain/text");
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                try {
                    Intent mailer = Intent.createChooser(sendIntent, "");
                    mailer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.startActivity(mailer);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Timber.e("sendEmail() No email clients found error: %s ", e.getMessage());
                }
                SynoTor.getInstance().getBus().post(new SOClosedByLibEvent("close.all.sos"));
            }
        });
    }
}
