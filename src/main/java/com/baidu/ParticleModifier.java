package com.baidu;

/** Changes a particle as it lives (fade, scale, speed). */
public interface ParticleModifier {
    void apply(Particle particle, long elapsedMillis);
}
