// Stand-in for the JSyn class SampleReader_16F1, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** A mono 16-bit SampleReader. */
public class SampleReader_16F1 extends SampleReader {

    public SampleReader_16F1() {
        super(Synth.getSharedContext(), 1);
    }
}
