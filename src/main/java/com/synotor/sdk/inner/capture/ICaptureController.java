package com.synotor.sdk.inner.capture;

import android.support.annotation.NonNull;

import com.synotor.sdk.inner.capture.view.preview.LivePreviewManager;

/**
 * define the basic capture controller.
 */
public interface ICaptureController {

    /**
     * @param previewManager the preview manager used to show the selected view.
     */
    void attachPreview(@NonNull final LivePreviewManager previewManager);

    /**
     * releases the capture bar and the current highlight.
     */
    void destroy();

    /**
     * pauses the capturing.
     */
    void pause();

    /**
     * resumes the capturing.
     */
    void resume();

    /**
     * dismisses the capturing.
     */
    void dismiss();

    /**
     * discards the capturing.
     */
    void discard();

    /**
     * @param active weather or not to start capturing or not.
     */
    void setActive(final boolean active);

    /**
     * allows the next touch to be captured.
     */
    void resetTouch();

}
