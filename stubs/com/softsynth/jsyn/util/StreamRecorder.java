// Stand-in for the JSyn class StreamRecorder, for building and running Galdetia without the engine.
package com.softsynth.jsyn.util;

import com.softsynth.jsyn.SampleWriter;
import com.softsynth.jsyn.SampleWriter_16F1;
import com.softsynth.jsyn.SampleWriter_16F2;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthInput;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Records its input to an output stream as interleaved 16-bit little-endian frames, at the frame
 * rate from the start tick to the stop tick, on its own thread.
 */
public class StreamRecorder implements Runnable {

    public SynthInput input;

    private final OutputStream out;
    private final int framesPerBuffer;
    private final int channelsPerFrame;
    private final SampleWriter writer;
    private final SampleQueueInputStream stream;
    private Thread thread;
    private volatile boolean stopping;
    private volatile int stopTime;

    public StreamRecorder(OutputStream out, int framesPerBuffer, int numBuffers, int channelsPerFrame) {
        this.out = out;
        this.framesPerBuffer = framesPerBuffer;
        this.channelsPerFrame = channelsPerFrame;
        writer = channelsPerFrame == 1 ? new SampleWriter_16F1() : new SampleWriter_16F2();
        input = writer.input;
        stream = new SampleQueueInputStream(writer.samplePort, framesPerBuffer * numBuffers, channelsPerFrame);
    }

    public void start(int time) {
        stopping = false;
        stream.start(time);
        writer.start(time);
        thread = new Thread(this, "StreamRecorder");
        thread.start();
    }

    /** Stops recording at the given tick and returns once the frames up to it are written. */
    public void stop(int time) {
        writer.stop(time);
        stopTime = time;
        stopping = true;
        long wait = (long) (Math.max(0, time - Synth.getTickCount())
                * Synth.getSharedContext().getFramesPerTick() * 1000.0 / Synth.getFrameRate());
        try {
            if (thread != null) thread.join(wait + 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        stream.stop(time);
    }

    public void run() {
        short[] frames = new short[framesPerBuffer * channelsPerFrame];
        byte[] bytes = new byte[frames.length * 2];
        try {
            boolean last = false;
            while (true) {
                int n = Math.min(stream.available(), framesPerBuffer);
                if (n > 0) {
                    stream.read(frames, 0, n);
                    for (int i = 0; i < n * channelsPerFrame; i++) {
                        bytes[2 * i] = (byte) frames[i];
                        bytes[2 * i + 1] = (byte) (frames[i] >> 8);
                    }
                    out.write(bytes, 0, n * channelsPerFrame * 2);
                } else if (last) {
                    return;
                } else {
                    // one more pass after the stop tick picks up the frames moved just before it
                    last = stopping && Synth.getTickCount() > stopTime;
                    Thread.sleep(10);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the stream was closed or the recording abandoned
        }
    }
}
