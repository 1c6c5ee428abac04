// Stand-in for the JSyn class SampleReader_16F2, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** A stereo 16-bit SampleReader. */
public class SampleReader_16F2 extends SampleReader {

    public SampleReader_16F2() {
        super(Synth.getSharedContext(), 2);
    }
}
