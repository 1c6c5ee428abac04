// Stand-in for the JSyn class MultiplyUnit, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** Multiplies its two inputs. */
public class MultiplyUnit extends SynthUnit {

    public SynthInput inputA = new SynthInput(this, "inputA");
    public SynthInput inputB = new SynthInput(this, "inputB");
    public SynthOutput output = new SynthOutput(this, "output");
}
