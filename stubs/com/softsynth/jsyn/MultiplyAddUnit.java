// Stand-in for the JSyn class MultiplyAddUnit, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** Multiplies inputA by inputB and adds inputC. */
public class MultiplyAddUnit extends SynthUnit {

    public SynthInput inputA = new SynthInput(this, "inputA");
    public SynthInput inputB = new SynthInput(this, "inputB");
    public SynthInput inputC = new SynthInput(this, "inputC");
    public SynthOutput output = new SynthOutput(this, "output");
}
