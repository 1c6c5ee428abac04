// Stand-in for the JSyn class SampleQueueInputStream, for building and running Galdetia without the engine.
package com.softsynth.jsyn.util;

import com.softsynth.jsyn.SynthSample;
import com.softsynth.jsyn.SynthSampleQueue;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Streams the 16-bit frames that a SampleWriter records, through a ring of numFrames frames
 * kept queued on its port. read blocks until the frames asked for have been recorded; when the
 * reader falls more than the ring behind, the oldest frames are lost.
 */
public class SampleQueueInputStream {

    private final SynthSampleQueue port;
    private final SynthSample ring;
    private final int capacity;
    private boolean started;
    private int movedBase;
    private long queued;
    private long readPos;

    public SampleQueueInputStream(SynthSampleQueue port, int numFrames, int channelsPerFrame) {
        this.port = port;
        this.capacity = numFrames;
        this.ring = new SynthSample(numFrames, channelsPerFrame);
    }

    public void start(int time) {
        synchronized (port) {
            port.clear();
            started = true;
            movedBase = port.getNumFramesMoved();
            queued = 0;
            readPos = 0;
            available();
        }
    }

    public void stop(int time) {
        synchronized (port) {
            started = false;
            port.clear();
        }
    }

    /** Frames recorded and not read yet; keeps the ring queued ahead of the writer. */
    int available() {
        synchronized (port) {
            if (!started) return 0;
            long recorded = port.getNumFramesMoved() - movedBase;
            while (queued - recorded < capacity) {
                port.queue(ring);
                queued += capacity;
            }
            if (recorded - readPos > capacity) readPos = recorded - capacity;
            return (int) (recorded - readPos);
        }
    }

    /**
     * Reads numFrames frames into data from frame start on, waiting until they are recorded.
     * Returns the frames read, or -1 when the stream is not started.
     */
    public int read(short[] data, int start, int numFrames) throws IOException {
        synchronized (port) {
            while (started && available() < numFrames) {
                try {
                    port.wait(20);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException("Interrupted while waiting for recorded frames.");
                }
            }
            if (!started) return -1;
            int done = 0;
            while (done < numFrames) {
                int from = (int) (readPos % capacity);
                int n = Math.min(numFrames - done, capacity - from);
                ring.read(from, data, start + done, n);
                readPos += n;
                done += n;
            }
            return numFrames;
        }
    }
}
