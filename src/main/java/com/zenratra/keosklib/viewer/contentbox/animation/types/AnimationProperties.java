package com.zenratra.keosklib.viewer.contentbox.animation.types;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.zenratra.keosklib.magazine.MagazinePageObject.ContentBoxTransition;
import com.zenratra.keosklib.magazine.MagazinePageObject.ContentBoxTransitionDirection;

/**
 * What a content box transition does: its duration and angles, the {@link Animation} of the
 * fade, move, slide and show transitions, and the layout of each step of the zoom and rotation
 * transitions.
 */
public class AnimationProperties {

    // length [ms] of a transition
    private static final int DURATION = 500;

    // angle [degrees] a rotation transition turns the content box by
    private static final float ROTATION_DEGREES = 360;

    private final ContentBoxTransition mType;
    private final ContentBoxTransitionDirection mDirection;

    // share of the content box size that the last zoom or rotation step reached
    private double mScaleX = 1;
    /**
     * Written by updateParentLayoutParams and read by updateChildLayoutParams, so one instance
     * serves one transition at a time.
     */
    private double mScaleY = 1;

    private AnimationProperties(ContentBoxTransition type, ContentBoxTransitionDirection direction) {
        mType = type;
        mDirection = direction;
    }

    /**
     * @param transition the transition, or null for none
     * @param direction  the side it comes from; null: zoom and rotation grow from the centre, move
     *                   and slide come from the left
     * @return the properties of the transition, or null when there is none
     */
    public static AnimationProperties getInstance(ContentBoxTransition transition, ContentBoxTransitionDirection direction) {
        return (transition == null) ? null : new AnimationProperties(transition, direction);
    }

    public ContentBoxTransition getType() {
        return mType;
    }

    /**
     * @return the length [ms] of the transition
     */
    public int getDuration() {
        // Show has no duration, so its animation ends at once.
        return (mType == ContentBoxTransition.show) ? 0 : DURATION;
    }

    public float getOpenStartDegrees() {
        // Opening turns from -360 to 0 and closing from 0 to 360: one full turn each, ending
        // upright.
        return (mType == ContentBoxTransition.rotation) ? -ROTATION_DEGREES : 0;
    }

    public float getOpenEndDegrees() {
        return 0;
    }

    public float getCloseStartDegrees() {
        return 0;
    }

    public float getCloseEndDegrees() {
        return (mType == ContentBoxTransition.rotation) ? ROTATION_DEGREES : 0;
    }

    /**
     * Returns the animation of a fade, move, slide or show transition: fade changes the alpha,
     * move comes from (or goes to) outside the parent, slide moves by the box's own size, show
     * appears (or disappears) at once.
     */
    public Animation getAnimation(boolean isOpenAnimation, int offsetX, int offsetY, int width, int height, int parentWidth, int parentHeight) {
        Animation animation;
        if (mType == ContentBoxTransition.fade || mType == ContentBoxTransition.show) {
            // Fade goes between 0 and 1. Show opens from 1 to 1 and closes from 1 to 0, both with
            // duration 0.
            float hidden = (mType == ContentBoxTransition.fade) ? 0.0f : (isOpenAnimation ? 1.0f : 0.0f);
            animation = isOpenAnimation ? new AlphaAnimation(hidden, 1.0f) : new AlphaAnimation(1.0f, hidden);
        } else {
            boolean move = (mType == ContentBoxTransition.move);
            float deltaX = 0;
            float deltaY = 0;
            // No direction counts as left here.
            switch ((mDirection == null) ? ContentBoxTransitionDirection.left : mDirection) {
                case left:
                    // Deltas are pixels from the box's own place. Example: offsetX 100, width 200,
                    // parentWidth 800: move left starts at -300 (right edge at the parent's left),
                    // move right at 700 (left edge at the parent's right); slide uses -200 or 200.
                    deltaX = move ? -(offsetX + width) : -width;
                    break;
                case right:
                    deltaX = move ? (parentWidth - offsetX) : width;
                    break;
                case top:
                    deltaY = move ? -(offsetY + height) : -height;
                    break;
                case bottom:
                    deltaY = move ? (parentHeight - offsetY) : height;
                    break;
            }
            animation = isOpenAnimation ? new TranslateAnimation(deltaX, 0, deltaY, 0) : new TranslateAnimation(0, deltaX, 0, deltaY);
        }
        animation.setDuration(getDuration());
        // Keeps the end state after the animation, so a closed box stays hidden or moved away.
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Places the container (already sized to the current step) inside the content box: it grows
     * from the side of the direction, or from the centre.
     */
    public FrameLayout.LayoutParams updateParentLayoutParams(FrameLayout.LayoutParams params,
                                                             int fromWidth, int toWidth, double currentWidth,
                                                             int fromHeight, int toHeight, double currentHeight,
                                                             boolean isOpenAnimation) {
        // The larger size is the full box, whether it grows or shrinks.
        int fullWidth = Math.max(fromWidth, toWidth);
        int fullHeight = Math.max(fromHeight, toHeight);
        // A zero size gives scale 1 instead of dividing by zero.
        mScaleX = (fullWidth > 0) ? currentWidth / fullWidth : 1;
        mScaleY = (fullHeight > 0) ? currentHeight / fullHeight : 1;

        // Example: full width 400, current 100: margin 150 from the centre, 300 from the right, 0
        // from the left.
        int leftMargin = (int) ((fullWidth - currentWidth) / 2);
        int topMargin = (int) ((fullHeight - currentHeight) / 2);
        if (mDirection == ContentBoxTransitionDirection.left) {
            leftMargin = 0;
        } else if (mDirection == ContentBoxTransitionDirection.right) {
            leftMargin = (int) (fullWidth - currentWidth);
        } else if (mDirection == ContentBoxTransitionDirection.top) {
            topMargin = 0;
        } else if (mDirection == ContentBoxTransitionDirection.bottom) {
            topMargin = (int) (fullHeight - currentHeight);
        }
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        return params;
    }

    /**
     * Scales a child's saved size and margins by the share of the box size that the last
     * {@link #updateParentLayoutParams} step reached.
     */
    public FrameLayout.LayoutParams updateChildLayoutParams(FrameLayout.LayoutParams childParams,
                                                            FrameLayout.LayoutParams parentParams,
                                                            FrameLayout.LayoutParams savedChildParams) {
        // MATCH_PARENT and WRAP_CONTENT are negative and kept as they are. Example: width 200 at
        // scale 0.25 gives 50. Before any updateParentLayoutParams call the scale is 1.
        childParams.width = (savedChildParams.width > 0) ? (int) Math.round(savedChildParams.width * mScaleX) : savedChildParams.width;
        childParams.height = (savedChildParams.height > 0) ? (int) Math.round(savedChildParams.height * mScaleY) : savedChildParams.height;
        childParams.leftMargin = (int) Math.round(savedChildParams.leftMargin * mScaleX);
        childParams.topMargin = (int) Math.round(savedChildParams.topMargin * mScaleY);
        childParams.rightMargin = (int) Math.round(savedChildParams.rightMargin * mScaleX);
        childParams.bottomMargin = (int) Math.round(savedChildParams.bottomMargin * mScaleY);
        childParams.gravity = savedChildParams.gravity;
        return childParams;
    }
}
