/*
 * Child view laid over the target that strokes a blurred rounded rectangle or circle around it
 * and, after startGlow, pulses in scale and alpha forever. The constructor computes glowRect or
 * glowRadius together with layout params that position the view over the target's screen location,
 * and onDraw takes the same shape branch. The animation is built in the constructor, started by
 * startGlow and cancelled when the view is detached.
 */
package com.synotor.sdk.inner.views.spotlight.aura;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.synotor.sdk.inner.views.spotlight.SpotlightTargetView;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a glowing at the exact one border as the given parent view.
 * Can also draw in a circled area.
 */
public class GlowingBorderView extends View {

	private final Paint paint;
	private final SpotlightTargetView targetView;
	private final AnimatorSet animatorSet;

	/**
	 * Used only on the circle branch.
	 */
	private int glowRadius;
	private RectF glowRect;

	public GlowingBorderView(Context context, SpotlightTargetView targetView, int borderColor, int borderWidth, int paddingTextGlow) {
		this(context,targetView,borderColor,borderWidth,paddingTextGlow,true);
	}

	/**
	 * isReverse true gives a 600 ms back-and-forth pulse down to 0.3 alpha; false gives a 1200 ms
	 * cycle that fades to 0 and restarts.
	 */
	public GlowingBorderView(Context context, SpotlightTargetView targetView, int borderColor, int borderWidth, int paddingTextGlow, boolean isReverse) {

		super(context);

		this.targetView = targetView;
		animatorSet = buildGlowAnimation(isReverse);

		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(borderColor);
		paint.setStrokeWidth(borderWidth);
		paint.setMaskFilter(new BlurMaskFilter(borderWidth, BlurMaskFilter.Blur.NORMAL));

		RelativeLayout.LayoutParams p;

		// This branch draws a rounded rectangle, and the other branch draws a circle.
		if (targetView.isRoundedRect()){
			// Inset by borderWidth so the stroke and blur fit; target width 200, padding 10, glow
			// padding 20 and border 2 give right 242 in a view 246 wide.
			glowRect = new RectF(borderWidth, borderWidth,
			                     borderWidth + targetView.getView().getWidth() + paddingTextGlow + (2*targetView.getPadding()),
			                     borderWidth + targetView.getView().getHeight() + paddingTextGlow + (2*targetView.getPadding()));
			p = new RelativeLayout.LayoutParams(3*borderWidth + targetView.getView().getWidth() + paddingTextGlow + (2*targetView.getPadding()),
			                                    3*borderWidth + targetView.getView().getHeight() + paddingTextGlow + (2*targetView.getPadding()));
			
			// Shifts the view up and left by the border, half the glow padding and the target
			// padding, so the rectangle surrounds the target.
			p.topMargin = targetView.getScreenTop() - borderWidth + (-paddingTextGlow/2) - targetView.getPadding();
			p.leftMargin = targetView.getScreenLeft() - borderWidth - (paddingTextGlow/2) - targetView.getPadding();
		} else {
			// Radius 50, padding 10 and glow padding 20 give 70, and the view grows by 140 in each
			// dimension.
			glowRadius = targetView.getRadius() + targetView.getPadding() + (paddingTextGlow/2);
			p = new RelativeLayout.LayoutParams(targetView.getView().getWidth() + (2 * glowRadius),
			                                    targetView.getView().getHeight() + (2 * glowRadius));

			p.topMargin = targetView.getScreenTop() - glowRadius;
			p.leftMargin = targetView.getScreenLeft() - glowRadius;
		}

		setLayoutParams(p);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		setWillNotDraw(false);
		setVisibility(View.INVISIBLE);
		setClickable(false);
		setAlpha(0.45f);
	}

	private AnimatorSet buildGlowAnimation(boolean isReverse) {

		List<Animator> animators = new ArrayList<>();
		int duration;
		float alpha;
		int repeatMode;
		if (isReverse){
			duration = 600;
			repeatMode = ObjectAnimator.REVERSE;
			alpha = 0.3f;
		}
		else {
			duration = 1200;
			repeatMode = ObjectAnimator.RESTART;
			alpha = 0.0f;
		}

		// The view starts collapsed; the animators begin at scale 1, so it shows full size once
		// started.
		setScaleX(0f);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "ScaleX", 1, 1.05f);
		scaleX.setRepeatCount(ObjectAnimator.INFINITE);
		scaleX.setRepeatMode(repeatMode);
		scaleX.setDuration(duration);
		animators.add(scaleX);

		setScaleY(0f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "ScaleY", 1, 1.05f);
		scaleY.setRepeatCount(ObjectAnimator.INFINITE);
		scaleY.setRepeatMode(repeatMode);
		scaleY.setDuration(duration);
		animators.add(scaleY);

		// While running, this animator overrides the 0.45 alpha set in the constructor.
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "Alpha", 0.7f, alpha);
		alphaAnim.setRepeatCount(ObjectAnimator.INFINITE);
		alphaAnim.setRepeatMode(repeatMode);
		alphaAnim.setDuration(duration);
		animators.add(alphaAnim);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(duration);
		animatorSet.playTogether(animators);
		animatorSet.setInterpolator(new LinearInterpolator());
		return animatorSet;
	}

	public void startGlow() {
		setVisibility(View.VISIBLE);
		animatorSet.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The animators repeat forever; once the spotlight is removed they stop.
		animatorSet.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (targetView.isRoundedRect()) {
			canvas.drawRoundRect(glowRect, targetView.cornerRadius, targetView.cornerRadius,paint);

		} else {
			// Centered in the view, whose size is the target plus twice glowRadius in each
			// dimension; integer division.
			canvas.drawCircle((targetView.getView().getWidth()+ (2 * glowRadius))/2,
			                  (targetView.getView().getHeight()+ (2 * glowRadius))/2,
			                  glowRadius,
			                  paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
