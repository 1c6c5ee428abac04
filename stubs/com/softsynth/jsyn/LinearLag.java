// Stand-in for the JSyn class LinearLag, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** Ramps its output to the input over a time; here it keeps its port values. */
public class LinearLag extends SynthUnit {

    public SynthInput input = new SynthInput(this, "input");
    public SynthInput time = new SynthInput(this, "time");
    public SynthOutput output = new SynthOutput(this, "output");
}
