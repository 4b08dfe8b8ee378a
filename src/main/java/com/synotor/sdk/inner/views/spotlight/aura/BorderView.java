/*
 * Full-size, non-clickable overlay that strokes the target's outline by passing its blurred paint
 * to the target's render method. It starts invisible at 90% alpha and is revealed by its owner,
 * through a fade-in in AuraSpotlightView.
 */
package com.synotor.sdk.inner.views.spotlight.aura;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

import com.synotor.sdk.inner.views.spotlight.SpotlightTargetView;

/**
 * draw the border that surrounds the given target view.
 */
public class BorderView extends View {

    private final SpotlightTargetView targetView;
    private final Paint paint;

    public BorderView(Context context, SpotlightTargetView targetView, int borderColor, int border) {

        super(context);

        this.targetView = targetView;

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        paint.setStrokeWidth(border);
        // The blur radius equals the stroke width, so a 2px border also softens over 2px.
        paint.setMaskFilter(new BlurMaskFilter(border, BlurMaskFilter.Blur.NORMAL));

        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
        setVisibility(View.INVISIBLE);
        setClickable(false);
        setAlpha(0.9f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The target decides the outline's shape and position.
        targetView.render(canvas, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
