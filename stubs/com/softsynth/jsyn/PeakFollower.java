// Stand-in for the JSyn class PeakFollower, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** Follows the peak of its input; with no signal computed its current level reads 0. */
public class PeakFollower extends SynthUnit {

    public SynthInput input = new SynthInput(this, "input");
    public SynthOutput current = new SynthOutput(this, "current");
}
