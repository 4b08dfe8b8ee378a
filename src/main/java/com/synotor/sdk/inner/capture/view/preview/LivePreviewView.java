/*
 * Full-window overlay that outlines a target view with a rectangle in the primary color. The
 * constructor records the target's on-screen position and size once, so the outline does not
 * follow later moves or resizes. show attaches the overlay to the activity's decor view and fades
 * it in. hide fades it out, passing the decor view along to AppletUtils.fadeOut. Click and no-room
 * listeners are accepted but ignored.
 */
package com.synotor.sdk.inner.capture.view.preview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.synotor.sdk.R;
import com.synotor.sdk.inner.views.AppletInterface;
import com.synotor.sdk.inner.views.AppletUtils;
import com.synotor.sdk.inner.views.OnAppletClicked;
import com.synotor.sdk.inner.views.OnAppletHasNoRoom;

public class LivePreviewView extends RelativeLayout implements AppletInterface {

    private final Paint borderPaint;
    private final Rect borderRect;

    private final ViewGroup decorView;

    /**
     * Set only by show and never reset, so onDraw paints nothing before the overlay is shown.
     */
    private boolean shown;

    public LivePreviewView(Activity activity, View viewToFollow)
    {
        super(activity);

        int borderStroke = (int) getResources().getDimension(R.dimen.live_preview_border_stroke);

        decorView = (ViewGroup) activity.getWindow().getDecorView();

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(ContextCompat.getColor(getContext(), R.color.synotor_primary));
        // The paint uses half the dimension, while the rectangle is pushed out by the full
        // dimension. With a dimension of 8, a 4-pixel line is centred 8 pixels outside the target
        // and covers 6 to 10 pixels out.
        borderPaint.setStrokeWidth(borderStroke/2);

        int[] location = new int[2];
        viewToFollow.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Example: a target at screen (100,200), 50x30 in size, with borderStroke 8 gives
        // Rect(92,192,158,238). Screen coordinates are drawn directly in the overlay's own
        // coordinate space.
        borderRect = new Rect(x-borderStroke, y-borderStroke, x+viewToFollow.getWidth()+borderStroke, y+viewToFollow.getHeight()+borderStroke);

        // ViewGroups skip onDraw by default; without this line the outline would never be painted.
        this.setWillNotDraw(false);
        // Starts invisible; show leaves the reveal to AppletUtils.fadeIn.
        this.setVisibility(INVISIBLE);
    }

    @Override
    public void show() {
        shown = true;
        // Android's addView throws if this view already has a parent, so show is meant to be
        // called once per instance.
        decorView.addView(this);
        AppletUtils.fadeIn(this, null, true);
    }

    public void hide(){
        AppletUtils.fadeOut(this, decorView, true);
    }

    @Override
    public void setOnAppletClicked(OnAppletClicked listener) {

    }

    @Override
    public void setOnAppletHasNoRoom(OnAppletHasNoRoom listener) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown) return;

        canvas.drawRect(borderRect, borderPaint);
    }
}
