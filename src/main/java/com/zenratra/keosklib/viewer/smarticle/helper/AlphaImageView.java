package com.zenratra.keosklib.viewer.smarticle.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Date;

/**
 * this image view can dynamically change its alpha value
 *
 */
public class AlphaImageView extends ImageView {
    private int alpha = 255;
    
    private Handler mAnimationHandler;
    private AlphaAnimation mAnimation;

    public AlphaImageView(Context context) {
        super(context);
        init();
    }

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlphaImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public void init() {
        mAnimationHandler = new Handler();
    }

    /**
     * The alpha is pushed into the drawable on each draw, so a drawable set later still gets the
     * current value.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null)
            getDrawable().setAlpha(alpha);
        super.onDraw(canvas);
    }

    /**
     * The value takes effect only at the next draw; no invalidate is done here.
     */
    public void setAlphaValue(int alpha) {
        this.alpha = alpha;
    }
    
    /**
     * Building the animation sets the start alpha and redraws at once, before startAlphaAnimation
     * is called.
     */
    public void setAlphaAnimation(int startAlphaValue, int endAlphaValue, int durationMillis) {
        mAnimation = new AlphaAnimation(startAlphaValue, endAlphaValue, durationMillis);
    }
    
    public void startAlphaAnimation() {
        if (mAnimation != null) {
            mAnimationHandler.post(mAnimation);
        }
    }
    
    public void stopAlphaAnimation() {
        if (mAnimation != null) 
            mAnimation.stopAnimation();
    }
    
    /**
     * this is a runnable that changes the alpha value such that a fade happens by re-launching itself with a post
     */
    private class AlphaAnimation implements Runnable {
        
        private int mStartAlpha = 0, mEndAlpha = 0;
        private float mStepSizePerMillisecond = 0.0f;
        private double mPrevTimestamp = 0.0;
        private int mDuration = 0; //the duration of the animation (milliseconds)
        private float mCurrentAlpha;
        private boolean mIncrease = true;
        private boolean mStopAnimation = false; //set to true to stop the alpha change
        
        public AlphaAnimation(int startAlphaValue, int endAlphaValue, int durationMillis) {
            mStartAlpha = startAlphaValue;
            mEndAlpha = endAlphaValue;
            mCurrentAlpha = mStartAlpha;
            mDuration = durationMillis;
            alpha = startAlphaValue;
            invalidate(); //perform drawing an alpha of start
            // Example: 0 to 255 over 300 ms gives 0.85 alpha per millisecond; a negative step
            // marks a fade-out.
            if (mDuration != 0) mStepSizePerMillisecond = (float) (mEndAlpha - mStartAlpha) / mDuration;
            if (mStepSizePerMillisecond < 0) mIncrease = false;
        }
        
        @Override
        public void run() {
            if (mStartAlpha == mEndAlpha) return; //no animation to be done, stop here.
            if (mDuration == 0) {
                //no animation asked for
                alpha = mEndAlpha;
                invalidate();
                return;
            }
            
            //calculate the alpha step size according to the time that has past
            double currentTimestamp = new Date().getTime();
            // The first frame gets a zero delta, so the change is measured from the first run and
            // not from construction.
            if (mPrevTimestamp == 0.0) mPrevTimestamp = currentTimestamp;
            double deltaTime = currentTimestamp - mPrevTimestamp;
            mPrevTimestamp = currentTimestamp;
            
            mCurrentAlpha += (mStepSizePerMillisecond * deltaTime);
            // Overshoot is clamped to the end value, so the last frame is exact even when the
            // delay between frames is long.
            if (    (mIncrease && mCurrentAlpha >= mEndAlpha)  //increase ended
                || (!mIncrease && mCurrentAlpha <= mEndAlpha)) //decrease ended
            {
                //animation ends
                alpha = mEndAlpha; //clamp to the end value
                invalidate(); //perform drawing 
            } else if (!mStopAnimation) {
                //perform animation
                alpha = (int) mCurrentAlpha;
                invalidate(); //perform drawing
                mAnimationHandler.post(this); //give control back
            }
        }
        
        /**
         * stops the animation
         */
        public void stopAnimation() {
            mStopAnimation = true;
        }
    }
}
