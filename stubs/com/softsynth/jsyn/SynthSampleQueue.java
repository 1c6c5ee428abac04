// Stand-in for the JSyn class SynthSampleQueue, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * The sample port of a SampleReader or SampleWriter: a queue of sample frame ranges that the
 * unit moves through at the frame rate while it runs. A reader consumes them; a writer fills them
 * with the value at its input (0 when an output is connected: no signal is computed).
 * Threads waiting for frames to move may wait on the port; it is notified after each move.
 */
public class SynthSampleQueue extends SynthPort {

    /** Queue flag: stop the unit when this range is done and nothing else is queued. */
    static final int AUTO_STOP = 16;

    private static final ArrayList<SynthSampleQueue> ports = new ArrayList<>();
    private static Thread mover;

    private final SynthInput source;
    private final ArrayDeque<Block> blocks = new ArrayDeque<>();
    private int numFramesMoved;
    private long lastFrame = -1;

    /** A reader's port when source is null, else a writer's port filled from source. */
    SynthSampleQueue(SynthUnit unit, String name, int numParts, SynthInput source) {
        super(unit, name, numParts);
        this.source = source;
        synchronized (ports) {
            ports.add(this);
            if (mover == null) {
                mover = new Thread(SynthSampleQueue::moveFrames, "JSyn stand-in sample mover");
                mover.setDaemon(true);
                mover.start();
            }
        }
    }

    public void queue(SynthSample sample) {
        queue(sample, 0, sample.getNumFrames(), 0);
    }

    /** Queues numFrames frames of sample from startFrame, as far as the sample holds data. */
    public synchronized void queue(SynthSample sample, int startFrame, int numFrames, int flags) {
        add(sample, startFrame, numFrames, (flags & AUTO_STOP) != 0, false);
    }

    /** Queues a range that repeats for as long as nothing else is queued after it. */
    public synchronized void queueLoop(SynthSample sample, int startFrame, int numFrames) {
        add(sample, startFrame, numFrames, false, true);
    }

    private void add(SynthSample sample, int startFrame, int numFrames, boolean autoStop, boolean loop) {
        numFrames = Math.min(numFrames, sample.framesHeld() - startFrame);
        if (startFrame >= 0 && numFrames > 0) {
            // An empty queue moves its first frames from now on, however long the mover was held up.
            if (blocks.isEmpty()) lastFrame = unit.context.frameCount();
            blocks.add(new Block(sample, startFrame, numFrames, autoStop, loop));
        }
    }

    /** Drops everything queued. */
    public synchronized void clear() {
        blocks.clear();
        notifyAll();
    }

    /** Frames moved since the port was made; clearing does not reset it. */
    public synchronized int getNumFramesMoved() {
        return numFramesMoved;
    }

    void release() {
        synchronized (ports) {
            ports.remove(this);
        }
        clear();
    }

    /** Moves the frames due since the last call while the unit runs. */
    synchronized void advance(long now) {
        long due = lastFrame < 0 ? 0 : now - lastFrame;
        lastFrame = now;
        if (due <= 0 || blocks.isEmpty() || !unit.isRunning()) return;
        while (due > 0 && !blocks.isEmpty()) {
            Block block = blocks.peek();
            int n = (int) Math.min(due, block.end - block.frame);
            if (source != null) block.sample.fill(block.frame, n, source);
            block.frame += n;
            due -= n;
            numFramesMoved += n;
            if (block.frame >= block.end && block.loop && blocks.size() == 1) {
                block.frame = block.start;
            } else if (block.frame >= block.end) {
                blocks.poll();
                if (block.autoStop && blocks.isEmpty()) unit.stop();
            }
        }
        notifyAll();
    }

    private static void moveFrames() {
        while (true) {
            SynthSampleQueue[] all;
            synchronized (ports) {
                all = ports.toArray(new SynthSampleQueue[0]);
            }
            for (SynthSampleQueue port : all) port.advance(port.unit.context.frameCount());
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static class Block {
        final SynthSample sample;
        final int start;
        final int end;
        final boolean autoStop;
        final boolean loop;
        int frame;

        Block(SynthSample sample, int startFrame, int numFrames, boolean autoStop, boolean loop) {
            this.sample = sample;
            this.start = startFrame;
            this.end = startFrame + numFrames;
            this.autoStop = autoStop;
            this.loop = loop;
            this.frame = startFrame;
        }
    }
}
