// Stand-in for the JSyn class Filter_LowPass, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** A low-pass filter with a Q port. */
public class Filter_LowPass extends SynthFilter {

    public SynthInput Q = new SynthInput(this, "Q");
}
