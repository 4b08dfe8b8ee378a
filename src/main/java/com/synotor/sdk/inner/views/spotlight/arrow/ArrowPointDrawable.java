/*
 * Draws an arrow as a Drawable: a dot marks the start, straight segments run through
 * caller-supplied points, and the constructor appends the two arrowhead arms at the end point.
 * When animated, each ObjectAnimator pass drives factorX and factorY from 0 to 1 to grow the
 * current segment, and each repeat moves on to the next segment while earlier ones stay fully
 * drawn. Without animation, every segment is marked done at construction. The caller's point list
 * is shared and changed in place, and play restarts the sequence from the first segment.
 */
package com.synotor.sdk.inner.views.spotlight.arrow;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;

import com.synotor.sdk.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class ArrowPointDrawable extends Drawable implements ValueAnimator.AnimatorUpdateListener {

    /**
     * A source-only marker with no values, so the direction parameter stays a plain int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ArrowDirection {

    }

    private final Paint                  mPaint;
    private       float                  mFactorY;
    private       float                  mFactorX;
    private final ObjectAnimator         mAnimator;
    private final Path                   mPath;
    private final List<ArrowPointPojo>   mPoints;
    private       int                    mPointIndex;
    private       ArrowPointPojo         mCurrentPoint;
    private       int                    mCircleX;
    private       int                    mCircleY;
    private       Animator.AnimatorListener animatorListener;

    /**
     * setBackground exists only from API 16, so older releases use the deprecated setter.
     */
    public static void setBackgroundDrawable(View root, ArrowPointDrawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            root.setBackgroundDrawable(drawable);
        } else {
            root.setBackground(drawable);
        }
    }

    /**
     * arrowPoints must hold at least one segment, and two when the first is nearly vertical,
     * because calcCircleArrow reads them before the arms are appended.
     */
    protected ArrowPointDrawable(Context context, @NonNull Paint paint, @NonNull List<ArrowPointPojo> arrowPoints, boolean animated, int direction, int curX, int curY, int length, boolean isTargetLeftFromText) {
        int moveTopX;
        int moveTopY;
        int moveBottomX;
        int moveBottomY;
        // With cur at (100,100) and length 10, case 1 puts both arms at x 110 with y 110 and 90,
        // so the head points left, and case 2 mirrors it to point right. Case 3 puts the arms
        // below the tip at (110,110) and (90,110), pointing up. Any other value puts them above,
        // pointing down.
        switch (direction) {
            case 1:
                moveTopX = curX + length;
                moveTopY = curY + length;
                moveBottomX = curX + length;
                moveBottomY = curY - length;
                break;
            case 2:
                moveTopX = curX + (-1 * length);
                moveTopY = curY + length;
                moveBottomX = curX + (-1 * length);
                moveBottomY = curY - length;
                break;
            case 3:
                moveTopX = curX + length;
                moveTopY = curY + length;
                moveBottomX = curX - length;
                moveBottomY = curY - (-1 * length);
                break;
            default:
                moveTopX = curX + length;
                moveTopY = curY + (-1 * length);
                moveBottomX = curX + (-1 * length);
                moveBottomY = curY - length;
                break;
        }

        mPath = new Path();
        this.mPaint = paint;
        this.mPoints = arrowPoints;

        // Runs before the arms are added, so the dot is placed from the caller's segments only.
        calcCircleArrow(isTargetLeftFromText);

        arrowPoints.add(new ArrowPointPojo(curX, curY, moveTopX, moveTopY));
        arrowPoints.add(new ArrowPointPojo(curX, curY, moveBottomX, moveBottomY));

        if (animated) {
            mAnimator = getLineAnim(context);
        } else {
            mAnimator = null;
            // Leaves mPointIndex at the list size and mCurrentPoint at the last arm, so draw
            // renders every segment at once.
            for (int i = 0; i < mPoints.size(); i++) {
                mCurrentPoint = mPoints.get(mPointIndex);
                mPointIndex++;
            }
        }
    }

    private void calcCircleArrow(boolean isTargetLeftFromText) {
        int width = (int) mPaint.getStrokeWidth();
        int origCurX = (int) mPoints.get(0).getCurX();
        int origMoveX = (int) mPoints.get(0).getMoveX();
        int originalX;
        // A first segment whose ends differ by under 5 px in x is snapped so both ends share
        // moveX, making it exactly vertical.
        if ((origCurX - 5) < origMoveX && origMoveX < (origCurX + 5)) {
            // x_diff
            mPoints.get(0).setCurX(origMoveX);
            mPoints.get(0).setMoveX(origMoveX);
            originalX = (int) mPoints.get(0).getCurX();
            origMoveX = (int) mPoints.get(0).getMoveX();
        } else if ((origMoveX - 5) < origCurX && origCurX < (origMoveX + 5)) {
            // mirror x_diff
            mPoints.get(0).setCurX(origCurX);
            mPoints.get(0).setMoveX(origCurX);
            originalX = (int) mPoints.get(0).getCurX();
            origMoveX = (int) mPoints.get(0).getMoveX();
        } else {
            originalX = origCurX;
        }
        // -1 shifts the dot left when the target is left of the text, and +1 shifts it right.
        int isRightShiftX = isTargetLeftFromText ? -1 : 1;
        // For a non-vertical first segment, the dot sits one stroke width beside its start, at the
        // same y.
        if (originalX != origMoveX) {
            float originalY = mPoints.get(0).getCurY();
            mCircleX = originalX + (width * isRightShiftX);
            mCircleY = (int) originalY;
        } else {
            // For a vertical first segment, the dot sits at the second segment's start y, moved
            // one stroke width opposite to the direction that segment runs.
            float originalY = mPoints.get(1).getCurY();
            final int isBigger = mPoints.get(1).getMoveY() > originalY ? -1 : 1;
            originalY = originalY + (width * isBigger);
            int paintXShift = (int) ((width / 2 - mPaint.getStrokeWidth() / 2.0f) * isRightShiftX);
            mCircleX = originalX + paintXShift;
            mCircleY = (int) originalY;
        }
    }

    public float getFactorY() {
        return mFactorY;
    }

    /**
     * ObjectAnimator calls this through the "factorY" property name, as it does setFactorX through
     * "factorX", so renaming either setter stops the animation.
     */
    public void setFactorY(float factor) {
        this.mFactorY = factor;
    }

    public float getFactorX() {
        return mFactorX;
    }

    public void setFactorX(float factor) {
        this.mFactorX = factor;
    }

    public void setListener(@NonNull Animator.AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }

    public void removeListener() {
        this.animatorListener = null;
    }

    /**
     * A running animation is cancelled and started again, so the arrow always regrows from the
     * first segment.
     */
    public void play() {
        if (mAnimator != null) {
            if (mAnimator.isRunning()) {
                mAnimator.cancel();
            }
            mAnimator.start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (mCurrentPoint != null) {
            mPath.rewind();
            float curX = mCurrentPoint.getCurX();
            float curY = mCurrentPoint.getCurY();
            float moveX = mCurrentPoint.getMoveX();
            float moveY = mCurrentPoint.getMoveY();
            // Segments before the current index are drawn in full, and the current one only up to
            // the animated fraction of its length.
            drawLine(mPoints, 0, mPointIndex);
            mPath.moveTo(curX, curY);
            // An axis that does not change is used as is; otherwise progress interpolates, so
            // going from 0 to 40 at factor 0.25 gives 10.
            float x = curX == moveX ? moveX : curX + (moveX - curX) * mFactorX;
            float y = curY == moveY ? moveY : curY + (moveY - curY) * mFactorY;
            mPath.lineTo(x, y);
            // The dot's radius equals the stroke width.
            canvas.drawCircle(mCircleX, mCircleY, mPaint.getStrokeWidth(), mPaint);
            canvas.drawPath(mPath, mPaint);
        } else {
            canvas.drawCircle(mCircleX, mCircleY, mPaint.getStrokeWidth(), mPaint);
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    private ObjectAnimator getLineAnim(Context context) {
        // N points give N-1 repeats, meaning N passes, each lasting the resource duration divided
        // by N-1. For example, 4 points with a 600 ms resource give 4 passes of 200 ms.
        int repeatCount = mPoints.size() - 1;
        int duration = context.getResources().getInteger(R.integer.anim_duration_medium);
        int resultDuration = duration / repeatCount;

        PropertyValuesHolder factorYHolder = PropertyValuesHolder.ofFloat("factorY", 0f, 1f);
        PropertyValuesHolder factorXHolder = PropertyValuesHolder.ofFloat("factorX", 0f, 1f);

        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, factorYHolder, factorXHolder).setDuration(resultDuration);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        objectAnimator.setRepeatCount(repeatCount);
        objectAnimator.addUpdateListener(this);
        // setAutoCancel exists from API 18; when this animator starts, it cancels other animators
        // on this drawable that animate the same properties.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            objectAnimator.setAutoCancel(true);
        }
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Each start resets to the first segment and each repeat advances one. Since the
                // pass count equals the list size, the index stays in range.
                mPointIndex = 0;
                mCurrentPoint = mPoints.get(mPointIndex);
                if (animatorListener != null) {
                    animatorListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animatorListener != null) {
                    animatorListener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animatorListener != null) {
                    animatorListener.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                mPointIndex++;
                mCurrentPoint = mPoints.get(mPointIndex);
                if (animatorListener != null) {
                    animatorListener.onAnimationRepeat(animation);
                }
            }
        });
        return objectAnimator;
    }

    /**
     * Adds each segment from start up to, but not including, end as its own subpath.
     */
    private void drawLine(List<ArrowPointPojo> points, int start, int end) {
        for (int i = start; i < end; i++) {
            ArrowPointPojo point = points.get(i);
            mPath.moveTo(point.getCurX(), point.getCurY());
            mPath.lineTo(point.getMoveX(), point.getMoveY());
        }
    }

}
