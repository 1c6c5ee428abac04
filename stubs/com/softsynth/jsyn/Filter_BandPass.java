// Stand-in for the JSyn class Filter_BandPass, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** A band-pass filter with a Q port. */
public class Filter_BandPass extends SynthFilter {

    public SynthInput Q = new SynthInput(this, "Q");
}
