/*
 * Tests the content box's open and close animations by subclassing AnimationFrameLayout as Box,
 * which records each finish as true for open and false for close. box() fills a box with two child
 * views, sets a transition and attaches it at 300x200 to a root inside a started Activity. Tests
 * then reach the end of an animation either by running main-looper tasks or by calling
 * getTransformation directly. A last check covers child drawing order taken from z-order tags.
 */
package com.zenratra.keosklib.viewer.contentbox.animation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.magazine.MagazinePageObject.ContentBoxTransition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A content box (the app's AnimationFrameLayout subclass) opening and closing with each transition.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationFrameLayoutTest {

    static class Box extends AnimationFrameLayout {
        /**
         * The finishes in order; tests compare it with lists such as [true, false].
         */
        final List<Boolean> mFinished = new ArrayList<>();
        Box(Activity activity) { super(activity); }
        @Override
        protected void onAnimationFinished(boolean isOpenAnimation) {
            // Calls super first, so the layout's own finish handling runs before the record is
            // added.
            super.onAnimationFinished(isOpenAnimation);
            mFinished.add(isOpenAnimation);
        }
    }

    private Activity mActivity;
    private FrameLayout mRoot;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mRoot = new FrameLayout(mActivity);
        mActivity.setContentView(mRoot);
    }

    private Box box(ContentBoxTransition transition) {
        Box box = new Box(mActivity);
        // One child sized 100x50 and one with default params; the zoom test checks the first keeps
        // width 100 after the container grows.
        box.addView(new View(mActivity), new FrameLayout.LayoutParams(100, 50));
        box.addView(new View(mActivity));
        // Passing null leaves the box without a transition, which
        // withoutTransitionBothFinishAtOnce relies on.
        if (transition != null) {
            box.setAnimationType(transition, null);
        }
        mRoot.addView(box, new FrameLayout.LayoutParams(300, 200));
        return box;
    }

    /**
     * Runs main-looper tasks one at a time until count finishes are recorded or five seconds of
     * wall time pass; on timeout it just returns and the caller's assertion fails.
     */
    private static void runUntilFinished(Box box, int count) {
        long end = System.currentTimeMillis() + 5000;
        while (box.mFinished.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void zoomGrowsTheContainerToTheBoxAndShrinksItAgain() {
        Box box = box(ContentBoxTransition.zoom);
        // With zoom, both added children end up inside a single AnimationFrameLayoutContainer, the
        // box's only child.
        assertEquals(1, box.getChildCount());
        AnimationFrameLayoutContainer container = (AnimationFrameLayoutContainer) box.getChildAt(0);
        assertEquals(2, container.getChildCount());

        box.startOpenContentBoxAnimation();
        // After one task the container is still at width 0 and nothing has finished, so the growth
        // spans several tasks.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(0, container.getLayoutParams().width);
        assertTrue(box.mFinished.isEmpty());
        runUntilFinished(box, 1);
        assertEquals(List.of(true), box.mFinished);
        // At the end of opening the container fills the box's 300x200; closing brings it back to
        // 0x0.
        assertEquals("300x200", container.getLayoutParams().width + "x" + container.getLayoutParams().height);
        assertEquals(100, container.getChildAt(0).getLayoutParams().width);

        box.startCloseContentBoxAnimation();
        runUntilFinished(box, 2);
        assertEquals(List.of(true, false), box.mFinished);
        assertEquals("0x0", container.getLayoutParams().width + "x" + container.getLayoutParams().height);
    }

    @Test
    public void fadeMoveSlideShowRunTheirAnimation() {
        for (ContentBoxTransition transition : new ContentBoxTransition[] {ContentBoxTransition.fade,
                ContentBoxTransition.move, ContentBoxTransition.slide, ContentBoxTransition.show}) {
            Box box = box(transition);
            box.startOpenContentBoxAnimation();
            Animation animation = box.getAnimation();
            // For each of the four transitions the animation sits on the box itself;
            // getTransformation at time 0 starts it and at 10,000 ms ends it, which fires the
            // finish callback synchronously.
            assertTrue(animation instanceof AlphaAnimation || animation instanceof TranslateAnimation);
            assertTrue(box.mFinished.isEmpty());
            animation.getTransformation(0, new Transformation());
            animation.getTransformation(10_000, new Transformation());
            assertEquals(List.of(true), box.mFinished);
        }
    }

    @Test
    public void withoutTransitionBothFinishAtOnce() {
        Box box = box(null);
        box.startOpenContentBoxAnimation();
        box.startCloseContentBoxAnimation();
        // Without a transition both finishes are recorded inside the start calls, with no looper
        // step.
        assertEquals(List.of(true, false), box.mFinished);
    }

    @Test
    public void childrenDrawInZOrder() {
        Box box = new Box(mActivity);
        // Children tagged z 3, 1, 2 sit at indices 0, 1, 2; drawing in ascending z gives index 1,
        // then 2, then 0, hence "1,2,0".
        for (int z : new int[] {3, 1, 2}) {
            View child = new View(mActivity);
            child.setTag(R.id.z_order, z);
            box.addView(child);
        }
        assertEquals("1,2,0", box.getChildDrawingOrder(3, 0) + "," + box.getChildDrawingOrder(3, 1) + "," + box.getChildDrawingOrder(3, 2));
    }
}
