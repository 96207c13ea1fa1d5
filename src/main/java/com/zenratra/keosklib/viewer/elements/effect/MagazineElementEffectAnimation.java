package com.zenratra.keosklib.viewer.elements.effect;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.viewer.elements.MagazineElement;

/**
 * Starts the effect a page element keeps up once it has been animated in.
 */
public final class MagazineElementEffectAnimation {

    // length [ms] of one run of an effect
    private static final int EFFECT_DURATION = 800;

    /**
     * Private, as the class holds only a static helper and is not meant to be created.
     */
    private MagazineElementEffectAnimation() {
    }

    /**
     * Starts the given effect on the element, repeated endlessly; NONE (or null) starts nothing.
     */
    public static void setAnimationEffect(MagazineElement element, MagazinePageObject.EffectType effectType) {
        Animation animation;
        if (effectType == MagazinePageObject.EffectType.PULSE) {
            // Scales to 110% around the element's centre (0.5, 0.5 of its own size), so it grows
            // evenly on all sides instead of from its top-left corner.
            animation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else if (effectType == MagazinePageObject.EffectType.BLINK) {
            animation = new AlphaAnimation(1.0f, 0.3f);
        } else {
            return;
        }
        animation.setDuration(EFFECT_DURATION);
        // REVERSE with INFINITE repeats plays each run back again, so one full pulse or blink
        // cycle takes 2 x 800 = 1600 ms.
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        element.startAnimation(animation);
    }
}
