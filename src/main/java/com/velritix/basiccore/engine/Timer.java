/*
 * Times a fixed window against Engine.getTime: start sets duration to 1000 and endTime from now,
 * and getRemainingFraction reports the share left. update and getType are empty defaults for
 * subclasses.
 */
package com.velritix.basiccore.engine;

public class Timer {

    public long endTime;
    private long duration;
    boolean expired;
    private long startTime;
    private long pausedAt;
    private int ticks;

    public void update(PhysicsSprite aSprite, float fps) {
    }

    public int getType() {
        return 0;
    }

    public Timer() {
        this.expired = false;
        this.endTime = 0;
        this.duration = 0;
        this.startTime = 0;
        this.pausedAt = 0;
        this.ticks = 0;
    }

    public final void start() {
        this.duration = 1000;
        this.endTime = Engine.getTime() + this.duration;
    }

    /**
     * Before start, duration is 0, and this double division gives an infinite or NaN value rather
     * than throwing.
     */
    public final float getRemainingFraction() {
        return (float) ((endTime - Engine.getTime()) / (double) this.duration);
    }

}
