package com.baidu;

/**
 * The sound settings of a voice effect: volume, speed and pitch (in semitones).
 */
public class AudioParams extends SoundConfig {
    private float volume = 1.0f;
    private float speed = 1.0f;
    private float pitch;

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }
}
