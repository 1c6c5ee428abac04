// Stand-in for the JSyn class SampleQueueOutputStream, for building and running Galdetia without the engine.
package com.softsynth.jsyn.util;

import com.softsynth.jsyn.SynthSample;
import com.softsynth.jsyn.SynthSampleQueue;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;

/**
 * Streams 16-bit frames into a SampleReader's queue, holding at most numFrames frames that the
 * reader has not consumed yet. write blocks while that room is full.
 */
public class SampleQueueOutputStream {

    private final SynthSampleQueue port;
    private final int capacity;
    private final int channelsPerFrame;
    private final int movedBase;
    private long written;
    private volatile boolean stopped;

    public SampleQueueOutputStream(SynthSampleQueue port, int numFrames, int channelsPerFrame) {
        this.port = port;
        this.capacity = numFrames;
        this.channelsPerFrame = channelsPerFrame;
        this.movedBase = port.getNumFramesMoved();
    }

    /** Frames that can be written without blocking. */
    public int available() {
        synchronized (port) {
            return capacity - (int) (written - (port.getNumFramesMoved() - movedBase));
        }
    }

    public void start(int time) {
        stopped = false;
    }

    /** Ends the stream: blocked flushes return, and writes, blocked or later, fail. */
    public void stop(int time) {
        stopped = true;
        synchronized (port) {
            port.notifyAll();
        }
    }

    /** Queues numFrames frames of data from frame start on; blocks while the queue is full, fails once stopped. */
    public void write(short[] data, int start, int numFrames) throws IOException {
        while (numFrames > 0) {
            int room;
            synchronized (port) {
                while ((room = available()) <= 0 && !stopped) waitForFrames();
                if (stopped) throw new IOException("The sample queue stream is stopped.");
                int n = Math.min(room, numFrames);
                SynthSample block = new SynthSample(n, channelsPerFrame);
                block.write(Arrays.copyOfRange(data, start * channelsPerFrame, (start + n) * channelsPerFrame));
                port.queue(block);
                written += n;
                start += n;
                numFrames -= n;
            }
        }
    }

    /** Waits until the reader has consumed everything written. */
    public void flush() throws IOException {
        synchronized (port) {
            while (available() < capacity && !stopped) waitForFrames();
        }
    }

    private void waitForFrames() throws IOException {
        try {
            port.wait(20);
        } catch (InterruptedException e) {
            throw new InterruptedIOException("Interrupted while waiting for the sample queue.");
        }
    }
}
