package com.baidu;

import android.graphics.Rect;

/**
 * Makes the sprite that plays one action of a skin animation group in the given rect: a
 * placeholder for FakeParam, a growing key for an animated image, the frames of a frame file, or
 * particles. Other actions have no sprite (null).
 */
public final class AnimFactory {

    private AnimFactory() {
    }

    public static AnimatedSprite create(ActionItem param, Rect rect) {
        AnimatedSprite sprite;
        if (param instanceof FakeParam) {
            return new FakeAnimTarget(param, rect);
        } else if (param instanceof AnimatedPathParam) {
            return new ExpandableAnim((AnimatedPathParam) param, rect);
        } else if (param instanceof PathParam) {
            sprite = new AlignableAnim((PathParam) param);
        } else if (param instanceof ImageAnimation) {
            ParticleSystem particles = new ParticleSystem();
            particles.setAnimation((ImageAnimation) param);
            sprite = particles;
        } else {
            return null;
        }
        sprite.setBounds(rect.left, rect.top, rect.right, rect.bottom);
        return sprite;
    }
}
