/*
 * Places a padded text box next to a spotlighted target and links the two with an animated arrow.
 * onBeforeShow sizes the box, then drawTextContainerAndArrows tries five fixed positions, checking
 * each against the area bounds and the target with shouldDrawTextContainer and asking
 * createArrowPointDrawable for an arrow. The chosen arrow is kept in arrowDrawable and drawn as
 * the background of an extra child view. If no position fits, the spotlight reports that it has no
 * room and dismisses itself. Content appears at once, or from onAfterShow when animations are on,
 * and the glowing border is added only after the arrow animation ends.
 */
package com.synotor.sdk.inner.views.spotlight.arrow;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.synotor.sdk.R;
import com.synotor.sdk.inner.utils.AndroidUtils;
import com.synotor.sdk.inner.views.AppletConfig;
import com.synotor.sdk.inner.views.spotlight.SpotlightTextContainer;
import com.synotor.sdk.inner.views.spotlight.aura.GlowingBorderView;
import com.synotor.sdk.inner.views.spotlight.base.SpotlightBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrowSpotlightView extends SpotlightBase {

	/**
	 * Kept between the arrow tip and the target, halved for the line stroke width, and passed to
	 * each ArrowPointDrawable.
	 */
	protected final int arrowGap = AndroidUtils.dpToPx(6);
	public final int arrowHeadSize = AndroidUtils.dpToPx(16);

	/**
	 * Distance kept from the area edges for the top, bottom, right and left candidates;
	 * textPadding is half of it, so 25dp.
	 */
	public final int edgeMargin = AndroidUtils.dpToPx(50);
	public final int textPadding = edgeMargin / 2;

	/**
	 * Null when animations are off; it is only used in the arrow's animation-end listener, behind
	 * the same flag.
	 */
	private final GlowingBorderView glowBorder;
	private final SpotlightTextContainer textContainer;

	private final Paint paint;

	/**
	 * Set only when a candidate gets an arrow; it stays null when the box is placed on the second,
	 * arrow-less pass.
	 */
	private ArrowPointDrawable arrowDrawable;

	/**
	 * Create a spotlight with a single point spotlighting to the target
	 * with a text box.
	 *
	 * @param activity   pointer to the activity in use
	 * @param targetView pointed to the view to spotlight on it
	 */
	public ArrowSpotlightView(Activity activity, View targetView, AppletConfig config) {

		super(activity, targetView, config);

		double percentage = getResources().getInteger(R.integer.spotlight_default_width_percent);
		// The percentage of the width, e.g. width 1085 with percentage 80 gives 868.
		int width = (int) (getTargetView().getWidth() * percentage / 100);

		// The container's getWidth and getHeight are read later to size the padded box and the
		// candidate positions.
		textContainer = new SpotlightTextContainer(this, getConfig(), width);

		paint = new Paint();
		paint.setColor(getConfig().getPrimaryColor());
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is half the gap, so a 6dp gap draws 3dp lines.
		paint.setStrokeWidth(arrowGap / 2);
		paint.setDither(true);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setStrokeJoin(Paint.Join.BEVEL);

		if (getConfig().getShouldShowAnimations()) {
			// 10 and 2 are passed as raw pixels for border width and glow padding, and false
			// selects the restarting glow that fades to zero.
			glowBorder = new GlowingBorderView(getContext(), getTargetView(), getConfig().getSecondaryColor(), 10, 2, false);
		} else {
			glowBorder = null;
		}
	}

	@Override
	public void onBeforeShow() {

		int horizontalTextPadding = textPadding;
		// Vertical padding is half the horizontal, so 25dp on the sides and 12dp (integer
		// division) above and below.
		int verticalTextPadding = textPadding / 2;

		textContainer.setTextGravity(Gravity.CENTER_HORIZONTAL);

		textContainer.getContainer().setPadding(horizontalTextPadding, verticalTextPadding, horizontalTextPadding, verticalTextPadding);

		// The layout size includes the padding on both sides; text of 600 x 200 px with 66 px and
		// 33 px padding gives a 732 x 266 box.
		int width = textContainer.getWidth() + horizontalTextPadding * 2;
		int height = textContainer.getHeight() + verticalTextPadding * 2;

		RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(width, height);

		// drawTextContainerAndArrows writes the chosen margins into containerLayoutParams; the
		// parent-top and parent-left rules make those margins offsets from the top-left corner.
		if (drawTextContainerAndArrows(containerLayoutParams, true)) {

			containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			textContainer.getContainer().setLayoutParams(containerLayoutParams);

			// No arrow view is added when the box fit only on the second pass.
			if (arrowDrawable != null) {
				createArrowLinesView();
			}
		}
		else {
			reportSpotlightHasNoRoom();
			dismiss();
			setVisibility(GONE);
		}

		// With animations on, showContent waits for onAfterShow instead.
		if (!getConfig().getShouldShowAnimations()) {
			showContent();
		}
	}

	@Override
	public void onBeforeDraw(Canvas canvas) {
	}

	@Override
	public void onAfterShow() {
		if (getConfig().getShouldShowAnimations()) {
			showContent();
		}
	}

	/**
	 * Shows the text and starts the arrow; with no arrow the glowing border is never added.
	 */
	private void showContent() {
		textContainer.show();

		if (arrowDrawable != null) {
			arrowDrawable.play();
			arrowDrawable.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Needed because glowBorder exists only when this flag was set at
					// construction.
					if (getConfig().getShouldShowAnimations()) {
						addView(glowBorder);
						glowBorder.startGlow();
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
		}
	}

	/**
	 * Create the lines to point to the target view.
	 *
	 * @param textContainerLayoutParams result with the layout params for the message text
	 * @return true if a place with an arrow was found
	 */
	private boolean drawTextContainerAndArrows(RelativeLayout.LayoutParams textContainerLayoutParams, boolean shouldDrawArrow) {

		RectF textContainerRect = new RectF(0, 0, 0, 0);

		// Left margin that centers the padded box: area width 1080, text width 600 and textPadding
		// 66 give (480 / 2) - 66 = 174, and 174 + 732 leaves 174 on the right.
		int horizontalCenter = (getTargetView().getWidth() - textContainer.getWidth()) / 2 - textPadding;
		int verticalCenter = (getTargetView().getHeight() - textContainer.getHeight()) / 2 - textPadding;

		textContainerLayoutParams.topMargin = verticalCenter;
		textContainerLayoutParams.leftMargin = horizontalCenter;
		resetRectUsingLayoutParams(textContainerRect, textContainerLayoutParams);

		// Candidates are tried in a fixed order: centered, top, bottom, right, left. The first one
		// that fits and has an arrow wins; on the second pass, the first one that fits.
		if (shouldDrawTextContainer(textContainerRect)) {
			if (!shouldDrawArrow) {
				return true;
			}
			ArrowPointDrawable arrowDrawableThatDoesntOverlap = createArrowPointDrawable(textContainerRect);
			if (arrowDrawableThatDoesntOverlap != null) {
				arrowDrawable = arrowDrawableThatDoesntOverlap;
				return true;
			}
		}

		// Top candidate: edgeMargin below the top edge, horizontally centered.
		textContainerLayoutParams.topMargin = edgeMargin;
		textContainerLayoutParams.leftMargin = horizontalCenter;
		resetRectUsingLayoutParams(textContainerRect, textContainerLayoutParams);

		if (shouldDrawTextContainer(textContainerRect)) {
			if (!shouldDrawArrow) {
				return true;
			}
			ArrowPointDrawable arrowDrawableThatDoesntOverlap = createArrowPointDrawable(textContainerRect);
			if (arrowDrawableThatDoesntOverlap != null) {
				arrowDrawable = arrowDrawableThatDoesntOverlap;
				return true;
			}
		}

		// Bottom candidate, measured with the unpadded text height: area height 1920, edgeMargin
		// 150 and text height 200 give a top margin of 1570.
		textContainerLayoutParams.topMargin = getTargetView().getHeight() - edgeMargin - textContainer.getHeight();
		textContainerLayoutParams.leftMargin = horizontalCenter;
		resetRectUsingLayoutParams(textContainerRect, textContainerLayoutParams);

		if (shouldDrawTextContainer(textContainerRect)) {
			if (!shouldDrawArrow) {
				return true;
			}
			ArrowPointDrawable arrowDrawableThatDoesntOverlap = createArrowPointDrawable(textContainerRect);
			if (arrowDrawableThatDoesntOverlap != null) {
				arrowDrawable = arrowDrawableThatDoesntOverlap;
				return true;
			}
		}

		textContainerLayoutParams.topMargin = verticalCenter;
		// Right candidate: vertically centered, with its left edge edgeMargin plus the text width
		// in from the right edge.
		textContainerLayoutParams.leftMargin = getTargetView().getWidth() - edgeMargin - textContainer.getWidth();
		resetRectUsingLayoutParams(textContainerRect, textContainerLayoutParams);

		if (shouldDrawTextContainer(textContainerRect)) {
			if (!shouldDrawArrow) {
				return true;
			}
			ArrowPointDrawable arrowDrawableThatDoesntOverlap = createArrowPointDrawable(textContainerRect);
			if (arrowDrawableThatDoesntOverlap != null) {
				arrowDrawable = arrowDrawableThatDoesntOverlap;
				return true;
			}
		}

		textContainerLayoutParams.topMargin = verticalCenter;
		// Left candidate: vertically centered, edgeMargin in from the left edge.
		textContainerLayoutParams.leftMargin = edgeMargin;
		resetRectUsingLayoutParams(textContainerRect, textContainerLayoutParams);

		if (shouldDrawTextContainer(textContainerRect)) {
			if (!shouldDrawArrow) {
				return true;
			}
			ArrowPointDrawable arrowDrawableThatDoesntOverlap = createArrowPointDrawable(textContainerRect);
			if (arrowDrawableThatDoesntOverlap != null) {
				arrowDrawable = arrowDrawableThatDoesntOverlap;
				return true;
			}
		}

		// The second pass runs with shouldDrawArrow false and takes the first box that fits, with no
		// arrow; the recursion stops after one level.
		if (shouldDrawArrow) {
			// run only once
			return drawTextContainerAndArrows(textContainerLayoutParams, false);
		}

		// Reached only on the second pass when no candidate fits; the caller then reports no room.
		return false;
	}

	/**
	 * Width and height come from the layout params, so the rectangle has the padded size set in
	 * onBeforeShow.
	 */
	private void resetRectUsingLayoutParams(RectF rect, RelativeLayout.LayoutParams layoutParams) {
		rect.left = layoutParams.leftMargin;
		rect.top = layoutParams.topMargin;
		rect.right = layoutParams.leftMargin + layoutParams.width;
		rect.bottom = layoutParams.topMargin + layoutParams.height;
	}

	private boolean shouldDrawTextContainer(RectF rect) {

		// A candidate is rejected if it overlaps the target bounds or goes beyond the area from 0
		// to getWidth and 0 to getHeight; RectF.intersects ignores rectangles that only share an
		// edge.
		RectF targetSpotlightRect = getTargetView().getBounds();

		if (rect.intersects(targetSpotlightRect.left, targetSpotlightRect.top, targetSpotlightRect.right, targetSpotlightRect.bottom) ||
				targetSpotlightRect.intersects(rect.left, rect.top, rect.right, rect.bottom) ||
				rect.top < 0 || rect.left < 0 || rect.right > getTargetView().getWidth() || rect.bottom > getTargetView().getHeight()) {
			return false;
		}

		return true;
	}

	/**
	 * Create the arrow that points from the container to the target spotlight.
	 *
	 * @param containerRect rectangle of the container
	 * @return the arrow drawable, or null if there is no room for an arrow
	 */
	private ArrowPointDrawable createArrowPointDrawable(RectF containerRect) {

		int heightOfSelectedPoint;
		int yOfEndOfSelectedPoint;
		int additionalLength;
		int directionEnumForSelectedPoint;

		RectF targetSpotlightRect = getTargetView().getBounds();
		// Half the real target height, added to the center to reach the target's edge.
		int verticalAddition = getTargetView().getView().getHeight() / 2;

		boolean isContainerHasRoomForArrow;

		int halfHeightOfTextRect = (int) containerRect.height() / 2;

		int containerCenterX = (int) containerRect.centerX();
		int spotlightTargetCenterX = (int) targetSpotlightRect.centerX();

		int containerCenterY = (int) containerRect.centerY();
		int spotlightTargetCenterY = (int) targetSpotlightRect.centerY();

		// Only a box strictly below the target bottom counts as below; every other box, side
		// positions included, is treated as above and the room check decides.
		if (containerRect.top > targetSpotlightRect.bottom) {
			// container is below the target
			directionEnumForSelectedPoint = 3;
			// Equals the box's top edge; in the other branch it is the bottom edge.
			heightOfSelectedPoint = containerCenterY - halfHeightOfTextRect;

			// Tip below the target: center 500, half height 50 and padding 10 give 560, then 8
			// (half of a 16px head) and 5 (height / 20) give 573; circles also add radius / 4.
			yOfEndOfSelectedPoint = spotlightTargetCenterY + verticalAddition + getTargetView().getPadding();

			if (!getTargetView().isRoundedRect()) {
				yOfEndOfSelectedPoint += getTargetView().getRadius() / 4;
			}

			yOfEndOfSelectedPoint += (arrowHeadSize / 2) + (getTargetView().getView().getHeight() / 20);

			// End of the vertical line, half a gap past the tip; 573 + 3 gives 576.
			additionalLength = yOfEndOfSelectedPoint + (arrowGap / 2);

			// With the numbers above the box top must be below 573 + 16 + 6 = 595.
			isContainerHasRoomForArrow = yOfEndOfSelectedPoint + arrowHeadSize + arrowGap < heightOfSelectedPoint;
		}
		else {
			// container is above the target
			directionEnumForSelectedPoint = 4;
			heightOfSelectedPoint = containerCenterY + halfHeightOfTextRect;

			yOfEndOfSelectedPoint = spotlightTargetCenterY - verticalAddition - getTargetView().getPadding();

			if (!getTargetView().isRoundedRect()) {
				yOfEndOfSelectedPoint -= getTargetView().getRadius() / 4;
			}

			yOfEndOfSelectedPoint -= arrowHeadSize + (getTargetView().getView().getHeight() / 20);

			additionalLength = yOfEndOfSelectedPoint - (arrowGap / 2);

			isContainerHasRoomForArrow = yOfEndOfSelectedPoint - arrowHeadSize - arrowGap > heightOfSelectedPoint;
		}

		if (isContainerHasRoomForArrow) {
			// Two segments: along the box edge from the box center x to the target center x, then
			// straight to additionalLength.
			ArrowPointPojo firstArrowStart = new ArrowPointPojo(containerCenterX, heightOfSelectedPoint, spotlightTargetCenterX, heightOfSelectedPoint);
			ArrowPointPojo firstArrowEnd = new ArrowPointPojo(spotlightTargetCenterX, heightOfSelectedPoint, spotlightTargetCenterX, additionalLength);

			List<ArrowPointPojo> arrowPoints = new ArrayList<>();
			arrowPoints.addAll(Arrays.asList(firstArrowStart, firstArrowEnd));
			// Direction codes 3 and 4 (and 1 and 2 for side arrows) go to the drawable with the
			// tip point; the last flag is true when the first segment runs rightward.
			return new ArrowPointDrawable(getContext(), paint, arrowPoints, getConfig().getShouldShowAnimations(), directionEnumForSelectedPoint, spotlightTargetCenterX, yOfEndOfSelectedPoint, arrowGap, containerCenterX < spotlightTargetCenterX);
		}

		// no room for a vertical arrow, try an arrow from the side
		boolean isRightToLeft = containerRect.right > targetSpotlightRect.left;
		int horizontalDistance;
		if (isRightToLeft) {
			horizontalDistance = containerCenterX - spotlightTargetCenterX;
		}
		else {
			horizontalDistance = spotlightTargetCenterX - containerCenterX;
		}

		// The centers must be more than one head size apart horizontally.
		if (horizontalDistance > arrowHeadSize) {

			int startX = (int) containerRect.centerX();
			// Side arrows leave from the box's bottom edge.
			int startY = (int) containerRect.centerY() + halfHeightOfTextRect;
			int targetCenterY = (int) getTargetView().getBounds().centerY();
			int targetCenterX = (int) getTargetView().getBounds().centerX();

			int xOfSelectedPoint;
			int xOfEndOfSelectedPoint;
			int sideAdditionalLength;
			int sideDirection;
			boolean isSideHasRoomForArrow;

			if (isRightToLeft) {
				// Turning point half a textPadding outside the box's left edge.
				xOfSelectedPoint = startX - (int) (containerRect.width() / 2) - textPadding / 2;

				// Tip: target's right edge plus padding, plus radius / 4 for circles, plus one
				// head size.
				xOfEndOfSelectedPoint = targetCenterX + getTargetView().getView().getWidth() / 2 + getTargetView().getPadding();
				if (!getTargetView().isRoundedRect()) {
					xOfEndOfSelectedPoint += getTargetView().getRadius() / 4;
				}

				xOfEndOfSelectedPoint += arrowHeadSize;

				sideAdditionalLength = xOfEndOfSelectedPoint + (arrowGap / 2);
				sideDirection = 1;

				// The tip, half a head and a gap must all lie left of the turning point.
				isSideHasRoomForArrow = xOfEndOfSelectedPoint + (arrowHeadSize / 2) + arrowGap < xOfSelectedPoint;
			}
			else {
				xOfSelectedPoint = startX + (int) (containerRect.width() / 2) + textPadding / 2;

				xOfEndOfSelectedPoint = targetCenterX - getTargetView().getView().getWidth() / 2 - getTargetView().getPadding();
				if (!getTargetView().isRoundedRect()) {
					xOfEndOfSelectedPoint -= getTargetView().getRadius() / 4;
				}

				xOfEndOfSelectedPoint -= arrowHeadSize;

				sideAdditionalLength = xOfEndOfSelectedPoint - (arrowGap / 2);
				sideDirection = 2;

				isSideHasRoomForArrow = xOfEndOfSelectedPoint - (arrowHeadSize / 2) - arrowGap > xOfSelectedPoint;
			}

			if (!isSideHasRoomForArrow) {
				return null;
			}

			// Three segments: along the box bottom to the turning point, vertically to the target
			// center y, then horizontally to sideAdditionalLength.
			ArrowPointPojo firstArrowStart = new ArrowPointPojo(startX, startY, xOfSelectedPoint, startY);
			ArrowPointPojo firstArrowEnd = new ArrowPointPojo(xOfSelectedPoint, startY, xOfSelectedPoint, targetCenterY);
			ArrowPointPojo secondArrowEnd = new ArrowPointPojo(xOfSelectedPoint, targetCenterY, sideAdditionalLength, targetCenterY);

			List<ArrowPointPojo> arrowPoints = new ArrayList<>();
			arrowPoints.addAll(Arrays.asList(firstArrowStart, firstArrowEnd, secondArrowEnd));
			return new ArrowPointDrawable(getContext(), paint, arrowPoints, getConfig().getShouldShowAnimations(), sideDirection, xOfEndOfSelectedPoint, targetCenterY, arrowGap, !isRightToLeft);
		}

		return null;
	}

	private void createArrowLinesView() {

		// create view to hold all the required lines
		View arrowLinesView = new View(getContext());
		// The arrow view takes no clicks or focus.
		arrowLinesView.setClickable(false);
		arrowLinesView.setFocusable(false);
		arrowLinesView.setFocusableInTouchMode(false);

		// draw lines
		ArrowPointDrawable.setBackgroundDrawable(arrowLinesView, arrowDrawable);

		addView(arrowLinesView);
	}
}
