// Stand-in for the JSyn class ExponentialLag, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** Glides its output to the input with a half-life; here it keeps its port values. */
public class ExponentialLag extends SynthUnit {

    public SynthInput input = new SynthInput(this, "input");
    public SynthInput halfLife = new SynthInput(this, "halfLife");
    public SynthOutput output = new SynthOutput(this, "output");
}
