/*
 * Entry screen for recording mode: it accepts a capture URI only when the intent carries data and
 * the caller is the com.synotor.qr package. It stores that URI in SharedPreferences, posts it on
 * the running session's event bus if there is one, then relaunches the host app's launcher
 * activity and closes. In every other case it shows a dialog offering that app's store page, and
 * either button closes the activity.
 */
package com.synotor.sdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.synotor.sdk.R;
import com.synotor.sdk.inner.Keys;
import com.synotor.sdk.inner.capture.state.OnUpdateToStateRecorderEvent;
import timber.log.Timber;

public final class SynoTorEditorActivity extends Activity {
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_acitivty);

        Uri captureUri = getIntent().getData();
        // getCallingActivity is non-null only when this activity was started for a result, so a
        // plain launch falls through to the dialog.
        ComponentName callingActivity = getCallingActivity();

        if (captureUri == null) {
            showDownloadDialog();
        } else {
            final String uri = captureUri.toString();

            if (callingActivity != null) {
                if (callingActivity.getPackageName().equals("com.synotor.qr")) {
                    // put the uri in shared preferences, only when the QR app sent it
                    final SharedPreferences pref = this.getSharedPreferences(Keys.RECORDING.FILE_NAME.getValue(), Activity.MODE_PRIVATE);
                    // commit writes synchronously, so the URI is saved before the bus post and the
                    // relaunch below.
                    pref.edit().putString(Keys.RECORDING.VAR_CAPTURE_DATA.getValue(), uri).commit();

                    // getInstance returns null when no session was started; the bus post is then
                    // skipped and only the stored value remains.
                    if (SynoTor.getInstance() != null && SynoTor.getInstance().getBus() != null) {
                        // send bus message in case service already listens. otherwise it will load from sp
                        SynoTor.getInstance().getBus().post(new OnUpdateToStateRecorderEvent(captureUri));
                    }

                    startDefaultActivity();
                    finish();
                } else {
                    showDownloadDialog();
                }
            } else {
                showDownloadDialog();
            }
        }
    }

    private void showDownloadDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage("Please use SynoTor QR application to open this app in recording mode.");
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positive opens the store page first; both buttons then reach finish.
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        openMarketPage();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
                finish();
            }
        };
        dialogBuilder.setPositiveButton("Download SynoTor QR", dialogClickListener);
        dialogBuilder.setNegativeButton("Close app", dialogClickListener);
        dialogBuilder.show();
    }

    private void openMarketPage() {
        final String marketPageUrl = "market://details?id=com.synotor.qr";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(marketPageUrl));
        // NEW_TASK starts the store activity in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void startDefaultActivity() {
        try {
            Intent intent = this.getPackageManager()
                    .getLaunchIntentForPackage(this.getApplicationContext().getPackageName());

            // If the package has no launch intent, getLaunchIntentForPackage returns null and this
            // call throws; the catch logs it and nothing is started.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        } catch (Exception e) {
            Timber.e("startDefaultActivity() error: %s", e.getMessage());
        }
    }
}
