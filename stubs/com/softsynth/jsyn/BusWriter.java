// Stand-in for the JSyn class BusWriter, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** Writes its input to the bus connected to its bus output. */
public class BusWriter extends SynthUnit {

    public SynthInput input = new SynthInput(this, "input");
    public SynthBusOutput busOutput = new SynthBusOutput(this, "busOutput");
}
