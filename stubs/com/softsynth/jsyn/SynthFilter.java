// Stand-in for the JSyn class SynthFilter, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** A filter with an input, an output and amplitude and frequency ports. */
public class SynthFilter extends SynthUnit {

    public SynthInput input = new SynthInput(this, "input");
    public SynthInput amplitude = new SynthInput(this, "amplitude");
    public SynthInput frequency = new SynthInput(this, "frequency");
    public SynthOutput output = new SynthOutput(this, "output");
}
