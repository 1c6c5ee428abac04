// Stand-in for the JSyn class Filter_LowShelf, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** A low-shelf filter with slope and gain ports. */
public class Filter_LowShelf extends SynthFilter {

    public SynthInput slope = new SynthInput(this, "slope");
    public SynthInput gain = new SynthInput(this, "gain");
}
