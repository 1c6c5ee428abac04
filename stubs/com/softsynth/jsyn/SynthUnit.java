// Stand-in for the JSyn class SynthUnit, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

import java.util.ArrayList;

/**
 * A unit generator. It computes nothing; it runs from the tick given to start until the tick
 * given to stop, on its context's clock.
 */
public class SynthUnit {

    final SynthContext context;
    /** Start (true) and stop (false) requests not yet reached, in tick order: {tick, 1 or 0}. */
    private final ArrayList<int[]> schedule = new ArrayList<>();
    private boolean running;

    public SynthUnit() {
        this(Synth.getSharedContext());
    }

    SynthUnit(SynthContext context) {
        this.context = context;
    }

    public void start() {
        start(context.tickCount());
    }

    public void start(int time) {
        request(time, true);
    }

    public void stop() {
        stop(context.tickCount());
    }

    public void stop(int time) {
        request(time, false);
    }

    public void delete() {
        stop();
    }

    private synchronized void request(int time, boolean start) {
        int i = schedule.size();
        while (i > 0 && schedule.get(i - 1)[0] > time) i--;
        schedule.add(i, new int[] {time, start ? 1 : 0});
    }

    /** Whether the unit runs at the current tick. */
    synchronized boolean isRunning() {
        int now = context.tickCount();
        while (!schedule.isEmpty() && schedule.get(0)[0] <= now) {
            running = schedule.remove(0)[1] == 1;
        }
        return running;
    }
}
