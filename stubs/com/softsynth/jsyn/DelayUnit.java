// Stand-in for a JSyn delay line unit, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** Delays its input by the delay time in seconds, up to the maximum it is made with. */
public class DelayUnit extends SynthUnit {

    public SynthInput input = new SynthInput(this, "input");
    public SynthInput delay = new SynthInput(this, "delay");
    public SynthOutput output = new SynthOutput(this, "output");

    public DelayUnit(double maxTime) {
        delay.setup(0.0, maxTime, maxTime);
    }
}
