// Stand-in for the JSyn class SynthContext, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/**
 * The clock of a synthesis context. No sound is computed: while started, frames and ticks
 * follow wall-clock time at the frame rate.
 */
public class SynthContext {

    static final int FRAMES_PER_TICK = 64;

    private double frameRate = 44100.0;
    private long baseFrames;
    private long startNanos;
    private boolean running;

    synchronized void startClock(double rate) {
        baseFrames = frameCount();
        frameRate = rate;
        startNanos = System.nanoTime();
        running = true;
    }

    synchronized void stopClock() {
        baseFrames = frameCount();
        running = false;
    }

    /** Frames elapsed while the clock ran. */
    synchronized long frameCount() {
        if (!running) return baseFrames;
        return baseFrames + (long) ((System.nanoTime() - startNanos) * frameRate / 1.0e9);
    }

    synchronized double frameRate() {
        return frameRate;
    }

    int tickCount() {
        return (int) (frameCount() / FRAMES_PER_TICK);
    }

    public int getFramesPerTick() {
        return FRAMES_PER_TICK;
    }

    /** Sleeps for as long as the given number of ticks lasts at the frame rate. */
    public void sleepForTicks(int ticks) {
        long millis = (long) (ticks * (double) FRAMES_PER_TICK * 1000.0 / frameRate());
        try {
            Thread.sleep(Math.max(0, millis));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
