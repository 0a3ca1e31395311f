/*
 * Hands out voice effects by type code 0 to 3. Each effect is created on its first request from
 * the scale given at construction, and type 1 also gets the bounds; later calls return that cached
 * instance. Any other code returns null.
 */
package com.baidu;

import android.graphics.Rect;

class VoiceEffectFactory {
    private float scale;
    private Rect bounds;
    private VoiceEffect typeZeroEffect;
    private VoiceEffect typeOneEffect;
    private VoiceEffect typeTwoEffect;
    private VoiceEffectTypeThree typeThreeEffect;

    public VoiceEffectFactory(Rect bounds, float scale) {
        this.scale = scale;
        this.bounds = bounds;
    }

    public VoiceEffect getEffect(byte type) {
        VoiceEffect effect = null;
        switch (type) {
            case 0:
                if (this.typeZeroEffect == null) {
                    this.typeZeroEffect = new VoiceEffectTypeZero(this.scale);
                }
                effect = this.typeZeroEffect;
                break;
            case 1:
                if (this.typeOneEffect == null) {
                    this.typeOneEffect = new VoiceEffectTypeOne(this.bounds, this.scale);
                }
                ((VoiceEffectTypeOne) this.typeOneEffect).setActive(true);
                effect = this.typeOneEffect;
                break;
            case 2:
                if (this.typeTwoEffect == null) {
                    this.typeTwoEffect = new VoiceEffectTypeTwo(this.scale);
                }
                effect = this.typeTwoEffect;
                break;
            case 3:
                if (this.typeThreeEffect == null) {
                    this.typeThreeEffect = new VoiceEffectTypeThree(this.scale);
                }
                effect = this.typeThreeEffect;
                break;
        }
        return effect;
    }
}
