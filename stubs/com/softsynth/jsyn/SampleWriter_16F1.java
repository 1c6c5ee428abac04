// Stand-in for the JSyn class SampleWriter_16F1, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** A mono 16-bit SampleWriter. */
public class SampleWriter_16F1 extends SampleWriter {

    public SampleWriter_16F1() {
        this(Synth.getSharedContext());
    }

    public SampleWriter_16F1(SynthContext context) {
        super(context, 1);
    }
}
