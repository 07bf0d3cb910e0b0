/*
 * Keeps a start time and a duration, and turns the gap between that start time and the engine
 * clock into a fraction of the duration.
 */
package com.velritix.basiccore.engine;

/**
 * FrameTimer.java | Timer that reports its remaining time as a fraction of its duration.
 */
public class FrameTimer {
    public boolean active;
    public long startTime;
    public long duration;
    private long lastUpdate;
    private long pausedAt;
    private int repeatCount;

    public FrameTimer() {
        active = false;
        startTime = 0L;
        duration = 0L;
        lastUpdate = 0L;
        pausedAt = 0L;
        repeatCount = 0;
    }

    public final float getProgress() {
        // Example: startTime 1500, engine time 1000 and duration 1000 give 0.5. The value goes
        // negative once the clock passes startTime.
        return (float) ((double) (startTime - Engine.getTime()) / duration);
    }

    public void update(TextLabel textLabel, float deltaTime) {
    }

    public int getKind() {
        return 0;
    }
}
