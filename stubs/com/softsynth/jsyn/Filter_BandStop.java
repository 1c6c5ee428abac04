// Stand-in for the JSyn class Filter_BandStop, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** A band-stop filter with a Q port. */
public class Filter_BandStop extends SynthFilter {

    public SynthInput Q = new SynthInput(this, "Q");
}
