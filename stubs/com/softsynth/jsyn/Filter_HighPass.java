// Stand-in for the JSyn class Filter_HighPass, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** A high-pass filter with a Q port. */
public class Filter_HighPass extends SynthFilter {

    public SynthInput Q = new SynthInput(this, "Q");
}
