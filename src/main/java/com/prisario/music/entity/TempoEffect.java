/*
 * Holds an unchangeable pair of speed and pitch fractions; nothing here clamps them, so values
 * outside 0 to 1 pass through as given.
 */
package com.prisario.music.entity;

/**
 * Playback speed and pitch, each as a fraction from 0 to 1 of its range; 0.5 is normal.
 */
public class TempoEffect {

    private final float speed;
    private final float pitch;

    public TempoEffect(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }

    public float getSpeed() {
        return speed;
    }

    public float getPitch() {
        return pitch;
    }
}
