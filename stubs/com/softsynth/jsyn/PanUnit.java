// Stand-in for the JSyn class PanUnit, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** Pans its input across a two-part output. */
public class PanUnit extends SynthUnit {

    public SynthInput input = new SynthInput(this, "input");
    public SynthInput pan = new SynthInput(this, "pan");
    public SynthOutput output = new SynthOutput(this, "output", 2);
}
