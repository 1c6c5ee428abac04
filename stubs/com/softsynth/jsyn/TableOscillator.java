// Stand-in for the JSyn class TableOscillator, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** Plays the table set on its table port. */
public class TableOscillator extends SynthUnit {

    public SynthInput frequency = new SynthInput(this, "frequency");
    public SynthInput amplitude = new SynthInput(this, "amplitude");
    public SynthInput phase = new SynthInput(this, "phase");
    public SynthOutput output = new SynthOutput(this, "output");
    public SynthTablePort tablePort = new SynthTablePort(this, "tablePort");
}
