// Stand-in for the JSyn class SampleWriter_16F2, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** A stereo 16-bit SampleWriter. */
public class SampleWriter_16F2 extends SampleWriter {

    public SampleWriter_16F2() {
        this(Synth.getSharedContext());
    }

    public SampleWriter_16F2(SynthContext context) {
        super(context, 2);
    }
}
