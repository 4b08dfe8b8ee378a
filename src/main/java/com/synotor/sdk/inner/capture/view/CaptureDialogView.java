/*
 * Builds and shows one of five AlertDialogs chosen by an int type, each from its own layout, and
 * later dismisses it. The type is fixed at construction. The Activity, click listener and
 * cancelable flag are read only when showDialog builds the dialog, so they must be set before that
 * call. dismiss() closes the last shown dialog only while its Activity is alive, and forgets it
 * afterwards.
 */
package com.synotor.sdk.inner.capture.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.annotation.IntDef;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.synotor.sdk.R;
import timber.log.Timber;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CaptureDialogView {
    /**
     * Source retention lets lint check call sites only. At runtime the type is a plain int, so
     * showDialog still needs its default branch.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {DialogType.TOO_BIG, DialogType.CAPTURE, DialogType.CONNECTION_ERROR,
            DialogType.PICKER_NO_PREVIEW, DialogType.CONNECT})
    public @interface DialogType {
        int TOO_BIG = 1;
        int CAPTURE = 2;
        int CONNECTION_ERROR = 10;
        int PICKER_NO_PREVIEW = 11;
        int CONNECT = 12;
    }

    private final int dialogType;
    private Activity activity;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private View.OnClickListener clickListener;
    /**
     * This defaults to true, so back presses and outside taps close a dialog unless
     * setCancelable(false) is called before showDialog.
     */
    private boolean cancelable = true;

    /**
     * This constructor leaves activity null, so a dialog built this way must be shown with
     * showDialog(Activity).
     */
    public CaptureDialogView(@DialogType int dialogType) {
        this.dialogType = dialogType;
    }

    public CaptureDialogView(Activity activity, @DialogType int dialogType) {
        this.dialogType = dialogType;
        this.activity = activity;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void showDialog() {
        showDialog(this.activity);
    }

    /**
     * The given Activity replaces the stored one and is the context every builder inflates with.
     * An unknown type logs an error and shows an empty dialog from a bare builder.
     */
    public void showDialog(Activity activity) {
        this.activity = activity;
        switch (dialogType) {
            case DialogType.TOO_BIG:
                dialogBuilder = buildTooBigDialog();
                break;
            case DialogType.CAPTURE:
                dialogBuilder = buildCaptureDialog();
                break;
            case DialogType.CONNECTION_ERROR:
                dialogBuilder = buildConnectionErrorDialog();
                break;
            case DialogType.PICKER_NO_PREVIEW:
                dialogBuilder = buildNoPreviewDialog();
                break;
            case DialogType.CONNECT:
                dialogBuilder = buildConnectingDialog();
                break;
            default:
                dialogBuilder = new AlertDialog.Builder(this.activity);
                Timber.e("CaptureDialogView() mDialog type is not known. type: %s", dialogType);
                break;
        }

        // Exceptions from show() are swallowed. dialog then keeps whatever it held before, and a
        // later dismiss() acts on that.
        try {
            dialog = dialogBuilder.show();
        } catch (Exception e) {
            // A failure to show the dialog is ignored.
        }
    }

    public void dismiss(){
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                // The dialog's context wraps the one it was built with, so getBaseContext()
                // unwraps it to reach the Activity. If the cast to ContextWrapper fails, the catch
                // below handles it.
                Context dialogContext = ((ContextWrapper) dialog.getContext()).getBaseContext();
                if (dialogContext != null && dialogContext instanceof Activity) //if the Context used here was an activity AND it hasn't been finished or destroyed
                {
                    // Activity.isDestroyed() exists only from API 17, so older versions check
                    // isFinishing() alone.
                    if (Build.VERSION.SDK_INT < 17) {
                        if (!((Activity) dialogContext).isFinishing()) {
                            //dismiss the dialog
                            dialog.dismiss();
                        }
                    } else {
                        if (!((Activity) dialogContext).isFinishing() && !((Activity) dialogContext).isDestroyed()) {
                            //dismiss the dialog
                            dialog.dismiss();
                        }
                    }
                }
                else //if the Context used wasn't an Activity, then dismiss it too
                {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            Timber.e("dismiss() couldn't close dialog properly. message: %s", e.getMessage());
        } finally {
            // The field is cleared even when the dialog was left open for a finishing Activity, so
            // later dismiss() calls return at once.
            dialog = null;
        }
    }

    private AlertDialog.Builder buildTooBigDialog() {
        View dialog = LayoutInflater.from(activity).inflate(R.layout.record_dialog_too_big, null, false);
        return buildDialog(dialog);
    }

    private AlertDialog.Builder buildCaptureDialog() {
        View dialog = LayoutInflater.from(activity).inflate(R.layout.record_dialog_capture, null, false);
        return buildDialog(dialog);
    }

    private AlertDialog.Builder buildConnectingDialog() {
        View dialog = LayoutInflater.from(activity).inflate(R.layout.record_dialog_establishing_connection, null, false);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.mIvLoadingRotate);
        // The spinner starts rotating as soon as the view is built, before the dialog is shown.
        imageView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotate));
        return buildDialog(dialog);
    }

    private AlertDialog.Builder buildDialog(View dialogView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        builder.setCancelable(cancelable);
        // When a listener is set, the layout must contain a view with id mCta. Otherwise
        // findViewById returns null and setting the listener throws.
        if (clickListener != null) {
            dialogView.findViewById(R.id.mCta).setOnClickListener(clickListener);
        }
        return builder;
    }

    private AlertDialog.Builder buildNoPreviewDialog() {
        String message = activity.getString(R.string.recorder_dialog_error_no_preview);
        String cta = activity.getString(R.string.recorder_dialog_ok_got_it);

        return buildErrorDialog(message, cta);
    }

    private AlertDialog.Builder buildConnectionErrorDialog() {
        String message = activity.getString(R.string.recorder_dialog_error_establish_connection);
        String cta = activity.getString(R.string.recorder_dialog_ok_got_it);

        return buildErrorDialog(message, cta);
    }

    private AlertDialog.Builder buildErrorDialog(String message, String cta) {
        View errorDialog = LayoutInflater.from(activity).inflate(R.layout.record_dialog_error_generic, null, false);
        // This works like buildDialog, except that the generic error layout gets its message and
        // button text filled in first. captureBtn and the listener target are the same mCta view.
        TextView tv = (TextView) errorDialog.findViewById(R.id.tvMessage);
        TextView captureBtn = (TextView) errorDialog.findViewById(R.id.mCta);

        tv.setText(message);
        captureBtn.setText(cta);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(errorDialog);
        builder.setCancelable(cancelable);
        if (clickListener != null) {
            errorDialog.findViewById(R.id.mCta).setOnClickListener(clickListener);
        }
        return builder;
    }
}
