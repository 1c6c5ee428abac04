// Stand-in for the JSyn class SynthEnvelope, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** Envelope data: up to maxFrames frames of (duration, value). */
public class SynthEnvelope {

    private final double[] data;
    private int numFrames;

    public SynthEnvelope(int maxFrames) {
        data = new double[maxFrames * 2];
    }

    /** Writes numFrames frames, taken from frame dataFrame of the array, at frame startFrame. */
    public synchronized void write(int startFrame, double[] frames, int dataFrame, int numFrames) {
        if (startFrame < 0 || (startFrame + numFrames) * 2 > data.length) {
            throw new SynthException("Envelope frames " + startFrame + ".." + (startFrame + numFrames)
                    + " do not fit in " + data.length / 2);
        }
        System.arraycopy(frames, dataFrame * 2, data, startFrame * 2, numFrames * 2);
        this.numFrames = Math.max(this.numFrames, startFrame + numFrames);
    }
}
