/*
 * Outlines the target with a blurred border and, with animations, a pulsing glow, and places the
 * text box to the side of, below or above the target. onBeforeShow builds both border views and
 * the text container, then computeContainerParams picks the first position that fits; a null
 * result reports no room and dismisses. Without animations the text and border appear at once in
 * onBeforeShow. With animations onAfterShow fades the border in, starts the glow when the fade
 * begins and shows the text when it ends.
 */
package com.synotor.sdk.inner.views.spotlight.aura;

import android.app.Activity;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.synotor.sdk.R;
import com.synotor.sdk.inner.utils.AndroidUtils;
import com.synotor.sdk.inner.views.AppletConfig;
import com.synotor.sdk.inner.views.AppletUtils;
import com.synotor.sdk.inner.views.spotlight.SpotlightTextContainer;
import com.synotor.sdk.inner.views.spotlight.base.SpotlightBase;

public class AuraSpotlightView extends SpotlightBase {

	/**
	 * Used as the glow padding and, doubled, as the text box padding.
	 */
	public final int auraPadding = AndroidUtils.dpToPx(10);

	private BorderView border;
	private GlowingBorderView glowBorder;
	private SpotlightTextContainer textContainer;
	private RelativeLayout.LayoutParams containerParams;

	public AuraSpotlightView(Activity activity, View targetView, AppletConfig config) {

		super(activity, targetView, config);

		setWillNotDraw(false);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	public void onBeforeShow() {
		final int borderWidth = AndroidUtils.dpToPx(2);

		border = new BorderView(getContext(), getTargetView(), getConfig().getPrimaryColor(), borderWidth);
		// The five-argument constructor selects the 600 ms back-and-forth pulse.
		glowBorder = new GlowingBorderView(getContext(), getTargetView(), getConfig().getPrimaryColor(), borderWidth, auraPadding);

		double percentage = getResources().getInteger(R.integer.spotlight_default_width_percent);
		int width = (int) (getTargetView().getWidth() * percentage / 100);

		textContainer = new SpotlightTextContainer(this, getConfig(), width);
		containerParams = computeContainerParams(width);
		if (containerParams == null) {
			reportSpotlightHasNoRoom();
			dismiss();
			setVisibility(GONE);
		}
		else {
			textContainer.getContainer().setLayoutParams(containerParams);

			if (!getConfig().getShouldShowAnimations()) {
				textContainer.show();
				addView(border);
				AppletUtils.fadeIn(border, null, false);
			}
		}
	}

	@Override
	public void onBeforeDraw(Canvas canvas) {
	}

	@Override
	public void onAfterShow() {
		if (getConfig().getShouldShowAnimations()) {
			addView(border);
			AppletUtils.fadeIn(border, new AppletUtils.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The glow starts with the fade, and the text waits for its end.
					addView(glowBorder);
					glowBorder.startGlow();
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					textContainer.show();
				}
			}, true);
		}
	}

	/**
	 * @return the layout param for the text, or null if no room
	 */
	@Nullable
	private RelativeLayout.LayoutParams computeContainerParams(int containerWidth) {
		// The placements are tried in this order:
		// 1. To the left of the target
		// 2. To the right of the target
		// 3. Below the target
		// 4. Above the target
		// 5. No room at all: the spotlight cannot be shown

		final int textPadding = auraPadding * 2;
		// Padding of 20dp on every side, included in the box width and height below.
		textContainer.getContainer().setPadding(textPadding, textPadding, textPadding, textPadding);

		// Twice the target padding, used as the gap between target and box.
		int widthAddition = getTargetView().getPadding() * 2;
		int width = textContainer.getWidth() + textPadding * 2;
		int height = textContainer.getHeight() + textPadding * 2;
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);

		// With screen left 700 and target padding 10 this is 720, so a box of 500 goes to the
		// left.
		int distanceFromLeft = getTargetView().getScreenLeft() + widthAddition;
		int distanceFromRight = getTargetView().getWidth() - getTargetView().getScreenLeft() - getTargetView().getView().getWidth() - widthAddition;

		boolean showOnSide = false;

		// Side room is compared with the padded box width.
		if (distanceFromLeft > width) {
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The right margin is W - left + gap, so the box's right edge sits the gap left of the
			// target's left edge.
			p.rightMargin = (getTargetView().getWidth() - getTargetView().getScreenLeft() - getTargetView().getView().getWidth()) + getTargetView().getView().getWidth() + widthAddition;
			showOnSide = true;
		}
		else if (distanceFromRight > width) {
			p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// Places the box's left edge the gap right of the target's right edge.
			p.leftMargin = distanceFromLeft + getTargetView().getView().getWidth();
			showOnSide = true;
		}

		if (showOnSide) {
			// The box is centered on the target vertically, then clamped inside the area: center
			// 80 and height 300 give -70, so 0.
			int topOfText = getTargetView().getCenter().y - height / 2;

			if (topOfText < 0) {
				p.topMargin = 0;
			}
			else if ((topOfText + height) > getTargetView().getHeight()) {
				p.topMargin = getTargetView().getHeight() - height;
			}
			else {
				p.topMargin = topOfText;
			}
			return p;
		}

		// Space below the target's bottom edge and gap.
		int distanceFromBottom = getTargetView().getHeight() - (getTargetView().getScreenTop() + getTargetView().getView().getHeight() + widthAddition);
		if (distanceFromBottom > height) {
			// show below
			textContainer.setTextGravity(Gravity.CENTER_HORIZONTAL);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL);
			p.topMargin = getTargetView().getScreenTop() + getTargetView().getView().getHeight() + widthAddition;
			return p;
		}
		else {
			// Top margin that puts the box bottom above the target with the gap; the box fits when
			// it is not negative.
			int heightAddition = getTargetView().getScreenTop() - height - widthAddition;
			if (heightAddition >= 0) {
				textContainer.setTextGravity(Gravity.CENTER_HORIZONTAL);
				p.addRule(RelativeLayout.CENTER_HORIZONTAL);
				p.topMargin = heightAddition;
				return p;
			}
		}
		// No side, below or above placement fits.
		return null;
	}
}
