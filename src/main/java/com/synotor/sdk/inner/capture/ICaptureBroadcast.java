package com.synotor.sdk.inner.capture;

import android.support.annotation.NonNull;

import com.synotor.sdk.inner.finder.pojos.ViewMapperPojo;

/**
 * receives the result of the capture flow.
 */
 public interface ICaptureBroadcast {

    /**
     * broadcast the mapping dataPojo to the external controller
     */
    void onMapped(@NonNull final ViewMapperPojo finalElement);

    /**
     * broadcast the cancel to the external controller
     */
    void onCancel();
}
