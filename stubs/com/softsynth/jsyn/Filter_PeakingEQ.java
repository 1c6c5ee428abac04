// Stand-in for the JSyn class Filter_PeakingEQ, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** A peaking equaliser with Q and gain ports. */
public class Filter_PeakingEQ extends SynthFilter {

    public SynthInput Q = new SynthInput(this, "Q");
    public SynthInput gain = new SynthInput(this, "gain");
}
