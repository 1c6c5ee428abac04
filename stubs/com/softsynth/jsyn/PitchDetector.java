// Stand-in for the JSyn class PitchDetector, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** Detects the period of its input; with no signal computed period and confidence read 0. */
public class PitchDetector extends SynthUnit {

    public SynthInput input = new SynthInput(this, "input");
    public SynthOutput period = new SynthOutput(this, "period");
    public SynthOutput confidence = new SynthOutput(this, "confidence");
}
