// Stand-in for the JSyn class AddUnit, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** Adds its two inputs. */
public class AddUnit extends SynthUnit {

    public SynthInput inputA = new SynthInput(this, "inputA");
    public SynthInput inputB = new SynthInput(this, "inputB");
    public SynthOutput output = new SynthOutput(this, "output");
}
