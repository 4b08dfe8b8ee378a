/*
 * Immutable event object that carries one Uri, set at construction and read back through its
 * getter.
 */
package com.synotor.sdk.inner.capture.state;

import android.net.Uri;

public class OnUpdateToStateRecorderEvent {

    private final Uri uri;


    public OnUpdateToStateRecorderEvent(Uri uri){
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

}
