// Stand-in for the JSyn class Filter_HighShelf, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** A high-shelf filter with slope and gain ports. */
public class Filter_HighShelf extends SynthFilter {

    public SynthInput slope = new SynthInput(this, "slope");
    public SynthInput gain = new SynthInput(this, "gain");
}
